// Stand-in of the VMS SDK's media library: TPTextureVideoView, the view a program's video is drawn
// in. No renderer can be had here, so it is a plain view that turns black once started.
package com.jaltatia.media.common;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

public class TPTextureVideoView extends FrameLayout {

    public TPTextureVideoView(Context context) {
        super(context);
        setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
    }

    public void setBackgroundView(View backgroundView) {
    }

    public void setScaleMode(int scaleMode) {
    }

    public void start() {
        setBackgroundColor(Color.BLACK);
    }

    /** Stops showing and leaves the holder. */
    public void release(ViewGroup holder) {
        if (holder != null) {
            holder.removeView(this);
        }
    }
}
