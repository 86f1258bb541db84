/*
 * Plays the raw loading drawable as a looping animated GIF: the constructor decodes it into a
 * Movie, and each onDraw picks the frame for the elapsed time and requests another draw.
 */
package com.dratelor.cloudss;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Movie;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.View;

import java.io.IOException;
import java.io.InputStream;

public class InitLoadingGifView extends View {

    private Movie movie = null;
    private long movieStart;

    public InitLoadingGifView(Context context, AttributeSet attrs) {
        super(context, attrs);
        try (InputStream in = getResources().openRawResource(R.drawable.loading)) {
            movie = Movie.decodeStream(in);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        long now = SystemClock.uptimeMillis();

        if (movieStart == 0) {
            movieStart = now;
        }

        if (movie != null) {
            int dur = movie.duration();
            // Elapsed time wraps at the movie length: with a 1200 ms GIF, 2500 ms after the first
            // draw shows the frame at 100 ms.
            int relTime = (int) ((now - movieStart) % dur);
            movie.setTime(relTime);
            movie.draw(canvas, 0, 0);
            invalidate();
        }

        super.onDraw(canvas);
    }
}
