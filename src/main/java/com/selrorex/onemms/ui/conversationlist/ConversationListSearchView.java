/*
 * An EditText that tells an optional host, set through setConversationSearchViewHost, each time it
 * gains or loses focus.
 */
package com.selrorex.onemms.ui.conversationlist;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.widget.EditText;

/**
 * The list's search field; its host hears when it gains or loses focus.
 */
public class ConversationListSearchView extends EditText {
    public interface ConversationSearchViewHost {
        void onFocusChange(boolean hasFocus);
    }

    private ConversationSearchViewHost mHost;

    public ConversationListSearchView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setConversationSearchViewHost(ConversationSearchViewHost host) {
        mHost = host;
    }

    @Override
    protected void onFocusChanged(boolean focused, int direction, Rect previouslyFocusedRect) {
        // The base class updates its own focus state first; the host then gets the new state, and
        // with no host set the change is handled only locally.
        super.onFocusChanged(focused, direction, previouslyFocusedRect);
        if (mHost != null) {
            mHost.onFocusChange(focused);
        }
    }
}
