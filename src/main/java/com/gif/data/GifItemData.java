package com.gif.data;

import java.io.File;

/**
 * One GIF of the grid: where it is fetched from, its cached file once downloaded, and whether the
 * user has checked it.
 */
public class GifItemData {
    public String mId;
    public String mGifUrl;
    /** The downloaded GIF; valid once mHasCache is true. */
    public File mUriFile;
    public boolean mHasCache;
    public boolean mIsChecked;
    /** Whether the last touch on it was a long click. */
    public boolean mIsLongClick;
}
