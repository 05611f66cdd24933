/*
 * Checks under Robolectric that OsUtil reports which required runtime permissions are still
 * missing, and that PhoneUtils follows the default SMS package. Grants pile up on the shadow
 * application, so each assertion depends on the grants made before it.
 */
package com.selrorex.onemms.util;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.Manifest;
import android.app.Application;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowTelephony;

import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class OsUtilTest {

    @Test
    public void permissionsAndTheDefaultSmsRole() {
        Application app = RuntimeEnvironment.getApplication();
        // These five grants leave only READ_CONTACTS out. The exact array comparison then also
        // proves that no other permission is counted as required.
        shadowOf(app).grantPermissions(Manifest.permission.READ_SMS, Manifest.permission.SEND_SMS,
                Manifest.permission.RECEIVE_SMS, Manifest.permission.RECEIVE_MMS, Manifest.permission.READ_PHONE_STATE);
        assertArrayEquals(new String[] {Manifest.permission.READ_CONTACTS}, OsUtil.getMissingRequiredPermissions());
        assertFalse(OsUtil.hasRequiredPermissions());
        // Grants add to the earlier ones, so this single grant completes the required set.
        shadowOf(app).grantPermissions(Manifest.permission.READ_CONTACTS);
        assertTrue(OsUtil.hasRequiredPermissions());

        // The test expects the app not to be the default before any default SMS package is set on
        // the shadow. Setting its own package name then flips the result.
        assertFalse(PhoneUtils.getDefault().isDefaultSmsApp());
        ShadowTelephony.ShadowSms.setDefaultSmsPackage(app.getPackageName());
        assertTrue(PhoneUtils.getDefault().isDefaultSmsApp());
    }
}
