package com.lantavel.common.hev.data;

import java.util.ArrayList;

/**
 * One page (category) of the emoji panel.
 */
public class EmojiPagerData {
    public String mTitle;
    public ArrayList<EmojiViewData> mViewDatas = new ArrayList<EmojiViewData>();
}
