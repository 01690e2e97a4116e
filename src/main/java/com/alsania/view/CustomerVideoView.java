/*
 * A VideoView that takes whatever size its parent offers instead of sizing itself to the video.
 */
package com.alsania.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.VideoView;

public class CustomerVideoView extends VideoView{

    public CustomerVideoView(Context context) {
        super(context);
    }

    public CustomerVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CustomerVideoView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // getDefaultSize with a minimum of 0 returns the spec size for EXACTLY and AT_MOST, and 0
        // under UNSPECIFIED; super.onMeasure is skipped, so the video's aspect ratio is not
        // applied.
        int width = getDefaultSize(0, widthMeasureSpec);
        int height = getDefaultSize(0,heightMeasureSpec);
        setMeasuredDimension(width,height);
    }
}
