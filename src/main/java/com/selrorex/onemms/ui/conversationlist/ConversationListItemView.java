/*
 * Shows one conversation row and reports taps, long presses and sideways flings to a
 * HostInterface. onFinishInflate finds the child views and registers the row as its own click and
 * long-click listener. bind must then run before the row does anything, since it stores the host
 * and loads the cursor row into the single reused mData that every later callback hands over.
 * applyTheme sets colors and background apart from bind. onSwiped is reached from
 * ConversationListSwipeHelper, which finds the row under a fling.
 */
package com.selrorex.onemms.ui.conversationlist;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Typeface;
import android.net.Uri;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.selrorex.onemms.code.R;
import com.selrorex.onemms.datamodel.data.ConversationListItemData;
import com.selrorex.onemms.theme.data.ThemeManager;
import com.selrorex.onemms.theme.data.ThemeUtils;
import com.selrorex.onemms.theme.data.WallpaperTheme;
import com.selrorex.onemms.ui.ContactIconView;
import com.selrorex.onemms.ui.ConversationListDrawables;

/**
 * One conversation of the list: the person's picture and name, the newest message and its time.
 * A tap opens it, a long press selects it; in selection mode a mark shows whether it is selected.
 */
public class ConversationListItemView extends LinearLayout implements View.OnClickListener, View.OnLongClickListener {

    public interface HostInterface {
        void onConversationClicked(ConversationListItemData conversationListItemData, boolean isLongClick,
                                   ConversationListItemView conversationView);

        boolean isConversationSelected(String conversationId);

        boolean isSwipeAnimatable();

        boolean isSelectionMode();

        boolean isDefaultSmsApp();

        void launchDialConversation(ConversationListItemData conversationListItemData);

        void launchDeleteConversation(ConversationListItemData conversationListItemData);

        void addConversationData(ConversationListItemData conversationListItemData);
    }

    /**
     * One data object per view, refilled on every bind rather than replaced, so getData and the
     * host callbacks always see the conversation bound last.
     */
    private final ConversationListItemData mData = new ConversationListItemData();
    private HostInterface mHost;
    private ContactIconView mIcon;
    private TextView mName;
    private TextView mSnippet;
    private TextView mTimestamp;
    private ImageView mUnread;
    private ImageView mSelect;

    public ConversationListItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        mIcon = (ContactIconView) findViewById(R.id.conversation_icon);
        mName = (TextView) findViewById(R.id.conversation_name);
        mSnippet = (TextView) findViewById(R.id.conversation_snippet);
        mTimestamp = (TextView) findViewById(R.id.conversation_timestamp);
        mUnread = (ImageView) findViewById(R.id.conversation_unread);
        mSelect = (ImageView) findViewById(R.id.conversation_select);
        setOnClickListener(this);
        setOnLongClickListener(this);
    }

    /**
     * Colors come from the wallpaper theme and the unread mark from the theme manager; the
     * background is a newly assembled pressed-state drawable for this row.
     */
    public void applyTheme() {
        mName.setTextColor(WallpaperTheme.get().getColor("title_text_color", "onemmstheme_conv_list_title_text_color"));
        mSnippet.setTextColor(WallpaperTheme.get().getColor("text_color", "onemmstheme_conv_list_text_color"));
        mTimestamp.setTextColor(WallpaperTheme.get().getColor("sub_text_color", "onemmstheme_conv_list_sub_text_color"));
        mUnread.setImageDrawable(ThemeManager.get().getDrawable("onemmstheme_conv_list_ic_unread"));
        setBackgroundDrawable(ThemeUtils.assembleDefaultPressedDrawable(getContext()));
    }

    public void bind(Cursor cursor, HostInterface host, boolean hideMessage) {
        mHost = host;
        // Must come first: every line below reads from mData, not from the cursor.
        mData.bind(cursor);
        mName.setText(mData.getName());
        // Unread conversations get a bold name as well as the visible unread mark set below.
        mName.setTypeface(null, mData.getIsRead() ? Typeface.NORMAL : Typeface.BOLD);
        mSnippet.setText(hideMessage ? getResources().getString(R.string.conversation_list_hidden_snippet)
                : mData.getSnippetText());
        // Counted in whole minutes against the current clock, so a message 150 seconds old counts
        // as 2 minutes ago.
        mTimestamp.setText(DateUtils.getRelativeTimeSpanString(mData.getTimestamp(), System.currentTimeMillis(),
                DateUtils.MINUTE_IN_MILLIS, DateUtils.FORMAT_ABBREV_RELATIVE));
        mUnread.setVisibility(mData.getIsRead() ? GONE : VISIBLE);
        // With no icon string a null URI is passed instead of parsing one; the contact id, lookup
        // key and destination go along either way.
        mIcon.setImageResourceUri(TextUtils.isEmpty(mData.getIcon()) ? null : Uri.parse(mData.getIcon()),
                mData.getParticipantContactId(), mData.getParticipantLookupKey(),
                mData.getOtherParticipantNormalizedDestination());
        // Both branches set the mark's visibility, so a row bound again after selection mode ends
        // keeps no old mark.
        if (host.isSelectionMode()) {
            mSelect.setImageDrawable(ConversationListDrawables.get().getListItemSelectDrawable(
                    host.isConversationSelected(mData.getConversationId())));
            mSelect.setVisibility(VISIBLE);
        } else {
            mSelect.setVisibility(GONE);
        }
    }

    /**
     * Returns the live object, which changes on the next bind.
     */
    public ConversationListItemData getData() {
        return mData;
    }

    @Override
    public void onClick(View v) {
        // Before the first bind there is no host, and the tap is dropped.
        if (mHost != null) {
            mHost.onConversationClicked(mData, false, this);
        }
    }

    @Override
    public boolean onLongClick(View v) {
        if (mHost != null) {
            mHost.onConversationClicked(mData, true, this);
        }
        // Returning true consumes the long press, so no plain click follows it.
        return true;
    }

    /**
     * A swipe to the left deletes the conversation, to the right calls its person.
     */
    void onSwiped(boolean toLeft) {
        // A fling does nothing without a host, when the host disallows swipe animation, or during
        // selection mode.
        if (mHost == null || !mHost.isSwipeAnimatable() || mHost.isSelectionMode()) {
            return;
        }
        // toLeft is true for a negative horizontal fling velocity, as ConversationListSwipeHelper
        // passes it.
        if (toLeft) {
            mHost.launchDeleteConversation(mData);
        } else {
            mHost.launchDialConversation(mData);
        }
    }
}
