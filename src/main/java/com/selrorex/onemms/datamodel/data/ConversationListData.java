/*
 * Loads the conversation rows for one list through a loader and hands each cursor to its listener
 * while it is bound. init starts the loader with the binding id in its arguments, setQuery
 * restarts it with a search filter, and onCreateLoader builds the query from the archive mode and
 * the current text. Results are passed on only when the loader's binding id still matches this
 * data's binding, and unbind destroys the loader and drops the listener.
 */
package com.selrorex.onemms.datamodel.data;

import android.app.LoaderManager;
import android.content.Context;
import android.content.Loader;
import android.database.Cursor;
import android.os.Bundle;
import android.text.TextUtils;

import com.selrorex.onemms.datamodel.BoundCursorLoader;
import com.selrorex.onemms.datamodel.MessagingContentProvider;
import com.selrorex.onemms.datamodel.SyncManager;
import com.selrorex.onemms.datamodel.binding.BindableData;
import com.selrorex.onemms.datamodel.binding.Binding;

/**
 * The conversations of the main list, or of the private box (archive mode), newest first.
 */
public class ConversationListData extends BindableData implements LoaderManager.LoaderCallbacks<Cursor> {
    private static final int CONVERSATION_LIST_LOADER = 1;
    /**
     * The Bundle key under which the binding id travels into each loader.
     */
    private static final String BINDING_ID = "bindingId";

    public interface ConversationListDataListener {
        void onConversationListCursorUpdated(ConversationListData data, Cursor cursor);

        void setBlockedParticipantsAvailable(boolean blockedAvailable);
    }

    private final Context mContext;
    private final boolean mArchivedMode;
    private ConversationListDataListener mListener;
    private LoaderManager mLoaderManager;
    private boolean mScrolledToNewestConversation;
    /**
     * Kept so setQuery can restart the loader with the same binding id.
     */
    private Bundle mLoaderArgs;
    private String mQuery;

    public ConversationListData(Context context, ConversationListDataListener listener, boolean archivedMode) {
        mContext = context;
        mListener = listener;
        mArchivedMode = archivedMode;
    }

    public void init(LoaderManager loaderManager, Binding<ConversationListData> binding) {
        Bundle args = new Bundle();
        // The id goes into the loader so its results can later be checked against the current
        // binding.
        args.putString(BINDING_ID, binding.getBindingId());
        mLoaderManager = loaderManager;
        mLoaderArgs = args;
        mLoaderManager.initLoader(CONVERSATION_LIST_LOADER, args, this);
    }

    /**
     * Keeps only the conversations whose name or last message contains the text; an empty text
     * shows them all again.
     */
    public void setQuery(String query) {
        mQuery = query;
        // Before init, or after unbind, there is no loader; the text is only stored and is used
        // when the loader is next created.
        if (mLoaderManager != null) {
            mLoaderManager.restartLoader(CONVERSATION_LIST_LOADER, mLoaderArgs, this);
        }
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        // Archive mode shows only rows with archive_status 1, and the main list shows only those
        // with 0.
        String archived = mArchivedMode ? "1" : "0";
        if (TextUtils.isEmpty(mQuery)) {
            return new BoundCursorLoader(args.getString(BINDING_ID), mContext,
                    MessagingContentProvider.CONVERSATIONS_URI, ConversationListItemData.PROJECTION,
                    "archive_status = ?", new String[] {archived}, "sort_timestamp DESC");
        }
        // LIKE matches anywhere in the name or snippet and, in SQLite, ignores ASCII case; a % or
        // _ in the text acts as a wildcard. Searching "ann" gives "%ann%", which matches "Joanne".
        String like = "%" + mQuery + "%";
        return new BoundCursorLoader(args.getString(BINDING_ID), mContext,
                MessagingContentProvider.CONVERSATIONS_URI, ConversationListItemData.PROJECTION,
                "archive_status = ? AND (name LIKE ? OR snippet_text LIKE ?)", new String[] {archived, like, like},
                "sort_timestamp DESC");
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
        // A loader started under an earlier binding carries the old id, and its results are
        // ignored.
        if (isBound(((BoundCursorLoader) loader).getBindingId()) && mListener != null) {
            mListener.onConversationListCursorUpdated(this, data);
        }
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
        if (isBound(((BoundCursorLoader) loader).getBindingId()) && mListener != null) {
            // A null cursor tells the listener to release the old one.
            mListener.onConversationListCursorUpdated(this, null);
        }
    }

    /**
     * Whether the user sees the newest conversation, so a new message needs no extra alert.
     */
    public void setScrolledToNewestConversation(boolean scrolledToNewestConversation) {
        mScrolledToNewestConversation = scrolledToNewestConversation;
    }

    public boolean getHasFirstSyncCompleted() {
        return SyncManager.isFirstSyncCompleted(mContext);
    }

    @Override
    protected void unregisterListeners() {
        mListener = null;
        // Destroying the loader and clearing the manager stops further callbacks and keeps a later
        // setQuery from restarting it.
        if (mLoaderManager != null) {
            mLoaderManager.destroyLoader(CONVERSATION_LIST_LOADER);
            mLoaderManager = null;
        }
    }
}
