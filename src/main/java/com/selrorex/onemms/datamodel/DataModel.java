/*
 * A single shared factory for the data objects that screens bind to. It currently creates
 * ConversationListData.
 */
package com.selrorex.onemms.datamodel;

import android.content.Context;

import com.selrorex.onemms.datamodel.data.ConversationListData;

/**
 * Makes the data objects that screens bind.
 */
public class DataModel {
    /**
     * Created eagerly when the class loads, so get() never returns null.
     */
    private static final DataModel sInstance = new DataModel();

    public static DataModel get() {
        return sInstance;
    }

    /**
     * Each call returns a new ConversationListData; nothing is cached or shared between callers.
     */
    public ConversationListData createConversationListData(Context context,
            ConversationListData.ConversationListDataListener listener, boolean archivedMode) {
        return new ConversationListData(context, listener, archivedMode);
    }
}
