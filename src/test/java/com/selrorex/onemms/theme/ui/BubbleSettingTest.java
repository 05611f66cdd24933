/*
 * Drives the bubble customisation screen through its tabs and grid cells. It checks that shape,
 * bubble colour, text colour and background reach ThemeManager's in-bubble drawable and colours.
 * The grid is laid out at a fixed 480x800 so its children exist to be clicked, and drawables are
 * drawn into bitmaps so pixels can be read. A counting ThemeHost checks that each of the four taps
 * applies the theme once.
 */
package com.selrorex.onemms.theme.ui;

import static org.junit.Assert.assertEquals;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;

import com.selrorex.onemms.code.R;
import com.selrorex.onemms.theme.data.ThemeManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class BubbleSettingTest {
    private int mRefreshes;

    /**
     * Measures and lays out the grid exactly at 480x800 on each call. Without layout the grid has
     * no children and getChildAt returns null. Calling it again after a tab switch lays out the
     * children for the new tab's contents.
     */
    private static GridView grid(CustomBubbleSettingActivity activity) {
        GridView grid = (GridView) activity.findViewById(R.id.bubble_grid);
        grid.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        grid.layout(0, 0, 480, 800);
        return grid;
    }

    private static void tapTab(CustomBubbleSettingActivity activity, int tab) {
        ((ViewGroup) activity.findViewById(R.id.bubble_tabs)).getChildAt(tab).performClick();
    }

    /**
     * Clicks the laid-out child at the position. This only works while the position is among the
     * children built by layout, counted from the first visible item, which is position 0 in an
     * unscrolled grid.
     */
    private static void tap(GridView grid, int position) {
        grid.performItemClick(grid.getChildAt(position), position, position);
    }

    private static Bitmap draw(Drawable drawable) {
        Bitmap bitmap = Bitmap.createBitmap(drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight(), Bitmap.Config.ARGB_8888);
        drawable.setBounds(0, 0, bitmap.getWidth(), bitmap.getHeight());
        drawable.draw(new Canvas(bitmap));
        return bitmap;
    }

    @Test
    public void shapeColourTextColourAndBackgroundReachTheBubbles() {
        CustomBubbleSettingActivity activity = Robolectric.buildActivity(CustomBubbleSettingActivity.class).setup().get();
        ShadowLooper.idleMainLooper();
        ThemeManager.get().attachHost(new ThemeManager.ThemeHost() {
            @Override
            public void onApplyTheme() {
                mRefreshes++;
            }
        });

        // Cell 1 of the tab shown first gives a bubble that is square, has a see-through corner
        // and has a coloured middle.
        tap(grid(activity), 1);
        Bitmap round = draw(ThemeManager.get().getDrawableWithState("onemmstheme_conv_in_bubble"));
        int middle = round.getWidth() / 2;
        assertEquals(round.getWidth(), round.getHeight());
        // The unsigned shift extracts the alpha byte as 0 to 255; a signed shift would turn an
        // opaque pixel's 0xFF into -1.
        assertEquals(0, round.getPixel(0, 0) >>> 24);
        assertEquals(0xFF2196F3, round.getPixel(middle, middle));

        tapTab(activity, 2);
        tap(grid(activity), 1);
        // middle comes from the round bitmap above, so this assumes the recoloured bubble is drawn
        // at the same size.
        assertEquals(0xFF4CAF50, draw(ThemeManager.get().getDrawableWithState("onemmstheme_conv_in_bubble")).getPixel(middle, middle));
        // Cell 17 of the same grid sets the text colour rather than the bubble colour.
        tap(grid(activity), 10 + 7);
        assertEquals(0xFF212121, ThemeManager.get().getColor("onemmstheme_conv_in_text_color"));

        tapTab(activity, 0);
        tap(grid(activity), 0);
        Drawable background = ThemeManager.get().getDrawable("onemmstheme_conv_in_bubble");
        // The tab-0 background has an intrinsic height of two-thirds its width, using integer
        // division; for example, 90 wide gives 60 high.
        assertEquals(background.getIntrinsicWidth() * 2 / 3, background.getIntrinsicHeight());
        assertEquals(4, mRefreshes);
    }
}
