/*
 * Runs a full-screen camera capture screen: a SurfaceView shows the live preview, and the user can
 * switch between front and back cameras, cycle the flash mode, shoot after autofocus, or pick an
 * image from the gallery. The caller's class name, passed in the CLASSNAME extra, sets sourceType,
 * which decides where a saved or picked image goes next: cropping, a PictureAcitivityPreview
 * screen, or back to the caller as a result. The camera's lifetime follows the surface and the
 * activity lifecycle. On the first resume, SurfaceStateCallback opens the camera in surfaceCreated
 * and configures it in surfaceChanged. onPause releases the camera, so a later onResume reopens it
 * directly. The fields camera, cameraId, previewRotation and flashMode are shared by the preview,
 * capture and save paths, and the chosen flash mode is kept in SharedPreferences between launches.
 */
package com.alsania.ui.takepicture;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.graphics.Bitmap;
import android.graphics.ImageFormat;
import android.hardware.Camera;
import android.hardware.Camera.AutoFocusCallback;
import android.hardware.Camera.CameraInfo;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.Display;
import android.view.KeyEvent;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.FileProvider;

import com.alsania.ui.BaseActivity;
import com.alsania.ui.R;
import com.alsania.ui.ShowSelfApp;
import com.alsania.utils.DebugLog;
import com.alsania.utils.PhotoFileHelper;
import com.alsania.utils.Utils;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class TakePictureActivity extends BaseActivity implements
        AutoFocusCallback, OnClickListener {
    /**
     * Hosts the camera preview; its holder is the one onResume registers the callback on and
     * switchCamera reopens the camera on.
     */
    private SurfaceView previewSurface;
    private ImageView takeButton;
    private ImageView flashButton;
    private ImageView switchCameraButton;
    private TextView closeText;
    private TextView locationText;

    private static final String TAG = "TakePictureActivity";

    /**
     * Intent extra key whose string value onCreate compares against three caller class names to
     * choose sourceType.
     */
    public static final String CLASSNAME = "classname";
    /**
     * Values for sourceType. 1 sends the image to cropping, 2 and 3 open the preview screen for a
     * result, and the default 0 opens the preview screen and finishes.
     */
    public static final int ACTIVITY_PUTVIDEO = 1;
    public static final int ACTIVITY_ACTVYPERSON = 2;
    public static final int ACTIVITY_APPLY = 3; // 申请主播认证activity

    /**
     * Preferences file and key that keep flashMode between launches; onCreate reads it with a
     * default of 2 (auto).
     */
    private static final String PICTURE_PREFERENCES = "picture";
    private static final String FLASH = "flash_type";

    private Intent launchIntent;

    /**
     * 标记要保存的图片类型：1为Putvideo、2为ActvyPerson、3为Apply
     */
    private int sourceType = 0;

    private Bitmap bitmap;

    /**
     * Assigned on the save thread, then read on the UI thread and in onKeyDown; it stays null
     * until a capture has been saved.
     */
    private File photoFile;

    /**
     * Cached camera parameters: configureCamera replaces them each time, and setFlashMode fetches
     * them only when they are still null.
     */
    private Camera.Parameters cameraParams;

    /**
     * 前置还是后置摄像头
     */
    private boolean frontCamera = false;

    /**
     * 前置摄像头时，闪光灯是否被锁定
     */
    private boolean flashLocked = false;

    /**
     * 闪光灯状态：0为不闪光,1为一直都闪光，2为自动判断是否闪光
     */
    private int flashMode;
    /**
     * Index passed to Camera.open, chosen by selectCamera; it stays 0 if no camera matches the
     * requested facing.
     */
    private int cameraId;
    private Camera camera;
    private SurfaceHolder surfaceHolder;
    private int screenWidth;
    /**
     * Timestamps that throttle the switch button (more than 3000 ms apart) and the flash button
     * (more than 500 ms apart).
     */
    private long switchTime;
    private long lastSwitchTime;
    private boolean firstSwitch = true;
    private long flashClickTime;
    private long lastFlashTime;

    /**
     * Degrees passed to setDisplayOrientation when the camera opens. It is fixed at 90 for the
     * back camera and recomputed for the front one, and savePicture also uses it to pick the
     * rotation for the saved photo.
     */
    private int previewRotation = 90;

    /**
     * True until the first onPause. It decides whether onResume adds a surface callback and waits
     * for surfaceCreated, or opens and configures the camera itself.
     */
    private boolean surfaceCallbackNeeded = true;

    /**
     * Links the camera to the preview surface: it opens the camera when the surface appears,
     * configures it on every size or format change, and releases it when the surface goes away.
     */
    class SurfaceStateCallback implements SurfaceHolder.Callback {

        @Override
        public void surfaceChanged(SurfaceHolder holder,
                                   int format, int width, int height) {
            // surfaceChanged always follows surfaceCreated, so the camera opened there gets its
            // parameters here; if the open failed, configureCamera returns because camera is null.
            configureCamera(holder);
        }

        @Override
        public void surfaceCreated(SurfaceHolder holder) {
            // Stored so that switchCamera can attach a newly opened camera to the same surface.
            surfaceHolder = holder;
            startCamera(holder);
        }

        @Override
        public void surfaceDestroyed(SurfaceHolder holder) {
            // Setting the flag makes the next onResume add a new callback and wait for
            // surfaceCreated, instead of opening the camera on a surface that no longer exists.
            surfaceCallbackNeeded = true;
            if (camera != null) {
                camera.release();
                camera = null;
            }
        }
    }

    private SharedPreferences preferences;
    private Editor preferencesEditor;

    /**
     * Converts the display's Surface.ROTATION_* constant into degrees; any other value leaves the
     * result at 0.
     */
    private int getDisplayDegrees(Activity activity) {
        int rotation = activity.getWindowManager().getDefaultDisplay()
                .getRotation();
        int degrees = 0;
        switch (rotation) {
            case Surface.ROTATION_0:
                degrees = 0;
                break;
            case Surface.ROTATION_90:
                degrees = 90;
                break;
            case Surface.ROTATION_180:
                degrees = 180;
                break;
            case Surface.ROTATION_270:
                degrees = 270;
                break;
        }
        return degrees;
    }

    /**
     * The positive button finishes the activity. The negative listener is empty, so the dialog
     * just closes and the user stays on the camera screen.
     */
    private void showExitConfirm() {
        new AlertDialog.Builder(this)
                .setTitle(R.string.prompt)
                .setMessage(R.string.save_photo_alert)
                .setPositiveButton(R.string.positive,
                        new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog,
                                                int which) {
                                finish();
                            }
                        })
                .setNegativeButton(R.string.negative,
                        new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog,
                                                int which) {
                            }
                        }).create().show();
    }

    /**
     * onCreate loads flashMode from preferences before it calls this, so the icon matches the
     * saved mode; a value outside 0..2 leaves the layout's default background.
     */
    @Override
    public void init() {
        previewSurface = (SurfaceView) findViewById(R.id.picture_surfaceview);
        closeText = (TextView) findViewById(R.id.tv_close_take_pictrue);
        takeButton = (ImageView) findViewById(R.id.iv_take_pictrue);
        locationText = (TextView) findViewById(R.id.tv_take_location_pictrue);
        switchCameraButton = (ImageView) findViewById(R.id.iv_camara_swith);
        flashButton = (ImageView) findViewById(R.id.iv_flash_light);
        switch (flashMode) {
            case 0:
                flashButton.setBackgroundResource(R.drawable.flash_light_off);
                break;
            case 1:
                flashButton.setBackgroundResource(R.drawable.flash_light_open);
                break;
            case 2:
                flashButton.setBackgroundResource(R.drawable.flash_light_auto);
                break;
            default:
                break;
        }

        closeText.setOnClickListener(this);
        takeButton.setOnClickListener(this);
        locationText.setOnClickListener(this);
        switchCameraButton.setOnClickListener(this);
        flashButton.setOnClickListener(this);
    }

    @Override
    public void refresh(Object... param) {
    }

    /**
     * Returns early if a camera is already open, so calls from both surfaceCreated and onResume
     * never open it twice. previewRotation must be set before this runs, because it is applied at
     * open time.
     */
    private void startCamera(SurfaceHolder surfaceHolder) {
        try {
            if (camera != null) {
                return;
            }
            camera = Camera.open(cameraId);
            camera.setDisplayOrientation(previewRotation);
            camera.setPreviewDisplay(surfaceHolder);
            camera.startPreview();
        } catch (Exception e) {
            // On any failure the camera is released and left null, and the later null checks in
            // configureCamera, setFlashMode and the capture handlers depend on that.
            if (camera != null) {
                camera.release();
                camera = null;
            }
            e.printStackTrace();
        }

    }

    /**
     * Works out the display orientation for the front-facing preview from the sensor orientation
     * and the current display rotation.
     */
    private int getPreviewOrientation() {
        CameraInfo cameraInfo = new CameraInfo();
        Camera.getCameraInfo(CameraInfo.CAMERA_FACING_FRONT, cameraInfo);
        int rotation = getDisplayDegrees(TakePictureActivity.this);
        int degrees = 0;
        // For front-facing info the angle is added and then mirrored: orientation 270 with
        // rotation 0 gives 270, then (360-270)%360 = 90. Otherwise it is subtracted: orientation
        // 90 with rotation 90 gives (90-90+360)%360 = 0.
        if (cameraInfo.facing == CameraInfo.CAMERA_FACING_FRONT) {
            degrees = (cameraInfo.orientation + rotation) % 360;
            degrees = (360 - degrees) % 360;
        } else {
            degrees = (cameraInfo.orientation - rotation + 360) % 360;
        }
        return degrees;
    }

    private void configureCamera(SurfaceHolder surfaceHolder) {
        if (camera == null) {
            return;
        }

        // Reads fresh parameters from the open camera, so settings the device rejected earlier do
        // not carry over.
        cameraParams = camera.getParameters();

        cameraParams.setPictureFormat(ImageFormat.JPEG);
        cameraParams.setJpegQuality(100);
        Display display = getWindowManager().getDefaultDisplay();
        int width = display.getWidth();
        int height = display.getHeight();
        // Supported picture sizes are listed in landscape, so width and height are swapped against
        // the display. For a 1080x1920 portrait display it looks for a 1920x1080 size. If none
        // matches, the camera keeps its default picture size.
        for (Camera.Size size : cameraParams.getSupportedPictureSizes()) {
            if (size.width == height && size.height == width) {
                cameraParams.setPictureSize(height, width);
                break;
            }
        }

        // Applies the stored flash mode each time the camera is configured, so a reopened camera
        // starts with the user's choice; a value outside 0..2 leaves flash unchanged.
        switch (flashMode) {
            case 0:
                cameraParams.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
                break;
            case 1:
                cameraParams.setFlashMode(Camera.Parameters.FLASH_MODE_ON);
                break;
            case 2:
                cameraParams.setFlashMode(Camera.Parameters.FLASH_MODE_AUTO);
                break;
        }

        // Exceptions from setParameters are caught here, so a rejected value only logs a stack
        // trace and the preview keeps running.
        try {
            camera.setParameters(cameraParams);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Picks the first camera index whose facing matches the request and stops there; if no camera
     * matches, cameraId keeps its previous value.
     */
    private void selectCamera(boolean front) {
        int numberOfCameras = Camera.getNumberOfCameras();
        CameraInfo cameraInfo = new CameraInfo();
        for (int i = 0; i < numberOfCameras; ++i) {
            Camera.getCameraInfo(i, cameraInfo);
            if ((cameraInfo.facing == CameraInfo.CAMERA_FACING_FRONT && front)
                    || (cameraInfo.facing == CameraInfo.CAMERA_FACING_BACK && !front)) {
                cameraId = i;
                break;
            }
        }
    }

    /**
     * 设置闪光灯模式
     *
     * @param type 0为不使用闪光灯，1为一直使用闪光灯，2为自动判断是否使用闪光灯
     */
    public void setFlashMode(int type) {
        // Does nothing without an open camera. Any type other than 1 or 2 means off, and unlike
        // configureCamera it lets exceptions from setParameters reach the caller, which in onClick
        // is inside a try block.
        if (camera == null) {
            return;
        }
        if (cameraParams == null) {
            cameraParams = camera.getParameters();
        }

        if (type == 1) {
            cameraParams.setFlashMode(Camera.Parameters.FLASH_MODE_ON);
        } else if (type == 2) {
            cameraParams.setFlashMode(Camera.Parameters.FLASH_MODE_AUTO);
        } else {
            cameraParams.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
        }

        camera.setParameters(cameraParams);
    }

    /**
     * Reopens the preview on the other camera in a fixed order: release the old camera, choose the
     * new index, set the rotation, open, configure, then attach the preview to the stored holder
     * and start it.
     */
    public void switchCamera(boolean front) {
        if (camera != null) {
            camera.stopPreview();
            camera.release();
            camera = null;
        }
        selectCamera(front);
        // The rotation has to be settled before startCamera, because the open sequence applies it
        // through setDisplayOrientation.
        previewRotation = front ? getPreviewOrientation() : 90;
        startCamera(previewSurface.getHolder());
        configureCamera(previewSurface.getHolder());

        try {
            camera.setPreviewDisplay(surfaceHolder);
        } catch (IOException e) {
            e.printStackTrace();
        }
        camera.startPreview();
    }

    /**
     * 保存图片到磁盘
     *
     * @param data 拍照得到的图片数据
     */
    public void savePicture(byte[] data) {
        // Shows progress on the UI thread, then writes, rotates and copies the JPEG on a
        // background thread so the UI stays responsive. All UI updates are posted back with
        // runOnUiThread.
        Utils.showProgress(this);
        new Thread(new Runnable() {
            @Override
            public void run() {
                Date date = new Date();
                // The name has one-second resolution, so two captures within the same second get
                // the same name and the second file replaces the first.
                String picName = new SimpleDateFormat("yyyyMMddHHmmss")
                        .format(date) + ".jpg";
                File jpegDir = new File(Utils.getStoragePath(),
                        Environment.DIRECTORY_PICTURES);
                if (!jpegDir.exists()) {
                    jpegDir.mkdirs();
                }
                FileOutputStream fos = null;
                FileInputStream fis = null;
                BufferedOutputStream bos = null;
                BufferedOutputStream bis = null;
                int byteData = 0;
                byte[] buffer = new byte[1024];
                try {
                    // The raw JPEG bytes go first to a temporary file, whose path is passed to
                    // PhotoFileHelper.rotatePhoto together with an angle.
                    File temp = new File(Utils.getStoragePath() + "/temp2");
                    fos = new FileOutputStream(temp);
                    bis = new BufferedOutputStream(fos);
                    bis.write(data);
                    // For the front camera the angle is the complement of the preview rotation: a
                    // front preview of 90 gives 270. The back camera passes 90 as is.
                    int changeRot = frontCamera ? 360 - previewRotation
                            : previewRotation;
                    File file = PhotoFileHelper.rotatePhoto(TakePictureActivity.this,
                            temp.getPath(), changeRot);
                    // Copies the file returned by rotatePhoto into the pictures folder in
                    // 1024-byte chunks; photoFile is set before this copy and is used by the
                    // UI-thread routing below.
                    photoFile = new File(jpegDir, picName);
                    fis = new FileInputStream(file);
                    fos = new FileOutputStream(photoFile);
                    bos = new BufferedOutputStream(fos);
                    while ((byteData = fis.read(buffer)) != -1) {
                        bos.write(buffer, 0, byteData);
                    }
                    DebugLog.logInfo(TAG, "jpgFile = "
                            + photoFile.getAbsolutePath());
                    // Back on the UI thread: hide the progress indicator, ask the media scanner to
                    // index the new file, then route it according to sourceType.
                    TakePictureActivity.this.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Utils.hideProgress(TakePictureActivity.this);
                            MediaScannerConnection.scanFile(
                                    TakePictureActivity.this, new String[]{
                                            photoFile.toString()
                                    }, null, null);
                            if (sourceType == ACTIVITY_PUTVIDEO) {
                                Uri uri = null;
                                // ///////// 7.0兼容////////
                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                                    uri = FileProvider.getUriForFile(TakePictureActivity.this,
                                            ShowSelfApp.getInstance().getPackageName() + ".fileprovider", photoFile);
                                } else {
                                    uri = Uri.fromFile(photoFile);
                                }
                                Utils.cropImage(
                                        TakePictureActivity.this,
                                        uri,
                                        1, 1);
                            } else if (sourceType == ACTIVITY_ACTVYPERSON
                                    || sourceType == ACTIVITY_APPLY) {
                                // Uses request code 2; onActivityResult passes a RESULT_OK answer
                                // back to this activity's caller and finishes.
                                Intent intent = new Intent(
                                        getApplicationContext(),
                                        PictureAcitivityPreview.class);
                                intent.putExtra("isPutvideo", sourceType);
                                intent.putExtra("picPath",
                                        photoFile.getAbsolutePath());
                                startActivityForResult(intent, 2);
                            } else {
                                // Default route for unknown callers: open the preview screen and
                                // finish without waiting for a result.
                                if (photoFile == null) {
                                    return;
                                }
                                Intent intent = new Intent(
                                        getApplicationContext(),
                                        PictureAcitivityPreview.class);
                                intent.putExtra("isPutvideo", sourceType);
                                intent.putExtra("picPath",
                                        photoFile.getAbsolutePath());
                                startActivity(intent);
                                finish();
                            }
                        }
                    });
                } catch (Exception e) {
                    e.printStackTrace();
                    TakePictureActivity.this.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Utils.hideProgress(TakePictureActivity.this);
                        }
                    });
                } finally {
                    // Closes the streams that were opened, each null-checked because an exception
                    // may have come before it was created.
                    try {
                        if (bos != null) {
                            bos.close();
                        }
                        if (bis != null) {
                            bis.close();
                        }
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    try {
                        if (fis != null) {
                            fis.close();
                        }
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        }).start();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The layout must be set before init looks up its views, and onCreate calls init before
        // super.onCreate.
        setContentView(R.layout.picture_audio);
        launchIntent = getIntent();
        String className = launchIntent.getStringExtra(CLASSNAME); // 调用方的类名
        DebugLog.logInfo(TAG, "className = " + className);
        screenWidth = getWindowManager().getDefaultDisplay().getWidth();
        // frontCamera starts as false, so the first camera opened is the first back-facing one.
        selectCamera(frontCamera);

        // A missing or unknown class name leaves sourceType at 0, which picks the default route
        // after saving.
        if (!TextUtils.isEmpty(className)) {
            if ("PutvideoActivity".equals(className)) {
                sourceType = ACTIVITY_PUTVIDEO;
            } else if ("ActvyPersonActivity".equals(className)) {
                sourceType = ACTIVITY_ACTVYPERSON;
            } else if ("ApplyActivity".equals(className)) {
                sourceType = ACTIVITY_APPLY;
            }
        }
        preferences = getSharedPreferences(PICTURE_PREFERENCES, MODE_PRIVATE);
        preferencesEditor = preferences.edit();
        flashMode = preferences.getInt(FLASH, 2);
        DebugLog.logInfo(TAG, "flashType = " + flashMode);
        init();
        super.onCreate(savedInstanceState);
    }

    /**
     * The back key does nothing itself. The camera key either returns an already saved photo to a
     * PUTVIDEO caller with result code 111, or, on its first press only, focuses and then shoots.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                // 返回键逻辑
                break;

            case KeyEvent.KEYCODE_CAMERA:
                // 拍照键逻辑
                if (sourceType == ACTIVITY_PUTVIDEO && photoFile != null) {
                    Intent intent = new Intent();
                    intent.putExtra("picPath", photoFile.getAbsolutePath());
                    setResult(111, intent);
                    finish();
                } else if (camera != null && event.getRepeatCount() == 0) {
                    camera.autoFocus(new Camera.AutoFocusCallback() {
                        @Override
                        public void onAutoFocus(boolean success, Camera camera) {
                            // The picture is taken only after a successful focus; a failed focus
                            // silently drops the shot.
                            if (success && camera != null) {
                                // 拍照
                                camera.takePicture(null, null,
                                        new PictureTakenCallback());
                            }
                        }
                    });
                }
                break;
            default:
                return super.onKeyDown(keyCode, event);
        }

        // Only the back and camera keys reach this point, since other keys returned above. A
        // repeat count of 1 means the key is being held, and that shows the exit confirmation.
        if (event.getRepeatCount() == 1) {
            showExitConfirm();
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * 拍照的回调
     */
    private final class PictureTakenCallback implements
            Camera.PictureCallback {
        /**
         * Hands the JPEG bytes to savePicture, which returns at once because the work runs on its
         * own thread; the catch only covers starting that thread.
         */
        @Override
        public void onPictureTaken(byte[] data, Camera camera) {
            try {
                savePicture(data);
                DebugLog.logInfo(TAG, "拍照成功");
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * The activity's own focus callback is empty; each focus request in this class passes its own
     * anonymous callback instead.
     */
    @Override
    public void onAutoFocus(boolean success, Camera camera) {
    }

    /**
     * 当活动中包含SurfaceView的时候，
     * 就要进行SurfaceHolder的操作了，
     * 首先，需要创建一个SurfaceHolder的回调对象，
     * 该对象主要监听SurfaceView的状态。
     */
    @Override
    protected void onResume() {
        // Holding the holder in the field lets switchCamera attach a newly opened camera to it.
        SurfaceHolder holder = previewSurface.getHolder();
        surfaceHolder = holder;
        // 保持屏幕常亮
        holder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
        holder.setKeepScreenOn(true);

        // On the first resume the surface does not exist yet, so the camera opens in
        // surfaceCreated. After a pause the surface may still be alive and surfaceCreated would
        // not fire again, so the camera is opened and configured here.
        if (surfaceCallbackNeeded) {
            holder.addCallback(new SurfaceStateCallback());
        }

        if (!surfaceCallbackNeeded) {
            // 在surfaceCallbackNeeded为false时，就需要放到这里来配置相机。
            startCamera(holder);
            configureCamera(holder);
        }
        super.onResume();
    }

    @Override
    public void onClick(View view) {
        // Clicks are ignored whenever Utils.isFastClick returns true.
        if (Utils.isFastClick()) {
            return;
        }
        switch (view.getId()) {
            case R.id.tv_take_location_pictrue:
                Intent open = new Intent(Intent.ACTION_PICK,
                        MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                // Opens the gallery picker with request code 11; onActivityResult handles the
                // chosen image.
                startActivityForResult(open, 11);
                break;

            case R.id.iv_camara_swith:

                switchTime = System.currentTimeMillis();
                // The first switch is allowed at once. After that, a switch needs more than 3000
                // ms since the last accepted one, so the camera is not reopened in rapid
                // succession.
                if (((firstSwitch) || (switchTime - lastSwitchTime > 3000))) {
                    DebugLog.logInfo(TAG, "摄像头转换");
                    lastSwitchTime = System.currentTimeMillis();
                    firstSwitch = false;
                    try {
                        int cameraNum = Camera.getNumberOfCameras();
                        // With only one camera a message is shown and no state changes.
                        if (cameraNum == 1) {
                            Toast.makeText(TakePictureActivity.this,
                                    R.string.no_camera_1, Toast.LENGTH_SHORT)
                                    .show();
                            return;
                        }
                        // The target facing is passed before the flag is flipped, so frontCamera
                        // matches the open camera only after this line succeeds.
                        switchCamera(!frontCamera);
                        frontCamera = !frontCamera;

                        // 前置摄像头闪光灯隐藏
                        if (frontCamera) {
                            // The flash button is hidden on the front camera. Returning to the
                            // back camera resets flash to auto, but this reset is not written to
                            // preferences.
                            flashButton.setVisibility(View.GONE);
                        } else {
                            flashButton.setVisibility(View.VISIBLE);
                            flashButton.setBackgroundResource(R.drawable.flash_light_auto);
                            flashMode = 2;
                            setFlashMode(flashMode);
                        }

                        // 切换到前置摄像头时关闭被锁定的闪光灯
                        if (flashLocked && frontCamera) {
                            setFlashMode(0);
                            flashLocked = false;
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                break;

            case R.id.tv_close_take_pictrue:
                finish();
                break;

            case R.id.iv_flash_light:
                flashClickTime = System.currentTimeMillis();
                // Cycles off to auto, auto to on, and on to off, saving each new mode with commit.
                // Clicks are ignored on the front camera, while locked, or within 500 ms of the
                // last accepted change.
                if (!flashLocked && !frontCamera
                        && (flashClickTime - lastFlashTime) > 500) {
                    lastFlashTime = System.currentTimeMillis();
                    switch (flashMode) {
                        case 0:
                            flashButton.setBackgroundResource(R.drawable.flash_light_auto);
                            flashMode = 2;
                            setFlashMode(2);
                            preferencesEditor.putInt(FLASH, 2);
                            preferencesEditor.commit();
                            break;
                        case 1:
                            flashButton.setBackgroundResource(R.drawable.flash_light_off);
                            flashMode = 0;
                            setFlashMode(0);
                            preferencesEditor.putInt(FLASH, 0);
                            preferencesEditor.commit();
                            break;
                        case 2:
                            flashButton.setBackgroundResource(R.drawable.flash_light_open);
                            flashMode = 1;
                            setFlashMode(1);
                            preferencesEditor.putInt(FLASH, 1);
                            preferencesEditor.commit();
                            break;
                    }
                }
                break;
            case R.id.iv_take_pictrue:
                // The button stays disabled until the focus callback runs, so a second tap cannot
                // start another focus and capture while one is in progress.
                takeButton.setClickable(false);
                if (camera != null) {
                    camera.autoFocus(new Camera.AutoFocusCallback() {
                        @Override
                        public void onAutoFocus(boolean success, Camera camera) {
                            takeButton.setClickable(true);
                            if (success && camera != null) {
                                camera.takePicture(null, null,
                                        new PictureTakenCallback());
                            }
                        }
                    });
                }
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request 2 is the preview screen opened after a capture; its OK result is passed straight
        // to this activity's caller.
        if (resultCode == RESULT_OK && requestCode == 2) {
            setResult(RESULT_OK, data);
            finish();
        }

        // Request 11 is the gallery pick. A missing URI shows a failure message. Otherwise the
        // picked file's path is passed through rotatePhoto with -1 before the image is routed.
        if (resultCode == RESULT_OK && requestCode == 11) {
            Uri uri = data.getData();
            if (uri == null) {
                Utils.showToast(getApplicationContext(), R.string.network_get_photo_fail);
                return;
            }
            String imagePath = PhotoFileHelper
                    .getPathFromUri(uri, TakePictureActivity.this);
            File file = PhotoFileHelper.rotatePhoto(
                    TakePictureActivity.this, imagePath, -1);
            // PUTVIDEO callers get the original gallery URI cropped. Other callers get the file
            // from rotatePhoto shown in the preview screen, and any exception there is swallowed,
            // which leaves the activity open.
            if (sourceType == ACTIVITY_PUTVIDEO) {
                Utils.cropImage(TakePictureActivity.this,
                        uri, 1, 1, true);
            } else {
                try {
                    Intent intent = new Intent(getApplicationContext(),
                            PictureAcitivityPreview.class);
                    intent.putExtra("isPutvideo", sourceType);
                    intent.putExtra("picPath", file.getAbsolutePath());
                    startActivity(intent);
                    finish();
                } catch (Exception e) {
                }
            }
        }

        // Request 111 with OK: the file at the crop output path under myPhoto is passed through
        // rotatePhoto, and its path is returned with result code 111.
        if (resultCode == RESULT_OK && requestCode == 111) {
            try {
                File file = PhotoFileHelper.rotatePhoto(
                        TakePictureActivity.this,
                        Utils.getStoragePath() + "/myPhoto/croptemp", -1);
                Intent intent = new Intent();
                intent.putExtra("picPath", file.getAbsolutePath());
                setResult(111, intent);
                finish();
            } catch (Exception e) {
                e.printStackTrace();
            }

        }

        // Any result for request 111, including a cancellation, is passed back with its own code
        // and data, and the activity finishes.
        if (requestCode == 111) {
            setResult(resultCode, data);
            finish();
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onPause() {
        // Clearing the flag makes the next onResume open the camera itself. The camera is released
        // here so other apps can use it while this screen is in the background.
        surfaceCallbackNeeded = false;
        if (camera != null) {
            camera.stopPreview();
            camera.release();
            camera = null;
        }
        // Frees the bitmap's pixel memory if one is held; it is nulled so that a repeated pause
        // does not recycle it twice.
        if (bitmap != null) {
            bitmap.recycle();
            bitmap = null;
        }

        super.onPause();
    }
}
