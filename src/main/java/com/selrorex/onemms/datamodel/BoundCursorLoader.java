/*
 * A CursorLoader that also carries a binding id. The caller can then check which binding a
 * finished load belongs to; the query itself is left to CursorLoader.
 */
package com.selrorex.onemms.datamodel;

import android.content.Context;
import android.content.CursorLoader;
import android.net.Uri;

/**
 * A cursor loader that remembers the binding it loads for.
 */
public class BoundCursorLoader extends CursorLoader {
    /**
     * Fixed at construction and returned unchanged by getBindingId.
     */
    private final String mBindingId;

    public BoundCursorLoader(String bindingId, Context context, Uri uri, String[] projection,
                             String selection, String[] selectionArgs, String sortOrder) {
        super(context, uri, projection, selection, selectionArgs, sortOrder);
        mBindingId = bindingId;
    }

    public String getBindingId() {
        return mBindingId;
    }
}
