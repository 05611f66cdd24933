/*
 * Gate screen that keeps the user here until the app is the default SMS app and holds every
 * permission OsUtil reports as required. onCreate and onResume both call redirectIfNeeded, which
 * notifies Factory and leaves as soon as both conditions hold. Otherwise the Next button first
 * asks to become the default SMS app and, once that holds, requests the missing runtime
 * permissions. A denial that comes back almost at once switches the screen to a Settings link.
 * setResources optionally recolors the screen from resources looked up by name.
 */
package com.selrorex.onemms.ui;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.SystemClock;
import android.provider.Settings;
import android.provider.Telephony;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.selrorex.onemms.Factory;
import com.selrorex.onemms.code.R;
import com.selrorex.onemms.util.OsUtil;
import com.selrorex.onemms.util.PhoneUtils;
import com.selrorex.onemms.util.UiUtils;

public class PermissionCheckActivity extends Activity {
    private TextView mExitView;
    private TextView mEnablePermissionProcedure;
    private TextView mSetPermissionHint;
    private TextView mSettingsView;
    private TextView mNextView;

    private LinearLayout mPermissionCheckLayout;
    private ImageView mPermissionCheckImage;

    /**
     * The elapsedRealtime value from the last permission request. onRequestPermissionsResult
     * compares against it to spot an instant denial.
     */
    private long mRequestTimeMillis;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Returning before setContentView avoids inflating the layout after redirect has already
        // finished the activity.
        if (redirectIfNeeded()) {
            return;
        }

        setContentView(R.layout.permission_check_activity);
        UiUtils.setStatusBarColor(this, getResources().getColor(
                R.color.permission_check_activity_background));
        mExitView = (TextView)findViewById(R.id.exit);
        mExitView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View view) {
                finish();
            }
        });
        mNextView = (TextView) findViewById(R.id.next);
        mNextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                tryRequestPermission();
            }
        });
        mSettingsView = (TextView)findViewById(R.id.settings);
        mSettingsView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View view) {
                Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                        Uri.parse("package:" + getPackageName()));
                PermissionCheckActivity.this.startActivity(intent);
            }
        });
        mSetPermissionHint = (TextView)findViewById(R.id.set_permission_hint);
        mEnablePermissionProcedure = (TextView)findViewById(R.id.enable_permission_procedure);
        mPermissionCheckLayout = (LinearLayout)findViewById(R.id.permission_check_layout);
        mPermissionCheckImage = (ImageView)findViewById(R.id.permission_check_image);
        setResources();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Re-checks on return from the default SMS dialog or the app settings, so granting there
        // moves on without another tap.
        if (redirectIfNeeded()) {
            return;
        }
    }

    private void tryRequestPermission() {
        final String[] missingPermissions = OsUtil.getMissingRequiredPermissions();
        // The request is skipped only when no permission is missing and the app is already the
        // default SMS app.
        if (missingPermissions.length == 0 && PhoneUtils.getDefault().isDefaultSmsApp()) {
            // We're up-to-date, so just start the app.
            redirect();
        } else {
            mRequestTimeMillis = SystemClock.elapsedRealtime();
            // When the app is not yet the default, requestDefaultSms opens the system dialog and
            // returns false, so no permissions are requested on this tap. The user taps Next again
            // afterwards.
            boolean defaultSms = requestDefaultSms();
            if (defaultSms) {
                // Request code 1 matches the only case handled in onRequestPermissionsResult.
                requestPermissions(missingPermissions, 1);
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(final int requestCode, final String[] permissions,
            final int[] grantResults) {
        switch(requestCode) {
            case 1:
                // Check and redirect only if we have all of them granted; we'd like to make sure
                // the user understands that Bugle won't have full functionality unless all permissions
                // are granted. We could be opinionated and forbid them from pushing the back button
                // until they've accepted, but that seems harsh.
                if (OsUtil.hasRequiredPermissions()) {
                    Factory.get().onRequiredPermissionsAcquired();
                    redirect();
                } else {
                    long currentTimeMillis = SystemClock.elapsedRealtime();
                    // A result arriving under 250 ms after the request came back without a dialog
                    // the user could answer. For example, a request at 10000 ms and a denial at
                    // 10100 ms gives 100, so Next is hidden and the Settings link and steps text
                    // are shown. A slower denial changes nothing, and Next can be tapped again.
                    if (currentTimeMillis - mRequestTimeMillis < 250) {
                        mNextView.setVisibility(View.GONE);
                        mSettingsView.setVisibility(View.VISIBLE);
                        mEnablePermissionProcedure.setVisibility(View.VISIBLE);
                    }
                }
                break;

            default:
                break;
        }
    }

    // No point in showing the activity if we already have the necessary permissions.
    private boolean redirectIfNeeded() {
        if (OsUtil.hasRequiredPermissions() && PhoneUtils.getDefault().isDefaultSmsApp()) {
            Factory.get().onRequiredPermissionsAcquired();
            redirect();
            return true;
        }
        return false;
    }

    private void redirect() {
        // Finishing keeps this screen off the back stack. A screen that asked for the check (a
        // share) goes on by itself.
        if (getCallingActivity() == null) {
            UIIntents.get().launchConversationListActivity(this);
        } else {
            setResult(RESULT_OK);
        }
        finish();
    }

    private boolean requestDefaultSms() {
        // Ask to become the default SMS app before requesting permissions.
        boolean defaultSms = true;
        // Before KitKat the version check fails, so the method returns true and permissions are
        // requested straight away.
        if (OsUtil.isAtLeastKLP() &&
                !PhoneUtils.getDefault().isDefaultSmsApp()) {
            defaultSms = false;
            Intent intent = new Intent();
            intent.setAction(Telephony.Sms.Intents.ACTION_CHANGE_DEFAULT);
            intent.putExtra(Telephony.Sms.Intents.EXTRA_PACKAGE_NAME, getPackageName());
            startActivity(intent);
        }
        return defaultSms;
    }


    //设置Permission UI 资源
    private void setResources() {
          /*
        -----------------------------------------------------------------------------------------
        overlay ColorBackground
         */
        int permissionBackground = getResources().getIdentifier("permission_request_background", "color", getPackageName());
        // getIdentifier returns 0 when no resource of that name exists. Each 0 below leaves the
        // layout's own color or image in place.
        int permissionTextColor = getResources().getIdentifier("permission_text_color", "color", getPackageName());
        int permissionImage = getResources().getIdentifier("messenger_permission", "drawable", getPackageName());
        int color;
        if (permissionBackground != 0) {
            // Context.getColor exists from API 23; older versions use the deprecated Resources
            // method.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                color = this.getColor(permissionBackground);
            } else {
                color = getResources().getColor(permissionBackground);
            }
            mPermissionCheckLayout.setBackgroundColor(color);
            UiUtils.setStatusBarColor(this, color);
        }
           /*
        ------------------------------------------------------------------------------------------
        permissions Image
         */

        if (permissionImage != 0) {
            // Context.getDrawable exists from API 21; older versions fall back to
            // Resources.getDrawable.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                mPermissionCheckImage.setImageDrawable(this.getDrawable(permissionImage));
            } else {
                mPermissionCheckImage.setImageDrawable(getResources().getDrawable(permissionImage));
            }
        }
            /*
            --------------------------------------------------------------------------------------
            set TextColor
             */
        if (permissionTextColor != 0) {
            int textColor;

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                textColor = this.getColor(permissionTextColor);
            } else {
                textColor = getResources().getColor(permissionTextColor);
            }
            // The same text color is applied to all five text views.
            mNextView.setTextColor(textColor);
            mExitView.setTextColor(textColor);
            mSettingsView.setTextColor(textColor);
            mSetPermissionHint.setTextColor(textColor);
            mEnablePermissionProcedure.setTextColor(textColor);
        }

    }
}
