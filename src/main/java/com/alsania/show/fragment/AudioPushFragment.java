/*
 * Runs an audio-only live push. It fetches the room's init info over HTTP, then a single
 * background thread waits until the fragment has resumed before starting LivePublisher with the
 * returned push URL. Publisher callbacks reach the main thread through handler: code 0 marks the
 * stream started and posts SEND_START_OF on EventBus, and other codes re-request the room info up
 * to 10 times before an error dialog that exits the push. A START_STREAM StreamEvent starts a
 * 3-2-1 countdown and publishing. Calls and audio focus loss pause the publisher and regaining
 * resumes it, while onDestroy tears down the executor, listeners, publisher, handler and EventBus
 * registration.
 */
package com.alsania.show.fragment;

import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.content.Context;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.media.laifeng.EncodeSettings;
import com.media.live.LivePublisher;
import com.alsania.army.BaseFragment;
import com.alsania.http.HttpRequest;
import com.alsania.http.OnRequestFinishListener;
import com.alsania.http.RequestParams;
import com.alsania.http.ResponseParser;
import com.alsania.show.bean.RoomInfo;
import com.alsania.show.event.ActionEvent;
import com.alsania.show.event.StreamEvent;
import com.alsania.ui.show.PushStreamActivity;
import com.alsania.utils.OnUserActionListener;
import com.alsania.utils.PrefsHelper;
import com.alsania.utils.Utils;
import com.bradavio.ui.R;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONObject;

public class AudioPushFragment extends BaseFragment {

    private Context appContext;
    private LivePublisher pusher;
    private EncodeSettings liveStreamer;
    /**
     * Last non-zero publisher code, shown in the error dialog; 0 selects the generic resource
     * text.
     */
    private int errorCode = 0;
    /**
     * Counts room-info retries; only a success message (what 1) resets it to 0.
     */
    private int retryCount = 0;
    /**
     * Single thread that runs the wait-then-publish loop started by onRoomInfoResult.
     */
    ExecutorService executor = Executors.newSingleThreadExecutor();
    /**
     * Drops a room request, including a retry, while another is in flight.
     */
    private boolean requesting = false;
    /**
     * Volatile because onResume sets it on the main thread while the executor thread polls it.
     */
    private volatile boolean streamReady = false;
    private String pushUrl;
    private ImageView countImage;
    private LinearLayout countLayout;
    /**
     * Index into countDrawables; it is never reset, so the countdown plays once per fragment
     * instance.
     */
    private int countIndex;
    private int[] countDrawables = {R.drawable.start_count_3, R.drawable.start_count_2,
            R.drawable.start_count_1};
    private PushStreamActivity activity;
    private PropertyValuesHolder scaleXHolder;
    private PropertyValuesHolder scaleYHolder;
    private AudioManager audioManager;

    public static AudioPushFragment newInstance(String quality) {
        AudioPushFragment audioPushFragment = new AudioPushFragment();
        Bundle args = new Bundle();
        args.putString("quality", quality);
        audioPushFragment.setArguments(args);
        return audioPushFragment;
    }

    /**
     * Message codes: 1 means the stream started, 9999 retries the room request, 1001 advances the
     * countdown, 9997 is ignored, and any other code toasts the text in obj.
     */
    private Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            String status = "";
            if (msg.obj != null) {
                status = msg.obj.toString();
            }

            switch (msg.what) {
                case 1:    //推流成功回调
                    retryCount = 0;
                    EventBus.getDefault().post(new ActionEvent(ActionEvent.ActionType.SEND_START_OF));
                    break;
                case 9997:
                    break;
                case 9999:
                    retryRequest();
                    break;
                case 1001:
                    startCountdown();
                    break;
                default:
                    Utils.showToast(status);
                    break;
            }
        }
    };
    private CallStateListener phoneStateListener;
    /**
     * Set when START_STREAM is not the first, so the executor loop swaps the URL with changeUrl
     * instead of starting a second publish.
     */
    private boolean pendingStart = false;
    /**
     * Set by the publisher callback; a later first START_STREAM then only re-posts success instead
     * of publishing again.
     */
    private boolean streamStarted = false;

    /**
     * Call-state changes pause and resume the publisher. In the publisher callback, 0 means
     * success and any other value is an error code. Callbacks are ignored once the activity is
     * gone, and with the handler already nulled by onDestroy the error goes straight to the
     * dialog.
     */
    private void registerStreamCallback() {
        phoneStateListener = new CallStateListener();
        TelephonyManager tm = (TelephonyManager) activity.getSystemService(Context.TELEPHONY_SERVICE);
        tm.listen(phoneStateListener, PhoneStateListener.LISTEN_CALL_STATE);
        pusher.setCallback(new LivePublisher.ErrorCallback() {

            @Override
            public void onError(int i) {
                if (i == 0) {
                    if (!Utils.isActivityAlive(activity)) {
                        return;
                    }
                    streamStarted = true;
                    if (handler != null) {
                        handler.obtainMessage(1, "start stream succ").sendToTarget();
                    }
                } else {
                    if (!Utils.isActivityAlive(activity)) {
                        return;
                    }
                    errorCode = i;
                    streamStarted = false;
                    if (handler != null) {
                        handler.obtainMessage(9999, "").sendToTarget();
                    } else {
                        showErrorDialog();
                    }
                }

            }
        });
    }

    /**
     * Shown only while the activity is not finishing; confirming calls exitPush(true) and ends the
     * push.
     */
    private void showErrorDialog() {
        if (activity != null && !activity.isFinishing()) {
            String roomInitExceptionText = null;
            if (errorCode == 0) {
                roomInitExceptionText = activity.getResources().getString(R.string.push_exception_tex);
            } else {
                roomInitExceptionText = "直播异常，请检查网络环境 错误码:" + errorCode;
            }

            Utils.showCustomDialog(activity, null, roomInitExceptionText, null,
                    0, getString(R.string.positive),
                    activity.getResources().getColor(R.color.custom_dialog_positive),
                    new OnUserActionListener() {

                        @Override
                        public void userAction(boolean isOK) {
                            activity.exitPush(true);
                        }
                    }, false);
        }
    }

    /**
     * The room id is formatted with %d into the path and signed with HttpRequest.sign before
     * sending. requesting is cleared in the callback before the result is handled, so a retry from
     * onRoomInfoResult can go through.
     */
    private void requestRoomInfo() {
        if (requesting) {
            return;
        }
        requesting = true;
        RequestParams params = new RequestParams();
        params.put("showType", activity.roomInfo.getShowType());
        ResponseParser parser = new ResponseParser(1);
        String urlStr = String.format("v2/yrooms/%d/initialRooms", activity.getRoomId());
        String url = HttpRequest.sign(urlStr, 1);
        HttpRequest request = new HttpRequest(url, params, parser, activity);
        request.sendAsync(new OnRequestFinishListener() {
            @Override
            public void onRequestFinish(HttpRequest request, Object data) {
                requesting = false;
                onRoomInfoResult(data);
            }
        });
    }

    @Override
    protected View createView() {
        return View.inflate(appContext, R.layout.fragment_audio_push, null);
    }

    /**
     * new service room info
     **/
    protected void onRoomInfoResult(Object data) {
        // Any non-JSON reply, non-zero statuscode, missing data object or missing push URL leads
        // to retryRequest.
        if (data instanceof JSONObject) {
            JSONObject result = (JSONObject) data;
            int code = result.optInt("statuscode");
            result.optString("message");
            JSONObject roomInfoJson = result.optJSONObject("data");
            if (code != 0 || roomInfoJson == null) {
                retryRequest();
                return;
            }
            String roomJsonStr = roomInfoJson.toString();
            RoomInfo roomInfo = RoomInfo.jsonToBean(roomJsonStr);
            if (roomInfo == null || TextUtils.isEmpty(roomInfo.getPushMediaUrl())) {
                retryRequest();
                return;
            }
            // The parsed RoomInfo replaces the activity's copy, which onJinShanPushEvent later
            // reads for its push URL.
            activity.roomInfo = roomInfo;
            pushUrl = roomInfo.getPushMediaUrl();
            // After onDestroy the handler is null and the executor shut down, so no publish task
            // is queued.
            if (handler == null || executor.isShutdown()) {
                return;
            }
            // 等待页面可见后再开始推流
            executor.submit(new Runnable() {
                @Override
                public void run() {
                    boolean willExit = false;
                    // Polls every 3 seconds until onResume sets streamReady, then publishes once
                    // and exits. If pendingStart is set it changes the URL on the UI thread
                    // instead. The interrupt from shutdownNow ends the sleep with an exception,
                    // which returns from the loop.
                    while (!willExit) {
                        try {
                            if (streamReady) {
                                if (pendingStart) {
                                    activity.runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            pusher.changeUrl(pushUrl);
                                            pendingStart = false;
                                        }
                                    });
                                    return;
                                }
                                pusher.startPublish("" + PrefsHelper.getLoginUser().getUid(), "" + activity.getRoomId(), pushUrl);
                                willExit = true;
                            } else {
                                Thread.sleep(3000);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            return;
                        }
                    }
                }
            });
        } else {
            retryRequest();
        }
    }

    /**
     * Does nothing until initViews has created the publisher.
     */
    public void setMicMuted(boolean isMuted) {
        if (pusher != null) {
            pusher.setMute(isMuted);
        }
    }

    @Override
    protected void initViews() {
        // The host must be a PushStreamActivity, and liveStreamer must already be built by
        // onCreate because setConfig uses it here.
        activity = (PushStreamActivity) getTaskHost();
        pusher = new LivePublisher();
        pusher.setConfig(liveStreamer);
        registerStreamCallback();
    }

    @Override
    public void loadData() {

    }

    /**
     * Each call shows the next digit with a scale pulse of 0.5 to 3 to 0.5 to 1 over 400 ms and
     * schedules message 1001 one second later, which calls this method again. For example, calls
     * at countIndex 0, 1 and 2 show 3, 2 and 1, and the fourth call, about 3 seconds in, hides the
     * layout.
     */
    public void startCountdown() {
        if (countImage == null) {
            countImage = (ImageView) findView(R.id.start_live_count);
            countLayout = (LinearLayout) findView(R.id.ll_start_live_count);
        }
        if (scaleXHolder == null) {
            scaleXHolder = PropertyValuesHolder.ofFloat(View.SCALE_X, 0.5f, 3f, 0.5f, 1f);
            scaleYHolder = PropertyValuesHolder.ofFloat(View.SCALE_Y, 0.5f, 3f, 0.5f, 1f);
        }
        if (countIndex < 3) {
            countLayout.setVisibility(View.VISIBLE);
            countImage.setBackgroundResource(countDrawables[countIndex]);
            ObjectAnimator countAnim = ObjectAnimator.ofPropertyValuesHolder(countImage, scaleXHolder, scaleYHolder);
            countAnim.setDuration(400L);
            countAnim.start();
            countIndex++;
            handler.sendEmptyMessageDelayed(1001, 1000);
        } else {
            countLayout.setVisibility(View.GONE);
        }
    }


    /**
     * Allows 10 re-requests; after that, or when a retry lands while a request is still pending
     * and is dropped, only the counter decides when the dialog appears.
     */
    protected void retryRequest() {
        if (retryCount < 10) {
            retryCount++;
            requestRoomInfo();
        } else {
            showErrorDialog();
        }

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // appContext is read before super.onCreate because createView inflates with it.
        appContext = getActivity().getApplicationContext();
        super.onCreate(savedInstanceState);
        EventBus.getDefault().register(this);
        // Encoding quality comes from the "quality" argument given to newInstance.
        liveStreamer = new EncodeSettings();
        liveStreamer.setQuality(getArguments().getString("quality"));
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // shutdownNow interrupts the waiting publish loop. Nulling the handler afterwards makes
        // late publisher errors take the dialog path and makes onRoomInfoResult skip publishing.
        executor.shutdownNow();
        TelephonyManager tm = (TelephonyManager) activity.getSystemService(Context.TELEPHONY_SERVICE);
        tm.listen(phoneStateListener, PhoneStateListener.LISTEN_NONE);
        phoneStateListener = null;
        pusher.release();
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
            handler = null;
        }
        EventBus.getDefault().unregister(this);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onJinShanPushEvent(StreamEvent event) {
        event.getParams();
        switch (event.getType()) {
            case START_STREAM:
                boolean isFirst = (boolean) event.getArgs()[0];
                if (isFirst) {
                    pendingStart = false;
                    if (streamStarted) {
                        handler.obtainMessage(1, "start stream succ").sendToTarget();
                        return;
                    }
                    startCountdown();
                } else {
                    pendingStart = true;
                }
                pusher.startPublish("" + PrefsHelper.getLoginUser().getUid(), "" + activity.getRoomId(), activity.roomInfo.getPushMediaUrl());
                break;
            default:
                break;
        }
    }


    @Override
    public void onResume() {
        super.onResume();
        // Releases the executor loop waiting in onRoomInfoResult.
        streamReady = true;
        if (audioManager == null) {
            audioManager = (AudioManager) getContext().getSystemService(Context.AUDIO_SERVICE);
        }
        // True here means focus must be requested; it starts true and is set back after a
        // permanent loss, so the next resume asks again.
        if (hasAudioFocus) {
            hasAudioFocus = false;
            audioManager.requestAudioFocus(new AudioFocusListener(),
                    // Use the music stream.
                    AudioManager.STREAM_MUSIC,
                    // Request permanent focus.
                    AudioManager.AUDIOFOCUS_GAIN);
        }
        if (pusher != null) {
            // Uses the same flag value as every pause and resume call in this class.
            pusher.resume(0x0C);
        }
    }

    private boolean hasAudioFocus = true;

    /**
     * A transient loss only pauses. A permanent loss pauses, abandons focus and marks it for a new
     * request on the next onResume. Each request registers a new listener instance.
     */
    class AudioFocusListener implements AudioManager.OnAudioFocusChangeListener {
        @Override
        public void onAudioFocusChange(int focusChange) {
            if (focusChange == AudioManager.AUDIOFOCUS_GAIN) {
                if (pusher != null) {
                    pusher.resume(0x0C);
                }
            } else if (focusChange == AudioManager.AUDIOFOCUS_LOSS) {
                if (pusher != null) {
                    pusher.pause(0x0C);
                }
                audioManager.abandonAudioFocus(this);
                hasAudioFocus = true;
            } else if (focusChange == AudioManager.AUDIOFOCUS_LOSS_TRANSIENT) {
                if (pusher != null) {
                    pusher.pause(0x0C);
                }
            }
        }
    }

    /**
     * Ringing pauses the publisher and idle resumes it; any other call state leaves it as it is.
     */
    private class CallStateListener extends PhoneStateListener {

        @Override
        public void onCallStateChanged(int state, String incomingNumber) {
            super.onCallStateChanged(state, incomingNumber);
            switch (state) {
                case TelephonyManager.CALL_STATE_RINGING:
                    if (pusher != null) {
                        pusher.pause(0x0C);
                    }
                    break;
                case TelephonyManager.CALL_STATE_IDLE:
                    if (pusher != null) {
                        pusher.resume(0x0C);
                    }
                    break;
                default:
                    break;
            }
        }
    }
}
