/*
 * Finds its image and text children once inflation finishes. Callers then set the picture and the
 * message, whether the picture shows, and whether the content sits centred or at the top.
 */
package com.selrorex.onemms.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.selrorex.onemms.code.R;

/**
 * What an empty list shows: an image and a line of text.
 */
public class ListEmptyView extends LinearLayout {
    private ImageView mImageHint;
    private TextView mTextHint;

    public ListEmptyView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // The setters below use these two views, so they must not be called before inflation has
        // finished; until then the views are null.
        mImageHint = (ImageView) findViewById(R.id.empty_image_hint);
        mTextHint = (TextView) findViewById(R.id.empty_text_hint);
    }

    public void setImageHint(int drawableId) {
        mImageHint.setImageResource(drawableId);
    }

    public void setTextHint(int stringId) {
        mTextHint.setText(stringId);
    }

    public void setIsImageVisible(boolean visible) {
        mImageHint.setVisibility(visible ? VISIBLE : GONE);
    }

    public void setIsVerticallyCentered(boolean centered) {
        // The content stays centred horizontally either way; only the vertical placement changes.
        setGravity(Gravity.CENTER_HORIZONTAL | (centered ? Gravity.CENTER_VERTICAL : Gravity.TOP));
    }
}
