/*
 * Holds a player's video view under overlay views by forcing where it is inserted; other children
 * keep their requested index, capped at the child count.
 */
package com.jaltatia.vmsopensdkdemo.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.jaltatia.media.common.TPTextureVideoView;

/**
 * A player's view holder that keeps the player's video view as child 0, below the views a screen
 * puts over it at index 1 and up. The player adds its view when the stream starts, which may be
 * after those views, and again after a rotation: it goes in at 0. Until it is there, an index past
 * the end appends.
 */
public class PlayerViewHolder extends FrameLayout {

    public PlayerViewHolder(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void addView(View child, int index, ViewGroup.LayoutParams params) {
        // ViewGroup's shorter addView overloads end here, so every insertion passes this check;
        // with two children, index 5 becomes 2, while -1 still appends.
        super.addView(child, child instanceof TPTextureVideoView ? 0 : Math.min(index, getChildCount()), params);
    }
}
