/*
 * Holds one emoji's resource name and code plus optional skin variants, and resolves which variant
 * is currently selected.
 */
package com.lantavel.common.hev.data;

public class EmojiViewData {
    public String mImgUri;//保存资源名
    public String mCoding;//保存代码

    /**
     * -1 means no variant is selected, so getCurrentEmojiSkin returns this object.
     */
    public int mCurrentEmojiSkin = -1;

    private EmojiViewData[] mSkinArray;
    private int mSkinStatus;

    public EmojiViewData() {
        setSkinStatus(0);
    }

    public EmojiViewData (String uri, String coding) {
        mImgUri = uri;
        mCoding = coding;
        setSkinStatus(0);
    }

    public void setSkinStatus(int status) {
        mSkinStatus = status;
    }

    public int getSkinStatus() {
        return mSkinStatus;
    }

    /**
     * A null array is ignored and leaves the previous array and status as they were.
     */
    public void setSkin(EmojiViewData[] inSkinArray) {
        if (inSkinArray != null) {
            setSkinStatus(1);
            mSkinArray = inSkinArray;
        }
    }

    public EmojiViewData[] getSkinArray() {
        return mSkinArray;
    }

    /**
     * Falls back to this object unless a valid variant is selected: with status 1 and five
     * variants, index 2 returns mSkinArray[2], while index 5 returns this.
     */
    public EmojiViewData getCurrentEmojiSkin() {
        if (mSkinStatus != 1 || mCurrentEmojiSkin < 0 || mSkinArray == null
                || mSkinArray.length <= mCurrentEmojiSkin) {
            return this;
        }
        return mSkinArray[mCurrentEmojiSkin];
    }

}
