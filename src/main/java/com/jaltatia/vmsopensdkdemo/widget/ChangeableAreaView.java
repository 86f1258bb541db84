/*
 * A rectangle overlay that the user can drag and resize inside its parent, with a delete icon at
 * one corner. On touch down it snapshots its frame into the mLast* bounds and works out which
 * edge, corner or centre was hit. Each move shifts those bounds by the finger's raw delta, keeps
 * them inside the parent and at or above a minimum size, then calls layout(). After every touch
 * event the bounds are written back as FrameLayout margins and size. The listener is asked to
 * focus the view on a first touch, and to delete it on a later quick tap on the top-right corner.
 */
package com.jaltatia.vmsopensdkdemo.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.jaltatia.foundation.TPUtils;
import com.jaltatia.vmsopensdkdemo.R;

/**
 * Region codes 1 to 9 identify where a touch landed, and CORNER_NONE (0) means no region.
 * CORNER_NONE also serves as a zero dp size for the corner brackets when the view is inactive.
 */
public class ChangeableAreaView extends View {
    private static final int DEFAULT_TOUCH_THRESHOLD = 32;
    private static final int EDITABLE_MIN_WIDTH = 80;
    private static final int UNEDITABLE_MIN_WIDTH = 48;
    private static final int LEFT = 2;
    private static final int TOP = 1;
    private static final int RIGHT = 4;
    private static final int BOTTOM = 3;
    private static final int RIGHT_TOP = 6;
    private static final int LEFT_TOP = 5;
    private static final int RIGHT_BOTTOM = 8;
    private static final int LEFT_BOTTOM = 7;
    private static final int CENTER = 9;
    private static final int CORNER_NONE = 0;
    private static final int CORNER_WIDTH_ACTIVE = 2;
    private static final int CORNER_HEIGHT_ACTIVE = 10;
    private static final int BORDER_WIDTH_DISABLE = 1;
    private static final int BORDER_WIDTH_ACTIVE = 2;
    private static final int CLICK_TIME = 300;
    private Context mContext;
    private AreaViewListener mListener;
    private Bitmap mDeleteIcon;
    private Paint mPaint = new Paint();
    private Paint mAreaInnerAlphaPaint = new Paint();
    private Paint mDeleteIconPaint = new Paint();
    private int mLastX;
    private int mLastY;
    private int mLastLeft;
    private int mLastRight;
    private int mLastTop;
    private int mLastBottom;
    private int mMinWidth;
    private boolean mIsActive;
    private boolean mCanbeDeleted;
    private int mActionDownArea;
    private long mActionDownTime;
    private int mBorderWidth;
    private int mDeleteIconRadius;
    /**
     * Inset of the drawn outline from the view bounds, leaving room for the corner brackets and
     * the delete icon that sticks out past the outline. It is 0 when editing is off.
     */
    private int mHalfThreshold;
    private int mCornerHeight;
    private int mCornerWidth;
    private int mCornerThreshold;
    private boolean mCanBeEdit;

    public ChangeableAreaView(Context context) {
        super(context);
        mContext = context;
        init();
    }

    /**
     * The delete icon's radius is half its bitmap width. The inset takes the larger of half the
     * touch threshold and that radius, so the icon drawn on the top-right corner stays inside the
     * view.
     */
    private void init() {
        setWillNotDraw(false);
        setClickable(true);
        setBackgroundColor(getResources().getColor(R.color.transparent));
        mDeleteIcon = BitmapFactory.decodeResource(getResources(), R.drawable.area_delete_icon_nor);
        mDeleteIconRadius = mDeleteIcon.getWidth() / 2;
        mPaint = new Paint(Paint.DITHER_FLAG);
        mPaint.setAntiAlias(true);
        mAreaInnerAlphaPaint.setAntiAlias(true);
        mAreaInnerAlphaPaint.setDither(true);
        mDeleteIconPaint.setAntiAlias(true);
        mDeleteIconPaint.setDither(true);
        mMinWidth = TPUtils.dp2px(EDITABLE_MIN_WIDTH, mContext);
        mCornerThreshold = TPUtils.dp2px(DEFAULT_TOUCH_THRESHOLD, mContext);
        mHalfThreshold = Math.max(mCornerThreshold / 2, mDeleteIconRadius);
        mCanBeEdit = true;
        updateFocusableStatus(false);

    }

    /**
     * Turning editing off drops the inset to 0, hides the delete icon and lets a smaller 48dp
     * minimum stand. onTouchEvent then returns false, so touches are not consumed.
     */
    public void setCanBeEdit(boolean canBeEdit) {
        mCanBeEdit = canBeEdit;
        if (mCanBeEdit) {
            mHalfThreshold = Math.max(mCornerThreshold / 2, mDeleteIconRadius);
            mMinWidth = TPUtils.dp2px(EDITABLE_MIN_WIDTH, mContext);
        } else {
            mHalfThreshold = 0;
            mMinWidth = TPUtils.dp2px(UNEDITABLE_MIN_WIDTH, mContext);
        }
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        //四周边边框
        mPaint.setColor(getResources().getColor(R.color.red));
        // The top and bottom bars span the full inset width. The left and right bars run only
        // between them, so no pixel is painted twice.
        canvas.drawRect(mHalfThreshold, mHalfThreshold, getWidth() - mHalfThreshold, mHalfThreshold + mBorderWidth, mPaint);
        canvas.drawRect(mHalfThreshold, getHeight() - mHalfThreshold - mBorderWidth, getWidth() - mHalfThreshold, getHeight() - mHalfThreshold, mPaint);
        canvas.drawRect(mHalfThreshold, mHalfThreshold + mBorderWidth, mHalfThreshold + mBorderWidth, getHeight() - mHalfThreshold - mBorderWidth, mPaint);
        canvas.drawRect(getWidth() - mHalfThreshold - mBorderWidth, mHalfThreshold + mBorderWidth, getWidth() - mHalfThreshold, getHeight() - mBorderWidth - mHalfThreshold, mPaint);
        //删除图标
        if (mIsActive && mCanBeEdit) {
            // Both offsets subtract half the icon width from the outline's top-right corner at
            // (width - inset, inset), so the icon sits over that corner.
            canvas.drawBitmap(mDeleteIcon, getWidth() - mHalfThreshold - mDeleteIconRadius, mHalfThreshold - mDeleteIconRadius, mDeleteIconPaint);
        }
        //内部蒙层
        mAreaInnerAlphaPaint.setColor(getResources().getColor(R.color.red_12));
        // Translucent fill covers the area inside the border.
        canvas.drawRect(mHalfThreshold + mBorderWidth, mHalfThreshold + mBorderWidth, getWidth() - mHalfThreshold - mBorderWidth, getHeight() - mHalfThreshold - mBorderWidth, mAreaInnerAlphaPaint);
        // L-shaped brackets of thickness mCornerWidth and length mCornerHeight sit just outside
        // the outline at the top-left, bottom-left and bottom-right corners. The top-right corner
        // is left to the delete icon. When the view is inactive both sizes are 0, so these rects
        // are empty.
        canvas.drawRect(mHalfThreshold - mCornerWidth, mHalfThreshold - mCornerWidth, mHalfThreshold - mCornerWidth + mCornerHeight, mHalfThreshold, mPaint);
        canvas.drawRect(mHalfThreshold - mCornerWidth, mHalfThreshold, mHalfThreshold, mHalfThreshold + mCornerHeight - mCornerWidth, mPaint);
        canvas.drawRect(mHalfThreshold - mCornerWidth, getHeight() - mHalfThreshold, mHalfThreshold - mCornerWidth + mCornerHeight, getHeight() - mHalfThreshold + mCornerWidth, mPaint);
        canvas.drawRect(mHalfThreshold - mCornerWidth, getHeight() - mHalfThreshold + mCornerWidth - mCornerHeight, mHalfThreshold, getHeight() - mHalfThreshold, mPaint);
        canvas.drawRect(getWidth() - mHalfThreshold + mCornerWidth - mCornerHeight, getHeight() - mHalfThreshold, getWidth() + mCornerWidth - mHalfThreshold, getHeight() - mHalfThreshold + mCornerWidth, mPaint);
        canvas.drawRect(getWidth() - mHalfThreshold, getHeight() - mHalfThreshold + mCornerWidth - mCornerHeight, getWidth() + mCornerWidth - mHalfThreshold, getHeight() - mHalfThreshold, mPaint);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Returning false here lets the touch pass through instead of starting a drag.
        if (!mCanBeEdit) return false;
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // A touch while not yet deletable only asks for focus. mCanbeDeleted becomes true
                // on the following ACTION_UP, so deleting needs a second touch.
                if (!mCanbeDeleted && mListener != null) {
                    mListener.setFocusedView(this);
                }
                updatePositionAndSize();
                // Raw screen coordinates are stored because the view itself moves during the drag,
                // which would make view-local coordinates drift. Local coordinates are used only
                // to classify the region.
                mLastY = (int) event.getRawY();
                mLastX = (int) event.getRawX();
                //判断触摸的区域
                mActionDownArea = getDirection(this, (int) event.getX(), (int) event.getY());
                mActionDownTime = System.currentTimeMillis();
                break;
            case MotionEvent.ACTION_MOVE:
                actionMove(this, event);
                break;
            case MotionEvent.ACTION_UP:
                //删除图标
                if (mCanbeDeleted && mActionDownArea == RIGHT_TOP && (System.currentTimeMillis() - mActionDownTime <= CLICK_TIME)) {
                    if (mListener != null) {
                        mListener.deleteView(this);
                    }
                }
                mActionDownArea = CORNER_NONE;
                if (!mCanbeDeleted) {
                    mCanbeDeleted = true;
                }
                break;

        }
        // Writing the bounds into the layout params keeps them across the parent's next layout
        // pass, which would otherwise undo the layout() call made while dragging.
        updateLayoutParams();
        invalidate();
        // Consuming ACTION_DOWN is what makes the following MOVE and UP events arrive here.
        return true;
    }

    /**
     * 更新当前控件的LayoutParams
     */
    public void updateLayoutParams() {
        // Assumes the parent is a FrameLayout, where left and top margins set the view's position.
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        layoutParams.leftMargin = mLastLeft;
        layoutParams.topMargin = mLastTop;
        layoutParams.width = mLastRight - mLastLeft;
        layoutParams.height = mLastBottom - mLastTop;
        setLayoutParams(layoutParams);
    }

    /**
     * Corner regions apply both matching edge adjustments. Each edge helper reads and updates the
     * shared mLast* bounds.
     */
    protected void actionMove(View v, MotionEvent event) {
        int dx = (int) event.getRawX() - mLastX;
        int dy = (int) event.getRawY() - mLastY;
        //根据指定的区域重置位置和尺寸
        switch (mActionDownArea) {
            case TOP:
                top(dy);
                break;
            case LEFT:
                left(dx);
                break;
            case RIGHT:
                right(dx);
                break;
            case BOTTOM:
                bottom(dy);
                break;
            case LEFT_TOP:
                top(dy);
                left(dx);
                break;
            case RIGHT_TOP:
                top(dy);
                right(dx);
                break;
            case LEFT_BOTTOM:
                bottom(dy);
                left(dx);
                break;
            case RIGHT_BOTTOM:
                bottom(dy);
                right(dx);
                break;
            case CENTER:
                center(v, dx, dy);
                break;
            default:
                break;
        }
        // CENTER already calls layout() inside center(), so it is skipped here.
        if (mActionDownArea != CENTER) {
            v.layout(mLastLeft, mLastTop, mLastRight, mLastBottom);
        }
        // The reference point is reset after every move, so each dx and dy is the change since the
        // previous event, not since the touch began.
        mLastX = (int) event.getRawX();
        mLastY = (int) event.getRawY();

    }

    /**
     * Moves the whole frame by the delta, then pushes it back inside the parent while keeping its
     * size. Example: parent width 1000, left 880, width 100, dx 30 gives right 1010, which is
     * clamped to 1000, and left becomes 900.
     */
    private void center(View v, int dx, int dy) {
        mLastLeft = v.getLeft() + dx;
        mLastTop = v.getTop() + dy;
        mLastRight = v.getRight() + dx;
        mLastBottom = v.getBottom() + dy;
        if (mLastLeft < 0) {
            mLastLeft = 0;
            mLastRight = 0 + v.getWidth();
        }
        if (mLastRight > ((ViewGroup) getParent()).getWidth()) {
            mLastRight = ((ViewGroup) getParent()).getWidth();
            mLastLeft = mLastRight - v.getWidth();
        }
        if (mLastTop < 0) {
            mLastTop = 0;
            mLastBottom = 0 + v.getHeight();
        }
        if (mLastBottom > ((ViewGroup) getParent()).getHeight()) {
            mLastBottom = ((ViewGroup) getParent()).getHeight();
            mLastTop = mLastBottom - v.getHeight();
        }
        v.layout(mLastLeft, mLastTop, mLastRight, mLastBottom);
        invalidate();
    }

    /**
     * The parent-edge clamp runs first and the minimum-size check second, so the minimum size wins
     * when they conflict. mMinWidth is used as the minimum height as well. top(), bottom(),
     * right() and left() all follow this order.
     */
    private void top(int dy) {
        mLastTop += dy;
        if (mLastTop < 0) {
            mLastTop = 0;
        }
        if (mLastBottom - mLastTop < mMinWidth) {
            mLastTop = mLastBottom - mMinWidth;
        }
    }

    private void bottom(int dy) {
        mLastBottom += dy;
        if (mLastBottom > ((ViewGroup) getParent()).getHeight()) {
            mLastBottom = ((ViewGroup) getParent()).getHeight();
        }
        if (mLastBottom - mLastTop < mMinWidth) {
            mLastBottom = mLastTop + mMinWidth;
        }
    }

    private void right(int dx) {
        mLastRight += dx;
        if (mLastRight > ((ViewGroup) getParent()).getWidth()) {
            mLastRight = ((ViewGroup) getParent()).getWidth();
        }
        if (mLastRight - mLastLeft < mMinWidth) {
            mLastRight = mLastLeft + mMinWidth;
        }
    }

    private void left(int dx) {
        mLastLeft += dx;
        if (mLastLeft < 0) {
            mLastLeft = 0;
        }
        if (mLastRight - mLastLeft < mMinWidth) {
            mLastLeft = mLastRight - mMinWidth;
        }
    }

    /**
     * 通过触摸点坐标获取当前触摸区域的位置
     *
     * @param v 触点所在的控件View
     * @param x x坐标
     * @param y y坐标
     * @return 区域
     */
    protected int getDirection(View v, int x, int y) {
        // The right minus left and bottom minus top values are the view's width and height, so
        // each "size - x" term is the distance from the right or bottom edge.
        int left = v.getLeft();
        int right = v.getRight();
        int bottom = v.getBottom();
        int top = v.getTop();
        // Corners are tested before edges, so a touch within the threshold of two edges counts as
        // a corner. Example: width 300px, threshold 64px, touch at (290, 10) gives 300 - 290 = 10
        // < 64 and 10 < 64, so the result is RIGHT_TOP.
        if (x < mCornerThreshold && y < mCornerThreshold) {
            return LEFT_TOP;
        }

        if (y < mCornerThreshold && right - left - x < mCornerThreshold) {
            return RIGHT_TOP;
        }

        if (x < mCornerThreshold && bottom - top - y < mCornerThreshold) {
            return LEFT_BOTTOM;
        }

        if (right - left - x < mCornerThreshold
                && bottom - top - y < mCornerThreshold) {
            return RIGHT_BOTTOM;
        }

        // A touch near both the left and top edges is already taken by LEFT_TOP, so the order
        // among these single-edge checks matters only for very small views.
        if (x < mCornerThreshold) {
            return LEFT;
        }

        if (y < mCornerThreshold) {
            return TOP;
        }

        if (right - left - x < mCornerThreshold) {
            return RIGHT;
        }

        if (bottom - top - y < mCornerThreshold) {
            return BOTTOM;
        }

        return CENTER;
    }

    /**
     * Active styling thickens the border and shows the corner brackets. Clearing focus also clears
     * mCanbeDeleted, so the next touch asks for focus again before a delete is possible.
     */
    public void updateFocusableStatus(boolean status) {
        if (status) {
            mIsActive = true;
            mBorderWidth = TPUtils.dp2px(BORDER_WIDTH_ACTIVE, mContext);
            mCornerWidth = TPUtils.dp2px(CORNER_WIDTH_ACTIVE, mContext);
            mCornerHeight = TPUtils.dp2px(CORNER_HEIGHT_ACTIVE, mContext);
        } else {
            mIsActive = false;
            mCanbeDeleted = false;
            mBorderWidth = TPUtils.dp2px(BORDER_WIDTH_DISABLE, mContext);
            mCornerWidth = TPUtils.dp2px(CORNER_NONE, mContext);
            mCornerHeight = TPUtils.dp2px(CORNER_NONE, mContext);
        }
        invalidate();
    }

    /**
     * 更新变量控件的位置和尺寸信息，不能小于最小默认尺寸，不能超出父控件范围
     */
    public void updatePositionAndSize() {
        // Snapshots the current frame as the starting point for edge adjustments. A view smaller
        // than the 80dp editable minimum is widened or heightened, and pulled back from the
        // parent's right or bottom edge if that overflows.
        mLastLeft = getLeft();
        mLastRight = getRight();
        mLastTop = getTop();
        mLastBottom = getBottom();
        int fatherWidth = ((ViewGroup) getParent()).getWidth();
        int fatherHeight = ((ViewGroup) getParent()).getHeight();
        int minWidth = TPUtils.dp2px(EDITABLE_MIN_WIDTH, getContext());
        if (getWidth() < minWidth) {
            mLastRight = mLastLeft + minWidth;
            if (mLastRight > fatherWidth) {
                mLastRight = fatherWidth;
                mLastLeft = fatherWidth - minWidth;
            }
        }
        if (getHeight() < minWidth) {
            mLastBottom = mLastTop + minWidth;
            if (mLastBottom > fatherHeight) {
                mLastBottom = fatherHeight;
                mLastTop = fatherHeight - minWidth;
            }
        }
    }

    public void setAreaViewListener(AreaViewListener listener) {
        // Only the first listener is kept. Later calls are ignored.
        if (mListener == null) {
            mListener = listener;
        }
    }

    public interface AreaViewListener {
        /**
         * Called on a quick tap on the top-right corner once the view has become deletable.
         */
        void deleteView(ChangeableAreaView view);
        /**
         * Called on touch down while the view is not yet deletable.
         */
        void setFocusedView(ChangeableAreaView view);
    }

}
