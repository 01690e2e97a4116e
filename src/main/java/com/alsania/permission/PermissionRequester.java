/*
 * Runs the runtime-permission flow for an activity or fragment. A request keeps only the
 * permissions PermissionUtils reports as denied, then either asks for them with request code 10000
 * or calls onGranted at once. The caller has to forward the system result to
 * handlePermissionResult, which answers the callback stored by the most recent request. It also
 * probes whether the camera and microphone can be opened.
 */
package com.alsania.permission;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.hardware.Camera;
import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;

import androidx.fragment.app.Fragment;

import com.bradavio.ui.R;

import java.util.HashMap;

/**
 * @description : 请求权限
 */
public class PermissionRequester {
    private Activity activity;
    /**
     * Maps a permission name to a localized note; the notes of denied permissions make up the
     * message passed to onDenied.
     */
    private final HashMap<Object, Object> permissionNotes;
    private PermissionCallback callback;

    public PermissionRequester(Activity activity) {
        this.activity = activity;
        permissionNotes = new HashMap<>();
        permissionNotes.put(Manifest.permission.READ_PHONE_STATE, activity.getString(R.string.phone_permission_note));
        permissionNotes.put(Manifest.permission.WRITE_EXTERNAL_STORAGE, activity.getString(R.string.storage_permission_note));
        permissionNotes.put(Manifest.permission.RECORD_AUDIO, activity.getString(R.string.record_permission_note));
        permissionNotes.put(Manifest.permission.CAMERA, activity.getString(R.string.camera_permission_note));
        permissionNotes.put(Manifest.permission.REQUEST_INSTALL_PACKAGES, activity.getString(R.string.install_package_permission_note));
    }

    /**
     * 申请权限
     *
     * @param callback    申请回调,失败返回被拒绝的权限说明
     */
    public void requestPermissionsFromFragment(Fragment fragment, String[] permissions, PermissionCallback callback) {
        // Replaces any earlier callback, so only the latest pending request gets the result.
        this.callback = callback;
        permissions = PermissionUtils.getDeniedPermissions(activity, permissions);
        if (permissions != null && permissions.length > 0) {
            PermissionUtils.requestPermissions(fragment, permissions, 10000);
        } else {
            this.callback.onGranted();
        }
    }

    public void requestPermissions(String[] permissions, PermissionCallback callback) {
        this.callback = callback;
        permissions = PermissionUtils.getDeniedPermissions(activity, permissions);
        if (permissions != null && permissions.length > 0) {
            PermissionUtils.requestPermissions(activity, permissions, 10000);
        } else {
            this.callback.onGranted();
        }
    }

    /**
     * 处理申请权限结果
     */
    public boolean handlePermissionResult(int requestCode, String[] permissions, int[] grantResults) {
        // Returns false for other request codes so the caller can pass those results elsewhere.
        if (requestCode == 10000) {
            boolean isEnable = true;
            StringBuilder notAcceptModules = new StringBuilder();
            // An empty grantResults leaves isEnable true, so the callback gets onGranted.
            for (int i = 0; i < grantResults.length; i++) {
                if (grantResults[i] == PackageManager.PERMISSION_DENIED) {
                    isEnable = false;
                    // Notes are joined with a trailing comma: denying camera and audio gives the
                    // camera note, a comma, the record note, and another comma.
                    notAcceptModules.append(permissionNotes.get(permissions[i]) + ",");
                }
            }
            if (isEnable) {
                callback.onGranted();
            } else {
                callback.onDenied(notAcceptModules.toString());
            }
            return true;
        }
        return false;
    }

    /**
     * 判断摄像头是否可用
     */
    public boolean isCameraAvailable() {
        try {
            // Opening and then releasing the camera shows whether it can be opened now; any
            // exception, such as the camera being in use, returns false.
            Camera mCamera = Camera.open();
            mCamera.release();
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * 判断麦克风是否可用
     */
    public boolean isAudioRecordUnavailable() {
        // Returns true only if recording actually starts (the state is no longer STOPPED after
        // startRecording); an exception or a still-stopped recorder returns false.
        boolean isUnavailable = false;
        try {
            int SAMPLE_RATE_IN_HZ = 22050;//音频采样率
            // Smallest buffer the platform accepts for 22050 Hz mono 16-bit PCM, used as the
            // recorder's buffer size.
            int bufferSize = AudioRecord.getMinBufferSize(SAMPLE_RATE_IN_HZ, AudioFormat.CHANNEL_CONFIGURATION_MONO, AudioFormat.ENCODING_PCM_16BIT);
            AudioRecord mAudioRecord = new AudioRecord(MediaRecorder.AudioSource.MIC, SAMPLE_RATE_IN_HZ,
                    AudioFormat.CHANNEL_CONFIGURATION_MONO, AudioFormat.ENCODING_PCM_16BIT,
                    bufferSize);//指定音频来源，麦克风
            mAudioRecord.startRecording();
            if (mAudioRecord.getRecordingState() != AudioRecord.RECORDSTATE_STOPPED) {
                mAudioRecord.stop();
                mAudioRecord.release();//释放资源
                isUnavailable = true;
            }
        } catch (Exception e) {
        }
        return isUnavailable;
    }
}
