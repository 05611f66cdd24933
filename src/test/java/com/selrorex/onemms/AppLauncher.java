package com.selrorex.onemms;

import android.app.Activity;
import android.app.Application;
import android.content.ContentValues;
import android.provider.Telephony;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lantavel.common.remotemodule.core.network.RemoteUrlFactory;

import com.selrorex.onemms.util.OsUtil;

import localserver.LocalServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowTelephony;

import telephony.SmsStoreProvider;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;

/**
 * The README's start command: Robolectric creates the manifest's application, starts the launcher
 * activity (or -Dapp.activity=class, with -Dapp.extras=key=value,key=value), brings it to resumed
 * (following a screen that hands over at once to the next one),
 * prints the window's visible texts and saves a PNG of the screen under target/screens/. The
 * replacement content server of stubs/ runs on a free loopback port meanwhile.
 * The phone's SMS store is the stand-in of stubs/: -Dapp.sms=number|text;number|text puts SMS in
 * it, and -Dapp.grant=true gives the app the SMS role and permissions as a user does in the system
 * dialogs. Surefire runs it only when it is named with -Dtest=AppLauncher.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppLauncher {
    private static final int WIDTH = 480;
    private static final int HEIGHT = 800;

    @Test
    public void start() throws Exception {
        LocalServer server = LocalServer.start();
        System.setProperty(RemoteUrlFactory.SERVER_PROPERTY, server.getUrl());
        try {
            show();
        } finally {
            server.stop();
        }
    }

    private void show() throws Exception {
        SmsStoreProvider.reset();
        Robolectric.setupContentProvider(SmsStoreProvider.class, "sms");
        Robolectric.setupContentProvider(SmsStoreProvider.class, "mms-sms");
        Application app = RuntimeEnvironment.getApplication();
        org.robolectric.Shadows.shadowOf(app.getPackageManager()).setSystemFeature(
                android.content.pm.PackageManager.FEATURE_TELEPHONY_MESSAGING, true);
        for (String sms : System.getProperty("app.sms", "").split(";")) {
            int bar = sms.indexOf('|');
            if (bar > 0) {
                ContentValues values = new ContentValues();
                values.put(Telephony.Sms.ADDRESS, sms.substring(0, bar));
                values.put(Telephony.Sms.BODY, sms.substring(bar + 1));
                values.put(Telephony.Sms.DATE, System.currentTimeMillis());
                values.put(Telephony.Sms.TYPE, Telephony.Sms.MESSAGE_TYPE_INBOX);
                app.getContentResolver().insert(Telephony.Sms.CONTENT_URI, values);
            }
        }
        // The app was installed just now.
        org.robolectric.Shadows.shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName())
                .firstInstallTime = System.currentTimeMillis();
        if (Boolean.getBoolean("app.grant")) {
            // What the user allows in the system's dialogs: the SMS role and the permissions.
            ShadowTelephony.ShadowSms.setDefaultSmsPackage(app.getPackageName());
            org.robolectric.Shadows.shadowOf(app).grantPermissions(OsUtil.getMissingRequiredPermissions());
            Factory.get().onRequiredPermissionsAcquired();
            Thread.sleep(500);
        }
        Intent intent = new Intent();
        String name = System.getProperty("app.activity", "");
        if (name.isEmpty()) {
            Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                    .setPackage(RuntimeEnvironment.getApplication().getPackageName());
            List<ResolveInfo> found = RuntimeEnvironment.getApplication().getPackageManager().queryIntentActivities(main, 0);
            if (found.isEmpty()) {
                throw new IllegalStateException("the manifest names no launcher activity");
            }
            name = found.get(0).activityInfo.name;
            intent = main;
        }
        for (String pair : System.getProperty("app.extras", "").split(",")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                intent.putExtra(pair.substring(0, eq), pair.substring(eq + 1));
            }
        }
        intent.setComponent(new ComponentName(RuntimeEnvironment.getApplication(), name));
        @SuppressWarnings("unchecked")
        Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(name);
        Activity activity = start(type, intent);
        // A screen that hands over at once (such as the launcher to the permission check) is
        // followed to the screen that the user sees.
        for (int i = 0; i < 3 && activity.isFinishing(); i++) {
            Intent next = org.robolectric.Shadows.shadowOf(activity).getNextStartedActivity();
            if (next == null || next.getComponent() == null) {
                break;
            }
            System.out.println("== " + activity.getClass().getName() + " started " + next.getComponent().getClassName());
            type = (Class<? extends Activity>) Class.forName(next.getComponent().getClassName());
            activity = start(type, next);
        }
        // -Dapp.click=id_name taps that view first, as a user would (the compose box's attach button...).
        String click = System.getProperty("app.click", "");
        if (!click.isEmpty()) {
            activity.findViewById(activity.getResources().getIdentifier(click, "id", activity.getPackageName())).performClick();
            for (int i = 0; i < 10; i++) {
                Thread.sleep(50);
                ShadowLooper.idleMainLooper();
            }
        }
        System.out.println("== " + activity.getClass().getName() + (activity.isFinishing() ? " (finishing)" : " (resumed)"));
        View root = activity.getWindow().getDecorView();
        root.measure(View.MeasureSpec.makeMeasureSpec(WIDTH, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(HEIGHT, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, WIDTH, HEIGHT);
        printTexts(root);
        Bitmap bitmap = Bitmap.createBitmap(WIDTH, HEIGHT, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File dir = new File("target/screens");
        dir.mkdirs();
        File png = new File(dir, type.getSimpleName() + ".png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("== screen saved to " + png.getPath());
    }

    private static Activity start(Class<? extends Activity> type, Intent intent) throws InterruptedException {
        ActivityController<? extends Activity> controller = Robolectric.buildActivity(type, intent).setup();
        for (int i = 0; i < 10; i++) {
            Thread.sleep(50);
            ShadowLooper.idleMainLooper();
        }
        return controller.get();
    }

    private static void printTexts(View view) {
        if (!view.isShown()) {
            return;
        }
        if (view instanceof TextView) {
            CharSequence text = ((TextView) view).getText();
            if (text != null && text.length() > 0) {
                System.out.println(text);
            }
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                printTexts(group.getChildAt(i));
            }
        }
    }
}
