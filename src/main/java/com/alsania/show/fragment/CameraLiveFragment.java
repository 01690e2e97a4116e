/*
 * Runs the anchor's camera push stream in the live room screen and switches it between a
 * full-screen view and a half-width view for link sessions with other rooms. After a stream-start
 * event it fetches the room's PK status over HTTP and takes the push URL from the reply. A single
 * background thread then waits until the fragment is resumed before it starts or restarts the
 * push, or announces a running link session. Push callbacks from the camera view come back through
 * a Handler that resets the retry count, reports the start, or re-requests the URL up to ten times
 * before an error dialog ends the live. EventBus events drive camera, beauty, prop and layout
 * changes, and a ringing phone pauses the push until the line is idle.
 */
package com.alsania.show.fragment;

import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Outline;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.TextureView;
import android.view.View;
import android.view.ViewOutlineProvider;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.entity.LayoutEvent;
import com.util.ScreenSize;
import com.media.effect.sdk.model.BeautyParam;
import com.media.beauty.prop.FaceUnityProp;
import com.media.laifeng.EncodeSettings;
import com.media.laifeng.config.MediaConfig;
import com.media.laifeng.video.watermark.BitmapWaterMark;
import com.media.laifeng.video.watermark.WaterMarkFilter;
import com.media.laifeng.ui.CameraLivingView;
import com.media.live.IndexedLabel;
import com.alsania.army.BaseFragment;
import com.alsania.http.HttpRequest;
import com.alsania.http.OnRequestFinishListener;
import com.alsania.http.RequestParams;
import com.alsania.http.ResponseParser;
import com.alsania.image.DialogManager;
import com.alsania.show.event.ActionEvent;
import com.alsania.show.event.PkEvent;
import com.alsania.show.event.StreamEvent;
import com.alsania.ui.ShowSelfApp;
import com.alsania.ui.show.AudioShowActivity;
import com.alsania.utils.DebugLog;
import com.alsania.utils.DensityUtils;
import com.alsania.utils.OnUserActionListener;
import com.alsania.utils.PrefsHelper;
import com.alsania.utils.Utils;
import com.bradavio.ui.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.apache.commons.lang.StringUtils;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds the push, link-session and retry state. The resumed and streamStartFailed flags are also
 * read by the executor task, not only on the main thread.
 */
public class CameraLiveFragment extends BaseFragment {

    /**
     * Application context stored in onCreate; it inflates the layout and is handed to the status
     * request.
     */
    private Context context;
    /**
     * Set in initViews from the task host; every method that reads the room id needs it set first.
     */
    private AudioShowActivity activity;

    /**
     * Inflates the layout that holds the camera view, the remote TextureView, the remote container
     * and the countdown views looked up later.
     */
    @Override
    protected View createView() {
        return View.inflate(context, R.layout.camera_activity, null);
    }

    /**
     * Stores the quality string under "quality", and onCreate reads it back into a new
     * EncodeSettings, so a fragment built without that argument has no quality to apply.
     */
    public static CameraLiveFragment newInstance(String encodeSettingsQuality) {
        CameraLiveFragment fragment = new CameraLiveFragment();
        Bundle args = new Bundle();
        args.putString("quality", encodeSettingsQuality);
        fragment.setArguments(args);
        return fragment;
    }


    /**
     * 主播使用道具，PK惩罚期间只做提示
     */
    private void applyFaceUnityProp(FaceUnityProp faceUnityProp) {
        // pkFailed comes from the IS_PK_FAILED_STATE event. A prop whose id is 0 is still applied,
        // but it clears the saved prop because null is saved in its place.
        if (!pkFailed) {
            liveView.useFaceUnityProp(faceUnityProp);
            PrefsHelper.savePropUrl(faceUnityProp.getId() == 0 ? null : faceUnityProp);
        } else {
            Utils.showToast(R.string.pk_punish_tips_tex);
        }

    }


    /**
     * Builds the session names from a status reply whose data holds an id and a roomIds array. It
     * posts START_MULTI_RTC with the literal prefix plus the id as the first argument and the
     * other-rooms name as the second. onJinShanPushEvent receives that event and passes both
     * values to startMultiPkRtc. Each roomIds element must be a JSON string holding a decimal
     * integer, otherwise a cast or parse exception reaches the caller.
     */
    private void sendMultiRtcStart(JSONObject jsonObject) throws JSONException {
        int roomIdOwn = activity.getRoomId();
        StringBuilder streamBuilder = new StringBuilder();
        streamBuilder.append(roomIdOwn);
        String roomId;
        int id = jsonObject.optJSONObject("data").optInt("id");
        JSONArray multiRoomIds = jsonObject.optJSONObject("data").optJSONArray("roomIds");
        ArrayList<Integer> otherRoomIds = new ArrayList<>();
        String otherStreamName = null;
        if (multiRoomIds != null) {
            int length = multiRoomIds.length();
            if (length > 0) {
                for (int i = 0; i < length; i++) {
                    String toStringOther = (String) multiRoomIds.get(i);
                    int roomIdOther = Integer.parseInt(toStringOther);
                    // The anchor's own room is left out of the name. Repeated entries for other
                    // rooms are kept.
                    if (roomIdOther != roomIdOwn) {
                        otherRoomIds.add(roomIdOther);
                    }

                }
                if (otherRoomIds.size() > 0) {
                    // Sorting gives the same name whatever order the rooms arrive in. Example: own
                    // room 100 and roomIds ["300","100","200"] keep [300,200], which sorts to
                    // [200,300] and builds "100200_300_". Cutting the trailing underscore gives
                    // "100200_300".
                    Collections.sort(otherRoomIds);
                    for (Integer idEach : otherRoomIds) {
                        streamBuilder.append(idEach.intValue()).append("_");
                    }
                    roomId = streamBuilder.toString().trim();
                    otherStreamName = roomId.substring(0, roomId.length() - 1);
                }
            }
        }
        // otherStreamName stays null when roomIds is missing or empty, or lists only the own room.
        EventBus.getDefault().post(new StreamEvent(StreamEvent.StreamEventType.START_MULTI_RTC, "xiuse" + id, otherStreamName));

    }

    /**
     * Guards that make startPkRtc/stopPkRtc and startMultiPkRtc/stopMultiPkRtc act once per
     * session; the two kinds of session are tracked separately.
     */
    private boolean pkInProgress;
    private boolean multiInProgress;
    /**
     * Set from IS_PK_FAILED_STATE; while it is true, props chosen by the anchor are refused with a
     * toast.
     */
    private boolean pkFailed;
    /**
     * Push address from the last good status reply. While it is empty, the start methods fetch the
     * status again instead of linking.
     */
    private String pushUrl;
    private CameraLivingView liveView;
    /**
     * Last code from onStartFailed, shown in the error dialog; 0 selects the generic message.
     */
    private int errorCode = 0;
    private FrameLayout remoteParent;
    /**
     * Status requests made since the last successful start or init; retryPushRequest caps it at
     * 10.
     */
    private int retryCount = 0;

    /**
     * Single thread running the wait-then-start task from handlePushResponse, so tasks from
     * repeated replies run one after another. onDestroy shuts it down with an interrupt.
     */
    ExecutorService executor = Executors.newSingleThreadExecutor();
    /**
     * Kept so onDestroy can unregister the same listener instance.
     */
    private PhoneCallListener phoneListener;


    /**
     * Posts RESET_BEAUTY only when the reset dialog was confirmed; a negative answer does nothing.
     */
    private static void resetBeauty(boolean reset) {
        if (reset) {
            EventBus.getDefault().post(new LayoutEvent(LayoutEvent.LayoutType.RESET_BEAUTY));
        }

    }

    /**
     * Scale keyframes for the countdown images, built on first use and shared by every step.
     */
    private PropertyValuesHolder scaleXHolder, scaleYHolder;

    /**
     * Sizes the camera view to the full screen, then initializes it with the encode settings from
     * onCreate and the remote TextureView and prepares it. Only after that does it round the
     * corners and add the first watermark.
     */
    private void initView() {
        MediaConfig.setEnabled(true);
        liveView = (CameraLivingView) findView(R.id.liveView);
        FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) liveView.getLayoutParams();
        layoutParams.width = ScreenSize.getScreenWidth();
        layoutParams.height = ScreenSize.getScreenHeight();

        liveView.setLayoutParams(layoutParams);
        liveView.init(encodeSettings, ((TextureView) findView(R.id.remoteUserView)));
        liveView.prepare();
        // Full-screen mode uses a 10 dp corner radius; layoutPkMode sets 0 and layoutFullScreen
        // restores 10.
        liveView.setOutlineProvider(new RoundOutlineProvider(DensityUtils.dpToPx(10)));
        liveView.setClipToOutline(true);

        // pushType is still -1 here, so this first watermark is rebuilt once handlePushResponse
        // classifies a push URL.
        setWaterMark();
        remoteParent = ((FrameLayout) findView(R.id.fl_remote_parent));
        // The remote container gets the full screen width plus the same height and top margin that
        // layoutPkMode gives the camera view, which takes half of that width.
        FrameLayout.LayoutParams layoutParams1 = (FrameLayout.LayoutParams) remoteParent.getLayoutParams();
        layoutParams1.width = ScreenSize.getScreenWidth();
        layoutParams1.height = ScreenSize.getPkHeight();
        layoutParams1.topMargin = ScreenSize.getPkTopMargin();

    }


    /**
     * Gives a view rounded corners with a fixed radius in pixels; a radius of 0 gives square
     * corners.
     */
    public static class RoundOutlineProvider extends ViewOutlineProvider {
        float radius;


        public RoundOutlineProvider(float radius) {
            this.radius = radius;
        }

        @Override
        public void getOutline(View view, Outline outline) {
            // Only the size of the view's global visible rect is used, moved to the view's own
            // origin. A view visible from x 0 to 1080 and y 200 to 1120 gets a 1080 by 920 outline
            // starting at 0,0.
            Rect rect = new Rect();
            view.getGlobalVisibleRect(rect);
            Rect selfRect = new Rect(0, 0, rect.right - rect.left - 0, rect.bottom - rect.top - 0);
            outline.setRoundRect(selfRect, radius);
        }
    }


    /**
     * Registers for call-state changes and for the camera view's push callbacks. Each callback
     * returns early once the activity is gone and hands its result to messageHandler.
     */
    private void initListeners() {
        phoneListener = new PhoneCallListener();
        TelephonyManager systemService = (TelephonyManager) activity.getSystemService(Context.TELEPHONY_SERVICE);
        systemService.listen(phoneListener, PhoneStateListener.LISTEN_CALL_STATE);
        liveView.setLivingStartListener(new CameraLivingView.LivingStartListener() {

            @Override
            public void onInitDone() {
                if (!Utils.isActivityAlive(activity)) {
                    return;
                }
                // What 2 marks the room ready and resets the retry count.
                Message.obtain(messageHandler, 2, "KSYVIDEO_INIT_DONE").sendToTarget();
            }

            @Override
            public void onStartFailed(int errCode) {
                if (!Utils.isActivityAlive(activity)) {
                    return;
                }
                // streamStarted is cleared so a later START_STREAM event does not treat the push
                // as running.
                errorCode = errCode;
                streamStarted = false;
                // messageHandler is null only after onDestroy; in that case the dialog is shown
                // directly instead of retrying.
                if (null != messageHandler) {
                    Message.obtain(messageHandler, 9999, "").sendToTarget();
                } else {
                    showErrorDialog();
                }
            }

            @Override
            public void onStartSuccess() {
                if (!Utils.isActivityAlive(activity)) {
                    return;
                }
                // streamStarted lets a repeated START_STREAM event report success without another
                // status request.
                streamStarted = true;
                if (null != messageHandler) {
                    messageHandler.obtainMessage(1, "start stream succ").sendToTarget();
                }
            }
        });

    }

    /**
     * Does nothing once the activity is finishing. With no recorded code it uses the string
     * resource, otherwise a fixed text ending in the code. The positive button ends the live
     * through finishLive(true).
     */
    private void showErrorDialog() {
        if (null != activity && !activity.isFinishing()) {
            String errorMsg;
            if (errorCode == 0) {
                errorMsg = activity.getResources().getString(R.string.push_exception_tex);
            } else {
                errorMsg = "直播异常，请检查网络环境 错误码:" + errorCode;
            }
            Utils.showCustomDialog(activity, null, errorMsg,
                    null, 0, getString(R.string.positive), activity.getResources().getColor(R.color.custom_dialog_positive), new OnUserActionListener() {
                        @Override
                        public void userAction(boolean isPositive) {
                            activity.finishLive(true);
                        }
                    }, false);
        }
    }


    /**
     * Pauses the push while the phone rings and resumes it when the line goes idle. Answering a
     * call hits the default branch, so the push stays paused until the call ends.
     */
    private class PhoneCallListener extends PhoneStateListener {

        @Override
        public void onCallStateChanged(int state, String incomingNumber) {
            super.onCallStateChanged(state, incomingNumber);
            switch (state) {
                case TelephonyManager.CALL_STATE_IDLE:
                    if (null != liveView) {
                        liveView.resumePush();
                    }
                    break;
                case TelephonyManager.CALL_STATE_RINGING:
                    if (null != liveView) {
                        liveView.pausePush();
                    }
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Builds a 60 by 55 dp watermark bitmap from the room id and the current pushType and replaces
     * the camera view's watermark filter. If anything before the final call throws, the error is
     * printed and the previous filter stays.
     */
    private void setWaterMark() {
        try {
            int width = DensityUtils.dpToPx(60);
            int height = DensityUtils.dpToPx(55);
            Bitmap bitmap = Utils.createWaterMarkBitmap(activity.getRoomId(), pushType, width, height);
            BitmapWaterMark bitmapWaterMark = new BitmapWaterMark(bitmap, width, height);
            WaterMarkFilter waterMarkFilter = new WaterMarkFilter();
            waterMarkFilter.setTag("waterTime");
            waterMarkFilter.addWaterMark(bitmapWaterMark);
            liveView.setWaterMarkFilter(waterMarkFilter);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Reports a prop animation for the room to the server. Nothing is sent when offline or when
     * prop is empty, and the reply is ignored.
     */
    public void playArAnimation(int roomId, String prop, int duration) {
        if (!(Utils.isNetworkAvailable(ShowSelfApp.getAppContext()))) {
            return;
        }

        String url = HttpRequest.sign(String.format("v2/yrooms/%s/arAnimation", roomId), 1);
        if (TextUtils.isEmpty(prop)) {
            return;
        }
        // Only the last path segment is sent as the bundle: "a/b/c.bundle" gives "c.bundle".
        String[] strings = prop.split("/");
        RequestParams requestParams = new RequestParams();
        requestParams.put("bundle", strings[strings.length - 1]);
        // duration arrives in milliseconds and is sent as whole seconds by integer division: 2500
        // becomes 2, and anything under 1000 becomes 0.
        requestParams.put("duration", duration / 1000);
        ResponseParser response = new ResponseParser(1);
        HttpRequest request = new HttpRequest(url, requestParams, response, activity);
        request.sendAsync(new OnRequestFinishListener() {
            @Override
            public void onRequestFinish(HttpRequest httpRequest, Object responseObject) {

            }
        });

    }

    /**
     * Set while a status request is in flight so repeated triggers don't open a second one. The
     * callback clears it before the reply is handled.
     */
    private boolean requesting = false;


    /**
     * Volatile because onResume sets it on the main thread while the executor task polls it.
     */
    private volatile boolean resumed = false;


    /**
     * -1 until handlePushResponse classifies a push URL; the values 1, 2 and 3 come from markers
     * in the URL and feed the watermark bitmap.
     */
    private int pushType = -1;

    /**
     * Forwards the host's touches to the camera view, which initViews must already have created.
     */
    public void dispatchTouch(MotionEvent ev) {
        liveView.handleTouch(ev);
    }

    /**
     * Handles the status reply. With statuscode 0, a data object and a non-empty pushMediaUrl, it
     * stores the URL, redraws the watermark, queues the start task and returns. Any other
     * JSONObject reply goes to retryPushRequest, and a result that is not a JSONObject is dropped.
     */
    protected void handlePushResponse(final Object result) {
        if (result instanceof JSONObject) {
            final JSONObject jsonObject = (JSONObject) result;
            DebugLog.logError("JinshanPush-getMediaUrl", jsonObject.toString());
            if (jsonObject.optInt("statuscode") == 0 && jsonObject.optJSONObject("data") != null) {
                pushUrl = jsonObject.optJSONObject("data").optString("pushMediaUrl");
                if (!TextUtils.isEmpty(pushUrl)) {
                    // Checked in this order; a URL matching none of the markers keeps the previous
                    // pushType.
                    if (pushUrl.contains("jspush")) {
                        pushType = 1;
                    } else if (pushUrl.contains("zmypush")) {
                        pushType = 3;
                    } else if (pushUrl.contains("alpush")) {
                        pushType = 2;
                    }
                    setWaterMark();
                    // No task is queued once onDestroy has shut the executor down or cleared the
                    // handler.
                    if (null != messageHandler && !executor.isShutdown()) {
                        executor.submit(new Runnable() {
                            @Override
                            public void run() {
                                boolean forever = true;
                                // Polls every 3 seconds until the fragment has been resumed, then
                                // acts once and ends. An exception also ends the loop, including
                                // the interrupt that shutdownNow delivers during sleep.
                                while (forever) {
                                    try {
                                        if (resumed) {
                                            // After a failed start the stream is restarted with
                                            // the new URL on the UI thread, and the flag is
                                            // cleared there so the next reply starts normally.
                                            if (streamStartFailed) {
                                                activity.runOnUiThread(new Runnable() {
                                                    @Override
                                                    public void run() {
                                                        liveView.restartStream(pushUrl);
                                                        streamStartFailed = false;
                                                    }
                                                });
                                                return;
                                            }
                                            // A PK with more than 2 seconds left and a positive id
                                            // is rejoined. PK status is posted with 0 when
                                            // autoMatch is 0 and 1 otherwise, then the multi-room
                                            // start event is built from the same reply. Otherwise
                                            // a plain push starts with the room id as the stream
                                            // name.
                                            if (jsonObject.optJSONObject("data").optString("linkMicType").equals("PK") && jsonObject.optJSONObject("data").optInt("remainSeconds") > 2 && jsonObject.optJSONObject("data").optInt("id") > 0) {
                                                if (jsonObject.optJSONObject("data").optInt("autoMatch") == 0) {//非随机匹配
                                                    EventBus.getDefault().post(new PkEvent(PkEvent.PkEventType.UPDATE_PK_STATUS, true, 0));
                                                } else {
                                                    EventBus.getDefault().post(new PkEvent(PkEvent.PkEventType.UPDATE_PK_STATUS, true, 1));

                                                }
                                                DebugLog.logError("PKManager--update_pk_status", "JinshanPush");
                                                sendMultiRtcStart(jsonObject);
                                            } else {
                                                liveView.startStream(activity.getRoomId() + "", pushUrl);
                                            }

                                            break;
                                        }

                                        Thread.sleep(3000);

                                    } catch (Exception e) {
                                        e.printStackTrace();
                                        break;
                                    }
                                }
                            }
                        });
                    }
                    return;
                }
            }
            retryPushRequest();
        }
    }

    /**
     * Starts a PK link with one remote stream. Without a push URL it only re-requests the status,
     * and the given stream id and play URL are not kept for later.
     */
    public void startPkRtc(String streamId, String playUrl) {
        if (StringUtils.isEmpty(pushUrl)) {//推流地址为空时先重新获取
            requestPkStatus();
            return;
        }
        // pkInProgress stops a second START_RTC from restarting a running link; SHOW_PK is
        // announced and the view shrinks to half width.
        if (!pkInProgress) {
            liveView.startPkRtc(activity.getRoomId() + "", streamId, playUrl, pushUrl);
            IndexedLabel indexedLabel = new IndexedLabel(SHOW_PK);
            EventBus.getDefault().post(indexedLabel);
            pkInProgress = true;
            layoutPkMode();
        }
    }

    /**
     * Casts the activity before initView and initListeners because both read it. The camera view
     * must exist before listeners are attached to it.
     */
    @Override
    protected void initViews() {
        activity = (AudioShowActivity) getTaskHost();
        initView();
        initListeners();
    }

    /**
     * Same flow as startPkRtc for a multi-room session, which also hands remoteParent to the
     * camera view.
     */
    public void startMultiPkRtc(String streamId, String playUrl) {
        if (StringUtils.isEmpty(pushUrl)) {//推流地址为空时先重新获取
            requestPkStatus();
            return;
        }
        if (!multiInProgress) {
            liveView.setOutlineProvider(new RoundOutlineProvider(DensityUtils.dpToPx(0)));
            liveView.startMultiRtc(activity.getRoomId() + "", streamId, playUrl, pushUrl, remoteParent);
            multiInProgress = true;
            EventBus.getDefault().post(new IndexedLabel(SHOW_PK));
            layoutPkMode();
        }
    }

    @Override
    public void loadData() {

    }

    /**
     * Index into countDrawables of the next countdown step. It is never reset, so the countdown
     * plays once per fragment.
     */
    private int countIndex;

    private int[] countDrawables = new int[]{R.drawable.start_count_3, R.drawable.start_count_2, R.drawable.start_count_1};
    private LinearLayout countLayout;
    private ImageView startCountView;

    //展示开播倒计时
    public void showStartCountdown() {
        // The views are looked up on the first call only.
        if (startCountView == null) {
            startCountView = (ImageView) findView(R.id.start_live_count);
            countLayout = (LinearLayout) findView(R.id.ll_start_live_count);
        }
        if (null == scaleXHolder) {
            scaleXHolder = PropertyValuesHolder.ofFloat(View.SCALE_X, 0.5f, 4f, 0.5f, 1f);
            scaleYHolder = PropertyValuesHolder.ofFloat(View.SCALE_Y, 0.5f, 4f, 0.5f, 1f);
        }
        // Each of the first three calls shows the next image, plays a 400 ms scale from 0.5 up to
        // 4 and back to 1, and schedules the next call 1 second later through START_COUNTDOWN. The
        // fourth call hides the layout, so images show at 0, 1 and 2 s and the layout hides at 3
        // s.
        if (countIndex < 3) {
            countLayout.setVisibility(View.VISIBLE);
            startCountView.setBackgroundResource(countDrawables[countIndex]);
            ObjectAnimator.ofPropertyValuesHolder(startCountView, scaleXHolder, scaleYHolder).setDuration(400).start();
            countIndex++;
            messageHandler.sendEmptyMessageDelayed(START_COUNTDOWN, 1000);
        } else {
            countLayout.setVisibility(View.GONE);
        }

    }

    /**
     * Ends a PK link only if one is running, announces STOP_PK and returns the view to full
     * screen.
     */
    public void stopPkRtc() {
        if (pkInProgress) {
            liveView.stopPkRtc();
            EventBus.getDefault().post(new IndexedLabel(STOP_PK));
            pkInProgress = false;
            layoutFullScreen();
        }
    }

    /**
     * Ends a multi-room session only if one is running; the outline goes back to 10 dp here and
     * again in layoutFullScreen.
     */
    public void stopMultiPkRtc() {
        if (multiInProgress) {
            liveView.setOutlineProvider(new RoundOutlineProvider(DensityUtils.dpToPx(10)));
            liveView.stopMultiRtc();
            multiInProgress = false;
            EventBus.getDefault().post(new IndexedLabel(STOP_PK));
            layoutFullScreen();
        }
    }

    /**
     * Allows up to 10 re-requests; the eleventh failure shows the error dialog, which ends the
     * live. Messages 1 and 2 reset the count.
     */
    protected void retryPushRequest() {
        if (retryCount < 10) {
            retryCount += 1;
            requestPkStatus();
        } else {
            showErrorDialog();
        }
    }


    /**
     * GETs the room's PK status, whose reply also carries the push URL. While one request is open,
     * further calls do nothing, so those triggers are dropped rather than queued.
     */
    private void requestPkStatus() {
        if (!requesting) {
            requesting = true;
            RequestParams params = new RequestParams();
            ResponseParser response = new ResponseParser(1);
            String url = HttpRequest.sign(String.format("v2/yrooms/%s/pk/status", activity.getRoomId()), 1);
            HttpRequest request = new HttpRequest(url, params, response, context);
            request.get(new OnRequestFinishListener() {
                @Override
                public void onRequestFinish(HttpRequest httpRequest, Object responseObject) {
                    requesting = false;
                    handlePushResponse(responseObject);
                }
            });
        }
    }


    /**
     * PK layout: half the screen width, PK height and PK top margin, with square corners.
     */
    private void layoutPkMode() {
        FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) liveView.getLayoutParams();
        layoutParams.topMargin = ScreenSize.getPkTopMargin();
        layoutParams.width = ScreenSize.getScreenWidth() / 2;
        layoutParams.height = ScreenSize.getPkHeight();
        liveView.setLayoutParams(layoutParams);
        liveView.setOutlineProvider(new RoundOutlineProvider(DensityUtils.dpToPx(0)));

    }

    /**
     * Restores full-screen size with no top margin and 10 dp corners. The watermark is rebuilt
     * through the view's message queue, not immediately.
     */
    private void layoutFullScreen() {
        FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) liveView.getLayoutParams();
        layoutParams.topMargin = 0;
        layoutParams.width = ScreenSize.getScreenWidth();
        layoutParams.height = ScreenSize.getScreenHeight();
        liveView.setLayoutParams(layoutParams);
        liveView.setOutlineProvider(new RoundOutlineProvider(DensityUtils.dpToPx(10)));
        liveView.post(() -> setWaterMark());

    }

    /**
     * Stores the application context before super.onCreate, subscribes to EventBus, and builds
     * EncodeSettings from the "quality" argument, which initView hands to the camera view.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        context = getActivity().getApplicationContext();
        super.onCreate(savedInstanceState);
        EventBus.getDefault().register(this);
        encodeSettings = new EncodeSettings();
        encodeSettings.setQuality(getArguments().getString("quality"));
    }

    /**
     * resumed is set after the camera view resumes and is never cleared, so a later pause does not
     * hold back a pending start.
     */
    @Override
    public void onResume() {
        super.onResume();
        liveView.resume();
        resumed = true;
    }

    /**
     * Tears down in order: releases the camera view, interrupts the start task, stops call-state
     * updates, drops pending handler messages and nulls the handler, then leaves EventBus. With
     * the handler null, a late start failure shows the dialog instead of retrying.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        liveView.release();
        executor.shutdownNow();
        ((TelephonyManager) activity.getSystemService(Context.TELEPHONY_SERVICE)).listen(phoneListener, PhoneStateListener.LISTEN_NONE);
        phoneListener = null;
        if (messageHandler != null) {
            messageHandler.removeCallbacksAndMessages(null);
            messageHandler = null;
        }
        EventBus.getDefault().unregister(this);
    }

    /**
     * Main-thread handler for stream events, including the START_MULTI_RTC event that
     * sendMultiRtcStart posts. The casts below fix each event's argument types, and a mismatch
     * throws ClassCastException.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onJinShanPushEvent(StreamEvent event) {
        StreamEvent.StreamParams option = event.getParams();
        switch (event.getType()) {
            case START_STREAM:
                // When args[0] is true, the failed flag is cleared. If the push is already
                // running, success is reported and the status request skipped; otherwise the
                // countdown starts. When args[0] is false, the start is marked failed so the
                // queued task restarts the stream. Either way the push URL is fetched next.
                if ((Boolean) event.getArgs()[0]) {
                    streamStartFailed = false;
                    if (streamStarted) {
                        messageHandler.obtainMessage(1, "start stream succ").sendToTarget();
                        return;
                    }
                    showStartCountdown();
                } else {
                    streamStartFailed = true;
                }
                requestPkStatus();
                break;
            case START_RTC:
                startPkRtc((String) event.getArgs()[0], (String) event.getArgs()[1]);
                break;
            case STOP_RTC:
                stopPkRtc();
                break;
            case START_MULTI_RTC:
                startMultiPkRtc((String) event.getArgs()[0], (String) event.getArgs()[1]);
                break;
            case STOP_MULTI_RTC:
                stopMultiPkRtc();
                break;
            case SET_MUTE_AUDIO:
                // The flag means muted, so audio is enabled with its inverse.
                liveView.enableAudio(!option.isFlag());
                break;
            case SET_CAMERA_MIRROR:
                liveView.setFrontCameraMirror(option.isFlag());
                break;
            case TOGGLE_TORCH:
                liveView.toggleTorch();
                break;
            case SWITCH_CAMERA:
                liveView.switchCamera();
                break;
            case SHOW_MAGIC_PROP:
                option.getArgs();
                break;
            case IS_PK_FAILED_STATE:
                pkFailed = (Boolean) event.getArgs()[0];
                break;
            // Unlike the by-anchor case below, this applies the prop without checking pkFailed. It
            // also reports the prop through playArAnimation, with args[1] in milliseconds.
            case USE_FACE_UNITY_PROP: {
                FaceUnityProp faceUnityProp = (FaceUnityProp) event.getArgs()[0];
                int duration = (Integer) event.getArgs()[1];
                liveView.useFaceUnityProp(faceUnityProp);
                playArAnimation(activity.getRoomId(), faceUnityProp.getBundlePath(), duration);
                break;
            }
            case ERASE_FACE_UNITY_PROP:
                liveView.eraseFaceUnityProp((String) event.getArgs()[0]);
                break;
            case USE_FACE_UNITY_PROP_BY_ANCHOR:
                applyFaceUnityProp((FaceUnityProp) event.getArgs()[0]);
                break;
            default:
                break;
        }
    }

    /**
     * Main-thread handler for beauty, filter and layout events, applied to the camera view.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMediaEvent(LayoutEvent event) {
        switch (event.getType()) {
            case IF_H5_DIALOG_RESUME:
                liveView.resume();
                break;
            case BEAUTY_CHANGE:
                liveView.setBeautyParam((BeautyParam) event.getArgs()[0]);
                break;
            case BEAUTY_RESET:
                liveView.resetBeautyParams();
                break;
            // args[0] is the filter name and args[1] its value as a Float.
            case BEAUTY_FILTER_NAME:
                liveView.setFilterName((String) event.getArgs()[0]);
                liveView.setFilterValue((Float) event.getArgs()[1]);
                break;
            case BEAUTY_FILTER_VALUE:
                liveView.setFilterValue((Float) event.getArgs()[0]);
                break;
            // A confirmed reset dialog posts RESET_BEAUTY through resetBeauty.
            case SHOW_RESET_DIALOG:
                DialogManager.showResetDialog(getContext(), (OnUserActionListener) isPositive -> resetBeauty(isPositive));
                break;
            case CHANGE_LAYOUT_TO_PK_MODE:
                layoutPkMode();
                break;
            case CHANGE_LAYOUT_TO_FULL_SCREEN:
                layoutFullScreen();
                break;
            // Uploads the beauty settings in args[0], a map copied key by key into the request
            // params, and ignores the reply; nothing is sent offline.
            case BEAUTY_DIALOG_DISMISS: {
                if (!Utils.isNetworkAvailable(ShowSelfApp.getAppContext())) {
                    return;
                }
                String url = HttpRequest.sign(String.format("v2/yrooms/%s/anchorBeautyParam", activity.getRoomId()), 1);
                RequestParams params = new RequestParams();
                Map map = (Map) event.getArgs()[0];
                for (String key : (Set<String>) map.keySet()) {
                    params.put(key, map.get(key));
                }
                ResponseParser response = new ResponseParser(1);
                new HttpRequest(url, params, response, ShowSelfApp.getAppContext()).sendAsync(null);
                break;
            }
            default:
                break;
        }
    }

    /**
     * Only the IS_VOLUNE_TYPE label sets the remote playback volume from its index. Other labels,
     * including the SHOW_PK and STOP_PK ones this fragment posts, are ignored.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onPkVoiceSettingEvent(IndexedLabel indexedLabel) {
        if (indexedLabel != null && indexedLabel.label == "IS_VOLUNE_TYPE") {
            int volume = indexedLabel.index;
            liveView.setRemoteVolume(volume);
        }
    }

    /**
     * What codes for messageHandler; 1 and 2 are used as literals for start success and init done.
     */
    private static final int START_COUNTDOWN = 1001;
    private static final int UPDATE_MULTI_STATUS = 9997;
    private static final int PUSH_URL_FAILED = 9999;

    /**
     * Labels posted as IndexedLabel when a PK or multi-room session starts or stops.
     */
    private static final String STOP_PK = "NOPKING";
    private static final String SHOW_PK = "ISPKING";
    private EncodeSettings encodeSettings;


    /**
     * Set by a START_STREAM event with false and read by the start task, which then restarts the
     * push instead of starting it.
     */
    private boolean streamStartFailed = false;

    /**
     * True from onStartSuccess until onStartFailed.
     */
    private boolean streamStarted = false;

    /**
     * Receives the push callbacks and the countdown ticks. msg.obj text is used only by the
     * default case, which shows it.
     */
    private Handler messageHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {

            String strTmp = "";
            if (null != msg.obj) {
                strTmp = msg.obj.toString();
            }
            switch (msg.what) {
                case 1:
                    retryCount = 0;//推流成功重置重新请求次数
                    EventBus.getDefault().post(new ActionEvent(ActionEvent.ActionType.SEND_START_OF));
                    break;
                case 2:
                    // Init done marks the room ready on the activity and also resets the retry
                    // count.
                    activity.roomReady = true;
                    retryCount = 0;
                    break;
                case UPDATE_MULTI_STATUS:
                    break;
                // Sent by onStartFailed: another status request, up to the retry cap.
                case PUSH_URL_FAILED:
                    retryPushRequest();
                    break;
                case START_COUNTDOWN:
                    showStartCountdown();
                    break;
                default:
                    Utils.showMessage(strTmp);
                    break;
            }
        }

    };
}
