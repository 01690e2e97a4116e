/*
 * Plays an animated GIF through android.graphics.Movie, scaled to fill the measured width while
 * keeping aspect ratio, and centred in the view. Each onDraw picks the frame from elapsed uptime,
 * draws it, and schedules another draw while visible. Non-looping playback stops on the last frame
 * and notifies GifPlayerCallback. Pausing freezes movieTime, and resuming rebases startTime so
 * playback continues from that frame.
 */
package com.alsania.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Movie;
import android.os.Build;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.View;

import com.alsania.ui.R;

public class MoiveGIFImageView extends View {
    private Movie movie;
    private int movieResId;
    private int movieTime = 0;
    private long startTime;
    private boolean visible = true;
    private float scale;
    private int viewWidth;
    private int viewHeight;
    private GifPlayerCallback callback = null;
    private float offsetX;
    private float offsetY;
    private volatile boolean paused = false;
    private boolean loop = true;
    /**
     * Bounds non-looping playback in movie milliseconds, following the movie's own duration.
     */
    private int durationLimit = 1000;

    /**
     * Called once when non-looping playback reaches its last frame and pauses.
     */
    interface GifPlayerCallback {
        void onPlayEnd();
    }

    public MoiveGIFImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MoiveGIFImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        readAttributes(context, attrs, defStyle);
    }

    @SuppressLint("NewApi")
    private void invalidateIfVisible() {
        if (visible) {
            // On API 16 and above, the redraw waits for the next animation frame. The chain of
            // frames stops whenever visible is false.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                postInvalidateOnAnimation();
            } else {
                invalidate();
            }

        }
    }

    @SuppressLint("NewApi")
    private void readAttributes(Context context, AttributeSet attrs, int defStyle) {
        // Sets a software layer before any drawing, on API 11 and above, where setLayerType
        // exists.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            setLayerType(LAYER_TYPE_SOFTWARE, null);
        }
        TypedArray t = context.obtainStyledAttributes(attrs, R.styleable.MoiveGIFImageView);
        // Styleable indices are 0 for the resource, 1 for paused and 2 for loop. -1 marks a
        // missing resource, and then no movie is decoded.
        paused = t.getBoolean(1, false);
        loop = t.getBoolean(2, true);
        movieResId = t.getResourceId(0, -1);
        t.recycle();

        if (movieResId != -1) {
            movie = Movie.decodeStream(getResources().openRawResource(movieResId));
        }
    }

    private void drawFrame(Canvas canvas) {
        movie.setTime(movieTime);
        canvas.save();
        // The canvas is scaled, so the offsets are divided by scale to land at the intended
        // view-pixel position.
        canvas.scale(scale, scale);
        movie.draw(canvas, offsetX / scale, offsetY / scale);
        canvas.restore();
    }

    private void updateMovieTime() {
        long now = SystemClock.uptimeMillis();
        // startTime of 0 marks the first frame. Playback then begins at movie time 0.
        if (startTime == 0) {  //first time
            startTime = now;
        }
        int duration = movie.duration();
        // A movie reporting zero duration is treated as 1000 ms, which also avoids a modulo by
        // zero.
        if (duration == 0) {
            duration = 1000;
        }
        durationLimit = duration;
        long relTime = now - startTime;
        int lastTime = this.movieTime;
        // For example, with a 2000 ms movie and 4500 ms elapsed, this shows time 500.
        this.movieTime = (int) (relTime % duration);
        // A drop from the last time means the clock wrapped. Without looping, it clamps to
        // duration - 1; with 2000 ms, 1990 followed by 100 becomes 1999.
        if (lastTime > movieTime && !loop) {
            this.movieTime = duration - 1;
        }
    }

    public Movie getMovie() {
        return movie;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (movie != null) {
            if (!paused) {
                // When movieTime reaches durationLimit - 1, the else branch runs once: it pauses,
                // draws that final frame and fires the callback. It then stops requesting redraws.
                if ((loop || movieTime < (durationLimit - 1))) {
                    updateMovieTime();
                    drawFrame(canvas);
                    invalidateIfVisible();
                } else {
                    paused = true;
                    drawFrame(canvas);
                    if (callback != null) {
                        callback.onPlayEnd();
                    }
                }
            } else {
                drawFrame(canvas);
            }
        }
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        // Centres the scaled movie. Offsets are half the difference between the actual size and
        // the size computed in onMeasure.
        offsetX = (getWidth() - viewWidth) / 2f;
        offsetY = (getHeight() - viewHeight) / 2f;
        visible = getVisibility() == View.VISIBLE;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int desiredWidth;
        int desiredHeight;
        if (movie != null) {
            int movieWidth = movie.width();
            int movieHeight = movie.height();
            int measureWidth = MeasureSpec.getSize(widthMeasureSpec);
            // scale is the measured width divided by the movie width. A 200x150 movie in a 400 px
            // width gets scale 2 and a height of 300.
            float scale = 1.0f / ((float) movieWidth / measureWidth);
            this.scale = scale;
            viewWidth = measureWidth;
            viewHeight = (int) (movieHeight * scale);
            desiredWidth = viewWidth;
            desiredHeight = viewHeight;
        } else {
            desiredWidth = getSuggestedMinimumWidth();
            desiredHeight = getSuggestedMinimumHeight();
        }
        setMeasuredDimension(desiredWidth, desiredHeight);
    }

    @SuppressLint("NewApi")
    @Override
    public void onScreenStateChanged(int screenState) {
        super.onScreenStateChanged(screenState);
        // Every visibility source writes the same flag, so the latest event decides whether the
        // redraw chain continues.
        visible = screenState == SCREEN_STATE_ON;
        invalidateIfVisible();
    }

    @SuppressLint("NewApi")
    @Override
    protected void onVisibilityChanged(View changedView, int visibility) {
        super.onVisibilityChanged(changedView, visibility);
        visible = visibility == VISIBLE;
        invalidateIfVisible();
    }

    @Override
    protected void onWindowVisibilityChanged(int visibility) {
        super.onWindowVisibilityChanged(visibility);
        visible = visibility == VISIBLE;
        invalidateIfVisible();
    }

    public void setGIFPlayerCallback(GifPlayerCallback callback) {
        this.callback = callback;
    }

    /**
     * requestLayout makes onMeasure recompute scale and size for the new movie.
     */
    public void setMovie(Movie movie) {
        this.movie = movie;
        requestLayout();
    }

    public void setMovieResource(int movieResId) {
        this.movieResId = movieResId;
        movie = Movie.decodeStream(getResources().openRawResource(this.movieResId));
        requestLayout();
    }

    public void setMovieTime(int time) {
        // While playing, updateMovieTime recomputes movieTime from the clock, so a time set here
        // only holds while paused.
        movieTime = time;
        invalidate();
    }

    /**
     * Sets the playing state of the gif image
     *
     * @param paused pass true to stop the playing movie. Pass false to start it again.
     */
    public void setPaused(boolean paused) {
        this.paused = paused;
        if (!paused) {
            // Rebasing makes now - startTime equal movieTime, for example paused at 700 ms and
            // resumed at uptime 10000 gives startTime 9300. Playback then continues from 700.
            startTime = SystemClock.uptimeMillis() - movieTime;
        }
        invalidate();
    }

}
