/*
 * Feeds conversation rows from a cursor into a RecyclerView, and adds two optional extra rows
 * through the base adapter's insert and search hooks. The insert row wraps one externally supplied
 * ads view. Its count is switched between 1 and 0 by addAds and removeAds, each followed by a full
 * refresh. The search row exists only while the theme manager reports the iOS style, and the last
 * search holder created is kept for callers. One hide flag is read at bind time by both ad and
 * conversation rows.
 */
package com.selrorex.onemms.ui.conversationlist;

import android.content.Context;
import android.database.Cursor;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.selrorex.onemms.code.R;
import com.selrorex.onemms.theme.data.ThemeManager;
import com.selrorex.onemms.ui.InsertCursorRecyclerAdapter;
import com.selrorex.onemms.util.PrintlnLogUtil;

public class ConversationListAdapter extends InsertCursorRecyclerAdapter{

    private final ConversationListItemView.HostInterface mClivHostInterface;
    private final ConversationListItemSearchView.SearchEditTextChangeListener mChangeListener;

    /**
     * Number of insert rows reported to the base adapter; addAds and removeAds keep it at 1 or 0,
     * though setInsertCount accepts any value.
     */
    private int mInsertCount = 0;
    /**
     * The single ads view shared by every insert holder; while it is null no insert holder can be
     * built.
     */
    private View mAdsView;

    public void setIsHideMessage(boolean isHideMessage) {
        this.isHideMessage = isHideMessage;
    }

    /**
     * Read only when rows are bound; the setter does not notify, so rows already on screen keep
     * the old state until the next refresh.
     */
    private boolean isHideMessage = false;

    public ConversationListSearchViewHolder getmSearchViewHolder() {
        return mSearchViewHolder;
    }

    /**
     * Null until the first search row is created; afterwards it is the most recently created
     * search holder.
     */
    private ConversationListSearchViewHolder mSearchViewHolder;

    public ConversationListAdapter(final Context context, final Cursor cursor,
            final ConversationListItemView.HostInterface clivHostInterface,
                                   final ConversationListItemSearchView.SearchEditTextChangeListener changeListener) {
        super(context, cursor, 0);
        mClivHostInterface = clivHostInterface;
        mChangeListener = changeListener;
        // Tells RecyclerView that item ids persist across changes, which lets it match rows after
        // the full refreshes done by addAds and removeAds.
        setHasStableIds(true);
    }

    public void setInsertCount(int num){
        mInsertCount = num;
    }



    public void setAdsView(View mAdsView) {
        this.mAdsView = mAdsView;
    }


    @Override
    public int getInsertCount() {
        return mInsertCount;
    }


    @Override
    public int getSearchCount() {
        // For example, with the iOS style active the list gets one search row; with any other
        // style it gets none.
        return ThemeManager.get().isCurrentIosStyle()?1:0;
    }

    @Override
    public void bindInsertViewHolder(RecyclerView.ViewHolder holder, Context context) {
        if (holder != null) {
            // Any holder that is not an insert holder is skipped; for an insert holder the ads
            // view is hidden with GONE when messages are hidden.
            if (holder instanceof InsertListViewHolder) {
                ((InsertListViewHolder) holder).bind(isHideMessage);
            }
        }
    }

    @Override
    public InsertListViewHolder createInsertViewHolder(Context context, ViewGroup parent, int viewType) {
       // Returns null instead of a holder when no ads view was set, so addAds should only follow
       // setAdsView.
       return mAdsView != null ? new InsertListViewHolder(mAdsView) : null;
    }

    /**
     * The search row takes no cursor data, so binding leaves it untouched.
     */
    @Override
    public void bindSearchViewHolder(RecyclerView.ViewHolder holder, Context context) {
    }

    @Override
    public RecyclerView.ViewHolder createSearchViewHolder(Context context, ViewGroup parent, int viewType) {
        PrintlnLogUtil.i(getClass().getSimpleName(),"createSearchViewHolder StartTime");
        final LayoutInflater layoutInflater = LayoutInflater.from(context);
        ConversationListItemSearchView conversationListItemView = (ConversationListItemSearchView) layoutInflater
                .inflate(R.layout.conversation_list_item_search, parent, false);

        PrintlnLogUtil.i(getClass().getSimpleName(),"createSearchViewHolder.inflate");
        conversationListItemView.applyTheme();
        PrintlnLogUtil.i(getClass().getSimpleName(),"createSearchViewHolder.applytheme");
        conversationListItemView.setmChangeListener(mChangeListener);
        // Replaced each time RecyclerView creates a new search row, so the getter returns only the
        // latest one.
        mSearchViewHolder = new ConversationListSearchViewHolder(conversationListItemView);
        PrintlnLogUtil.i(getClass().getSimpleName(),"createSearchViewHolder EndTime");
        return mSearchViewHolder;
    }

    @Override
    public void bindViewHolder(final RecyclerView.ViewHolder holder,
                               final Context context, final Cursor cursor) {
        PrintlnLogUtil.i(getClass().getSimpleName(),"bindViewHolder StartTime");
        ((ConversationListViewHolder)holder).mView.bind(cursor, mClivHostInterface,isHideMessage);
        PrintlnLogUtil.i(getClass().getSimpleName(),"bindViewHolder EndTime");
    }

    @Override
    public ConversationListViewHolder createViewHolder(
            final Context context, final ViewGroup parent, final int viewType) {
        PrintlnLogUtil.i(getClass().getSimpleName(),"createViewHolder StartTime");
        final LayoutInflater layoutInflater = LayoutInflater.from(context);
            ConversationListItemView conversationListItemView = (ConversationListItemView) layoutInflater
                    .inflate(R.layout.conversation_list_item_view, parent, false);
        PrintlnLogUtil.i(getClass().getSimpleName(),"createViewHolder.inflate");
        // Themed once at creation, so theme changes reach existing rows only if they are
        // recreated.
        conversationListItemView.applyTheme();
        PrintlnLogUtil.i(getClass().getSimpleName(),"createViewHolder.applytheme");
        PrintlnLogUtil.i(getClass().getSimpleName(),"createViewHolder EndTime");
            return new ConversationListViewHolder(conversationListItemView);
    }

    /**
     * One insert row plus a full refresh makes RecyclerView rebuild the list and show the ads row.
     */
    public void addAds(){
        setInsertCount(1);
        notifyDataSetChanged();
    }

    /**
     * Reverses addAds: the count returns to 0 and the full refresh drops the ads row.
     */
    public void removeAds(){
        setInsertCount(0);
        notifyDataSetChanged();
    }

    public static class InsertListViewHolder extends RecyclerView.ViewHolder {
        final View mView;

        public InsertListViewHolder(final View itemView) {
            super(itemView);
            mView = itemView;
        }

        public void bind(boolean isHide){
            // GONE rather than INVISIBLE, so a hidden ad takes no space in the list.
            mView.setVisibility(isHide?View.GONE:View.VISIBLE);
        }
    }

    public static class ConversationListViewHolder extends RecyclerView.ViewHolder {
        final ConversationListItemView mView;

        public ConversationListViewHolder(final ConversationListItemView itemView) {
            super(itemView);
            mView = itemView;
        }

    }

    public static class ConversationListSearchViewHolder extends RecyclerView.ViewHolder {
        final ConversationListItemSearchView mView;

        public ConversationListSearchViewHolder(final ConversationListItemSearchView itemView) {
            super(itemView);
            mView = itemView;
        }

        public ConversationListItemSearchView getmView() {
            return mView;
        }
    }
}
