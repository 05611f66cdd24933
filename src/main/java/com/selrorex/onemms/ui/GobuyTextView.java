/*
 * A "remove ads" text button that starts hidden. applyStyle themes it, shows it only when the
 * licence check fails, and then lets an optional visible_go_buy_view bool resource override that
 * choice. A click asks LicenceUtils to open the licence install and hides the button when that
 * call returns true.
 */
package com.selrorex.onemms.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import com.selrorex.onemms.code.R;
import com.selrorex.onemms.theme.data.ThemeManager;
import com.selrorex.onemms.util.LicenceUtils;

public class GobuyTextView extends TextView {

    public GobuyTextView(Context context) {
        super(context);

        init();
    }

    public GobuyTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public void applyStyle() {
        applyTheme();
        if (LicenceUtils.isGobuyLicenceSuccess(getContext())) {
            setVisibility(View.GONE);
        } else {
            setVisibility(View.VISIBLE);
        }
        // This runs last, so when the resource exists its value wins over the licence state.
        adjustVisible(getContext());
    }

    public void applyTheme() {
        setBackgroundDrawable(ThemeManager.get().getDrawable(
                "onemmstheme_conv_list_drawer_buy_removeads_bk"));
        setTextColor(ThemeManager.get().getColor(
                "onemmstheme_conv_list_drawer_buy_removeads_text_color"));
    }

    private void init() {
        // Stays hidden until applyStyle decides whether to show it.
        setVisibility(View.GONE);
        setText(R.string.remove_ads);

        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (LicenceUtils.goToInstallLicenceApk(getContext())) {
                    setVisibility(View.GONE);
                }
            }
        });
    }

    // 若存在 visible_go_buy_view 资源，则按其值决定是否显示购买view
    private void adjustVisible(Context context) {
        int resId = getResources().getIdentifier(
                "visible_go_buy_view", "bool", context.getPackageName());
        // getIdentifier returns 0 when the package has no such resource, and then the
        // licence-based visibility is kept.
        if (resId != 0) {
            if (context.getResources().getBoolean(resId)) {
                setVisibility(View.VISIBLE);
            } else {
                setVisibility(View.GONE);
            }
        }
    }
}
