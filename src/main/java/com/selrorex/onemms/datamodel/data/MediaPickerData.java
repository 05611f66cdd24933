/*
 * Runs one gallery cursor loader for the picker and passes its results to a listener. startLoader
 * must come first: it stores the LoaderManager and the listener, then starts the loader, whose
 * callbacks land here. Unbinding clears the listener and destroys the loader.
 */
package com.selrorex.onemms.datamodel.data;

import android.app.LoaderManager;
import android.content.Context;
import android.content.Loader;
import android.database.Cursor;
import android.os.Bundle;

import com.selrorex.onemms.datamodel.BoundCursorLoader;
import com.selrorex.onemms.datamodel.GalleryBoundCursorLoader;
import com.selrorex.onemms.datamodel.binding.BindableData;

/**
 * The media picker's data: the phone's images for the gallery, newest first, loaded while the
 * picker is bound to it.
 */
public class MediaPickerData extends BindableData implements LoaderManager.LoaderCallbacks<Cursor> {
    public interface MediaPickerDataListener {
        /** The gallery's images, or null once they are gone. */
        void onMediaPickerDataUpdated(Cursor images);
    }

    private static final int GALLERY_IMAGE_LOADER = 1;

    private final Context mContext;
    private LoaderManager mLoaderManager;
    private MediaPickerDataListener mListener;

    public MediaPickerData(Context context) {
        // Keeping only the application context stops the loader from holding an activity.
        mContext = context.getApplicationContext();
    }

    public void startLoader(LoaderManager loaderManager, MediaPickerDataListener listener) {
        mLoaderManager = loaderManager;
        mListener = listener;
        // restartLoader drops any earlier loader under the same id, so calling this again starts a
        // fresh query.
        mLoaderManager.restartLoader(GALLERY_IMAGE_LOADER, null, this);
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        return new GalleryBoundCursorLoader(getBindingId(), mContext);
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor images) {
        // A result is forwarded only while the binding id the loader was made with is still bound,
        // so a load that finishes after unbinding is dropped.
        if (mListener != null && isBound(((BoundCursorLoader) loader).getBindingId())) {
            mListener.onMediaPickerDataUpdated(images);
        }
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
        if (mListener != null) {
            mListener.onMediaPickerDataUpdated(null);
        }
    }

    @Override
    protected void unregisterListeners() {
        // The listener is cleared before destroyLoader, so a reset that destroyLoader triggers
        // reaches no listener. The null check covers unbinding before startLoader was ever called.
        mListener = null;
        if (mLoaderManager != null) {
            mLoaderManager.destroyLoader(GALLERY_IMAGE_LOADER);
            mLoaderManager = null;
        }
    }
}
