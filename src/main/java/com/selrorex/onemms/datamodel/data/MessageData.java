/*
 * Holds a conversation id and message text, and can be parcelled so it travels in an intent or
 * bundle.
 */
package com.selrorex.onemms.datamodel.data;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A message being written: the conversation it is for and its text.
 */
public class MessageData implements Parcelable {
    private final String mConversationId;
    private final String mText;

    public MessageData(String conversationId, String text) {
        mConversationId = conversationId;
        mText = text;
    }

    public String getConversationId() {
        return mConversationId;
    }

    public String getText() {
        return mText;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write order must match createFromParcel: conversation id first, then text.
        dest.writeString(mConversationId);
        dest.writeString(mText);
    }

    public static final Creator<MessageData> CREATOR = new Creator<MessageData>() {
        @Override
        public MessageData createFromParcel(Parcel in) {
            // Java evaluates arguments left to right, so the first readString becomes the
            // conversation id and the second the text, matching writeToParcel.
            return new MessageData(in.readString(), in.readString());
        }

        @Override
        public MessageData[] newArray(int size) {
            return new MessageData[size];
        }
    };
}
