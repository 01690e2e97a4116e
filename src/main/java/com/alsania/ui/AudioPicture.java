/*
 * Binds the views of an audio-picture screen and registers this activity as click listener on six
 * of them. Only the left navigation button does anything, closing the activity; clicks on the
 * other views fall through the switch. The play layout gets a touch listener that never consumes
 * events, and the handler passes messages to default handling.
 */
package com.alsania.ui;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

public class AudioPicture extends BaseActivity implements View.OnClickListener {

    private ImageView bitmapView;
    private TextView recordTime;
    private ImageView voiceView;
    private TextView maxNumText;
    private TextView timeText;
    private Button leftButton;
    private Button rightButton;
    private Button closeButton;
    private EditText cribInput;
    private TextView downAudioText;
    private RelativeLayout playLayout;
    private LinearLayout startButtonLayout;
    /**
     * A no-argument Handler created during construction binds to that thread's Looper;
     * handleMessage only defers to the default.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
        }
    };

    @Override
    public void refresh(Object... params) {

    }

    @Override
    public void init() {
        leftButton = (Button) findViewById(R.id.btn_nav_left);
        rightButton = (Button) findViewById(R.id.btn_nav_right);
        bitmapView = (ImageView) findViewById(R.id.iv_audio_picture_bitmap);
        recordTime = (TextView) findViewById(R.id.tv_audio_picture_record_time);
        voiceView = (ImageView) findViewById(R.id.audio_picture_voice);
        cribInput = (EditText) findViewById(R.id.et_audio_picture_crib);
        maxNumText = (TextView) findViewById(R.id.tv_audio_picture_maxnum);
        playLayout = (RelativeLayout) findViewById(R.id.rl_audio_picture_play);
        startButtonLayout = (LinearLayout) findViewById(R.id.ll_audio_picture_start_button);
        downAudioText = (TextView) findViewById(R.id.tv_down_audio);
        timeText = (TextView) findViewById(R.id.tv_audio_picture_time);
        closeButton = (Button) findViewById(R.id.bt_audio_picture_close);

        leftButton.setOnClickListener(this);
        rightButton.setOnClickListener(this);
        bitmapView.setOnClickListener(this);
        recordTime.setOnClickListener(this);
        cribInput.setOnClickListener(this);
        closeButton.setOnClickListener(this);

        playLayout.setOnTouchListener(new NoOpTouchListener());
    }

    /**
     * Returns false for every action, so the play layout's own touch handling still runs.
     */
    public class NoOpTouchListener implements View.OnTouchListener {

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            switch (event.getAction()) {
                default:
                    return false;
            }
        }

    }

    @Override
    public void onClick(View v) {
        // Only btn_nav_left is handled; clicks on the image, record time, input and close views
        // reach this method and do nothing.
        switch (v.getId()) {
            case R.id.btn_nav_left:
                finish();
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Here the layout is set and views are bound before super.onCreate is called, the reverse
        // of the usual order.
        setContentView(R.layout.auido_picture);
        init();
        super.onCreate(savedInstanceState);
    }
}
