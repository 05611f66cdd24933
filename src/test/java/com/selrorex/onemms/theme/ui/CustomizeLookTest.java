/*
 * Drives the look-customisation screens: colour preferences, font size, font choice, the
 * see-through background switch and the tinted-element dump tool. Colour picks open a
 * ColorChoiceActivity, and the test builds that activity itself, clicks a swatch and hands its
 * result back to the caller. Lists are laid out at fixed sizes so their rows exist to click and
 * drawables are drawn into bitmaps to read a centre pixel. A counting ThemeHost checks that a
 * colour pick applies the theme.
 */
package com.selrorex.onemms.theme.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.preference.PreferenceFragment;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;

import com.selrorex.onemms.code.R;
import com.selrorex.onemms.datamodel.SmsTestSupport;
import com.selrorex.onemms.theme.data.DumpTintedThemeElementAvtivity;
import com.selrorex.onemms.theme.data.ThemeManager;
import com.selrorex.onemms.ui.conversationlist.ConversationListActivity;
import com.uk.co.chrisjenx.calligraphy.FontSet;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CustomizeLookTest {

    /**
     * Lays out the list exactly at 480x1600 so enough rows are built for getChildAt to find the
     * later ones.
     */
    private static ListView layout(ListView list) {
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1600, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 1600);
        return list;
    }

    /**
     * Finds the preference fragment in android.R.id.content and calls the preference's click
     * listener directly with that same preference, without touching any view. The key comes from a
     * string resource, so it must match the key the preference screen uses.
     */
    private static void clickPreference(CustomizeLookActivity activity, int keyRes) {
        PreferenceFragment fragment = (PreferenceFragment) activity.getFragmentManager().findFragmentById(android.R.id.content);
        fragment.findPreference(activity.getString(keyRes)).getOnPreferenceClickListener()
                .onPreferenceClick(fragment.findPreference(activity.getString(keyRes)));
    }

    /** Opens the colour list for the preference and taps its colour at the position. */
    private static void pickColour(CustomizeLookActivity activity, int keyRes, int position) {
        clickPreference(activity, keyRes);
        // Robolectric records the for-result intent but does not start the activity, so the test
        // builds the choice screen from that intent itself.
        Intent open = shadowOf(activity).getNextStartedActivityForResult().intent;
        ColorChoiceActivity choice = Robolectric.buildActivity(ColorChoiceActivity.class, open).setup().get();
        // Each row holds five swatches, so the position is split into a row and a column: 4 gives
        // row 0, column 4, and 10 gives row 2, column 0.
        ListView lines = layout((ListView) choice.findViewById(R.id.list_view));
        ((android.view.ViewGroup) lines.getChildAt(position / 5)).getChildAt(position % 5).performClick();
        // The result is passed back by hand because activities built separately are not linked;
        // this delivers it to onActivityResult as if the picker had returned.
        shadowOf(activity).receiveResult(open, shadowOf(choice).getResultCode(), shadowOf(choice).getResultIntent());
    }

    @Test
    public void coloursAndFontSizeChangeTheLook() {
        CustomizeLookActivity activity = Robolectric.buildActivity(CustomizeLookActivity.class).setup().get();
        ShadowLooper.idleMainLooper();
        // A one-element array lets the lambda increment a counter while the variable itself stays
        // effectively final.
        int[] refreshes = {0};
        ThemeManager.get().attachHost(() -> refreshes[0]++);

        pickColour(activity, R.string.color_theme_primary_key, 4);
        assertEquals(0xFFE91E63, ThemeManager.get().getColor("onemmstheme_primary_color"));
        assertEquals(1, refreshes[0]);
        pickColour(activity, R.string.color_theme_accent_key, 10);
        assertEquals(0xFF4CAF50, ThemeManager.get().getColor("onemmstheme_accent_color"));

        Context app = activity.getApplicationContext();
        // Setting the default SMS app before the first measurement means both text-size readings
        // run under the same conditions.
        SmsTestSupport.makeDefaultSmsApp(app);
        float before = listTextSize();
        // The font scale is stored as the string "1.3" in the "bugle" preferences. commit writes
        // synchronously, so the value is in place before the list is rebuilt.
        app.getSharedPreferences("bugle", Context.MODE_PRIVATE).edit()
                .putString(activity.getString(R.string.font_size_pref_key), "1.3").commit();
        // Finishing the screen is expected to relaunch the conversation list, which the next lines
        // check.
        activity.finish();
        Intent relaunch = shadowOf(activity).getNextStartedActivity();
        assertEquals(ConversationListActivity.class.getName(), relaunch.getComponent().getClassName());
        // The relaunched list, and every list after it, draws its text larger (the platform scales
        // larger sizes less than linearly).
        assertTrue(listTextSize() >= before * 1.25f);
    }

    /**
     * Builds a new conversation list on each call, so the size reflects the font preference at
     * creation time.
     */
    private static float listTextSize() {
        ConversationListActivity list = Robolectric.buildActivity(ConversationListActivity.class).setup().get();
        return ((android.widget.TextView) list.findViewById(R.id.reminder_title)).getTextSize();
    }

    @Test
    public void aFontIsChosenAndTheSeeThroughSwitchOffersItsCompanion() {
        FontSettingActivity fonts = Robolectric.buildActivity(FontSettingActivity.class).setup().get();
        ShadowLooper.idleMainLooper();
        // Uses android.R.id.list if the screen has it; otherwise it falls back to the first child
        // of font_picker_content through findList.
        ListView list = layout((ListView) fonts.findViewById(android.R.id.list) != null
                ? (ListView) fonts.findViewById(android.R.id.list) : findList(fonts));
        list.performItemClick(list.getChildAt(1), 1, 1);
        // The chosen font is stored under "bubble_font" as a package and an asset path joined by a
        // bar.
        assertEquals("com.selrorex.net.messenger|fonts/DejaVuSansMono.ttf", FontSet.get().getFontPath("bubble_font"));
        fonts.finish();
        assertEquals(ConversationListActivity.class.getName(),
                shadowOf(fonts).getNextStartedActivity().getComponent().getClassName());

        CustomizeLookActivity activity = Robolectric.buildActivity(CustomizeLookActivity.class).setup().get();
        ShadowLooper.idleMainLooper();
        // The background switch shows an offer dialog. Its yes button starts an activity whose
        // data names the companion package and also dismisses the dialog.
        clickPreference(activity, R.string.bg_switch_key);
        Dialog offer = ShadowDialog.getLatestDialog();
        offer.findViewById(R.id.zero_ads_dlg_btn_yes).performClick();
        assertTrue(shadowOf(activity).getNextStartedActivity().getDataString().contains("com.message.tranwallpaper.custom"));
        assertFalse(offer.isShowing());
    }

    private static ListView findList(Activity activity) {
        return (ListView) ((android.view.ViewGroup) activity.findViewById(R.id.font_picker_content)).getChildAt(0);
    }

    @Test
    public void theDumpToolRendersATypedColourAndRefusesAnythingElse() {
        // The dump tool renders each element tinted with the typed colour.
        DumpTintedThemeElementAvtivity dump = Robolectric.buildActivity(DumpTintedThemeElementAvtivity.class).setup().get();
        ListView list = layout((ListView) dump.findViewById(R.id.dump_tinted_element_list));
        ((EditText) dump.findViewById(R.id.dump_tinted_input)).setText("00ff00");
        // A six-digit input is drawn with full alpha, so "00ff00" reads back as 0xFF00FF00.
        dump.findViewById(R.id.dump_tinted_apply).performClick();
        // The list is laid out again after each apply so its rows are rebuilt with the new
        // drawables.
        list = layout(list);
        assertEquals(0xFF00FF00, centre(((ImageView) list.getChildAt(0)).getDrawable()));

        ((EditText) dump.findViewById(R.id.dump_tinted_input)).setText("not a colour");
        // Text that is not a colour leaves the previous tint in place, so the next assert still
        // expects the same colour.
        dump.findViewById(R.id.dump_tinted_apply).performClick();
        list = layout(list);
        assertEquals(0xFF00FF00, centre(((ImageView) list.getChildAt(0)).getDrawable()));
    }

    /**
     * Same as pixel in ThemeManagerTest: draws at intrinsic size and reads the centre pixel, and
     * it needs a positive intrinsic width and height.
     */
    private static int centre(Drawable drawable) {
        Bitmap bitmap = Bitmap.createBitmap(drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight(), Bitmap.Config.ARGB_8888);
        drawable.setBounds(0, 0, bitmap.getWidth(), bitmap.getHeight());
        drawable.draw(new Canvas(bitmap));
        return bitmap.getPixel(bitmap.getWidth() / 2, bitmap.getHeight() / 2);
    }
}
