/*
 * Forces the list to rebuild every item view from scratch. It takes the adapter off, empties the
 * recycled-view pool and, through reflection, the private recycler's caches, then puts the same
 * adapter back.
 */
package com.selrorex.onemms.ui;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;

import com.lantavel.common.utilsmodule.ReflectUtils;

public class CleanableRecyclerView extends RecyclerView {

    public CleanableRecyclerView(Context context) {
        this(context, null);
    }

    public CleanableRecyclerView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }
    public CleanableRecyclerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void cleanCacheAndRebuildItem() {
        Adapter adapter = getAdapter();
        if (adapter != null) {
            // Taking the adapter off with existing views recycled moves the attached children into
            // the caches, so the clears below can throw them away.
            swapAdapter(null, true);
        }
        // 清除回收池
        RecycledViewPool viewRecycledPool = getRecycledViewPool();
        if (viewRecycledPool != null) {
            viewRecycledPool.clear();
        }
        // 通过反射取得 mRecycler 并清除其缓存
        try {
            // The recycler is read from a field looked up by name; if the read throws, the error
            // is swallowed and only the pool clear has taken effect.
            Object recycler = ReflectUtils.getFieldObject(RecyclerView.class, this, "mRecycler");
            if (recycler != null) {
                ((RecyclerView.Recycler)recycler).clear();
            }
        } catch (Exception e) {
        }
        // Putting the saved adapter back makes the view create and bind fresh holders; with no
        // adapter there is nothing to restore.
        if (adapter != null) {
            swapAdapter(adapter, true);
        }
    }
}
