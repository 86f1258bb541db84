/*
 * Gives every subclass a top bar by wrapping its layout. setContentView builds a vertical
 * LinearLayout that holds a TopBarView and then the inflated screen, and keeps the bar for
 * getTopBarView. Subclasses implement onClick and usually pass themselves to setTopBar, so one
 * method handles the back button and their own views.
 */
package com.dratelor.cloudss.base;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.dratelor.cloudss.R;

/**
 * The cloud screens' base: setContentView puts the screen's layout under a top bar.
 */
public abstract class BaseActivity extends AppCompatActivity implements View.OnClickListener {
    private TopBarView topBarView;

    @Override
    public void setContentView(int layoutResID) {
        // Only this int overload is overridden; the overloads taking a View skip the top bar.
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        topBarView = new TopBarView(this);
        root.addView(topBarView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        // attachToRoot true appends the screen's views below the bar inside root.
        LayoutInflater.from(this).inflate(layoutResID, root, true);
        super.setContentView(root);
    }

    public TopBarView getTopBarView() {
        // Null until setContentView has run, so call it only after that.
        return topBarView;
    }

    /**
     * Back button (id left_btn) on the left, then the title.
     */
    public static class TopBarView extends LinearLayout {
        private final TextView leftBtn, title;

        public TopBarView(Context context) {
            super(context);
            LayoutInflater.from(context).inflate(R.layout.cloud_top_bar, this, true);
            leftBtn = findViewById(R.id.left_btn);
            title = findViewById(R.id.top_bar_title);
        }

        /**
         * A titleRes of -1 leaves the title out. No cloud screen has a right button: rightRes is
         * always -1. The listener gets the clicks of left_btn.
         */
        public void setTopBar(int leftIconRes, int titleRes, int rightRes, View.OnClickListener listener) {
            // A leftIconRes of 0 sets no icon.
            leftBtn.setCompoundDrawablesWithIntrinsicBounds(leftIconRes, 0, 0, 0);
            leftBtn.setOnClickListener(listener);
            if (titleRes != -1) {
                title.setText(titleRes);
            }
        }
    }
}
