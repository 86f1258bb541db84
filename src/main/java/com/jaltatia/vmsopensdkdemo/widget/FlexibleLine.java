/*
 * Lets the user drag one segment over a video preview, keeping its ends on a fixed 0..10000 device
 * grid so they survive any view size. setPositionFromDevice stores the ends. onDraw scales them to
 * pixels through px and py, and onTouchEvent converts finger pixels back to device units. A down
 * event picks a part with hitPart. Move events then either shift the whole line through clampShift
 * or move one end through moveEnd, and up or cancel release it. The listener hears of each
 * accepted selection and, during end drags, whether a move was refused as too short.
 */
package com.jaltatia.vmsopensdkdemo.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.MotionEvent;
import android.view.View;

import com.jaltatia.vmsopensdkdemo.R;

/**
 * A line-crossing line over the preview. The view fills its container; the line's ends are kept in
 * device units (0..10000 on each axis) and drawn scaled to the view. A touch near the line selects
 * it; dragging an end moves that end, dragging elsewhere on the line moves the whole line. The line
 * is never shorter than MIN_LENGTH_DP. Arrows show the crossing direction: 0 and 1 one side each,
 * 2 both sides.
 */
public class FlexibleLine extends View {
    /**
     * Values 0 and 1 draw one arrow each, on opposite sides; any other value draws both.
     */
    private static final int DIRECTION_BOTH = 2;
    private static final int DEV_MAX = 10000;
    private static final int MIN_LENGTH_DP = 48;
    private static final int TOUCH_DP = 20;
    private static final int ARROW_DP = 24;
    /**
     * Codes for the part a touch grabbed, held in mDragPart from down until up or cancel.
     */
    private static final int NONE = 0;
    private static final int END1 = 1;
    private static final int END2 = 2;
    private static final int LINE = 3;

    private final float mDensity;
    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private OnLineSelectListener mListener;
    private boolean mEditable;
    private boolean mActive;
    private int mDirection = DIRECTION_BOTH;
    /**
     * Line ends in device units, kept as floats between drags and rounded only by the
     * get...ForDevice methods.
     */
    private float mX1, mY1, mX2, mY2;
    /**
     * Used for scaling only while the view itself still has zero width or height.
     */
    private int mContainerWidth;
    private int mContainerHeight;
    private int mDragPart = NONE;
    /**
     * Finger position of the previous accepted event, in view pixels; whole-line drags move by the
     * difference from it.
     */
    private float mLastX, mLastY;
    /** Dragged end minus touch point, in device units: the end follows the finger. */
    private float mOffsetX, mOffsetY;

    public FlexibleLine(Context context) {
        super(context);
        mDensity = getResources().getDisplayMetrics().density;
        mPaint.setStrokeCap(Paint.Cap.ROUND);
    }

    public void setOnLineSelectListener(OnLineSelectListener listener) {
        mListener = listener;
    }

    public void setEditable(boolean editable) {
        mEditable = editable;
        invalidate();
    }

    public void setActive(boolean active) {
        mActive = active;
        invalidate();
    }

    public void setArrowDirection(int direction) {
        mDirection = direction;
        invalidate();
    }

    public int getArrowDirection() {
        return mDirection;
    }

    /**
     * Places the line from device units; the container size scales them until the view is laid out.
     */
    public void setPositionFromDevice(int x1, int y1, int x2, int y2, int containerWidth, int containerHeight) {
        mX1 = x1;
        mY1 = y1;
        mX2 = x2;
        mY2 = y2;
        mContainerWidth = containerWidth;
        mContainerHeight = containerHeight;
        invalidate();
    }

    public int getX1ForDevice() {
        return Math.round(mX1);
    }

    public int getY1ForDevice() {
        return Math.round(mY1);
    }

    public int getX2ForDevice() {
        return Math.round(mX2);
    }

    public int getY2ForDevice() {
        return Math.round(mY2);
    }

    /**
     * Falls back to the container size before layout, and to 1 if that is zero too, so the
     * divisions by width() in onTouchEvent never divide by zero.
     */
    private float width() {
        return getWidth() > 0 ? getWidth() : Math.max(mContainerWidth, 1);
    }

    private float height() {
        return getHeight() > 0 ? getHeight() : Math.max(mContainerHeight, 1);
    }

    /**
     * Device to pixel: on a 1080 px wide view, device x 5000 maps to 5000 * 1080 / 10000 = 540.
     */
    private float px(float devX) {
        return devX * width() / DEV_MAX;
    }

    private float py(float devY) {
        return devY * height() / DEV_MAX;
    }

    private float dp(int dp) {
        return dp * mDensity;
    }

    /**
     * Measured in pixels because the minimum length is in dp; device units scale differently on x
     * and y when the view is not square.
     */
    private float pxLength(float x1, float y1, float x2, float y2) {
        return (float) Math.hypot(px(x2) - px(x1), py(y2) - py(y1));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float x1 = px(mX1), y1 = py(mY1), x2 = px(mX2), y2 = py(mY2);
        // A selected line is red and thicker, and only a selected editable line gets the end
        // circles.
        mPaint.setColor(getResources().getColor(mActive ? R.color.red : R.color.white));
        mPaint.setStrokeWidth(dp(mActive ? 3 : 2));
        canvas.drawLine(x1, y1, x2, y2, mPaint);
        if (mActive && mEditable) {
            canvas.drawCircle(x1, y1, dp(6), mPaint);
            canvas.drawCircle(x2, y2, dp(6), mPaint);
        }
        // A line under one pixel long has no direction, so no arrows are drawn; this also keeps
        // len out of the division below when it is zero.
        float len = (float) Math.hypot(x2 - x1, y2 - y1);
        if (len < 1) {
            return;
        }
        // unit normal: direction 0 points to its side, 1 to the other, 2 both
        float nx = -(y2 - y1) / len, ny = (x2 - x1) / len;
        float mx = (x1 + x2) / 2, my = (y1 + y2) / 2;
        // For a line drawn left to right the normal is (0, 1), so direction 0 points down the
        // screen and direction 1 up.
        if (mDirection != 1) {
            drawArrow(canvas, mx, my, nx, ny);
        }
        if (mDirection != 0) {
            drawArrow(canvas, mx, my, -nx, -ny);
        }
    }

    private void drawArrow(Canvas canvas, float mx, float my, float nx, float ny) {
        // The shaft is ARROW_DP long from the midpoint along the given unit vector; each head
        // stroke goes a third of that back and a third sideways.
        float a = dp(ARROW_DP), h = a / 3;
        float tx = mx + nx * a, ty = my + ny * a;
        canvas.drawLine(mx, my, tx, ty, mPaint);
        // head: two strokes back from the tip, each at 45 degrees to the shaft
        canvas.drawLine(tx, ty, tx - nx * h - ny * h, ty - ny * h + nx * h, mPaint);
        canvas.drawLine(tx, ty, tx - nx * h + ny * h, ty - ny * h - nx * h, mPaint);
    }

    /**
     * Which part of the line a touch at (x, y) in view pixels hits.
     */
    private int hitPart(float x, float y) {
        // Ends are tested before the body, so a touch within TOUCH_DP of an end always drags that
        // end rather than the whole line.
        float x1 = px(mX1), y1 = py(mY1), x2 = px(mX2), y2 = py(mY2);
        float t = dp(TOUCH_DP);
        if (Math.hypot(x - x1, y - y1) <= t) {
            return END1;
        }
        if (Math.hypot(x - x2, y - y2) <= t) {
            return END2;
        }
        float dx = x2 - x1, dy = y2 - y1;
        float len2 = dx * dx + dy * dy;
        // k is the touch projected onto the segment as a fraction of its length, clamped to 0..1
        // so the nearest point never lies past an end; a zero-length line uses its first end.
        float k = len2 == 0 ? 0 : Math.max(0, Math.min(1, ((x - x1) * dx + (y - y1) * dy) / len2));
        return Math.hypot(x - (x1 + k * dx), y - (y1 + k * dy)) <= t ? LINE : NONE;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // A view that is not editable consumes nothing, so touches reach whatever lies below.
        if (!mEditable) {
            return false;
        }
        float x = event.getX(), y = event.getY();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mDragPart = hitPart(x, y);
                if (mDragPart == NONE) {
                    // lets a line below this one take the touch
                    return false;
                }
                if (mListener != null) {
                    mListener.onSelected(this);
                }
                // End minus finger, both in device units, so the end keeps its distance from the
                // finger; a LINE grab also stores END1's offset, which moves ignore.
                mOffsetX = (mDragPart == END2 ? mX2 : mX1) - x * DEV_MAX / width();
                mOffsetY = (mDragPart == END2 ? mY2 : mY1) - y * DEV_MAX / height();
                break;
            case MotionEvent.ACTION_MOVE:
                // Step since the previous event in device units: on a 1080 px wide view a 54 px
                // move is 500 units.
                float ddx = (x - mLastX) * DEV_MAX / width();
                float ddy = (y - mLastY) * DEV_MAX / height();
                if (mDragPart == LINE) {
                    ddx = clampShift(ddx, mX1, mX2);
                    ddy = clampShift(ddy, mY1, mY2);
                    mX1 += ddx;
                    mX2 += ddx;
                    mY1 += ddy;
                    mY2 += ddy;
                } else if (mDragPart == END1 || mDragPart == END2) {
                    // End drags use the absolute finger position plus the down offset, so the end
                    // tracks the finger without summing steps.
                    moveEnd(mDragPart, x * DEV_MAX / width() + mOffsetX, y * DEV_MAX / height() + mOffsetY);
                }
                invalidate();
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                mDragPart = NONE;
                break;
            default:
                break;
        }
        // Saved after every accepted event, down included, so the first move measures from the
        // down point.
        mLastX = x;
        mLastY = y;
        return true;
    }

    /**
     * Limits a shift so that both ends stay within 0..DEV_MAX.
     */
    private static float clampShift(float d, float a, float b) {
        return Math.max(-Math.min(a, b), Math.min(DEV_MAX - Math.max(a, b), d));
    }

    /**
     * Clamps the target into the grid, then refuses the move if the line would be shorter than
     * MIN_LENGTH_DP in pixels; the end then stays put while the finger goes on, and the listener
     * is told the outcome on every move.
     */
    private void moveEnd(int end, float toX, float toY) {
        float nx = clamp(toX);
        float ny = clamp(toY);
        float ox = end == END1 ? mX2 : mX1, oy = end == END1 ? mY2 : mY1;
        boolean shortest = pxLength(nx, ny, ox, oy) < dp(MIN_LENGTH_DP);
        if (!shortest) {
            if (end == END1) {
                mX1 = nx;
                mY1 = ny;
            } else {
                mX2 = nx;
                mY2 = ny;
            }
        }
        if (mListener != null) {
            mListener.isLineShortest(shortest);
        }
    }

    private static float clamp(float v) {
        return Math.max(0, Math.min(DEV_MAX, v));
    }

    /**
     * onSelected comes on each down that hits the line; isLineShortest comes on each end-drag
     * move, true when that move was refused.
     */
    public interface OnLineSelectListener {
        void onSelected(FlexibleLine line);

        void isLineShortest(boolean isShortest);
    }
}
