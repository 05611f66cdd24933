/*
 * Shows a live camera preview behind the conversation screen when three conditions hold, and hides
 * it again on request. Two of those conditions, whether a companion app is installed and a stored
 * preference, are read once at construction; the third is a flag the activity sets while the media
 * picker is shown. openCamera checks camera permission, looks up the two preview views by id, and
 * then opens the camera on the single background worker; the result is applied on the main thread,
 * showing the preview or hiding the layout with a toast. After a permission request, the activity
 * must call onRequestPermissionsResult to carry on, and unbind releases the views and the activity
 * and stops the worker.
 */
package com.selrorex.onemms.ui.conversation;

import android.Manifest;
import android.os.AsyncTask;
import android.support.v4.app.ActivityCompat;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.Toast;

import com.common.transparent.module.CameraPreviewView;
import com.common.transparent.module.PermissionManager;
import com.selrorex.onemms.code.R;
import com.selrorex.onemms.util.BuglePrefs;
import com.lantavel.common.utilsmodule.SuggestInfoUtils;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class TransparentViewSwitchManager {

    private ConversationActivity mActivity;
    private CameraPreviewView mCameraPreviewView;
    private FrameLayout mCameraPreviewViewLayout;
    private final ExecutorService mCameraExecutorService;
    private boolean mHasInstallTransparentApp = false;
    /**
     * Holds the preference as read in init; later changes to it are not seen by this instance.
     */
    private boolean mTransparentViewSwitch = false;
    /**
     * Set by the activity; while true, neither openCamera nor onRequestPermissionsResult starts
     * the preview.
     */
    private boolean mHasShowMediaPicker = false;

    public TransparentViewSwitchManager(ConversationActivity activity) {
        // Single worker thread so camera open requests run one at a time
        mCameraExecutorService = new ThreadPoolExecutor(1, 1, 0L,
                TimeUnit.MILLISECONDS,
                new LinkedBlockingQueue<Runnable>());
        init(activity);
    }

    public void setHasShowMediaPicker(boolean hasShowMediaPicker) {
        this.mHasShowMediaPicker = hasShowMediaPicker;
    }

    private void init(ConversationActivity activity) {
        mActivity = activity;
        // The transparent background needs the companion wallpaper app
        mHasInstallTransparentApp = SuggestInfoUtils.isApkInstalled(mActivity, "com.message.tranwallpaper.custom");
        String key = mActivity.getResources().getString(R.string.bg_switch_key);
        boolean defaultVal = mActivity.getResources().getBoolean(R.bool.bg_switch_key_pref_default);
        // Falls back to the boolean resource default when the key has never been stored.
        mTransparentViewSwitch = BuglePrefs.getApplicationPrefs().getBoolean(key, defaultVal);
    }

    /**
     * All three must hold; for example, with the picker showing this is false even when the app is
     * installed and the switch is on.
     */
    private boolean isNeedOpenCamera() {
        return !mHasShowMediaPicker && mHasInstallTransparentApp && mTransparentViewSwitch;
    }

    public void openCamera() {
        if (isNeedOpenCamera()) {
            if (PermissionManager.checkPermission(mActivity, Manifest.permission.CAMERA)) {
                // The views are looked up first because startCameraPreview and its callback use
                // both references.
                initView();
                startCameraPreview();
            } else {
                if (!ActivityCompat.shouldShowRequestPermissionRationale(mActivity, Manifest.permission.CAMERA)) {
                    // Not refused yet: asked with request code 100, answered through
                    // onRequestPermissionsResult. Once refused, the camera can't be had.
                    PermissionManager.requestCameraPermission(mActivity, 100);
                } else {
                    Toast.makeText(mActivity, R.string.camera_error_opening, Toast.LENGTH_SHORT).show();
                }
            }
        }
    }

    /**
     * The open runs on the worker thread, and any exception becomes a false result instead of
     * propagating. The views are only touched in onPostExecute, on the main thread.
     */
    private void startCameraPreview() {
        new AsyncTask<Void, Void, Boolean>() {

            @Override
            protected Boolean doInBackground(Void... params) {
                boolean result = true;
                try {
                    mCameraPreviewView.openCamera();
                } catch (Exception e) {
                    result = false;
                }
                return result;
            }

            @Override
            protected void onPostExecute(Boolean aBoolean) {
                super.onPostExecute(aBoolean);
                // Unbound while the camera was opening: the views and the activity are gone.
                if (mActivity == null) {
                    return;
                }

                if (aBoolean) {
                    mCameraPreviewView.startPreview();
                    mCameraPreviewViewLayout.setVisibility(View.VISIBLE);
                } else {
                    // On failure the layout is hidden so that no empty preview frame stays on
                    // screen.
                    mCameraPreviewViewLayout.setVisibility(View.GONE);
                    Toast.makeText(mActivity, R.string.camera_error_opening, Toast.LENGTH_SHORT).show();
                }
            }
        }.executeOnExecutor(mCameraExecutorService);
    }

    /**
     * Each view is looked up only while its reference is null, so repeated calls reuse the cached
     * views until unbind clears them.
     */
    public void initView() {
        if (mCameraPreviewViewLayout == null) {
            mCameraPreviewViewLayout = (FrameLayout) mActivity.findViewById(R.id.camera_preview_layout);
        }
        if (mCameraPreviewView == null) {
            mCameraPreviewView = (CameraPreviewView) mActivity.findViewById(R.id.camera_preview_view);
        }
    }

    public void closeCamera() {
        // Does nothing if initView never ran or after unbind, since the references are null then.
        if (mCameraPreviewViewLayout != null && mCameraPreviewView != null) {
            mCameraPreviewViewLayout.setVisibility(View.GONE);
            mCameraPreviewView.stopPreview();
        }
    }

    public void onRequestPermissionsResult() {
        // The conditions are checked again because the media picker flag may have changed while
        // the request was open.
        if (isNeedOpenCamera()) {
            initView();
            startCameraPreview();
        }
    }

    public void unbind() {
        // closeCamera runs before the references are nulled because it needs both views to hide
        // the layout and stop the preview.
        closeCamera();
        mCameraPreviewViewLayout = null;
        mCameraPreviewView = null;
        mActivity = null;
        // Lets the worker thread end once a pending open has run.
        mCameraExecutorService.shutdown();
    }
}
