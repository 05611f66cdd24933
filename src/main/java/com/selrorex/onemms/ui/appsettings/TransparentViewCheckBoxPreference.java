/*
 * Extends the themed checkbox so that, when its row view is created and an activity has been set,
 * a ShowcaseView is shown over the checkbox through ShowcaseViewForOneMmsUtils. setCurrentActivity
 * has to be called before the view is created for the showcase to appear; unbind clears the
 * activity and hides and drops any showcase still held.
 */
package com.selrorex.onemms.ui.appsettings;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import com.github.amlcurran.showcaseview.ShowcaseView;
import com.showcaseview.module.onesms.ShowcaseViewForOneMmsUtils;

public class TransparentViewCheckBoxPreference extends ThemeCheckBoxPreference {
    private ShowcaseView mTransparentBgSV;
    private Activity mCurrentActivity;

    public void setCurrentActivity(Activity currentActivity) {
        mCurrentActivity = currentActivity;
    }

    public TransparentViewCheckBoxPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public TransparentViewCheckBoxPreference(Context context, AttributeSet attrs,
                                             int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected View onCreateView(ViewGroup parent) {
        View view = super.onCreateView(parent);
        // super.onCreateView must run first because it assigns mCheckBox, which the showcase is
        // anchored to.
        showTransparentBgSV();
        return view;
    }

    private void showTransparentBgSV(){
        if (mCurrentActivity != null && mCheckBox != null) {
            mTransparentBgSV = ShowcaseViewForOneMmsUtils.showTransparentBgSV(mCurrentActivity, mCheckBox);
        }
    }

    public void unbind(){
        // With the activity cleared, a view created after unbind shows no showcase.
        mCurrentActivity = null;
        if (mTransparentBgSV != null){
            if (mTransparentBgSV.isShowing()){
                mTransparentBgSV.hide();
            }
            mTransparentBgSV = null;
        }
    }
}
