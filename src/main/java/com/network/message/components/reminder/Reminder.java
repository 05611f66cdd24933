package com.network.message.components.reminder;

import android.content.Context;

/**
 * A note shown above the conversation list until its reason is gone or the user dismisses it.
 */
public abstract class Reminder {
    private final String mTitle;
    private final String mText;

    protected Reminder(String title, String text) {
        mTitle = title;
        mText = text;
    }

    public String getTitle() {
        return mTitle;
    }

    public String getText() {
        return mText;
    }

    /** Whether a dismiss puts it away; the others stay until their reason is gone. */
    public boolean isDismissable() {
        return false;
    }

    /** Called when the user dismisses it. */
    public void onDismiss(Context context) {
    }
}
