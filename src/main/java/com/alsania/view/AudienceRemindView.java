/*
 * Shows a full-screen dialog that prompts an audience member with a question, an avatar and three
 * suggested replies, and turns a tap on one reply into a chat event. show() stores the texts, and
 * createView() with initViews() binds every widget and makes this object their click listener. A
 * tap on a reply row highlights that row and posts a delayed message. The handler then closes the
 * dialog and posts a REMIND_SPEAK ChatEvent that carries the chosen reply. Tapping the outer
 * layout only closes the dialog, and release() stops both pending and future posts.
 */
package com.alsania.view;

import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.alsania.image.ImageLoader;
import com.alsania.show.event.ChatEvent;
import com.alsania.ui.show.AudioShowActivity;
import com.alsania.utils.DebugLog;
import com.alsania.utils.Utils;
import com.bradavio.ui.R;

import org.greenrobot.eventbus.EventBus;

public class AudienceRemindView implements View.OnClickListener {
    /**
     * Message codes. Each is one plus the index the handler reads from speakTexts, so msgSecond
     * (2) selects speakTexts[1].
     */
    private final int msgFirst = 1, msgSecond = 2, msgThird = 3;

    private AudioShowActivity activity;
    private View rootView;
    private RelativeLayout remindLayout;
    private RelativeLayout speakFirstLayout;
    private RelativeLayout speakSecondLayout;
    private RelativeLayout speakThirdLayout;
    private ImageView speakFirstIcon;
    private ImageView speakSecondIcon;
    private ImageView speakThirdIcon;
    private ImageView headImage;
    private TextView speakFirstText;
    private TextView speakSecondText;
    private TextView speakThirdText;
    private TextView questionText;
    /**
     * Created lazily by show() and reused on later calls, so it stays null until the first show().
     */
    public DialogHelper dialog;

    private ImageLoader imageLoader;
    /**
     * Set by show() and must hold at least three entries, because initViews() and the handler read
     * indices 0 to 2.
     */
    private String[] speakTexts;
    private String question;
    private String avatarUrl;

    public AudienceRemindView(AudioShowActivity activity) {
        super();
        this.activity = activity;
    }

    /**
     * Public, and set to null by release(); onClick checks for null before it schedules anything.
     */
    public Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Once the activity flags exitRequested, the handler only logs, so no event is posted
            // into a closing screen.
            if (activity != null && !activity.exitRequested) {
                String content = null;
                try {
                    switch (msg.what) {
                        case msgFirst:
                            content = speakTexts[0];
                            break;
                        case msgSecond:
                            content = speakTexts[1];
                            break;
                        case msgThird:
                            content = speakTexts[2];
                            break;
                        default:
                            break;

                    }
                    // Removes any further pending message with the same code, so two quick taps on
                    // one row yield a single event. Taps on different rows are not removed here,
                    // but the isShowing() check below stops a second post, because the first post
                    // closes the dialog.
                    handler.removeMessages(msg.what);
                    // The event is posted only while the dialog is showing. An unknown code
                    // reaches this point with content still null.
                    if (dialog != null && dialog.isShowing()) {
                        dialog.dismissIfAttached();
                        EventBus.getDefault().post((new ChatEvent(ChatEvent.ChatEventType.REMIND_SPEAK, new ChatEvent.ChatParams(content))));
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                DebugLog.logDebug("AudioShowActivity", "mAdudienceHandler->mShouldExitActivity=true");
            }

        }
    };

    /**
     * Each call from onClick passes exactly one true flag. That row shows its icon and gets the
     * #f8f8f8 background; the other two hide their icons and get #ffffff.
     */
    private void highlightSpeakers(boolean first, boolean second, boolean third) {
        if (first) {
            speakFirstIcon.setVisibility(View.VISIBLE);
            speakFirstLayout.setBackgroundColor(Color.parseColor("#f8f8f8"));
        } else {
            speakFirstIcon.setVisibility(View.GONE);
            speakFirstLayout.setBackgroundColor(Color.parseColor("#ffffff"));
        }
        if (second) {
            speakSecondIcon.setVisibility(View.VISIBLE);
            speakSecondLayout.setBackgroundColor(Color.parseColor("#f8f8f8"));
        } else {
            speakSecondIcon.setVisibility(View.GONE);
            speakSecondLayout.setBackgroundColor(Color.parseColor("#ffffff"));
        }
        if (third) {
            speakThirdIcon.setVisibility(View.VISIBLE);
            speakThirdLayout.setBackgroundColor(Color.parseColor("#f8f8f8"));
        } else {
            speakThirdIcon.setVisibility(View.GONE);
            speakThirdLayout.setBackgroundColor(Color.parseColor("#ffffff"));
        }
    }

    /**
     * Must run after show() has set speakTexts, question and avatarUrl, because it reads all
     * three, and after rootView is inflated.
     */
    private void initViews() {
        imageLoader = ImageLoader.getInstance(activity);

        remindLayout = (RelativeLayout) rootView.findViewById(R.id.rl_audience_remind);
        speakFirstLayout = (RelativeLayout) rootView.findViewById(R.id.rl_remind_audience_speak_first);
        speakSecondLayout = (RelativeLayout) rootView.findViewById(R.id.rl_remind_audience_speak_second);
        speakThirdLayout = (RelativeLayout) rootView.findViewById(R.id.rl_remind_audience_speak_third);
        speakFirstIcon = (ImageView) rootView.findViewById(R.id.iv_remind_audience_speak_first);
        speakSecondIcon = (ImageView) rootView.findViewById(R.id.iv_remind_audience_speak_second);
        speakThirdIcon = (ImageView) rootView.findViewById(R.id.iv_remind_audience_speak_third);
        headImage = (ImageView) rootView.findViewById(R.id.iv_remind_audience_head);
        // On success the listener rounds the bitmap before showing it. Nothing is set on error, so
        // the layout's own image stays.
        imageLoader.displayImage(avatarUrl, headImage, new AvatarImageListener(headImage));
        speakFirstText = (TextView) rootView.findViewById(R.id.tv_remind_audience_speak_first);
        speakSecondText = (TextView) rootView.findViewById(R.id.tv_remind_audience_speak_second);
        speakThirdText = (TextView) rootView.findViewById(R.id.tv_remind_audience_speak_third);
        questionText = (TextView) rootView.findViewById(R.id.tv_remind_audience_question);
        speakFirstText.setText(speakTexts[0]);
        speakSecondText.setText(speakTexts[1]);
        speakThirdText.setText(speakTexts[2]);
        questionText.setText(question);
        remindLayout.setOnClickListener(this);
        speakFirstLayout.setOnClickListener(this);
        speakSecondLayout.setOnClickListener(this);
        speakThirdLayout.setOnClickListener(this);
    }

    public void dismiss() {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismissIfAttached();
        }
    }

    /**
     * headImage here is the avatar URL, not the ImageView field of the same name. If the dialog is
     * already showing, the fields are still updated but no new view is built, so the visible texts
     * do not change.
     */
    public void show(String[] speakTexts, String question, String headImage) {
        this.speakTexts = speakTexts;
        this.question = question;
        this.avatarUrl = headImage;

        if (dialog == null) {
            dialog = new DialogHelper();
        }
        if (!dialog.isShowing())
            dialog.showDialog(activity, createView(), 1.f, Gravity.CENTER, FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT, 0, R.style.dialog_transparent);
    }

    /**
     * After this call handler is null. onClick still highlights rows but schedules nothing, so no
     * REMIND_SPEAK event can follow.
     */
    public void release() {
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
            handler = null;
        }
    }

    /**
     * Inflates a fresh view on every call and rebinds every widget field to it.
     */
    public View createView() {
        rootView = View.inflate(activity, R.layout.audience_remind_speak, null);
        initViews();
        return rootView;
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.rl_remind_audience_speak_first:
                highlightSpeakers(true, false, false);
                if (handler != null) {
                    // Because of the 500 ms delay, the highlight stays visible for about that long
                    // before the handler closes the dialog.
                    handler.sendEmptyMessageDelayed(msgFirst, 500);
                }
                break;
            case R.id.rl_remind_audience_speak_second:
                highlightSpeakers(false, true, false);
                if (handler != null) {
                    handler.sendEmptyMessageDelayed(msgSecond, 500);
                }
                break;
            case R.id.rl_remind_audience_speak_third:
                highlightSpeakers(false, false, true);
                if (handler != null) {
                    handler.sendEmptyMessageDelayed(msgThird, 500);
                }
                break;
            // The outer layout closes the dialog without posting any event.
            case R.id.rl_audience_remind:
                if (dialog != null && dialog.isShowing()) {
                    dialog.dismissIfAttached();
                }
                break;
            default:
                break;
        }
    }

    private class AvatarImageListener implements ImageLoader.ImageListener {

        private ImageView imageView;

        public AvatarImageListener(ImageView imageView) {
            this.imageView = imageView;
        }

        @Override
        public void onErrorResponse(VolleyError error) {
        }

        @Override
        public void onResponse(ImageLoader.ImageContainer response, boolean isImmediate) {
            imageView.setImageBitmap(Utils.toRoundBitmap(response.getBitmap(), 0f));
        }
    }
}
