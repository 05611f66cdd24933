package com.selrorex.onemms.theme.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;

/**
 * One digit place of the PIN: a ring while empty, a filled dot once a digit is typed. The digit
 * itself is kept, not shown.
 */
public class PasswordShowView extends View {
    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private String mText = "";

    public PasswordShowView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mPaint.setColor(0xFF616161);
        mPaint.setStrokeWidth(3 * getResources().getDisplayMetrics().density);
    }

    public String getmText() {
        return mText;
    }

    public void setmText(String text) {
        mText = text == null ? "" : text;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float radius = Math.min(getWidth(), getHeight()) / 4f;
        mPaint.setStyle(TextUtils.isEmpty(mText) ? Paint.Style.STROKE : Paint.Style.FILL);
        canvas.drawCircle(getWidth() / 2f, getHeight() / 2f, radius, mPaint);
    }
}
