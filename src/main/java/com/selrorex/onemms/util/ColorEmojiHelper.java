package com.selrorex.onemms.util;

import android.content.Context;
import android.widget.TextView;

import com.lantavel.common.hev.coloremoji.EmojiParser;
import com.lantavel.common.hev.data.EmojiThemeManager;
import com.selrorex.onemms.Factory;
import com.selrorex.onemms.code.R;

/**
 * Colour emoji in the app's texts: drawn with the chosen emoji plugin's font while the colour
 * emoji switch of the settings is on.
 */
public class ColorEmojiHelper {
    private static final ColorEmojiHelper sInstance = new ColorEmojiHelper();

    public static ColorEmojiHelper get() {
        return sInstance;
    }

    private static Context getContext() {
        return Factory.get().getApplicationContext();
    }

    private boolean isSwitchOn() {
        return BuglePrefs.getApplicationPrefs().getBoolean(getContext().getString(R.string.color_emoji_switch_key), true);
    }

    /**
     * Whether the chosen plugin (or the app) has a colour emoji font.
     */
    public boolean isSupportColorEmojiFont() {
        if (EmojiThemeManager.getCurrentEmojiFont() == null) {
            EmojiThemeManager.loadCurrentEmojiFont(getContext(), EmojiThemeManager.LOAD_EMOJI_FONT_MODE);
        }
        return EmojiThemeManager.getCurrentEmojiFont() != null;
    }

    /**
     * Loads the chosen plugin's font again, or drops it while the switch is off.
     */
    public void reloadColorEmoji() {
        EmojiThemeManager.release();
        if (isSwitchOn()) {
            EmojiThemeManager.loadCurrentEmojiFont(getContext(), EmojiThemeManager.LOAD_EMOJI_FONT_MODE);
        }
    }

    public void cleanColorEmoji() {
        EmojiThemeManager.release();
    }

    public void applyColorEmojiWithTextView(TextView textView, String text, boolean needClean, float emojiSize) {
        textView.setText(isSwitchOn() && isSupportColorEmojiFont() ? EmojiParser.get().parseEmoji(text, needClean, emojiSize) : text);
    }

    public void applyColorEmojiWithTextView(TextView textView, String text, float emojiSize) {
        applyColorEmojiWithTextView(textView, text, false, emojiSize);
    }
}
