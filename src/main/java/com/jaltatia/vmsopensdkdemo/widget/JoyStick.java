/*
 * Turns touches on a round pad into direction events for a listener and draws the pad with the
 * pressed side marked. directionOf fixes the side on the down event, and mDirection holds it until
 * up or cancel; moves never change it. A delayed runnable posted on down sets mLongPressed, and
 * that flag decides which release callback fires. Every path of onTouchEvent returns true, so the
 * view keeps the whole gesture once it has the down.
 */
package com.jaltatia.vmsopensdkdemo.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

/**
 * A round pad of four directions. A touch picks the side it falls on (the larger offset from the
 * centre): onShortPress at once, onLongPress if held past the long-press time, and on release
 * onShortPressUp or onLongPressUp for that side.
 */
public class JoyStick extends View {

    public enum Direction {
        LEFT, UP, RIGHT, DOWN
    }

    public interface IDirectionEventListener {
        void onLongPress(Direction direction);

        void onShortPress(Direction direction);

        void onShortPressUp(Direction direction);

        void onLongPressUp(Direction direction);
    }

    private IDirectionEventListener mListener;
    private Direction mDirection;
    private boolean mLongPressed;
    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    /**
     * Runs only if still posted after the long-press timeout; up and cancel remove it, so a quick
     * tap never sets mLongPressed.
     */
    private final Runnable mLongPressRunnable = new Runnable() {
        @Override
        public void run() {
            mLongPressed = true;
            if (mListener != null && mDirection != null) {
                mListener.onLongPress(mDirection);
            }
        }
    };

    public JoyStick(Context context) {
        super(context);
    }

    public JoyStick(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setIDirectionEventListener(IDirectionEventListener listener) {
        mListener = listener;
    }

    /**
     * Compares offsets from the view centre; ties go to the horizontal side and the exact centre
     * gives RIGHT. On a 200 px square, a touch at (150, 60) has dx 50 and dy -40, so RIGHT.
     */
    private Direction directionOf(float x, float y) {
        float dx = x - getWidth() / 2f;
        float dy = y - getHeight() / 2f;
        if (Math.abs(dx) >= Math.abs(dy)) {
            return dx < 0 ? Direction.LEFT : Direction.RIGHT;
        }
        return dy < 0 ? Direction.UP : Direction.DOWN;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mDirection = directionOf(event.getX(), event.getY());
                mLongPressed = false;
                if (mListener != null) {
                    mListener.onShortPress(mDirection);
                }
                postDelayed(mLongPressRunnable, ViewConfiguration.getLongPressTimeout());
                invalidate();
                // Returning true on down is what makes the view receive the later up or cancel.
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                removeCallbacks(mLongPressRunnable);
                // onShortPress has already fired on down, so a long press produces onShortPress,
                // onLongPress and then onLongPressUp.
                if (mListener != null && mDirection != null) {
                    if (mLongPressed) {
                        mListener.onLongPressUp(mDirection);
                    } else {
                        mListener.onShortPressUp(mDirection);
                    }
                }
                // Clearing the side removes the highlight on the next draw and stops a late
                // callback from reporting it.
                mDirection = null;
                mLongPressed = false;
                invalidate();
                return true;
            default:
                return true;
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float cx = getWidth() / 2f;
        float cy = getHeight() / 2f;
        // The pad fills the smaller half-dimension. The four dots sit at 70% of the radius, and
        // the pressed side gets a larger blue dot drawn over its grey one.
        float r = Math.min(cx, cy);
        mPaint.setColor(Color.LTGRAY);
        canvas.drawCircle(cx, cy, r, mPaint);
        mPaint.setColor(Color.DKGRAY);
        float d = r * 0.7f;
        float dot = r * 0.12f;
        canvas.drawCircle(cx - d, cy, dot, mPaint);
        canvas.drawCircle(cx + d, cy, dot, mPaint);
        canvas.drawCircle(cx, cy - d, dot, mPaint);
        canvas.drawCircle(cx, cy + d, dot, mPaint);
        if (mDirection != null) {
            mPaint.setColor(Color.rgb(0x1E, 0x88, 0xE5));
            float px = mDirection == Direction.LEFT ? -d : mDirection == Direction.RIGHT ? d : 0;
            float py = mDirection == Direction.UP ? -d : mDirection == Direction.DOWN ? d : 0;
            canvas.drawCircle(cx + px, cy + py, dot * 1.5f, mPaint);
        }
    }
}
