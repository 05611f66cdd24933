package com.selrorex.onemms.ui;

import android.os.Parcelable;

/**
 * Interface for objects that can reset, save and restore their instance state.
 */
public interface PersistentInstanceState {
    /**
     * restoreState takes the Parcelable that saveState returned earlier.
     */
    void resetState();

    Parcelable saveState();

    void restoreState(Parcelable savedState);
}
