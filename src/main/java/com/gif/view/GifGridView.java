/*
 * Loads pages of GIF entries from the server's trending or search list on one background thread.
 * Each GIF is downloaded into the cache directory's gif folder, then the finished page is handed
 * to the main thread, where it replaces or extends mItems and refreshes the adapter. A generation
 * counter is bumped by each new list and by release, so a late answer from an older list is
 * dropped. Taps and long clicks toggle an item's check as the mode allows, redraw the grid and
 * notify the listener.
 */
package com.gif.view;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;

import com.gif.data.GifItemData;
import com.lantavel.common.remotemodule.core.network.RemoteUrlFactory;
import com.selrorex.onemms.util.guavautils.ByteStreams;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * A grid of GIFs from the GIF service (at the content server's address): the trending ones or the
 * ones matching a search, a page at a time. Each GIF is downloaded to the cache before it shows.
 * A tap (or, in multiple mode, a check) is reported to the listener.
 */
public class GifGridView extends GridView {
    private static final String TAG = "GifGridView";
    /**
     * Entries asked for per request, and also the step of the fallback next offset when the server
     * gives none.
     */
    private static final int PAGE_SIZE = 4;
    private static final int CHECKED_COLOR = 0xFF2196F3;

    public interface GifViewListener {
        void onFinishLoadJsonData();

        void onGifClick(View view, GifItemData itemData, boolean isMultiple);
    }

    /**
     * A single thread, so loads run one at a time in the order they were asked for.
     */
    private final ExecutorService mExecutor = Executors.newSingleThreadExecutor();
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    /**
     * Only read and changed on the main thread; the background task builds its own page list and
     * hands it over through mHandler.
     */
    private final List<GifItemData> mItems = new ArrayList<GifItemData>();
    private final GifAdapter mAdapter = new GifAdapter();
    private GifViewListener mListener;
    private float mRatio = 1.0f;
    private boolean mMultiple;
    private String mQuery;
    /**
     * Offset that refreshMore asks for, set from the last page that was applied.
     */
    private int mNextOffset;
    /** Changes with every new list, so that the answer to an older request is dropped. */
    private int mGeneration;

    public GifGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setAdapter(mAdapter);
        setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                GifItemData item = mItems.get(position);
                item.mIsLongClick = false;
                // A plain tap toggles the check only in multiple mode; in single mode it just
                // reports the item.
                if (mMultiple) {
                    item.mIsChecked = !item.mIsChecked;
                }
                onItemTouched(view, item);
            }
        });
        setOnItemLongClickListener(new OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                GifItemData item = mItems.get(position);
                item.mIsLongClick = true;
                // A long click toggles the check in either mode.
                item.mIsChecked = !item.mIsChecked;
                onItemTouched(view, item);
                return true;
            }
        });
    }

    private void onItemTouched(View view, GifItemData item) {
        // Redraws every cell so the changed frame shows before the listener runs.
        mAdapter.notifyDataSetChanged();
        if (mListener != null) {
            mListener.onGifClick(view, item, mMultiple);
        }
    }

    public void setGifViewListener(GifViewListener listener) {
        mListener = listener;
    }

    /** Cell height over cell width. */
    public void setWidthHeightItemRatio(float ratio) {
        mRatio = ratio;
    }

    public boolean isMultiple() {
        return mMultiple;
    }

    public void setMultipleMode(boolean multiple) {
        mMultiple = multiple;
    }

    public void postTrendingGif() {
        mQuery = null;
        load(0, false);
    }

    public void searchGif(String query) {
        mQuery = query;
        load(0, false);
    }

    /** The next page of the current list. */
    public void refreshMore() {
        load(mNextOffset, true);
    }

    public void release() {
        // Bumping the generation makes any load still in flight drop its answer when it reaches
        // the main thread.
        mGeneration++;
        mListener = null;
        mExecutor.shutdownNow();
        mItems.clear();
        mAdapter.notifyDataSetChanged();
    }

    private void load(final int offset, final boolean append) {
        // A new list starts a generation; an appended page keeps the current one, so it is dropped
        // if a new list began meanwhile.
        final int generation = append ? mGeneration : ++mGeneration;
        // The query picks the endpoint: query "cat" at offset 4 gives the server url plus
        // /gif/search?q=cat&offset=4&limit=4.
        Uri.Builder url = Uri.parse(RemoteUrlFactory.getServerUrl() + (mQuery == null ? "/gif/trending" : "/gif/search"))
                .buildUpon();
        if (mQuery != null) {
            url.appendQueryParameter("q", mQuery);
        }
        final String listUrl = url.appendQueryParameter("offset", String.valueOf(offset))
                .appendQueryParameter("limit", String.valueOf(PAGE_SIZE)).build().toString();
        final File cacheDir = new File(getContext().getCacheDir(), "gif");
        mExecutor.execute(new Runnable() {
            @Override
            public void run() {
                final List<GifItemData> page = new ArrayList<GifItemData>();
                int next = offset;
                // On any failure the items downloaded so far are still posted, and next stays at
                // offset.
                try {
                    JSONObject body = new JSONObject(new String(fetch(listUrl), "UTF-8"));
                    JSONArray data = body.getJSONArray("data");
                    cacheDir.mkdirs();
                    for (int i = 0; i < data.length(); i++) {
                        page.add(download(data.getJSONObject(i), cacheDir));
                    }
                    // Uses the server's next offset if given, else the offset past this page:
                    // offset 8 with 4 entries gives 12.
                    next = body.optInt("next", offset + data.length());
                } catch (Exception e) {
                    Log.w(TAG, "can't load " + listUrl, e);
                }
                final int nextOffset = next;
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (generation != mGeneration) {
                            return;
                        }
                        // A new list replaces the grid; a further page is added after what is
                        // there.
                        if (!append) {
                            mItems.clear();
                        }
                        mItems.addAll(page);
                        mNextOffset = nextOffset;
                        mAdapter.notifyDataSetChanged();
                        if (mListener != null) {
                            mListener.onFinishLoadJsonData();
                        }
                    }
                });
            }
        });
    }

    private static GifItemData download(JSONObject json, File cacheDir) throws Exception {
        GifItemData item = new GifItemData();
        item.mId = json.getString("id");
        item.mGifUrl = json.getString("gif_url");
        // Each character outside letters, digits, underscore and hyphen becomes an underscore, so
        // id "ab/c.d" names ab_c_d.gif; an existing file is reused without fetching.
        item.mUriFile = new File(cacheDir, item.mId.replaceAll("[^A-Za-z0-9_-]", "_") + ".gif");
        if (!item.mUriFile.isFile()) {
            FileOutputStream out = new FileOutputStream(item.mUriFile);
            try {
                out.write(fetch(item.mGifUrl));
            } finally {
                out.close();
            }
        }
        item.mHasCache = true;
        return item;
    }

    private static byte[] fetch(String url) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        try {
            // Any status other than 200 throws, which ends the page load in load's catch.
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                throw new IOException("HTTP " + connection.getResponseCode() + " for " + url);
            }
            InputStream in = connection.getInputStream();
            try {
                return ByteStreams.toByteArray(in);
            } finally {
                in.close();
            }
        } finally {
            // Disconnects on success and failure alike, after the body has been read or the error
            // thrown.
            connection.disconnect();
        }
    }

    private class GifAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return mItems.size();
        }

        @Override
        public GifItemData getItem(int position) {
            return mItems.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The position is the id, so ids follow positions rather than items when the list
            // changes.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ImageView view = convertView instanceof ImageView ? (ImageView) convertView : new ImageView(getContext());
            // Before layout the column width can be zero or less, and then the cell height wraps
            // its content; with width 200 and ratio 1.5 the cell is 300 high.
            int width = getColumnWidth();
            view.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT,
                    width > 0 ? (int) (width * mRatio) : LayoutParams.WRAP_CONTENT));
            view.setScaleType(ImageView.ScaleType.CENTER_CROP);
            GifItemData item = mItems.get(position);
            // Decodes the cached file into a still bitmap; BitmapFactory gives a GIF's first
            // frame.
            view.setImageBitmap(BitmapFactory.decodeFile(item.mUriFile.getPath()));
            // A checked GIF is framed.
            int frame = item.mIsChecked ? 6 : 0;
            // Six pixels of padding let the checked colour behind the image show as a border.
            view.setPadding(frame, frame, frame, frame);
            view.setBackgroundColor(item.mIsChecked ? CHECKED_COLOR : 0);
            return view;
        }
    }
}
