package com.selrorex.onemms.datamodel.data;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * The draft of a conversation's compose box: the attachments picked for it. Each conversation has
 * one, kept while the app runs.
 */
public class DraftMessageData {
    /** Gives the SIM subscription that the draft is sent from. */
    public interface DraftMessageSubscriptionDataProvider {
        int getConversationSelfSubId();
    }

    private static final HashMap<String, DraftMessageData> sDrafts = new HashMap<String, DraftMessageData>();

    private final ArrayList<MessagePartData> mAttachments = new ArrayList<MessagePartData>();

    public static synchronized DraftMessageData get(String conversationId) {
        DraftMessageData draft = sDrafts.get(conversationId);
        if (draft == null) {
            draft = new DraftMessageData();
            sDrafts.put(conversationId, draft);
        }
        return draft;
    }

    public List<MessagePartData> getAttachments() {
        return mAttachments;
    }

    public void addAttachment(MessagePartData part) {
        removeAttachment(part);
        mAttachments.add(part);
    }

    /** Removes the attachment of the same content; the picker hands over a new part for it. */
    public void removeAttachment(MessagePartData part) {
        for (int i = mAttachments.size() - 1; i >= 0; i--) {
            if (mAttachments.get(i).getContentUri().equals(part.getContentUri())) {
                mAttachments.remove(i);
            }
        }
    }
}
