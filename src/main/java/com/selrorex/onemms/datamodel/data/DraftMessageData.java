package com.selrorex.onemms.datamodel.data;

/**
 * The draft of the compose box.
 */
public class DraftMessageData {
    /** Gives the SIM subscription that the draft is sent from. */
    public interface DraftMessageSubscriptionDataProvider {
        int getConversationSelfSubId();
    }
}
