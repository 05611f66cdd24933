/*
 * Shows one page of emoji as a horizontally scrolling grid whose width is sized to exactly the
 * columns the page needs. setEmojiPagerView stores the page data, works out the RecyclerView size
 * and installs an adapter whose item count is fixed at that moment. The inner adapter inflates a
 * text or image item layout according to the layout mode. On bind it either asks the listener to
 * load a drawable from the item's URI or shows the item's coding as text, and clicks are mapped
 * back to an adapter position and forwarded with the matching EmojiViewData. The layout mode is
 * read only when holders are created, while the listener, typeface and text size are read at bind
 * time, so all of them need to be set before the grid first lays out.
 */
package com.lantavel.common.hev.view.oldhori;

import android.content.Context;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lantavel.common.hev.R;
import com.lantavel.common.hev.data.EmojiPagerData;
import com.lantavel.common.hev.data.EmojiThemeManager;
import com.lantavel.common.hev.data.EmojiViewData;
import com.lantavel.common.hev.utils.EmojiUtils;
import com.lantavel.common.hev.utils.ResUtils;

public class HorizontalEmojiPagerView extends LinearLayout
{
    private Context mContext;
    private int mItemCount;
    private int mLineCount;
    private int mEmojiHeight;
    private int mEmojiWidth;
    private int mRecycleViewWidth;
    private int mRecycleViewHeight;
    private Drawable mItemBg;
    private int mItemSpanSpace;
    
    private RecyclerView mPagerRecyclerView;
    private EmojiPagerAdapter mEmojiSelectPagerAdapter;

    private String mRecentTitle;
    private FrameLayout.LayoutParams mImgParams;
    private int mEmojiItemLayoutMode;
    private Animation mShakingAnimation;
    private float mItemTextViewTypeSize;
    private Typeface mItemTextViewTypeface;

    public interface EmojiPagerListener
    {
        /**
         * 当Pager内item被点击时
         *
         * @param emojiViewData
         */
        void onPagerItemClick(View v,EmojiViewData emojiViewData);

        /**
         * 加载本地资源图片
         *
         * @param imgUrl  加载本地图片的URL拼接规则请自行指定
         */
        Drawable onLoading(String imgUrl);
    }

    private EmojiPagerData mEmojiPagerData;
    private EmojiPagerListener mEmojiPagerListener;

    public HorizontalEmojiPagerView(Context context)
    {
        super(context);
        init(context);
    }
    
    private void init(Context context)
    {
        // The application context is kept for inflation and resources; the shaking animation is
        // loaded with the view's own context instead.
        mContext = context.getApplicationContext();
        mRecentTitle = mContext.getResources().getString(
                R.string.hev_recent);
        // Mode 0 inflates hev_item_image_layout and mode 1 inflates hev_item_text_layout in
        // onCreateViewHolder.
        mEmojiItemLayoutMode = 0;
        LayoutInflater inflater = LayoutInflater.from(mContext);
        inflater.inflate(R.layout.hev_pager_layout, this);
        mPagerRecyclerView = (RecyclerView) findViewById(R.id.hev_pager_grid_view);

    }

    /**
     * lineCount is the number of rows, because it becomes the span count of a horizontal grid. The
     * span space, row count and background are stored before the guard, so they are kept even when
     * the call returns early on a non-positive height, null data or a missing grid.
     */
    public void setEmojiPagerView(EmojiPagerData emojiPagerData, int recycleViewHeight, int itemSpanSpace,int lineCount,Drawable itemBg)
    {
        mItemSpanSpace = itemSpanSpace;
        mLineCount = lineCount;
        mItemBg = itemBg;

        if (recycleViewHeight <= 0 || emojiPagerData == null || mPagerRecyclerView == null)
        {
            return;
        }
        mEmojiPagerData = emojiPagerData;
        mRecycleViewHeight = recycleViewHeight;

        // With a null item list, mItemCount keeps its earlier value, which is 0 on the first call,
        // and the adapter is built with that count.
        if (mEmojiPagerData.mViewDatas != null)
        {
            mItemCount = mEmojiPagerData.mViewDatas.size();
        }
        mEmojiSelectPagerAdapter = new EmojiPagerAdapter(mContext,mItemCount);

        // In HORIZONTAL orientation the span count is the number of rows, so items fill each
        // column top to bottom and the grid grows sideways.
        GridLayoutManager lm = new GridLayoutManager(mContext, mLineCount,GridLayoutManager.HORIZONTAL,false);
        mPagerRecyclerView.setLayoutManager(lm);
        mPagerRecyclerView.setAdapter(mEmojiSelectPagerAdapter);
        
        // Both item dimensions come from the grid height and row count, so the page width below
        // depends only on the height, the rows and the number of columns.
        mEmojiHeight = EmojiUtils.getItemHeight(mRecycleViewHeight, mLineCount);
        mEmojiWidth = EmojiUtils.getItemWidth(mRecycleViewHeight, mLineCount);

        int listCount = 0 ;
        /**
         *最近使用Emoji个数可以少于一屏幕展示个数
         */
        if(mRecentTitle.equals(emojiPagerData.mTitle))
        {
            // The recent page is sized by EmojiThemeManager's recent count rather than the list
            // size, so it can be narrower than a full page. For example, 5 recent items in 3 rows
            // give 1 full column plus 1 partial column, which is 2 columns.
            listCount = EmojiThemeManager.getRecentCount() / mLineCount;
            if(  (EmojiThemeManager.getRecentCount() % mLineCount) > 0 )
            {
                ++listCount;
            }
            mRecycleViewWidth = mEmojiWidth * listCount;
        }
        else
        {
            // Columns are rounded up. For example, 23 items in 3 rows give 7 full columns and a
            // remainder of 2, so 8 columns and a width of 8 × mEmojiWidth.
            int  remainder = mItemCount % mLineCount;
            int  fullColumns = mItemCount / mLineCount;
            listCount = remainder > 0 ? (fullColumns+1):fullColumns;
            mRecycleViewWidth = mEmojiWidth * listCount;
        }

        /**
         * imgItemView是在FrameLayout中
         */
        mImgParams = new FrameLayout.LayoutParams(mEmojiWidth, mEmojiHeight);
        LinearLayout.LayoutParams recycleParams = new LinearLayout.LayoutParams(mRecycleViewWidth, mRecycleViewHeight);
        mPagerRecyclerView.setLayoutParams(recycleParams);
        // Before a parent has assigned layout params, only the inner RecyclerView gets the
        // computed width; once params exist, their width is changed in place.
        if(getLayoutParams() != null)
        {
            getLayoutParams().width = mRecycleViewWidth;
        }
    }

    /**
     * Any value other than 0 or 1 is ignored and the current mode stays.
     */
    public void setItemLayoutMode(int layoutMode)
    {
        if(layoutMode == 0)
        {
            mEmojiItemLayoutMode = 0;
        }
        else if(layoutMode == 1)
        {
            mEmojiItemLayoutMode = 1;
        }
    }

    public void setTextLayoutModeTypeface(Typeface typeface)
    {
        mItemTextViewTypeface = typeface;
    }

    public void setTextLayoutModeSize(float typeSize)
    {
        mItemTextViewTypeSize = typeSize;
    }
    
    /**
     * A null argument is ignored, so the listener cannot be cleared through this method.
     */
    public void setEmojiPagerListener(EmojiPagerListener emojiPagerListener)
    {
        if(emojiPagerListener != null)
            mEmojiPagerListener = emojiPagerListener;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
    {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    /**
     * The count is fixed at construction; a new adapter is made on each setEmojiPagerView call
     * rather than updating this one.
     */
    class EmojiPagerAdapter extends RecyclerView.Adapter<EmojiPagerAdapter.EmojiPagerViewHolder>
            implements View.OnClickListener
    {
        private int mCount;
        private Context mContext;

       public class EmojiPagerViewHolder extends RecyclerView.ViewHolder {
            public EmojiPagerViewHolder(View view) {
                super(view);
            }
        }

        public EmojiPagerAdapter(Context context,int count)
        {
            mCount = count;
            mContext = context;
        }

        @Override
        public EmojiPagerAdapter.EmojiPagerViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType)
        {
            LayoutInflater inflater = LayoutInflater.from(mContext);
            View view;
            // Existing holders keep the layout they were inflated with, so changing the mode later
            // only affects newly created holders.
            if (mEmojiItemLayoutMode == 1) {
                view = inflater.inflate(R.layout.hev_item_text_layout, null);
            } else {
                view = inflater.inflate(R.layout.hev_item_image_layout, null);
            }
            EmojiPagerViewHolder emojiSelectPagerViewHolder = new EmojiPagerViewHolder(view);
            if (mItemBg != null) {
                // Each item view gets its own drawable from ResUtils.cloneDrawableWithState, so
                // views do not share one drawable's state. The field is replaced by the clone, so
                // the next holder clones from the previous copy.
                mItemBg = ResUtils.cloneDrawableWithState(mContext, mItemBg);
                view.setBackgroundDrawable(mItemBg);
            }
            return emojiSelectPagerViewHolder;
        }

        @Override
        public int getItemCount()
        {
            return mCount;
        }

        @Override
        public void onBindViewHolder(EmojiPagerAdapter.EmojiPagerViewHolder emojiPagerViewHolder, int position)
        {
            // Both item layouts must contain R.id.hev_emoji_item. It gets the shared item size and
            // half the span space as padding on every side, so with a span space of 8, each item
            // has 4 on each side and neighbours end up 8 apart.
            View emojiItemView = emojiPagerViewHolder.itemView.findViewById(R.id.hev_emoji_item);
            emojiItemView.setLayoutParams(mImgParams);
            emojiItemView.setPadding(mItemSpanSpace / 2, mItemSpanSpace / 2, mItemSpanSpace / 2, mItemSpanSpace / 2);
            // The item is filled only when there is a listener, the position is inside the list,
            // and the entry has both a URI and a coding. Every other case falls to the branch that
            // clears the view, so a recycled holder never shows an earlier emoji.
            if (mEmojiPagerListener != null && mEmojiPagerData != null && mEmojiPagerData.mViewDatas != null
                    && position < mEmojiPagerData.mViewDatas.size() && mEmojiPagerData.mViewDatas.get(position) != null
                    && mEmojiPagerData.mViewDatas.get(position).mImgUri != null && mEmojiPagerData.mViewDatas.get(position).mCoding != null) {
                Drawable emojiDrawable;
                if (emojiItemView instanceof ImageView) {
                    ImageView imageView = (ImageView) emojiItemView;
                    String uri = mEmojiPagerData.mViewDatas.get(position).mImgUri;
                    if (uri != null) {
                        emojiDrawable = mEmojiPagerListener.onLoading(uri);
                        // If the listener returns null, the view is cleared rather than keeping a
                        // recycled holder's image.
                        imageView.setImageDrawable(emojiDrawable);
                    } else {
                        imageView.setImageDrawable(null);
                    }

                    // the app link item shakes to draw attention
                    if ("LinkToApp".equals(uri)) {
                        if (mShakingAnimation == null) {
                            // The animation is loaded once and the same instance is reused for
                            // every link item bound afterwards.
                            mShakingAnimation = AnimationUtils.loadAnimation(HorizontalEmojiPagerView.this.getContext(), R.anim.shaking);
                        }
                        imageView.startAnimation(mShakingAnimation);
                    }
                } else if (emojiItemView instanceof TextView) {
                    // Text and typeface are applied only when a typeface has been supplied. A size
                    // of 0, the field's default, keeps the layout's own text size.
                    if (mItemTextViewTypeface != null) {
                        TextView textView = (TextView) emojiItemView;
                        textView.setTypeface(mItemTextViewTypeface);
                        textView.setText(mEmojiPagerData.mViewDatas.get(position).mCoding);
                        if(0.0f != mItemTextViewTypeSize)
                        {
                            textView.setTextSize(mItemTextViewTypeSize);
                        }
                    }
                }
            } else {
                if (emojiItemView instanceof ImageView) {
                    ImageView imageView = (ImageView) emojiItemView;
                    imageView.setImageDrawable(null);
                } else if (emojiItemView instanceof TextView) {
                    TextView textView = (TextView) emojiItemView;
                    textView.setText(null);
                }
            }

            // The listener is attached to the inner emoji view, which is why onClick goes through
            // its parent, the holder's root view, to find the adapter position.
            emojiItemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v)
        {
            // getChildAdapterPosition needs the direct child of the RecyclerView, which is the
            // item root rather than the clicked inner view.
            int position = mPagerRecyclerView.getChildAdapterPosition((View) v.getParent());
            if(mEmojiPagerListener != null
                    && mEmojiPagerData.mViewDatas != null
                    && position < mEmojiPagerData.mViewDatas.size())
            {
                mEmojiPagerListener.onPagerItemClick(v,mEmojiPagerData.mViewDatas.get(position));
            }
        }
    }
}
