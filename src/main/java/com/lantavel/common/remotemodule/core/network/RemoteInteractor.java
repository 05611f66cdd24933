/*
 * Keeps one Volley request queue per application context and passes each answer, with the url that
 * was posted, to every registered listener. Network answers come through Volley's callbacks.
 * Copies of lists are written to files under remote_cache on a new thread and read back through
 * the main handler. readCache and writeCache share the instance lock, so a read waits for a write
 * in progress. Each request is tagged with its url, which is what cancelRequest matches.
 */
package com.lantavel.common.remotemodule.core.network;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;
import com.selrorex.onemms.util.guavautils.Files;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Fetches the content server's JSON lists through Volley and keeps a copy of a list on request.
 * Every answer reaches the listeners on the main thread with the url that was posted.
 */
public class RemoteInteractor {
    private static final String TAG = RemoteInteractor.class.getSimpleName();
    private static final String CACHE_DIR = "remote_cache";
    private static final int TIMEOUT_MS = 10000;

    public interface RemoteResponseListener {
        void onResponse(String url, Object data);

        void onCacheResponse(String url, Object data);

        void onErrorResponse(String url, VolleyError error);
    }

    private static RemoteInteractor sInstance;

    private final Context mContext;
    private final RequestQueue mRequestQueue;
    private final Handler mMainHandler = new Handler(Looper.getMainLooper());
    /**
     * Callbacks loop over a snapshot, so a listener may remove itself while it is being called.
     */
    private final CopyOnWriteArrayList<RemoteResponseListener> mListeners = new CopyOnWriteArrayList<RemoteResponseListener>();

    private RemoteInteractor(Context context) {
        mContext = context.getApplicationContext();
        mRequestQueue = Volley.newRequestQueue(mContext);
    }

    public static synchronized RemoteInteractor getInstance(Context context) {
        // A new application (as in a new process) gets its own queue.
        if (sInstance == null || sInstance.mContext != context.getApplicationContext()) {
            sInstance = new RemoteInteractor(context);
        }
        return sInstance;
    }

    public void addListener(RemoteResponseListener listener) {
        // Adding the same listener twice still calls it once per answer.
        mListeners.addIfAbsent(listener);
    }

    public void removeListener(RemoteResponseListener listener) {
        mListeners.remove(listener);
    }

    /**
     * GETs the JSON at url; the answer is cached by Volley when shouldCache, and the request is
     * tried once more after a failure when retry.
     */
    public void postGetJsonObjectRequest(final String url, boolean shouldCache, boolean retry) {
        // The null body makes this a plain GET with no request payload.
        JsonObjectRequest request = new JsonObjectRequest(Request.Method.GET, url, (JSONObject) null,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        for (RemoteResponseListener listener : mListeners) {
                            listener.onResponse(url, response);
                        }
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        for (RemoteResponseListener listener : mListeners) {
                            listener.onErrorResponse(url, error);
                        }
                    }
                });
        // The url tag lets cancelRequest cancel every request posted for that url.
        request.setTag(url);
        request.setShouldCache(shouldCache);
        // With retry, a failed or timed-out request is sent once more; the first attempt waits up
        // to 10 seconds, and Volley grows the timeout by the backoff factor for the retry.
        request.setRetryPolicy(new DefaultRetryPolicy(TIMEOUT_MS, retry ? 1 : 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        mRequestQueue.add(request);
    }

    /**
     * Answers with the copy kept for url, or null when there is none.
     */
    public void postGetCacheJson(final String url) {
        mMainHandler.post(new Runnable() {
            @Override
            public void run() {
                // Runs on the main thread; listeners get null data when no copy exists or it can't
                // be parsed.
                JSONObject json = readCache(url);
                for (RemoteResponseListener listener : mListeners) {
                    listener.onCacheResponse(url, json);
                }
            }
        });
    }

    public void postCacheJson(final String url, final JSONObject json) {
        if (url == null || json == null) {
            return;
        }
        // Written off the calling thread so the file write doesn't hold up the caller.
        new Thread(new Runnable() {
            @Override
            public void run() {
                writeCache(url, json.toString());
            }
        }).start();
    }

    public void cancelRequest(String url) {
        if (url != null) {
            mRequestQueue.cancelAll(url);
        }
    }

    /**
     * Cancels every pending request; the listeners stay, as the instance is shared.
     */
    public void release() {
        mRequestQueue.cancelAll(new RequestQueue.RequestFilter() {
            @Override
            public boolean apply(Request<?> request) {
                // Matches every request, whatever its tag.
                return true;
            }
        });
    }

    private File getCacheFile(String url) {
        File dir = new File(mContext.getFilesDir(), CACHE_DIR);
        dir.mkdirs();
        // The file is named from the url's hash in hex and its length: hash 255 and length 30 give
        // ff_30.json.
        return new File(dir, Integer.toHexString(url.hashCode()) + "_" + url.length() + ".json");
    }

    private synchronized JSONObject readCache(String url) {
        File file = url == null ? null : getCacheFile(url);
        if (file == null || !file.isFile()) {
            return null;
        }
        try {
            return new JSONObject(new String(Files.toByteArray(file), "UTF-8"));
        } catch (IOException | JSONException e) {
            Log.w(TAG, "bad cache for " + url, e);
            return null;
        }
    }

    private synchronized void writeCache(String url, String json) {
        // Replaces any earlier copy for the same url.
        try (FileOutputStream out = new FileOutputStream(getCacheFile(url))) {
            out.write(json.getBytes("UTF-8"));
        } catch (IOException e) {
            Log.w(TAG, "can't cache " + url, e);
        }
    }
}
