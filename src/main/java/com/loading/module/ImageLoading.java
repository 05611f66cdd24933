package com.loading.module;

import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.ImageView;

import com.selrorex.onemms.code.R;

/**
 * The splash with a poster image and a pulsing app icon.
 */
public abstract class ImageLoading extends BaseLoading {

    /**
     * Shows the app's drawable of that name as the poster (a poster from the network is not
     * offered by this build); without one the poster stays hidden.
     */
    protected void showLoadingPoster(boolean fromNetwork, String posterName) {
        int id = getResources().getIdentifier(posterName, "drawable", getPackageName());
        ImageView poster = (ImageView) findViewById(R.id.loading_poster);
        if (id != 0 && !fromNetwork) {
            poster.setImageResource(id);
            poster.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Pulses the app icon: the given percentage of opacity at its faintest, for count rounds
     * (-1 for as long as the splash shows).
     */
    protected void setWaveRipple(int minAlphaPercent, int count) {
        AlphaAnimation pulse = new AlphaAnimation(1f, minAlphaPercent / 100f);
        pulse.setDuration(600);
        pulse.setRepeatMode(Animation.REVERSE);
        pulse.setRepeatCount(count < 0 ? Animation.INFINITE : count);
        findViewById(R.id.loading_app_icon).startAnimation(pulse);
    }
}
