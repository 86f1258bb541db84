/*
 * Shows a full-width text view, 300 pixels tall, in a FrameLayout built in code. Tapping it
 * returns an Intent with a "respond" string extra and finishes. DratelorModule.onActivityResult
 * logs that extra when the page was started through gotoNativePage.
 */
package com.dratelor.cloudss;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

public class NativePageActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        FrameLayout frameLayout = new FrameLayout(this);
        TextView textView = new TextView(this);
        textView.setTextColor(Color.BLACK);
        textView.setTextSize(30);
        textView.setText("点击我将返回 并携带参数返回,jovisin");
        frameLayout.addView(textView, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, 300));
        //点击返回参数
        textView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                // The key must be "respond", the extra DratelorModule.onActivityResult checks for
                // before logging.
                intent.putExtra("respond", "我是原生页面");
                // The result code is REQUEST_CODE, but DratelorModule.onActivityResult reads only
                // the request code and the "respond" extra.
                setResult(DratelorModule.REQUEST_CODE, intent);
                finish();
            }
        });
        setContentView(frameLayout);
    }
}
