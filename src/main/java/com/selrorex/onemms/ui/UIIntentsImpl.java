package com.selrorex.onemms.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.selrorex.onemms.theme.ui.ThemeActivity;

public class UIIntentsImpl extends UIIntents {

    private static void startActivity(Context context, Class<?> activity) {
        Intent intent = new Intent(context, activity);
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    @Override
    public void launchThemeActivity(Context context) {
        startActivity(context, ThemeActivity.class);
    }
}
