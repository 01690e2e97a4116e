/*
 * Queues face-effect props and plays them one at a time on the camera stream. A prop URL is hashed
 * into a local name; if that file is not cached, the zip is downloaded and unzipped first.
 * queueProp then stores a JSON record in pendingProps, and playNextProp starts it when nothing is
 * playing. Playing posts StreamEvent objects from the activity's GL thread and schedules the
 * prop's end on handler after its duration, which clears currentProp and calls applyDefaultProp.
 * removeProps drops queued and playing props by ar_id.
 */
package com.alsania.show.utils.preview;

import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.media.beauty.prop.FaceUnityProp;
import com.alsania.domain.Myotee;
import com.alsania.image.ResourceConstants;
import com.alsania.show.event.StreamEvent;
import com.alsania.show.utils.GlobalMsgObserver;
import com.alsania.ui.show.AudioShowActivity;
import com.alsania.utils.AppConfig;
import com.alsania.utils.FileDownloader;
import com.alsania.utils.HashUtils;
import com.alsania.utils.PrefsHelper;
import com.alsania.utils.Utils;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FacePropManager implements GlobalMsgObserver {

    //等待播放队列
    private List<JSONObject> pendingProps = Collections.synchronizedList(new ArrayList<JSONObject>());

    //当前正在播放的道具
    private volatile JSONObject currentProp = null;

    /**
     * Built in a field initializer, so it is bound to the Looper of the thread that constructs the
     * manager. It only carries the delayed end-of-prop runnables.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
        }
    };
    private AudioShowActivity activity;

    public FacePropManager(AudioShowActivity activity) {
        this.activity = activity;
        register();
    }

    private boolean fileExists(String name) {
        String path = getFacePath(name);
        if (path != null) {
            File file = new File(path);
            return file.exists();
        }
        return false;
    }

    /**
     * The path is cacheDirPath + "magicDrop/Faceunity/" + name, turned into an absolute path.
     */
    private String getFacePath(String name) {
        String path = AppConfig.cacheDirPath
                + "magicDrop"
                + File.separator
                + "Faceunity"
                + File.separator
                + name;
        File file = new File(path);
        return file.getAbsolutePath();
    }

    /**
     * Downloads origName as a .zip into AppConfig.faceunityDir under the hashed name. When the
     * download finishes it unzips the file and queues the prop, so nothing is queued if the
     * download never finishes.
     */
    private void downloadProp(String origName, int facePropType, int faceArNum, int counts, int time, boolean isPkFailedState, int arId) {
        final String name = HashUtils.hash(origName);
        final int type = facePropType;
        int maxFace = faceArNum;
        int faceTime = time;
        FileDownloader downloader = new FileDownloader(
                origName,
                ".zip",
                name,
                AppConfig.faceunityDir,
                new FileDownloader.DownloadListener2() {

                    @Override
                    public void onProgress(long position, int duration) {
                    }

                    @Override
                    public void onFinished(String absolutePath) {
                        Utils.unzip(new File(absolutePath));
                        queueProp(name, type, maxFace, counts, faceTime, isPkFailedState, arId);
                    }
                });
        downloader.start();
    }

    /**
     * Runs only while nothing is playing, and does nothing when pendingProps is empty.
     */
    private synchronized void playNextProp() {
        if (currentProp == null && !pendingProps.isEmpty()) {
            final JSONObject prop = pendingProps.remove(0);
            currentProp = prop;
            // The prop is applied on the GL thread; currentProp is set here, together with the
            // removal of the queue entry.
            activity.runOnGLThread(new Runnable() {

                @Override
                public void run() {
                    if (prop != null) {
                        final boolean pkFailed = prop.optBoolean("isPkFailedState");
                        // Already in milliseconds, because queueProp multiplied the seconds by
                        // 1000.
                        final int time = prop.optInt("faceTime");
                        String path = prop.optString("faceUnityPath");
                        int type = prop.optInt("faceUnitType");
                        int maxFace = prop.optInt("faceUnitMaxFace");
                        if (pkFailed) {
                            // A PK-failed prop raises this flag before it is applied and lowers it
                            // again when its timer ends.
                            EventBus.getDefault().post(new StreamEvent(StreamEvent.StreamEventType.IS_PK_FAILED_STATE, true));//pk标志
                        }
                        FaceUnityProp faceUnityProp = new FaceUnityProp("", path, maxFace, type);
                        EventBus.getDefault().post(new StreamEvent(StreamEvent.StreamEventType.USE_FACE_UNITY_PROP, faceUnityProp, time));
                        if (handler != null) {
                            // Ends the prop after time ms on the handler's thread. Clearing
                            // currentProp lets applyDefaultProp start the next queued record or
                            // restore the anchor default.
                            handler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    currentProp = null;
                                    if (pkFailed) {
                                        EventBus.getDefault().post(new StreamEvent(StreamEvent.StreamEventType.IS_PK_FAILED_STATE, false));//pk标志
                                    }
                                    applyDefaultProp();
                                }
                            }, time);
                        }
                    }
                }
            });
        }
    }

    /**
     * Builds one record and adds it counts times. A counts of zero or less queues nothing, but
     * playNextProp is still tried.
     */
    private void queueProp(String name, int type, int maxFace, int counts, int time, boolean isPkFailedState, int arId) {
        String path = getFacePath(name);
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("isPkFailedState", isPkFailedState);
            jsonObject.put("faceUnityPath", path);
            jsonObject.put("faceUnitType", type);
            jsonObject.put("faceUnitMaxFace", maxFace);
            // Converts seconds to milliseconds, so 5 becomes 5000.
            jsonObject.put("faceTime", time * 1000);
            jsonObject.put("ar_id", arId);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        for (int i = 0; i < counts; i++) {
            //PK失败道具插到队首优先播放
            if (isPkFailedState) {
                // Each copy goes to index 0, so three copies end up ahead of every earlier entry.
                pendingProps.add(0, jsonObject);
            } else {
                pendingProps.add(jsonObject);
            }
        }
        playNextProp();
    }

    /**
     * With an empty queue it posts the anchor's saved prop URL from PrefsHelper, or a "none" prop
     * when nothing is saved. Otherwise it hands over to playNextProp, whose own guard checks
     * currentProp.
     */
    public void applyDefaultProp() {
        if (pendingProps == null || pendingProps.isEmpty()) {
            String propUrl = PrefsHelper.getAnchorFaceProp();
            if (propUrl == null || TextUtils.isEmpty(propUrl)) {
                EventBus.getDefault().post(new StreamEvent(StreamEvent.StreamEventType.USE_FACE_UNITY_PROP_BY_ANCHOR, new FaceUnityProp("none", "none", 1, 0)));
            } else {
                FaceUnityProp faceUnityProp = new FaceUnityProp("", propUrl, 1, 1);
                EventBus.getDefault().post(new StreamEvent(StreamEvent.StreamEventType.USE_FACE_UNITY_PROP_BY_ANCHOR, faceUnityProp));
            }
        } else {
            playNextProp();
        }
    }

    /**
     * Handles only arType 1 with a non-zero gift id. An unknown gift or an empty URL returns
     * without queueing. Gift props are queued as type 1 with one face and isPkFailedState true, so
     * they go to the head of the queue.
     */
    public void applyGiftProp(int arCounts, int giftId, int arType) {
        if (arType != 1) {
            return;
        }
        if (giftId == 0) {
            return;
        }
        Myotee myotee = ResourceConstants.getMyoteeById(giftId);
        String mEffectUrl = null;
        int mAr_time = 1;
        if (myotee != null) {
            mEffectUrl = myotee.getUrlDy();
            mAr_time = myotee.getDuration();
            int mAr_priority = myotee.getPriority();
        }
        if (TextUtils.isEmpty(mEffectUrl)) {
            return;
        }
        applyProp(mEffectUrl, 1, 1, arCounts, mAr_time, true, giftId);
    }

    /**
     * Queues the prop at once when the file for hash(arUrlv2) exists, and otherwise downloads it
     * first. The time argument is in seconds.
     */
    public void applyProp(String arUrlv2, int facePropType, int faceArNum, int counts, int time, boolean isPkFailedState, int arId) {
        final String name = HashUtils.hash(arUrlv2);
        if (fileExists(name)) {
            queueProp(name, facePropType, faceArNum, counts, time, isPkFailedState, arId);
        } else {
            downloadProp(arUrlv2, facePropType, faceArNum, counts, time, isPkFailedState, arId);
        }
    }

    /**
     * First removes every queued record whose ar_id is in arId, stepping j back after each removal
     * so the entry that shifted into that slot is checked too. Then, if the playing prop matches,
     * it ends that prop early. getInt throws JSONException when a record has no ar_id.
     */
    public void removeProps(JSONArray arId) throws JSONException {
        if (pendingProps.size() > 0) {
            for (int i = 0; i < arId.length(); i++) {
                int onlyId = arId.optInt(i);
                for (int j = 0; j < pendingProps.size(); j++) {
                    int theArId = pendingProps.get(j).getInt("ar_id");
                    if (onlyId == theArId) {
                        pendingProps.remove(j);
                        j--;
                    }
                }
            }
        }
        for (int i = 0; i < arId.length(); i++) {
            if (currentProp != null && currentProp.optInt("ar_id") == arId.optInt(i)) {
                // Drops every pending runnable on handler, which here are the end-of-prop timers,
                // so the cancelled prop's end callback never runs.
                handler.removeCallbacksAndMessages(null);
                if (currentProp.optBoolean("isPkFailedState")) {
                    EventBus.getDefault().post(new StreamEvent(StreamEvent.StreamEventType.IS_PK_FAILED_STATE, false));//pk标志
                }
                currentProp = null;
                applyDefaultProp();
            }
        }
    }

    @Override
    public void clear() {

    }

    @Override
    public void release() {
        // Cancels any pending end timers and drops the handler. A prop that is playing at this
        // point gets no end callback.
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
            handler = null;
        }
    }

}
