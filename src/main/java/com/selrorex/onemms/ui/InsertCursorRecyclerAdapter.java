/*
 * Lays out positions in three bands: search rows first, then inserted rows, then one row per
 * cursor row. The subclass supplies the band sizes and the create and bind methods for each band.
 * getItemViewType picks the band, and getItemId and onBindViewHolder both subtract the two leading
 * counts to reach the cursor row. Leading rows get negative ids; cursor rows use their _id column.
 */
package com.selrorex.onemms.ui;

import android.content.Context;
import android.database.Cursor;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;

/**
 * A RecyclerView adapter over a cursor, with search rows and then inserted rows (such as an ad)
 * before the cursor's rows. The cursor belongs to its loader: swapping it does not close it.
 */
public abstract class InsertCursorRecyclerAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private static final int TYPE_SEARCH = 1;
    private static final int TYPE_INSERT = 2;
    private static final int TYPE_ROW = 3;

    private final Context mContext;
    private Cursor mCursor;
    private int mRowIdColumn;

    public InsertCursorRecyclerAdapter(Context context, Cursor cursor, int flags) {
        mContext = context;
        // Goes through swapCursor so the _id column index is set; a non-null cursor without an _id
        // column throws here.
        swapCursor(cursor);
    }

    public abstract int getInsertCount();

    public abstract int getSearchCount();

    public abstract void bindInsertViewHolder(RecyclerView.ViewHolder holder, Context context);

    public abstract RecyclerView.ViewHolder createInsertViewHolder(Context context, ViewGroup parent, int viewType);

    public abstract void bindSearchViewHolder(RecyclerView.ViewHolder holder, Context context);

    public abstract RecyclerView.ViewHolder createSearchViewHolder(Context context, ViewGroup parent, int viewType);

    public abstract void bindViewHolder(RecyclerView.ViewHolder holder, Context context, Cursor cursor);

    public abstract RecyclerView.ViewHolder createViewHolder(Context context, ViewGroup parent, int viewType);

    public Cursor getCursor() {
        return mCursor;
    }

    /**
     * Shows the new cursor and returns the old one, not closed.
     */
    public Cursor swapCursor(Cursor newCursor) {
        Cursor old = mCursor;
        mCursor = newCursor;
        // -1 stands for no cursor; getCursorCount then gives 0, so no cursor position exists and
        // the column is never read.
        mRowIdColumn = newCursor != null ? newCursor.getColumnIndexOrThrow("_id") : -1;
        notifyDataSetChanged();
        return old;
    }

    private int getCursorCount() {
        // A closed cursor counts as empty, so no row is asked of it.
        return mCursor != null && !mCursor.isClosed() ? mCursor.getCount() : 0;
    }

    @Override
    public int getItemCount() {
        return getSearchCount() + getInsertCount() + getCursorCount();
    }

    @Override
    public int getItemViewType(int position) {
        // Example: with 1 search row and 2 inserted rows, position 0 is search, 1 and 2 are
        // inserted, and 3 onward are cursor rows 0, 1 and so on.
        if (position < getSearchCount()) {
            return TYPE_SEARCH;
        }
        return position < getSearchCount() + getInsertCount() ? TYPE_INSERT : TYPE_ROW;
    }

    @Override
    public long getItemId(int position) {
        switch (getItemViewType(position)) {
            case TYPE_SEARCH:
                // Search ids are -1-p and insert ids -100-p. They can never match, because every
                // insert position is past every search position.
                return -1 - position;
            case TYPE_INSERT:
                return -100 - position;
            default:
                // A cursor row the cursor cannot move to reports NO_ID.
                return mCursor.moveToPosition(position - getSearchCount() - getInsertCount())
                        ? mCursor.getLong(mRowIdColumn) : RecyclerView.NO_ID;
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        switch (viewType) {
            case TYPE_SEARCH:
                return createSearchViewHolder(mContext, parent, viewType);
            case TYPE_INSERT:
                return createInsertViewHolder(mContext, parent, viewType);
            default:
                return createViewHolder(mContext, parent, viewType);
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        switch (getItemViewType(position)) {
            case TYPE_SEARCH:
                bindSearchViewHolder(holder, mContext);
                break;
            case TYPE_INSERT:
                bindInsertViewHolder(holder, mContext);
                break;
            default:
                // A row the cursor cannot reach is left unbound and keeps what the holder showed
                // before.
                if (mCursor.moveToPosition(position - getSearchCount() - getInsertCount())) {
                    bindViewHolder(holder, mContext, mCursor);
                }
                break;
        }
    }
}
