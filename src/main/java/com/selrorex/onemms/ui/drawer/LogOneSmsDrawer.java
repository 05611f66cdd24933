package com.selrorex.onemms.ui.drawer;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.preference.PreferenceManager;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.widget.TextView;

import com.selrorex.onemms.code.R;

/**
 * Marks a drawer item as new until the user has used it once; the used keys are kept in the
 * default preferences.
 */
public class LogOneSmsDrawer {
    private static final String KEY_PREFIX = "drawer_used_";

    /** Appends the red "NEW" mark to the item's text unless the key was used. */
    public void appendNewText(TextView view, String key) {
        Context context = view.getContext();
        if (prefs(context).getBoolean(KEY_PREFIX + key, false)) {
            return;
        }
        SpannableStringBuilder text = new SpannableStringBuilder(view.getText()).append("  ");
        int start = text.length();
        text.append(context.getString(R.string.drawer_new_mark));
        text.setSpan(new ForegroundColorSpan(Color.RED), start, text.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        text.setSpan(new RelativeSizeSpan(0.75f), start, text.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        view.setText(text);
    }

    /** Puts the plain text back and remembers that the key was used. */
    public void removeNewText(TextView view, String plainText, String key) {
        view.setText(plainText);
        prefs(view.getContext()).edit().putBoolean(KEY_PREFIX + key, true).apply();
    }

    private static SharedPreferences prefs(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context);
    }
}
