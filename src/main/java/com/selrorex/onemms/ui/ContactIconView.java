package com.selrorex.onemms.ui;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.lantavel.common.imageloader.module.ImageLoaderWrapper;
import com.selrorex.onemms.theme.data.ThemeManager;

/**
 * A person's picture: the image at a uri when there is one, else the theme's default avatar.
 */
public class ContactIconView extends ImageView {

    public ContactIconView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setImageResourceUri(Uri uri) {
        if (uri == null) {
            resetImage();
            return;
        }
        ImageLoaderWrapper.cancelLoadTask(this);
        setImageDrawable(getDefaultAvatar());
        ImageLoaderWrapper.postDisplayTask(uri.toString(), this, null, null);
    }

    /**
     * The contact's picture; contactId, lookupKey and the number name whose it is.
     */
    public void setImageResourceUri(Uri uri, long contactId, String lookupKey, String normalizedDestination) {
        setContentDescription(normalizedDestination);
        setImageResourceUri(uri);
    }

    public void resetImage() {
        ImageLoaderWrapper.cancelLoadTask(this);
        setImageDrawable(getDefaultAvatar());
    }

    private static Drawable getDefaultAvatar() {
        return ThemeManager.get().getDrawable("onemmstheme_default_avatar");
    }
}
