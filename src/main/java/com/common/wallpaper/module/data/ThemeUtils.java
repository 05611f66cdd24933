/*
 * Builds a StateListDrawable showing one drawable while pressed and another in every other state;
 * entries match in the order added, so the wildcard fallback is added last.
 */
package com.common.wallpaper.module.data;

import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.util.StateSet;

public class ThemeUtils {
	
	private static final int[] sStateSetPressed = { android.R.attr.state_pressed };
	private static Canvas sCanvas = new Canvas();
	
	public static Drawable assemblePressedStateDrawable(Drawable pressedDr,Drawable normalDr){
		StateListDrawable stateDr = new StateListDrawable();
		stateDr.addState(sStateSetPressed, pressedDr);
		stateDr.addState(StateSet.WILD_CARD, normalDr);
		return stateDr;
	}

}
