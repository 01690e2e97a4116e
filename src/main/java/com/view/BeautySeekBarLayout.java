/*
 * Wraps a SeekBar with a text label that shows the current value and slides horizontally to follow
 * the thumb. The constructor inflates the child views, looks up the bar, label and label
 * container, and installs an internal listener on the bar. That listener forwards each event to an
 * optional outer listener, then moves and updates the label, while setProgress applies the same
 * placement when the value is set from code.
 */
package com.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.util.ScreenSize;
import com.sjmedia.R;

public class BeautySeekBarLayout extends RelativeLayout{
    private TextView progressText;
    private RelativeLayout progressContainer;
    private SeekBar seekBar;
    /**
     * Pixel span mapped onto progress 0 to 100, computed once in the constructor from the screen
     * width rather than from this view's width.
     */
    private double trackLength;
    private SeekBar.OnSeekBarChangeListener changeListener;

    public BeautySeekBarLayout(Context context) {
        this(context, null);
    }

    public BeautySeekBarLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public BeautySeekBarLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Attaching the inflated children to this layout makes them exist before the findViewById
        // lookups below.
        LayoutInflater.from(context).inflate(R.layout.beauty_seek_bar, this, true);
        progressText = (TextView) findViewById(R.id.tv_progress);
        progressContainer = (RelativeLayout) findViewById(R.id.rl_progress);
        seekBar = (SeekBar) findViewById(R.id.sb_progress);
        // Usable width over which the progress label moves along with the thumb
        trackLength = ScreenSize.getScreenWidth() - ScreenSize.dpToPx(46.0F) * 2 - ScreenSize.dpToPx(18.0F);
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // The outer listener receives the event before the label moves; when none is set,
                // only the label updates.
                if (changeListener != null) changeListener.onProgressChanged(seekBar, progress, fromUser);
                RelativeLayout.LayoutParams layoutParams = (LayoutParams) progressContainer.getLayoutParams();
                // Left margin is the 46dp inset plus the progress share of the track, so progress
                // 25 on an 800px track gives the inset plus 200px.
                layoutParams.leftMargin = (int) (ScreenSize.dpToPx(46.0F) + trackLength * progress / 100.0);
                progressText.setText(String.valueOf(progress));
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                if (changeListener != null) changeListener.onStartTrackingTouch(seekBar);
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                if (changeListener != null) changeListener.onStopTrackingTouch(seekBar);
            }
        });
    }

    /**
     * 设置监听器
     * @param changeListener 监听器
     */
    public void setOnSeekBarChangeListener(SeekBar.OnSeekBarChangeListener changeListener) {
        // Replaces any earlier listener; passing null stops forwarding while the label keeps
        // updating.
        this.changeListener = changeListener;
    }

    /**
     * 设置进度
     * @param progress 进度
     */
    public void setProgress(int progress) {
        // The bar calls its listener only when the value actually changes, so the label text and
        // position are also set directly below.
        seekBar.setProgress(progress);
        this.progressText.setText(String.valueOf(progress));
        RelativeLayout.LayoutParams layoutParams = (LayoutParams) progressContainer.getLayoutParams();
        layoutParams.leftMargin = (int) (ScreenSize.dpToPx(46.0F) + trackLength * progress / 100.0);
    }
}
