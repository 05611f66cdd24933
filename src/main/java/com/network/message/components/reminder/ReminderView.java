/*
 * Holds one reminder at a time. showReminder fills the title and text views found after inflation
 * and makes the view visible, and hide clears the reminder. The dismiss button shows only for
 * dismissable reminders; a click tells the reminder, hides the view and then tells the listener.
 */
package com.network.message.components.reminder;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.selrorex.onemms.code.R;

/**
 * Shows one reminder, with a button that dismisses it when a dismiss puts it away.
 */
public class ReminderView extends LinearLayout {
    public interface OnDismissListener {
        void onDismiss();
    }

    private TextView mTitle;
    private TextView mText;
    private Reminder mReminder;
    private OnDismissListener mOnDismissListener;

    public ReminderView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        mTitle = (TextView) findViewById(R.id.reminder_title);
        mText = (TextView) findViewById(R.id.reminder_text);
        findViewById(R.id.reminder_dismiss).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The reminder's onDismiss must run before hide, because hide clears mReminder.
                if (mReminder != null) {
                    mReminder.onDismiss(getContext());
                }
                hide();
                if (mOnDismissListener != null) {
                    mOnDismissListener.onDismiss();
                }
            }
        });
    }

    public void setOnDismissListener(OnDismissListener listener) {
        mOnDismissListener = listener;
    }

    /**
     * Needs the view to be inflated first, since mTitle and mText are set in onFinishInflate.
     */
    public void showReminder(Reminder reminder) {
        mReminder = reminder;
        mTitle.setText(reminder.getTitle());
        mText.setText(reminder.getText());
        findViewById(R.id.reminder_dismiss).setVisibility(reminder.isDismissable() ? VISIBLE : GONE);
        setVisibility(VISIBLE);
    }

    public void hide() {
        mReminder = null;
        setVisibility(GONE);
    }
}
