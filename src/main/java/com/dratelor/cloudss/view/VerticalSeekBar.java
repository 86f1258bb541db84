/*
 * Reuses the horizontal SeekBar by swapping width and height in the measure and size callbacks and
 * rotating the canvas by -90 degrees before drawing. It works out progress itself from the touch's
 * vertical position.
 */
package com.dratelor.cloudss.view;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.SeekBar;

/**
 * A SeekBar drawn and dragged vertically: the top is the maximum.
 */
public class VerticalSeekBar extends SeekBar {

    public VerticalSeekBar(Context context) {
        super(context);
    }

    public VerticalSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        // Passing height as width makes the parent lay out its track along the view's long
        // vertical side.
        super.onSizeChanged(h, w, oldh, oldw);
    }

    @Override
    protected synchronized void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(heightMeasureSpec, widthMeasureSpec);
        setMeasuredDimension(getMeasuredHeight(), getMeasuredWidth());
    }

    @Override
    protected synchronized void onDraw(Canvas c) {
        c.rotate(-90);
        // After the rotation, shifting by minus the height moves the drawing back inside the
        // view's bounds.
        c.translate(-getHeight(), 0);
        super.onDraw(c);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled() || getHeight() == 0) {
            return false;
        }
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_MOVE:
            case MotionEvent.ACTION_UP:
                // Clamps the touch to the view, then inverts it so the top means maximum: with max
                // 100 and height 200, y 50 gives 100 - 25 = 75.
                float y = Math.max(0, Math.min(getHeight(), event.getY()));
                setProgress(getMax() - (int) (getMax() * y / getHeight()));
                onSizeChanged(getWidth(), getHeight(), 0, 0);
                break;
            default:
                break;
        }
        return true;
    }
}
