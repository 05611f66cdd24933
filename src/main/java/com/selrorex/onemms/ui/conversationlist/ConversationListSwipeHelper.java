/*
 * Feeds touches passing through a RecyclerView to a GestureDetector and turns a mostly horizontal
 * fling into a call to onSwiped on the conversation row where the fling began.
 */
package com.selrorex.onemms.ui.conversationlist;

import android.support.v7.widget.RecyclerView;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

/**
 * Hands a sideways fling over a conversation row to that row.
 */
public class ConversationListSwipeHelper implements RecyclerView.OnItemTouchListener {
    private final RecyclerView mRecyclerView;
    private final GestureDetector mGestureDetector;

    public ConversationListSwipeHelper(RecyclerView recyclerView) {
        mRecyclerView = recyclerView;
        mGestureDetector = new GestureDetector(recyclerView.getContext(), new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onFling(MotionEvent down, MotionEvent up, float velocityX, float velocityY) {
                // Horizontal speed must exceed twice the vertical: vx -3000 with vy 1000 passes as
                // a left swipe, while vx 1500 with vy 1000 is ignored since 1500 is not above
                // 2000.
                if (down == null || Math.abs(velocityX) <= 2 * Math.abs(velocityY)) {
                    return false;
                }
                // Uses the down event's position, so the row where the finger landed receives the
                // swipe, not the row under the lift.
                View row = mRecyclerView.findChildViewUnder(down.getX(), down.getY());
                if (row instanceof ConversationListItemView) {
                    ((ConversationListItemView) row).onSwiped(velocityX < 0);
                    return true;
                }
                return false;
            }
        });
    }

    @Override
    public boolean onInterceptTouchEvent(RecyclerView recyclerView, MotionEvent event) {
        // True only when a row took the fling; the RecyclerView then lets this listener claim the
        // gesture.
        return mGestureDetector.onTouchEvent(event);
    }

    @Override
    public void onTouchEvent(RecyclerView recyclerView, MotionEvent event) {
    }

    @Override
    public void onRequestDisallowInterceptTouchEvent(boolean disallowIntercept) {
    }
}
