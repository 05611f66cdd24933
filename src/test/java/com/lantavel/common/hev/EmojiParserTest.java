/*
 * Checks EmojiParser: detecting emoji in text, leaving text without them unchanged, and wrapping
 * emoji in ColorEmojiTypefaceSpan in font mode or in ImageSpan in image mode. Each mode is loaded
 * through EmojiThemeManager before parsing, and released at the end.
 */
package com.lantavel.common.hev;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.text.Spanned;
import android.text.style.ImageSpan;

import com.lantavel.common.hev.coloremoji.ColorEmojiTypefaceSpan;
import com.lantavel.common.hev.coloremoji.EmojiParser;
import com.lantavel.common.hev.data.EmojiThemeManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class EmojiParserTest {

    @Test
    public void emojiBecomeColourOrImageSpansAndPlainTextStaysPlain() {
        Context context = RuntimeEnvironment.getApplication();
        // Two emoji written as surrogate pairs; "hi " puts the first at index 3.
        String text = "hi \ud83d\ude00 there \ud83d\udc36";
        assertTrue(EmojiParser.get().hasEmoji(text));
        assertFalse(EmojiParser.get().hasEmoji("just words"));
        assertFalse(EmojiParser.get().hasEmoji("\ud83d\ude00 \u00a9 2026"));
        // assertSame shows text with no emoji is handed back as the same object, not copied into a
        // Spanned.
        assertSame("just words", EmojiParser.get().parseEmoji("just words", false, 20f, EmojiParser.EMOJI_FONT_MODE));

        // Font mode needs the emoji font loaded first; the next line checks it loaded.
        EmojiThemeManager.loadCurrentEmojiFont(context, EmojiThemeManager.LOAD_EMOJI_FONT_MODE);
        assertNotNull(EmojiThemeManager.getCurrentEmojiFont());
        Spanned fontText = (Spanned) EmojiParser.get().parseEmoji(text, false, 20f, EmojiParser.EMOJI_FONT_MODE);
        ColorEmojiTypefaceSpan[] fonts = fontText.getSpans(0, fontText.length(), ColorEmojiTypefaceSpan.class);
        // One typeface span per emoji.
        assertEquals(2, fonts.length);
        // Takes the smaller of the two starts so the check does not depend on the order getSpans
        // returns them; the first emoji starts at 3.
        assertEquals(3, fontText.getSpanStart(fonts[0]) < fontText.getSpanStart(fonts[1])
                ? fontText.getSpanStart(fonts[0]) : fontText.getSpanStart(fonts[1]));

        // Image mode draws the emoji the app has an image for.
        EmojiThemeManager.loadCurrentEmojiFont(context, EmojiThemeManager.LOAD_EMOJI_IMAGE_MODE);
        Spanned imageText = (Spanned) EmojiParser.get().parseEmoji(text, false, 20f, EmojiParser.EMOJI_IMAGE_MODE);
        ImageSpan[] images = imageText.getSpans(0, imageText.length(), ImageSpan.class);
        // Only one span although the text holds two emoji, since only one has an image.
        assertEquals(1, images.length);
        // That image span covers the first emoji, at index 3.
        assertEquals(3, imageText.getSpanStart(images[0]));
        EmojiThemeManager.release();
    }
}
