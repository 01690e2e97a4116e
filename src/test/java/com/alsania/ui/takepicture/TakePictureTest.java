package com.alsania.ui.takepicture;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.PixelFormat;
import android.hardware.Camera;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.widget.EditText;

import com.alsania.ui.HomeActivity;
import com.alsania.ui.R;
import com.alsania.ui.ScreenTest;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowSurfaceView;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.ArrayList;

import stubserver.SocialHandlers;

/**
 * The camera screen TakePictureActivity (in the manifest; nothing in the tree starts it, so it is
 * opened by its entry with no caller class): the preview surface opens the back camera, the shutter
 * focuses and shoots, the shot is saved under Pictures and opens PictureAcitivityPreview, whose
 * upload puts it in the own album.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = TakePictureTest.FocusingCamera.class)
public class TakePictureTest extends ScreenTest {

    /** The camera device: Robolectric's, except that focus succeeds at once and a shot is a small JPEG. */
    @Implements(Camera.class)
    public static class FocusingCamera extends ShadowCamera {
        @RealObject
        private Camera device;

        @Implementation
        @Override
        protected void autoFocus(Camera.AutoFocusCallback callback) {
            callback.onAutoFocus(true, device);
        }

        @Implementation
        @Override
        protected void takePicture(Camera.ShutterCallback shutter, Camera.PictureCallback raw, Camera.PictureCallback jpeg) {
            ByteArrayOutputStream shot = new ByteArrayOutputStream();
            Bitmap.createBitmap(32, 24, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, shot);
            jpeg.onPictureTaken(shot.toByteArray(), device);
        }
    }

    @Before
    public void backCamera() {
        Camera.CameraInfo back = new Camera.CameraInfo();
        back.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
        back.orientation = 90;
        ShadowCamera.addCameraInfo(0, back);
    }

    @After
    public void closeScreens() {
        driver.close();
        ShadowCamera.clearCameraInfo();
    }

    @Test
    public void shotIsPreviewedAndUploadedToTheAlbum() throws Exception {
        HomeActivity home = driver.startSignedIn(server.store(), "social11_camera");
        int me = server.store().findAccount("social11_camera").uid;
        home.startActivity(new Intent(home, TakePictureActivity.class));
        assertTrue(driver.runUntil(d -> d.top() instanceof TakePictureActivity, 5000));
        TakePictureActivity camera = (TakePictureActivity) driver.top();

        // the window shows the preview surface: the camera opens on it
        SurfaceView surface = camera.findViewById(R.id.picture_surfaceview);
        ShadowSurfaceView.FakeSurfaceHolder holder = ((ShadowSurfaceView) shadowOf(surface)).getFakeSurfaceHolder();
        for (SurfaceHolder.Callback callback : new ArrayList<>(holder.getCallbacks())) {
            callback.surfaceCreated(holder);
        }
        holder.emitSurfaceChanged(PixelFormat.RGBA_8888, 720, 1280);

        driver.settle(600, 3000); // a tap within 500 ms of the last one is dropped (Utils.isFastClick)
        assertTrue(driver.tap(R.id.iv_take_pictrue));
        assertTrue("no preview", driver.runUntil(d -> d.top() instanceof PictureAcitivityPreview, 10000));
        assertTrue(camera.isFinishing());
        String shot = driver.top().getIntent().getStringExtra("picPath");
        assertTrue(shot, new File(shot).length() > 0);

        ((EditText) driver.top().findViewById(R.id.et_picture_note)).setText("刚拍的");
        assertTrue(driver.tap(R.id.btn_nav_right));
        assertTrue("not uploaded", driver.runUntil(d -> SocialHandlers.of(server.store()).photos(me) == 1, 10000));
        assertTrue(driver.runUntil(d -> d.top() == home, 5000));
        assertEquals(home.getString(R.string.picture_upload_success), ShadowToast.getTextOfLatestToast());
    }
}
