/*
 * Shows a single tappable text line built in code, without a layout file. Tapping it returns a
 * result intent carrying a "respond" string to the caller and closes the screen.
 */
package com.dratelor.cloudss;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

public class TestActivity extends Activity {
    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // framelayout
        FrameLayout mFrameLayout = new FrameLayout(this);

        // 显示返回操作的文本
        TextView mTextView = new TextView(this);
        mTextView.setTextColor(Color.BLACK);
        // Size 30 is in scaled pixels; the line's height is fixed at 300 pixels below.
        mTextView.setTextSize(30);
        mTextView.setText("");

        mFrameLayout.addView(mTextView, new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT, 300));

        mTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.putExtra("respond", "我是原生页面");
                // DratelorModule.REQUEST_CODE is passed as the result code, so the caller receives
                // that constant as resultCode.
                setResult(DratelorModule.REQUEST_CODE, intent);
                finish();
            }
        });

        // 设置view
        setContentView(mFrameLayout);
    }
}
