/*
 * A prompt dialog whose texts can be set before or after it is created. The text setters store
 * their text and call bindTexts, which writes the stored texts into the layout once onCreate has
 * set it. A click on any button is mapped to BUTTON_YES, BUTTON_NO or BUTTON_CLOSE and handed to
 * the listener, which then owns dismissing; with no listener the dialog dismisses itself. The show
 * listener set in the constructor forwards each showing to that same listener.
 */
package com.lantavel.common.remotemodule.core.zero.view;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.common.wallpaper.module.R;
import com.lantavel.common.remotemodule.core.zero.data.ZeroAdsInfo;

/**
 * The module's prompt dialog: a title, a message, a yes and a no button and a close button. Each
 * button reports its number to the listener: 0 yes, 1 no, 4 close.
 */
public class AdsDialog extends Dialog implements View.OnClickListener {
    public static final int BUTTON_YES = 0;
    public static final int BUTTON_NO = 1;
    public static final int BUTTON_CLOSE = 4;

    public interface AdsDlgListener {
        void onAdsDlgShow(AdsDialog dlg);

        void onAdsDlgBtnClick(AdsDialog dlg, int which);
    }

    /**
     * Handed on with a dialog that the module builds for an ad of its own.
     */
    public interface AdsDlgCustomListener {
    }

    private final ZeroAdsInfo mAdsInfo;
    private final AdsDlgCustomListener mCustomListener;
    private AdsDlgListener mListener;
    private CharSequence mTitle;
    private CharSequence mMessage;
    private CharSequence mYesText;

    public AdsDialog(Activity activity, ZeroAdsInfo adsInfo, int x, int y, int width, int height,
                     AdsDlgCustomListener customListener, String title, String message) {
        super(activity);
        mAdsInfo = adsInfo;
        mCustomListener = customListener;
        mTitle = title;
        mMessage = message;
        // mListener is read at show time, so setListener may be called after construction as long
        // as it comes before show.
        setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialog) {
                if (mListener != null) {
                    mListener.onAdsDlgShow(AdsDialog.this);
                }
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.zero_ads_dlg_host_view);
        findViewById(R.id.zero_ads_dlg_btn_yes).setOnClickListener(this);
        findViewById(R.id.zero_ads_dlg_btn_no).setOnClickListener(this);
        findViewById(R.id.zero_ads_dlg_btn_close).setOnClickListener(this);
        bindTexts();
    }

    /**
     * Returns without touching any view when the title view isn't found, as before onCreate sets
     * the layout; onCreate calls this again, so texts stored earlier still appear.
     */
    private void bindTexts() {
        TextView title = (TextView) findViewById(R.id.zero_ads_dlg_title);
        if (title == null) {
            return;
        }
        title.setText(mTitle);
        ((TextView) findViewById(R.id.zero_ads_dlg_msg)).setText(mMessage);
        if (!TextUtils.isEmpty(mYesText)) {
            ((Button) findViewById(R.id.zero_ads_dlg_btn_yes)).setText(mYesText);
        }
    }

    public void setTitle(String title) {
        mTitle = title;
        bindTexts();
    }

    public void setMessage(String message) {
        mMessage = message;
        bindTexts();
    }

    /**
     * Sets the yes button's text; an empty text keeps the default "install".
     */
    public void setYesButton(String text, int textColor) {
        mYesText = text;
        bindTexts();
    }

    public void setListener(AdsDlgListener listener) {
        mListener = listener;
    }

    @Override
    public void onClick(View v) {
        int which;
        if (v.getId() == R.id.zero_ads_dlg_btn_yes) {
            which = BUTTON_YES;
        } else if (v.getId() == R.id.zero_ads_dlg_btn_no) {
            which = BUTTON_NO;
        } else {
            which = BUTTON_CLOSE;
        }
        // With a listener set the dialog stays open, and the listener must dismiss it.
        if (mListener != null) {
            mListener.onAdsDlgBtnClick(this, which);
        } else {
            dismiss();
        }
    }
}
