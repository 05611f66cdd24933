/*
 * Checks ThemeManager's startup theme, its custom-element overrides and whether those overrides
 * survive a simulated restart. It also checks how drawables are tinted by group colour, including
 * the single-colour ColorTheme. NATIVE graphics mode makes Drawables really draw, so pixel can
 * read a colour back from the centre of each one. The restart is simulated by resetting singletons
 * and calling the application's onCreate again.
 */
package com.selrorex.onemms.theme;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.graphics.drawable.Drawable;

import com.network.message.ObjectManager;
import com.selrorex.onemms.BugleApplication;
import com.selrorex.net.messenger.TestMmsApp;
import com.selrorex.onemms.theme.data.ColorTheme;
import com.selrorex.onemms.theme.data.ThemeManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ThemeManagerTest {
    /**
     * Package of the default theme, which the first test expects both before and after the
     * restart.
     */
    private static final String WHITEFLAT = "whiteflat_com.selrorex.net.messenger";

    @Test
    public void firstStartAppliesWhiteflatAndALaterStartKeepsTheUsersColours() {
        // MmsApp's first start applied and saved it.
        assertTrue(ThemeManager.get().hasSetTheme());
        assertEquals(WHITEFLAT, ThemeManager.get().getCurrentThemePkg());
        // The app-wide theme colours held by ObjectManager are checked alongside ThemeManager's
        // own.
        assertEquals(0xFF2196F3, ObjectManager.getInstance().getAppThemeColor());
        assertEquals(0xFFFFFFFF, ObjectManager.getInstance().getAppThemeTextColor());
        assertEquals("White flat", RuntimeEnvironment.getApplication().getString(
                com.selrorex.onemms.code.R.string.whiteflat_onemmstheme_name));

        // As the customize screen does it: caches dropped, then the new colour applied.
        ThemeManager.get().clearDrawableAndColorCache();
        // The keys and values arrays are parallel. Each value here is an eight-digit ARGB hex
        // string with no prefix, so "ffe91e63" reads back as 0xFFE91E63.
        ThemeManager.get().applyCustomElements(new String[] {"onemmstheme_primary_color"}, new String[] {"ffe91e63"});
        assertEquals(0xFFE91E63, ThemeManager.get().getColor("onemmstheme_primary_color"));
        // A key read at run time, not the literal, sets the avatar alignment too.
        String alignKey = new StringBuilder("onemmstheme_conv_avatar_").append("align_bottom").toString();
        // The flag's value is given as the string "1", in the same arrays form as the colours.
        ThemeManager.get().applyCustomElements(new String[] {alignKey}, new String[] {"1"});
        assertTrue(ThemeManager.get().isCurrentConvAvatarAlignBottom());

        // A new process: the application loads the saved theme and its custom colours.
        TestMmsApp.resetSingletons();
        // After the reset, calling onCreate on the same application object simulates a fresh
        // start, so the asserts below only pass if the theme and its custom colour were saved.
        BugleApplication.getAppContext().onCreate();
        assertEquals(WHITEFLAT, ThemeManager.get().getCurrentThemePkg());
        assertEquals(0xFFE91E63, ThemeManager.get().getColor("onemmstheme_primary_color"));
        assertEquals(0xFFE91E63, ObjectManager.getInstance().getAppThemeColor());
    }

    @Test
    public void tintedElementsTakeTheirGroupColour() {
        Context context = RuntimeEnvironment.getApplication();
        // Only the in-bubble colour is overridden, so the out-bubble below keeps its unchanged
        // colour.
        ThemeManager.get().applyCustomElements(new String[] {"onemmstheme_conv_in_bubble_color"}, new String[] {"ff4caf50"});
        // The in-bubble takes the custom bubble colour, the unread mark the primary colour.
        assertEquals(0xFF4CAF50, pixel(ThemeManager.get().getDrawable("onemmstheme_conv_in_bubble")));
        assertEquals(0xFF2196F3, pixel(ThemeManager.get().getDrawable("onemmstheme_conv_list_ic_unread")));
        assertEquals(0xFFEEEEEE, pixel(ThemeManager.get().getDrawable("onemmstheme_conv_out_bubble")));
        // The dump tool's theme tints every element with its one colour.
        ColorTheme dump = new ColorTheme(context, 0xFF123456);
        assertEquals(0xFF123456, pixel(dump.getDrawable("onemmstheme_indicator_selected")));
        assertNotNull(dump.getDrawable("onemmstheme_ic_action_bar_back"));
    }

    /**
     * Draws the drawable at its intrinsic size into an ARGB_8888 bitmap and returns the centre
     * pixel, which avoids transparent edges of shaped drawables. createBitmap throws if the
     * intrinsic width or height is zero or negative, so the drawable needs a positive size.
     */
    private static int pixel(Drawable drawable) {
        android.graphics.Bitmap bitmap = android.graphics.Bitmap.createBitmap(drawable.getIntrinsicWidth(),
                drawable.getIntrinsicHeight(), android.graphics.Bitmap.Config.ARGB_8888);
        android.graphics.Canvas canvas = new android.graphics.Canvas(bitmap);
        drawable.setBounds(0, 0, bitmap.getWidth(), bitmap.getHeight());
        drawable.draw(canvas);
        return bitmap.getPixel(bitmap.getWidth() / 2, bitmap.getHeight() / 2);
    }
}
