/*
 * Builds the search bar row of the conversation list: a search field with a clean button and a
 * cancel button. onFinishInflate looks up the children and registers this view as the field's text
 * watcher, its focus host and the click listener of both buttons. applyTheme uses those looked-up
 * views, so it must run after inflation. Each edit reaches the optional
 * SearchEditTextChangeListener in afterTextChanged. Cancel is visible only while the field has
 * focus; pressing it clears the text, drops focus and hides the keyboard.
 */
package com.selrorex.onemms.ui.conversationlist;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.selrorex.onemms.BugleApplication;
import com.selrorex.onemms.code.R;
import com.selrorex.onemms.util.PrintlnLogUtil;
import com.uk.co.chrisjenx.calligraphy.FontSet;

public class ConversationListItemSearchView extends LinearLayout
        implements TextWatcher, View.OnClickListener,ConversationListSearchView.ConversationSearchViewHost {
    private ConversationListSearchView mIosSearchView;
    private LinearLayout mSearchLayout;
    private LinearLayout mSearchInLayout;
    private ImageView mIosSearchCleanView;
    private TextView mIosSearchCancelView;
    /**
     * May stay null; edits are then ignored rather than forwarded.
     */
    private SearchEditTextChangeListener mChangeListener;

    public void setmChangeListener(SearchEditTextChangeListener mChangeListener) {
        this.mChangeListener = mChangeListener;
    }

    public ConversationListItemSearchView(final Context context, final AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        PrintlnLogUtil.i(getClass().getSimpleName(),"onFinishInflate StartTime");
        mSearchLayout = (LinearLayout)findViewById(R.id.search_layout);
        mSearchInLayout = (LinearLayout)findViewById(R.id.search_inside_layout);
        mIosSearchView = (ConversationListSearchView)findViewById(R.id.search_view);
        // The field starts unfocused; from then on, cancel visibility follows onFocusChange.
        mIosSearchView.clearFocus();
        mIosSearchView.addTextChangedListener(this);
        mIosSearchView.setConversationSearchViewHost(this);
        mIosSearchCleanView = (ImageView)findViewById(R.id.search_view_clean);
        mIosSearchCleanView.setOnClickListener(this);
        mIosSearchCancelView = (TextView)findViewById(R.id.search_view_cancel);
        mIosSearchCancelView.setOnClickListener(this);

        PrintlnLogUtil.i(getClass().getSimpleName(),"onFinishInflate EndTime");
    }

    /**
     * Sets the search bar backgrounds depending on whether a wallpaper is shown, and applies the bubble font.
     */
    public void applyTheme() {
        if(BugleApplication.getAppContext().isWallpaperSmallViewEmpty()){
            mSearchLayout.setBackgroundColor(Color.parseColor("#ffd5d5d5"));
            mSearchInLayout.setBackgroundDrawable(getResources().getDrawable(R.drawable.conversation_list_search_bg));
        }else{
            mSearchLayout.setBackgroundColor(Color.TRANSPARENT);
            Drawable background = getResources().getDrawable(R.drawable.conversation_list_search_bg).mutate();
            // Alpha 0 keeps the same inner drawable in place but invisible, so the wallpaper shows
            // through. Mutated first, so other uses of the resource keep their alpha.
            background.setAlpha(0);
            mSearchInLayout.setBackgroundDrawable(background);

        }
        mIosSearchView.setTypeface(FontSet.get().getFont("bubble_font"));
        mIosSearchCancelView.setTypeface(FontSet.get().getFont("bubble_font"));
    }

    @Override
    public void onClick(View view) {
        // Clean only empties the text, leaving focus and the keyboard as they are, unlike cancel
        // below.
        if(view.equals(mIosSearchCleanView)){
            mIosSearchView.setText("");
        }else if(view.equals(mIosSearchCancelView)){
            mIosSearchView.setText("");
            mIosSearchView.clearFocus();
            InputMethodManager imm = (InputMethodManager)view.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
            // Hides the keyboard only when the input method is active, using the application
            // window token of the clicked view.
            if(imm.isActive()){
                imm.hideSoftInputFromWindow(view.getApplicationWindowToken(), 0 );

            }
        }
    }

    @Override
    public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence charSequence, int start, int before, int count) {

    }

    @Override
    public void afterTextChanged(Editable charSequence) {
        // Forwarded once per edit, including the empty text set by the clean and cancel buttons.
        if(mChangeListener!=null){
            mChangeListener.afterTextChanged(charSequence);
        }
    }

    @Override
    public void onFocusChange(boolean hasFocus){
        // Called by the search view through the host interface set in onFinishInflate.
        if(hasFocus){
            mIosSearchCancelView.setVisibility(View.VISIBLE);
        }else{
            mIosSearchCancelView.setVisibility(View.GONE);
        }

    }

    public ConversationListSearchView getmIosSearchView() {
        return mIosSearchView;
    }

    /**
     * Implemented by the adapter's owner to react to search text; the adapter passes it to each
     * search row it creates.
     */
    public interface SearchEditTextChangeListener{

        void afterTextChanged(Editable charSequence);

    }
}
