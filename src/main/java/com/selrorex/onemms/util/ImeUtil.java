package com.selrorex.onemms.util;

import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

/**
 * The soft keyboard.
 */
public class ImeUtil {
    public interface ImeStateObserver {
        void onImeStateChanged(boolean imeOpen);
    }

    private static ImeUtil sInstance = new ImeUtil();
    private static boolean sSearchViewClicked;

    public static ImeUtil get() {
        return sInstance;
    }

    /**
     * Set while a chooser's search field is being opened, so the keyboard it brings up is expected.
     */
    public static void setSearchViewClickStatus(boolean clicked) {
        sSearchViewClicked = clicked;
    }


    public void hideImeKeyboard(Context context, View view) {
        InputMethodManager inputMethodManager = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (inputMethodManager != null && view != null) {
            inputMethodManager.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }
}
