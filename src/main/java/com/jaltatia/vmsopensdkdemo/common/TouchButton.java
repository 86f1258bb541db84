/*
 * An image view that consumes every touch while enabled and turns press and release into two
 * callbacks. It also sets its own pressed state, so a state-list drawable can show the hold.
 */
package com.jaltatia.vmsopensdkdemo.common;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import androidx.appcompat.widget.AppCompatImageView;

/**
 * An image button that reports when it is pressed and when it is released.
 */
public class TouchButton extends AppCompatImageView {

    private OnUpdateButtonStatus mCallback;

    public TouchButton(Context context) {
        super(context);
    }

    public TouchButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setCallback(OnUpdateButtonStatus callback) {
        mCallback = callback;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // When disabled, the event is not consumed and neither callback fires.
        if (!isEnabled()) {
            return false;
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                setPressed(true);
                if (mCallback != null) {
                    mCallback.onTouchButton(this);
                }
                break;
            case MotionEvent.ACTION_UP:
            // Cancel counts as a release, so a gesture taken over by a parent still ends the hold.
            case MotionEvent.ACTION_CANCEL:
                setPressed(false);
                if (mCallback != null) {
                    mCallback.onReleaseButton(this);
                }
                break;
            default:
                break;
        }
        // Returning true for every action keeps the later move and up events of the gesture coming
        // to this view.
        return true;
    }

    public interface OnUpdateButtonStatus {
        void onTouchButton(View view);

        void onReleaseButton(View view);
    }
}
