/*
 * A checkbox preference whose box is painted in the current theme's color. When the row view is
 * created it finds the standard checkbox, and applyTheme picks a color, the action bar
 * background's color when that drawable is a plain ColorDrawable and otherwise the theme's primary
 * color. It then builds a state list that tints the checked shape with that color and uses a fixed
 * disabled color for disabled states. applyTheme may be called again later to repaint the same
 * checkbox, but does nothing until a view has been created.
 */
package com.selrorex.onemms.ui.appsettings;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.preference.CheckBoxPreference;
import android.util.AttributeSet;
import android.util.StateSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;

import com.selrorex.onemms.code.R;
import com.selrorex.onemms.theme.data.ThemeManager;
import com.selrorex.onemms.theme.data.ThemeUtils;

public class ThemeCheckBoxPreference extends CheckBoxPreference {
    /**
     * These sets are matched in the order they are added in assembleCheckedStateDrawable, and the
     * first set fully contained in the view's state wins.
     */
    private static final int[] sStateSetChecked =
            { android.R.attr.state_checked, android.R.attr.state_enabled };
    /**
     * Lacks state_enabled, so it is only reached once the checked-and-enabled set has failed,
     * which means checked and disabled.
     */
    private static final int[] sStateSetCheckedDisabled =
            { android.R.attr.state_checked };
    private static final int[] sStateSetUnChecked =
            { android.R.attr.state_enabled };
    protected CheckBox mCheckBox;
    /**
     * Resolved once at construction; it tints both disabled variants.
     */
    private int mDisabledColor;

    public ThemeCheckBoxPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    public ThemeCheckBoxPreference(Context context, AttributeSet attrs,
                                   int defStyle) {
        super(context, attrs, defStyle);
        init(context, attrs);
    }

    private void init(Context context, AttributeSet attrs){
        Resources res = context.getResources();
        mDisabledColor = res.getColor(R.color.setting_item_disabled_color);
    }

    public void applyTheme() {
        if (mCheckBox != null) {
            Resources res = this.getContext().getResources();
            int checkColor;
            Drawable drawable =
                    ThemeManager.get().getDrawable("onemmstheme_action_bar_bk");
            // A ColorDrawable yields one color to read; any other drawable, such as an image,
            // falls back to the primary color entry.
            if (drawable instanceof ColorDrawable) {
                checkColor = ThemeUtils.getColorFromDrawable(drawable);
            } else {
                checkColor = ThemeManager.get().getColor("onemmstheme_primary_color");
            }

            Drawable cbChecked = res.getDrawable(R.drawable.ic_setting_cb_checked_shape);
            Drawable cbBk = res.getDrawable(R.drawable.ic_setting_cb_bk_shape);
            // The same checked and background shapes are composed twice, once with the theme color
            // and once with the disabled color.
            Drawable colorChecked =
                    ThemeUtils.composePartTintedDrawable(cbChecked, cbBk, checkColor);
            Drawable colorCheckedDisable =
                    ThemeUtils.composePartTintedDrawable(cbChecked, cbBk, mDisabledColor);
            // The enabled unchecked image is used untinted; only its disabled copy gets the
            // disabled color.
            Drawable cbUnCheck = res.getDrawable(R.drawable.ic_setting_cb_unchecked);
            Drawable cbUnCheckDisable =
                    ThemeUtils.composeTintedDrawable(cbUnCheck, mDisabledColor);
            Drawable checkDrawable = assembleCheckedStateDrawable(colorChecked, cbUnCheck,
                    colorCheckedDisable, cbUnCheckDisable);
            mCheckBox.setButtonDrawable(checkDrawable);
        }
    }

    @Override
    protected View onCreateView(ViewGroup parent) {
        View view = super.onCreateView(parent);
        // Any failure while finding or theming the checkbox is printed and swallowed, so the row
        // is still returned with its default look.
        try{
            mCheckBox = (CheckBox)view.findViewById(android.R.id.checkbox);
            applyTheme();
        }catch (Exception ex) {
            ex.printStackTrace();
        }
        return view;
    }

    private Drawable assembleCheckedStateDrawable(Drawable checked,
                                                  Drawable unChecked, Drawable checkedDisabled, Drawable unCheckedDisabled) {
        // Trace: a checked, enabled box matches the first set; checked but disabled lacks enabled
        // and falls to the second; unchecked and enabled hits the third; unchecked and disabled
        // matches only WILD_CARD, which must come last because it matches every state.
        StateListDrawable stateDr = new StateListDrawable();
        stateDr.addState(sStateSetChecked, checked);
        stateDr.addState(sStateSetCheckedDisabled, checkedDisabled);
        stateDr.addState(sStateSetUnChecked, unChecked);
        stateDr.addState(StateSet.WILD_CARD, unCheckedDisabled);
        return stateDr;
    }
}
