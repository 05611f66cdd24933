/*
 * Draws a ring that rotates and shrinks while a send delay counts down, then calls a listener when
 * the time runs out. setData sets the delay in seconds and the arc bounds. startDraw creates a
 * Timer whose task, every 10 ms, advances the start angle, shrinks the sweep and takes 10 ms off
 * the remaining time. onDraw paints the arc and keeps invalidating until the time reaches zero,
 * then cancels the timer. The expected call order is setData, setDelayedSendListener, startDraw;
 * stopDraw cancels early.
 */
package com.selrorex.onemms.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.selrorex.onemms.theme.data.ThemeManager;

import java.util.Timer;
import java.util.TimerTask;

public class DelayedSendView extends View { // 延时发送效果

    private RectF mRect; // 矩形类
    private Paint mPaint; // 画刷
    private float mRingWidth = 6; // 画笔宽度
    private float mStartAngle = 0; // 开始角度
    private float mSweepAngle = 360; // 滑过角度
    private int mDelayedTime; // 延时时间
                            // ,单位毫秒
    private afterDelayedSendCompleteListener mAfterDelayedSendComplete = null; // 延时后发消息接口监听
    private float mSweepAngleSpeed; // 滑过角度速度
    private float mChangeAngleSpeed; // 开始角度速度
    private float mRectWidth; // 图像宽度
    private float mRectHeight; // 图像高度
    /**
     * Sweep speed per 10 ms tick, indexed by delay seconds minus one, so only delays of 1 to 9
     * seconds have an entry. Each entry is about 360 degrees divided by the tick count: a 2 s
     * delay gives 200 ticks × 1.8 = 360, so the arc empties as the time runs out.
     */
    private float[] mAngleList = { 3.6F, 1.8F, 1.2F, 0.9F, 0.72F, 0.6F, 0.51F,
            0.45F, 0.40F }; // 不同延时时间为不同速度
    private Timer mDelayedTimer; // 延时发送请求任务
    private TimerTask mDelayedTimerTask;
    private boolean isSending = false; // 是否正在发送

    public DelayedSendView(Context context) {
        super(context);
    }

    public DelayedSendView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The paint that onDraw uses is created only in this constructor, the one used when the
        // view is inflated from XML.
        mPaint = new Paint();
        mPaint.setStyle(Paint.Style.STROKE); // 风格为空心
        mPaint.setStrokeWidth(mRingWidth); // 画笔宽度
        mPaint.setColor(ThemeManager.get().getColor(
                "onemmstheme_accent_color")); // 画笔颜色
        mPaint.setAntiAlias(true); // 抗锯齿
    }

    public DelayedSendView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public boolean isSending() {
        return isSending;
    }

    public void init() { // 创建定时器和定时任务
        // A new Timer is built on every start because a cancelled java.util.Timer can't schedule
        // tasks again.
        mDelayedTimer = new Timer();
        mDelayedTimerTask = new TimerTask() {
            @Override
            public void run() {
                mStartAngle = mStartAngle + mChangeAngleSpeed;
                mSweepAngle = mSweepAngle - mSweepAngleSpeed;
                // Subtracts 10 ms per run, matching the 10 ms period scheduled in startDraw. These
                // fields are changed on the Timer's background thread.
                mDelayedTime = mDelayedTime - 10;
            }
        };
    }

    // 延时发送监听
    public interface afterDelayedSendCompleteListener {
        void startDelayedSend();
    }

    public void setDelayedSendListener(
            afterDelayedSendCompleteListener afterDelayedSendComplete) {
        mAfterDelayedSendComplete = afterDelayedSendComplete;
    }

    public void startDraw() { // 启动图像重绘
        init();
        // The first run comes after 10 ms, then one run every 10 ms until the timer is cancelled.
        mDelayedTimer.schedule(mDelayedTimerTask, 10, 10);
        isSending = true;
    }

    public void stopDraw() { // 停止图像重绘
        // Needs startDraw to have run first, since the timer is created there.
        mDelayedTimer.cancel();
        isSending = false;
    }

    public void setData(float w, float h, int delayedtime) { // 设置数据
        mStartAngle = 0;
        mSweepAngle = 360;
        // Converts seconds to milliseconds; for example, 3 becomes 3000 ms, which is 300 timer
        // ticks.
        mDelayedTime = delayedtime * 1000;
        mSweepAngleSpeed = mAngleList[delayedtime - 1];
        // The start angle moves three times as fast as the sweep shrinks, so the arc spins while
        // it empties.
        mChangeAngleSpeed = mSweepAngleSpeed * 3;
        mRectWidth = w;
        mRectHeight = h;
        // Insets the bounds by the stroke width so the stroked ring is not clipped at the view's
        // edges.
        mRect = new RectF(mRingWidth, mRingWidth, mRectWidth - mRingWidth,
                mRectHeight - mRingWidth); // 用于定义的圆弧的形状和大小的界限
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        canvas.drawArc(mRect, mStartAngle, mSweepAngle, false, mPaint); // 根据进度画圆弧
        // onDraw keeps invalidating itself until the countdown reaches zero, then fires the
        // listener, which must already be set, once per run: later redraws do not send again.
        if (mDelayedTime <= 0) { // 延时时间到,停止绘图
            mDelayedTimer.cancel();
            if (isSending) {
                isSending = false;
                mAfterDelayedSendComplete.startDelayedSend();
            }
        } else {
            invalidate();
        }
    }
}
