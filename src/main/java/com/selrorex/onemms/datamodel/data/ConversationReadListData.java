/*
 * Carries one received message for the popup: bind fills it from the intent's extras, the getters
 * feed the view, and the Parcelable methods let it be passed along again. writeToParcel and
 * createFromParcel must keep the same field order, because a parcel holds values in order without
 * names.
 */
package com.selrorex.onemms.datamodel.data;

import android.content.Intent;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.format.DateUtils;

import com.selrorex.onemms.Factory;

/**
 * One received message as the popup shows it. The popup's intent carries it in extras named
 * after the conversation list's columns, with "_id" for the conversation.
 */
public class ConversationReadListData implements Parcelable {
    /**
     * The keys match the conversation list's column names; the conversation id uses "_id", which
     * has no constant here.
     */
    public static final String EXTRA_NAME = "name";
    public static final String EXTRA_ICON = "icon";
    public static final String EXTRA_SNIPPET = "snippet_text";
    public static final String EXTRA_TIMESTAMP = "sort_timestamp";
    public static final String EXTRA_CONTACT_ID = "participant_contact_id";
    public static final String EXTRA_LOOKUP_KEY = "participant_lookup_key";
    public static final String EXTRA_DESTINATION = "participant_normalized_destination";

    private String mConversationId;
    private String mName;
    private String mIcon;
    private String mText;
    private long mTimestamp;
    private long mParticipantContactId;
    private String mParticipantLookupKey;
    private String mOtherParticipantNormalizedDestination;

    public ConversationReadListData() {
    }

    public void bind(Intent intent) {
        mConversationId = intent.getStringExtra("_id");
        mName = intent.getStringExtra(EXTRA_NAME);
        mIcon = intent.getStringExtra(EXTRA_ICON);
        mText = intent.getStringExtra(EXTRA_SNIPPET);
        // A missing time reads as 0, and getFormattedTimestamp then formats the epoch.
        mTimestamp = intent.getLongExtra(EXTRA_TIMESTAMP, 0);
        // A missing contact id reads as -1, the same value the conversations table holds when no
        // contact was found.
        mParticipantContactId = intent.getLongExtra(EXTRA_CONTACT_ID, -1);
        mParticipantLookupKey = intent.getStringExtra(EXTRA_LOOKUP_KEY);
        mOtherParticipantNormalizedDestination = intent.getStringExtra(EXTRA_DESTINATION);
    }

    public String getConversationId() {
        return mConversationId;
    }

    public String getName() {
        return mName;
    }

    public String getIcon() {
        return mIcon;
    }

    public String getText() {
        return mText;
    }

    public CharSequence getFormattedTimestamp() {
        // Uses the application context from Factory, so it can be called without an activity; the
        // flags ask for the time with abbreviated names.
        return DateUtils.formatDateTime(Factory.get().getApplicationContext(), mTimestamp,
                DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_ABBREV_ALL);
    }

    public long getParticipantContactId() {
        return mParticipantContactId;
    }

    public String getParticipantLookupKey() {
        return mParticipantLookupKey;
    }

    public String getOtherParticipantNormalizedDestination() {
        return mOtherParticipantNormalizedDestination;
    }

    @Override
    public int describeContents() {
        // Returns 0 because no file descriptors are in the parcel.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Writes in this order: id, name, icon, text, time, contact id, lookup key, destination.
        // createFromParcel reads in the same order, so a change to one needs the same change to
        // the other.
        dest.writeString(mConversationId);
        dest.writeString(mName);
        dest.writeString(mIcon);
        dest.writeString(mText);
        dest.writeLong(mTimestamp);
        dest.writeLong(mParticipantContactId);
        dest.writeString(mParticipantLookupKey);
        dest.writeString(mOtherParticipantNormalizedDestination);
    }

    /**
     * Rebuilds the object field by field through its no-arg constructor, reading in
     * writeToParcel's order.
     */
    public static final Creator<ConversationReadListData> CREATOR = new Creator<ConversationReadListData>() {
        @Override
        public ConversationReadListData createFromParcel(Parcel in) {
            ConversationReadListData data = new ConversationReadListData();
            data.mConversationId = in.readString();
            data.mName = in.readString();
            data.mIcon = in.readString();
            data.mText = in.readString();
            data.mTimestamp = in.readLong();
            data.mParticipantContactId = in.readLong();
            data.mParticipantLookupKey = in.readString();
            data.mOtherParticipantNormalizedDestination = in.readString();
            return data;
        }

        @Override
        public ConversationReadListData[] newArray(int size) {
            // Used by Parcel for arrays of this type; the slots start null.
            return new ConversationReadListData[size];
        }
    };
}
