/*
 * Once the preference view exists, replaces the list's dividers with the theme's list divider at
 * one pixel high. The platform divider stays when the view holds no list or the theme has no such
 * drawable.
 */
package com.selrorex.onemms.ui;

import android.os.Bundle;
import android.preference.PreferenceFragment;
import android.view.View;
import android.widget.ListView;

import com.selrorex.onemms.theme.data.ThemeManager;

/**
 * A settings page whose list dividers take the theme's divider.
 */
public abstract class BasePreferenceFragment extends PreferenceFragment {
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        ListView list = (ListView) view.findViewById(android.R.id.list);
        if (list != null && ThemeManager.get().getDrawable("onemmstheme_list_divider") != null) {
            list.setDivider(ThemeManager.get().getDrawable("onemmstheme_list_divider"));
            list.setDividerHeight(1);
        }
    }
}
