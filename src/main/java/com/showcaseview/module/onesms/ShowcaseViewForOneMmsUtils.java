package com.showcaseview.module.onesms;

import android.app.Activity;
import android.content.Context;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;

import com.github.amlcurran.showcaseview.ShowcaseView;
import com.github.amlcurran.showcaseview.SimpleShowcaseEventListener;
import com.github.amlcurran.showcaseview.targets.ViewTarget;
import com.selrorex.onemms.code.R;

import java.util.ArrayList;
import java.util.Collection;

/**
 * The first-run tour: once, the drawer's main items and the see-through background switch are
 * pointed out.
 */
public class ShowcaseViewForOneMmsUtils {
    private static final String KEY_DRAWER_SHOWN = "showcase_drawer_shown";
    private static final long TRANSPARENT_BG_SHOT_ID = 2;

    public static boolean isFirstShowOneSmsDrawerSV(Context context) {
        return !PreferenceManager.getDefaultSharedPreferences(context).getBoolean(KEY_DRAWER_SHOWN, false);
    }

    /**
     * Points out the private box, theme, bubble and wallpaper items one at a time: each point's
     * button brings the next. The tour counts as seen once one of them is hidden.
     */
    public static Collection<ShowcaseView> showOneSmsDrawerSV(final Activity activity, View privateBox, View theme,
                                                              View bubble, View wallpaper) {
        ArrayList<ShowcaseView> views = new ArrayList<ShowcaseView>();
        View[] targets = {privateBox, theme, bubble, wallpaper};
        int[] texts = {R.string.showcase_private_box, R.string.showcase_theme, R.string.showcase_bubble, R.string.showcase_wallpaper};
        SimpleShowcaseEventListener markSeen = new SimpleShowcaseEventListener() {
            @Override
            public void onShowcaseViewHide(ShowcaseView showcaseView) {
                PreferenceManager.getDefaultSharedPreferences(activity).edit().putBoolean(KEY_DRAWER_SHOWN, true).apply();
            }
        };
        for (int i = 0; i < targets.length; i++) {
            if (targets[i] != null) {
                views.add(new ShowcaseView.Builder(activity).setTarget(new ViewTarget(targets[i]))
                        .setContentText(activity.getString(texts[i])).hideOnTouchOutside()
                        .setShowcaseEventListener(markSeen).build());
            }
        }
        // Only the first point stays in the window; the others wait for the button of the one before.
        for (int i = 1; i < views.size(); i++) {
            final ShowcaseView previous = views.get(i - 1);
            final ShowcaseView next = views.get(i);
            final ViewGroup parent = (ViewGroup) next.getParent();
            parent.removeView(next);
            previous.overrideButtonClick(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    parent.removeView(previous);
                    parent.addView(next);
                }
            });
        }
        return views;
    }

    /** Points out the see-through background switch, the first time only. */
    public static ShowcaseView showTransparentBgSV(Activity activity, View target) {
        return new ShowcaseView.Builder(activity).setTarget(new ViewTarget(target))
                .setContentText(activity.getString(R.string.showcase_transparent_bg))
                .singleShot(TRANSPARENT_BG_SHOT_ID).hideOnTouchOutside().build();
    }
}
