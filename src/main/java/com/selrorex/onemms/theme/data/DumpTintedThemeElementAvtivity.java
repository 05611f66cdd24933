/*
 * Debug screen that shows theme elements tinted by a ColorTheme built from one color, and writes
 * the one the user taps to a PNG file. A hex color typed in and applied rebuilds the ColorTheme,
 * clears the tint cache and refreshes the list. The list adapter and the tap handler both get
 * drawables through getElementDrawable. That method sends the elements in sNotTintedElement
 * through an explicit tint with mColor, cached in mNotTintedCache. It takes all others from the
 * ColorTheme as they are.
 */
package com.selrorex.onemms.theme.data;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Environment;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Toast;

import com.selrorex.onemms.code.R;
import com.selrorex.onemms.ui.BugleActionBarActivity;
import com.selrorex.onemms.util.ImageUtils;
import com.lantavel.common.utilsmodule.BitmapUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

public class DumpTintedThemeElementAvtivity extends BugleActionBarActivity
        implements View.OnClickListener, AdapterView.OnItemClickListener {
    /**
     * Order fixes the list rows: a row position and a tapped position both index this array.
     */
    private static final String[] TINTED_ELEMENT = {
            "onemmstheme_list_item_select_checked",
            "onemmstheme_list_item_select_uncheck",

            "onemmstheme_conv_list_ic_error",
            "onemmstheme_conv_list_ic_unread",
            "onemmstheme_conv_ic_out_media_play",
            "onemmstheme_conv_ic_out_media_pause",
            "onemmstheme_conv_ic_remove_attach",

            "onemmstheme_conv_in_bubble",
            "onemmstheme_conv_in_bubble_no_arrow",
            "onemmstheme_conv_out_bubble",
            "onemmstheme_conv_out_bubble_no_arrow",
            "onemmstheme_indicator_selected",

            "onemmstheme_popup_ic_call",
            "onemmstheme_popup_ic_close",

            "onemmstheme_ic_action_bar_back",
            "onemmstheme_ic_action_bar_exit",
            "onemmstheme_ic_action_bar_choose",
            "onemmstheme_ic_action_bar_delete",
            "onemmstheme_ic_action_bar_search",
            "onemmstheme_ic_action_bar_new",
            "onemmstheme_ic_action_bar_call",
            "onemmstheme_ic_action_bar_people",
            "onemmstheme_ic_action_bar_forward",
            "onemmstheme_ic_action_bar_copy",
            "onemmstheme_ic_action_bar_number_ime",
            "onemmstheme_ic_action_bar_char_ime",
            "onemmstheme_ic_action_bar_add_contact",

            "onemmstheme_conv_list_ic_call",
            "onemmstheme_conv_list_ic_delete",

            "onemmstheme_conv_ic_input_char",
            "onemmstheme_conv_ic_input_emoji",
            "onemmstheme_conv_ic_send",
            "onemmstheme_conv_ic_attach",
            "onemmstheme_conv_ic_attach_audio",
            "onemmstheme_conv_ic_attach_camera",
            "onemmstheme_conv_ic_attach_gif",
            "onemmstheme_conv_ic_attach_image",
            "onemmstheme_conv_ic_attach_location",
            "onemmstheme_conv_ic_attach_timer",
            "onemmstheme_conv_ic_attach_theme",
            "onemmstheme_conv_ic_attach_emoji",
            "onemmstheme_conv_ic_attach_wallpaper",
            "onemmstheme_conv_ic_photo_library"
    };

    /**
     * Elements that the ColorTheme does not tint itself, so this screen tints them with mColor;
     * every entry also appears in TINTED_ELEMENT.
     */
    private static final ArrayList<String> sNotTintedElement = new ArrayList<String>();

    static {
        sNotTintedElement.add("onemmstheme_conv_ic_out_media_play");
        sNotTintedElement.add("onemmstheme_conv_ic_out_media_pause");

        sNotTintedElement.add("onemmstheme_ic_action_bar_back");
        sNotTintedElement.add("onemmstheme_ic_action_bar_exit");
        sNotTintedElement.add("onemmstheme_ic_action_bar_choose");
        sNotTintedElement.add("onemmstheme_ic_action_bar_delete");
        sNotTintedElement.add("onemmstheme_ic_action_bar_search");
        sNotTintedElement.add("onemmstheme_ic_action_bar_new");
        sNotTintedElement.add("onemmstheme_ic_action_bar_call");
        sNotTintedElement.add("onemmstheme_ic_action_bar_people");
        sNotTintedElement.add("onemmstheme_ic_action_bar_forward");
        sNotTintedElement.add("onemmstheme_ic_action_bar_copy");
        sNotTintedElement.add("onemmstheme_ic_action_bar_number_ime");
        sNotTintedElement.add("onemmstheme_ic_action_bar_char_ime");
        sNotTintedElement.add("onemmstheme_ic_action_bar_add_contact");

        sNotTintedElement.add("onemmstheme_conv_list_ic_call");
        sNotTintedElement.add("onemmstheme_conv_list_ic_delete");

        sNotTintedElement.add("onemmstheme_conv_ic_input_char");
        sNotTintedElement.add("onemmstheme_conv_ic_input_emoji");
        sNotTintedElement.add("onemmstheme_conv_ic_send");
        sNotTintedElement.add("onemmstheme_conv_ic_attach");
        sNotTintedElement.add("onemmstheme_conv_ic_attach_audio");
        sNotTintedElement.add("onemmstheme_conv_ic_attach_camera");
        sNotTintedElement.add("onemmstheme_conv_ic_attach_image");
        sNotTintedElement.add("onemmstheme_conv_ic_attach_gif");
        sNotTintedElement.add("onemmstheme_conv_ic_attach_location");
        sNotTintedElement.add("onemmstheme_conv_ic_attach_timer");
        sNotTintedElement.add("onemmstheme_conv_ic_attach_theme");
        sNotTintedElement.add("onemmstheme_conv_ic_attach_emoji");
        sNotTintedElement.add("onemmstheme_conv_ic_attach_wallpaper");
        sNotTintedElement.add("onemmstheme_conv_ic_photo_library");
    }

    private ListView mListView;
    private EditText mEtColor;
    private View mBtnApply;

    private ColorTheme mColorTheme;

    /**
     * The color the ColorTheme and the explicit tints are built from, in ARGB.
     */
    private int mColor;
    /**
     * RGB complement of mColor, used as the list background so the tinted drawables stand out.
     */
    private int mAntiColor;
    private GridListAdapter mAdapter;
    /**
     * One canvas reused for every dump; it is pointed at a fresh bitmap per tap and detached
     * afterwards.
     */
    private Canvas mDumpCanvas;
    /**
     * Tinted drawables for the sNotTintedElement entries, keyed by element; they embed mColor, so
     * they must be cleared whenever the color changes.
     */
    private HashMap<String, Drawable> mNotTintedCache;

    /**
     * Dumps go to a "dump" folder under external storage, one PNG per element name.
     */
    private String mSavePath;

    @Override
    protected String getTag() {
        return DumpTintedThemeElementAvtivity.class.getSimpleName();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dump_tinted_theme_element_activity);
        setTranslucent(this);
        // Data is set up before the views, because the adapter built in initView reads mColorTheme
        // as soon as the list draws.
        initData();
        initView();
        onApplyTheme();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (!super.onOptionsItemSelected(item)) {
            // Home closes the screen; any other item the parent does not handle is reported as
            // unhandled.
            if (item.getItemId() == android.R.id.home) {
                finish();
            } else {
                return false;
            }
        }
        return true;
    }

    private void initData() {
        mColor = Color.RED;
        mAntiColor = genAntiColor(mColor);
        mColorTheme = new ColorTheme(this, mColor);
        mSavePath = Environment.getExternalStorageDirectory().getAbsolutePath()
                + File.separator + "dump";
        mDumpCanvas = new Canvas();
        mNotTintedCache = new HashMap<String, Drawable>();
    }

    private void initView() {
        mListView = (ListView) findViewById(R.id.dump_tinted_element_list);
        mEtColor = (EditText) findViewById(R.id.dump_tinted_input);
        mBtnApply = findViewById(R.id.dump_tinted_apply);
        mAdapter = new GridListAdapter();
        mListView.setAdapter(mAdapter);
        mListView.setOnItemClickListener(this);
        mBtnApply.setOnClickListener(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        mNotTintedCache.clear();
        // Releases the ColorTheme held for the screen's current color.
        mColorTheme.release();
    }

    @Override
    public void onClick(View v) {
        if (v.equals(mBtnApply)) {
            onBtnApplyColorClick();
        }
    }

    private void onBtnApplyColorClick() {
        if (mEtColor.getText() != null) {
            String colorStr = mEtColor.getText().toString();
            try {
                // The input is read as hex, so "ff0000" gives 0xFF0000 (16711680), which rgbToArgb
                // turns into ARGB. Text that is not hex throws, and the catch leaves every field
                // unchanged.
                mColor = Integer.parseInt(colorStr, 16);
                mColor = ThemeUtils.rgbToArgb(mColor);
                mAntiColor = genAntiColor(mColor);
                // The old theme is released before it is replaced, and the tint cache is cleared
                // so no drawable keeps the previous color.
                mColorTheme.release();
                mColorTheme = new ColorTheme(this, mColor);
                mNotTintedCache.clear();
                mListView.setBackgroundColor(mAntiColor);
                // The adapter notification makes every visible row fetch its drawable again with
                // the new color.
                mAdapter.notifyDataSetChanged();
            } catch (Exception e) {

            }
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        String element = TINTED_ELEMENT[position];
        Drawable drawable = getElementDrawable(element);
        if (drawable != null) {
            // The bitmap has the drawable's intrinsic size, so the PNG matches the drawable's
            // natural dimensions.
            int width = drawable.getIntrinsicWidth();
            int height = drawable.getIntrinsicHeight();
            Bitmap buffer = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            buffer.eraseColor(Color.TRANSPARENT);
            mDumpCanvas.setBitmap(buffer);
            // The drawable is shared with the list row, so its bounds are put back after drawing
            // to leave the row's layout as it was.
            Rect oldBound = drawable.getBounds();
            drawable.setBounds(0, 0, width, height);
            drawable.draw(mDumpCanvas);
            drawable.setBounds(oldBound);
            // The canvas is detached before the bitmap is recycled, so the reused canvas holds no
            // recycled bitmap.
            mDumpCanvas.setBitmap(null);
            String file = mSavePath + File.separator + element + ".png";
            if (BitmapUtils.saveBitmapToFile(buffer, Bitmap.CompressFormat.PNG, file)) {
                Toast.makeText(this, "dump to " + file, Toast.LENGTH_SHORT).show();
            } else {
                Toast.makeText(this, "dump failed: " + element, Toast.LENGTH_SHORT).show();
            }
            // The bitmap is recycled whether or not the save succeeded.
            buffer.recycle();
        }
    }

    private Drawable getElementDrawable(String element) {
        // One path for both the list and the dump, so the saved file shows exactly what the row
        // shows.
        return sNotTintedElement.contains(element) ? getNotTintedElement(element)
                : mColorTheme.getDrawable(element);
    }

    private Drawable getNotTintedElement(String element) {
        Drawable drawable = mNotTintedCache.get(element);
        // A miss that gets no drawable from the ColorTheme is not cached, so it is asked for again
        // on the next call.
        if (drawable == null) {
            drawable = mColorTheme.getDrawable(element);
            if (drawable != null) {
                drawable = ImageUtils.getTintedDrawable(this, drawable, mColor);
                mNotTintedCache.put(element, drawable);
            }
        }
        return drawable;
    }

    private int genAntiColor(int color) {
        // Keeps the RGB bits, then flips all 32 bits; the alpha byte goes from 00 to FF, so the
        // result is always opaque. Example: Color.RED 0xFFFF0000 masks to 0x00FF0000 and inverts
        // to 0xFF00FFFF, opaque cyan.
        return ~(0x00FFFFFF & color);
    }

    /**
     * One row per TINTED_ELEMENT entry, each an ImageView showing that element's drawable.
     */
    private class GridListAdapter extends BaseAdapter {
        private LayoutInflater mLayoutInflater;

        public GridListAdapter() {
            mLayoutInflater = LayoutInflater.from(DumpTintedThemeElementAvtivity.this);
        }

        @Override
        public int getCount() {
            return TINTED_ELEMENT.length;
        }

        @Override
        public Object getItem(int position) {
            return TINTED_ELEMENT[position];
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                // The cast below needs the root view of this item layout to be an ImageView.
                convertView = mLayoutInflater.inflate(R.layout.dump_tinted_element_list_item, null);
            }
            ImageView imageView = (ImageView) convertView;
            String element = TINTED_ELEMENT[position];
            // A null drawable clears the row, so a recycled row does not show another element.
            imageView.setImageDrawable(getElementDrawable(element));
            return convertView;
        }
    }
}
