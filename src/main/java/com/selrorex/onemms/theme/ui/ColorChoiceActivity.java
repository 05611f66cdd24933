/*
 * Shows a list of theme colors, lets the user pick one, and hands the picked color back to the
 * caller. onCreate reads the starting color and an optional title from the launching intent. It
 * then fills the ColorListView from the "theme_color_list" data and registers this activity as the
 * click listener. onColorItemClick puts the first element of the picked rgb array into a result
 * intent and calls finish, which also plays the closing animation.
 */
package com.selrorex.onemms.theme.ui;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MenuItem;

import com.common.bubble.module.data.ColorListLineInfo;
import com.common.bubble.module.view.ColorListView;
import com.common.bubble.module.view.ColorListViewAdapter;
import com.selrorex.onemms.code.R;
import com.selrorex.onemms.ui.BugleActionBarActivity;

import java.util.ArrayList;

public class ColorChoiceActivity extends BugleActionBarActivity
        implements ColorListViewAdapter.ColorListItemClickListener{

    private ColorListView mListView = null;

    @Override
    protected String getTag() {
        return ColorChoiceActivity.class.getSimpleName();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.color_choice_activity);
        setTranslucent(this);

        // If reading the extras throws, color stays 0 and title stays null. If no exception occurs
        // but the "color" extra is absent, color becomes -1.
        int color = 0;
        String title = null;
        try {
            color = getIntent().getIntExtra("color", -1);
            title = getIntent().getStringExtra("title");
        } catch (Exception e) {
            // Malformed intent extras are ignored
        }

        // With an empty or missing title, the action bar keeps its default title.
        if (!TextUtils.isEmpty(title)) {
            getSupportActionBar().setTitle(title);
        }

        mListView = (ColorListView) findViewById(R.id.list_view);
        ArrayList<ColorListLineInfo> listData = ColorListLineInfo.scanItemData(this, "theme_color_list", 1, getPackageName());
        // The view gets the incoming color and this activity as its listener, so item clicks come
        // back through onColorItemClick.
        mListView.setColorData(listData, color, this, false);
        onApplyTheme();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The home (up) item is handled here only when the base class did not consume the
        // selection; it closes the screen.
        if (!super.onOptionsItemSelected(item)) {
            if (item.getItemId() == android.R.id.home) {
                finish();
                return true;
            }
            return false;
        }
        return true;
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onColorItemClick(int[] rgb) {
        Intent intent = new Intent();
        // Only rgb[0] is sent back under the "color" key, so the array must have at least one
        // element.
        intent.putExtra("color", rgb[0]);
        // The result code is RESULT_CANCELED, so a caller reading the "color" extra must not
        // require RESULT_OK.
        setResult(RESULT_CANCELED, intent);
        finish();
    }
    @Override
    public void finish() {
        super.finish();
        // This runs after super.finish() so the custom pair of animations replaces the default
        // exit transition.
        this.overridePendingTransition(R.anim.color_activity_anim_tow1, R.anim.color_activity_anim_tow2);
    }
}
