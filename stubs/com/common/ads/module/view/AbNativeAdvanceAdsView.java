// Stand-in for the ads module's AdMob native advanced row (the ad SDK is not used here): no ad ever loads.
package com.common.ads.module.view;

import android.content.Context;
import android.util.AttributeSet;

import com.common.ads.module.model.RowNativeAdsThemeModel;

public class AbNativeAdvanceAdsView extends AdmobRowAdsView {
    private RowNativeAdsThemeModel mThemeModel;

    public AbNativeAdvanceAdsView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setRowNativeAdsThemeModel(RowNativeAdsThemeModel themeModel) {
        mThemeModel = themeModel;
    }

    public void applyTheme(RowNativeAdsThemeModel themeModel) {
        mThemeModel = themeModel;
    }

    public void loadAppInstallAd() {
        reportNoFill();
    }

    public void loadContentAd() {
        reportNoFill();
    }
}
