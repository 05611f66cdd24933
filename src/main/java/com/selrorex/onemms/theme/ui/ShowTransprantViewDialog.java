/*
 * Offers, through a dialog, to install a separate package when it is missing. initDialog builds
 * and fills the dialog, handlePreferenceClick shows it, and the button callback either opens the
 * install flow or dismisses the dialog. Each of these checks that the package is still not
 * installed, and unbind detaches the listener and drops both references when the owner goes away.
 */
package com.selrorex.onemms.theme.ui;

import android.app.Activity;

import com.selrorex.onemms.BugleApplication;
import com.selrorex.onemms.code.R;
import com.lantavel.common.remotemodule.core.zero.view.AdsDialog;
import com.lantavel.common.utilsmodule.SuggestInfoUtils;

public class ShowTransprantViewDialog implements AdsDialog.AdsDlgListener {

    private Activity mActivity;
    private AdsDialog mGuideDownloadTpScreenDialog;

    public ShowTransprantViewDialog(Activity activity) {
        mActivity = activity;
    }

    public void initDialog() {
        // The dialog is built only while the package is missing. If the package is already
        // installed here, the field stays null and handlePreferenceClick never shows anything.
        if (!SuggestInfoUtils.isApkInstalled(mActivity, "com.message.tranwallpaper.custom")) {
            // The dialog is created once and reused; title, message and button are set again on
            // each call.
            if (mGuideDownloadTpScreenDialog == null) {
                mGuideDownloadTpScreenDialog = new AdsDialog(mActivity, null, 0, 0, 0, 0, null, null, null);
            }
            mGuideDownloadTpScreenDialog.setTitle(mActivity
                    .getResources().getString(R.string.item_bg_category_pref_title));
            mGuideDownloadTpScreenDialog
                    .setMessage(mActivity.getResources()
                            .getString(R.string.guide_download_tp_dialog_message));
            mGuideDownloadTpScreenDialog.setYesButton(mActivity.getResources()
                    .getString(R.string.download), 0);
            mGuideDownloadTpScreenDialog.setListener(this);
        }
    }

    public void handlePreferenceClick() {
        if (!SuggestInfoUtils.isApkInstalled(mActivity, "com.message.tranwallpaper.custom")) {
            // Not shown while the activity is finishing, since a dialog cannot be attached to a
            // closing window.
            if (mGuideDownloadTpScreenDialog != null
                    && mActivity != null
                    && !mActivity.isFinishing()){
                mGuideDownloadTpScreenDialog.show();
            }
        }
    }

    @Override
    public void onAdsDlgShow(AdsDialog dlg) {

    }

    @Override
    public void onAdsDlgBtnClick(AdsDialog dlg, int which) {

        // 0 is the id given to the yes button in initDialog. It opens the install flow with this
        // app's package name and source id, then dismisses the dialog. Codes other than 0 and 4
        // leave the dialog as it is.
        if (which == 0) {
            if (mActivity != null) {
                SuggestInfoUtils.goToInstallApk(mActivity,
                        "com.message.tranwallpaper.custom",
                        mActivity.getPackageName(),
                        BugleApplication.getSourceId());
            }
            if (dlg != null) {
                dlg.dismiss();
            }
        } else if (4 == which) {
            if (dlg != null && dlg.isShowing()) {
                dlg.dismiss();
            }
        }
    }

    /**
     * Stops listening, closes a showing dialog, and then drops both references, so this object no
     * longer holds the dialog or the activity.
     */
    public void unbind() {
        if (mGuideDownloadTpScreenDialog != null) {
            mGuideDownloadTpScreenDialog.setListener(null);
            if (mGuideDownloadTpScreenDialog.isShowing()) {
                mGuideDownloadTpScreenDialog.dismiss();
            }
        }
        mGuideDownloadTpScreenDialog = null;
        mActivity = null;
    }

}
