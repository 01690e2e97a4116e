/*
 * Shows the logged-in user's current cover photo and the latest cover submitted for verification,
 * with its verification status, and lets the user submit a new one from the gallery or the camera.
 * loadCoverStatus fills both images and the status text from a signed GET. A new picture goes
 * through a permission request, then onActivityResult, then asynchronous compression, and then
 * uploadCover queues action 1014. On a successful upload, refresh previews the local file as the
 * verifying cover and reloads the status with type 1, which skips the server's verifying-cover
 * URL. The uploading flag blocks a second upload until refresh runs.
 */
package com.alsania.ui;

import android.Manifest;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.Display;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.alsania.image.ImageLoader;
import com.alsania.callback.FileCallback;
import com.alsania.domain.UserInfo;
import com.alsania.http.HttpRequest;
import com.alsania.http.OnRequestFinishListener;
import com.alsania.http.RequestParams;
import com.alsania.http.ResponseParser;
import com.alsania.image.DialogManager;
import com.alsania.image.ImageLoader2;
import com.alsania.net.ApiPaths;
import com.alsania.permission.PermissionCallback;
import com.alsania.permission.PermissionRequester;
import com.alsania.permission.PermissionSettingsNavigator;
import com.alsania.service.ServiceTask;
import com.alsania.utils.DebugLog;
import com.alsania.utils.DensityUtils;
import com.alsania.utils.PhotoFileHelper;
import com.alsania.utils.PrefsHelper;
import com.alsania.utils.ScaledImageListener;
import com.alsania.utils.Utils;

import java.io.File;
import java.util.HashMap;

import org.json.JSONObject;

/**
 * 主播认证封面照
 */
public class AnchorCoverActivity extends BaseActivity {
    private Button backButton;
    private TextView titleView;
    private ImageView currentCoverView; // 当前封面照
    private ImageView verifyingCoverView; // 最新提交的认证封面照
    private TextView verifyStatusView; // 认证状态
    private TextView verifyPromptView; // 认证提示
    private TextView changeCoverView; // 改封面的按钮

    private int screenWidth;
    /**
     * Set in onActivityResult after compression or rotation; uploadCover sends its path and
     * refresh reuses it for the preview.
     */
    private File selectedCover; // 选中的封面照文件
    /**
     * True from uploadCover until refresh; a second uploadCover call in that time does nothing.
     */
    private boolean uploading;

    /**
     * Created lazily by takePhoto or pickFromGallery; onRequestPermissionsResult forwards results
     * to it.
     */
    private PermissionRequester permissionRequester;

    @Override
    public void init() {
        backButton = (Button) findViewById(R.id.btn_nav_left);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        titleView = (TextView) findViewById(R.id.tv_nav_title);
        titleView.setText("封面照验证");
        currentCoverView = (ImageView) findViewById(R.id.iv_currently_used_cover);
        verifyingCoverView = (ImageView) findViewById(R.id.iv_latest_verifying_cover);
        verifyStatusView = (TextView) findViewById(R.id.tv_verify_status);
        verifyPromptView = (TextView) findViewById(R.id.tv_verify_prompt);
        verifyPromptView.setVisibility(View.GONE);
        changeCoverView = (TextView) findViewById(R.id.tv_change_cover);
        changeCoverView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showCoverOptions();
            }
        });
        // Type 0 on entry, so the verifying cover is also loaded from the server.
        loadCoverStatus(0);
    }

    @Override
    public void refresh(Object... params) {
        // Cleared for any result, so a failed upload can be retried.
        uploading = false;
        Utils.dismissProgressDialog(this);
        int action = (int) params[0];
        @SuppressWarnings("unchecked")
        HashMap<Object, Object> data = (HashMap<Object, Object>) params[1];
        if (data != null) {
            int statusCode = (int) data.get(ApiPaths.statusCodeKey);
            String msg = (String) data.get(ApiPaths.messageKey);
            // 1014 is the action uploadCover queues.
            if (action == 1014) {
                if (statusCode == ApiPaths.lastStatus) {
                    // Shows the uploaded local file with 10dp rounded corners, because the type 1
                    // reload below does not load the server's verifying cover.
                    ImageLoader2.loadImageWithRadius(this, selectedCover.getPath(), DensityUtils.dip2px(10.0f), verifyingCoverView);
                    loadCoverStatus(1);
                } else {
                    // On failure the server message is prefixed with the change_fail string.
                    msg = getString(R.string.change_fail) + msg;
                }
                Utils.showToast(this, msg);
                // Temporary crop and camera files are removed after either outcome.
                PhotoFileHelper.clearCropTemp();
                PhotoFileHelper.clearCameraTemp();
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_activity_anchor_cover);
        Display display = getWindowManager().getDefaultDisplay();
        screenWidth = display.getWidth();
        init();
    }

    /**
     * @param type 0  非上传后，是进入页面时
     *             1  上传成功后
     */
    private void loadCoverStatus(int type) {
        RequestParams requestParams = new RequestParams();
        UserInfo userInfo = PrefsHelper.loadLoginUser(this);
        // The user id goes into the path, and the result is passed through HttpRequest.sign with
        // 1.
        String url = String.format("v2/users/checkphoto/%d", userInfo.getUserId());
        url = HttpRequest.sign(url, 1);
        ResponseParser responseParser = new ResponseParser(1);
        HttpRequest httpRequest = new HttpRequest(url, requestParams, responseParser, this);
        OnRequestFinishListener listener = new OnRequestFinishListener() {
            @Override
            public void onRequestFinish(HttpRequest request, Object result) {
                // Any result that is not a JSONObject is ignored with no message.
                if (result instanceof JSONObject) {
                    JSONObject jsonObject = (JSONObject) result;
                    String message = jsonObject.optString(ApiPaths.messageKey);
                    int statusCode = jsonObject.optInt(ApiPaths.statusCodeKey);
                    if (statusCode == 0) {
                        // Replaces the outer object with its "data" object; every read below comes
                        // from that inner object.
                        jsonObject = jsonObject.optJSONObject("data");
                        if (null != jsonObject) {
                            String avatar = jsonObject.optString("pAvatar");
                            ImageLoader.getInstance(AnchorCoverActivity.this)
                                    .displayImage(avatar, currentCoverView,
                                            new ScaledImageListener(currentCoverView, currentCoverView.getMeasuredWidth(), DensityUtils.dip2px(10.0f)));
                            // Stays empty on a type 1 reload, because picUrl is read only for type
                            // 0.
                            String verifyingCoverUrl = "";
                            if (type == 0) {
                                verifyingCoverUrl = jsonObject.optString("picUrl");
                                ImageLoader.getInstance(AnchorCoverActivity.this)
                                        .displayImage(verifyingCoverUrl, verifyingCoverView,
                                                new ScaledImageListener(verifyingCoverView, verifyingCoverView.getMeasuredWidth(), DensityUtils.dip2px(10.0f)));
                            }
                            DebugLog.logDebug("xxxxxxxxxxxxxxxx", verifyingCoverUrl);
                            int checkStatus = jsonObject.optInt("checkStatus");
                            // An empty verifying-cover URL forces status -1, which matches no case
                            // in showVerifyStatus, so only the title is shown; every type 1 reload
                            // takes this path.
                            if (TextUtils.isEmpty(verifyingCoverUrl)) {
                                checkStatus = -1;
                            }
                            showVerifyStatus(checkStatus);
                            String reason = jsonObject.optString("nopassReason");
                            // The rejection reason is shown only for status 1 (not passed) and
                            // only when it is non-empty.
                            if (checkStatus == 1 && !TextUtils.isEmpty(reason)) {
                                verifyPromptView.setText(reason);
                                verifyPromptView.setVisibility(View.VISIBLE);
                            } else {
                                verifyPromptView.setVisibility(View.GONE);
                            }
                        } else {
                            // Without a data object both images fall back to the default picture,
                            // and the status text is left unchanged.
                            currentCoverView.setImageResource(R.drawable.defalt_big_image);
                            verifyingCoverView.setImageResource(R.drawable.defalt_big_image);
                        }
                    } else {
                        Utils.showMessage(message);
                    }
                }
            }
        };
        httpRequest.get(listener);
    }

    /**
     * Maps status 0, 1 or 2 to a label and colour and shows "title  label" with only the label
     * coloured; e.g. a 4-character title becomes 6 characters with the two spaces, so the span
     * covers index 6 to the end.
     */
    private void showVerifyStatus(final int verifyStatus) {
        int verifyStringId = -1;
        int verifyColorId = -1;
        switch (verifyStatus) {
            case 0: // 0 审核中
                verifyStringId = R.string.card_anchor_cover_verify_status_ongoing;
                verifyColorId = R.color.card_anchor_cover_verify_status_ongoing;
                break;
            case 1: // 1 未通过
                verifyStringId = R.string.card_anchor_cover_verify_status_failed;
                verifyColorId = R.color.card_anchor_cover_verify_status_failed;
                break;
            case 2: // 2 已通过
                verifyStringId = R.string.card_anchor_cover_verify_status_success;
                verifyColorId = R.color.card_anchor_cover_verify_status_success;
                break;
        }
        String verifyTitleString = getString(R.string.card_anchor_cover_verify_status) + "  ";
        // Any other status, including the -1 from loadCoverStatus, shows just the title.
        if (verifyStringId == -1 || verifyColorId == -1) {
            verifyStatusView.setText(verifyTitleString);
        } else {
            String string = getString(verifyStringId);
            SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder(verifyTitleString + string);
            spannableStringBuilder.setSpan(new ForegroundColorSpan(getResources().getColor(verifyColorId)), verifyTitleString.length(), spannableStringBuilder.length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
            verifyStatusView.setText(spannableStringBuilder);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Gives the requester a chance to handle the result it asked for; nothing follows this
        // check.
        if (permissionRequester != null && permissionRequester.handlePermissionResult(requestCode, permissions, grantResults)) {
            return;
        }
    }

    private void showCoverOptions() {
        // In the dialog, btn_one picks from the gallery and btn_two takes a photo.
        DialogManager.showCardDialog(this, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                switch (v.getId()) {
                    case R.id.btn_one:
                        pickFromGallery();
                        break;
                    case R.id.btn_two:
                        takePhoto();
                        break;
                }
            }
        });
    }

    /** 拍照 */
    private void takePhoto() {
        if (permissionRequester == null) {
            permissionRequester = new PermissionRequester(this);
        }

        // The camera path asks for camera and storage-write permissions; the gallery path asks
        // only for storage write.
        String[] permissions = {
                Manifest.permission.CAMERA,
                Manifest.permission.WRITE_EXTERNAL_STORAGE
        };

        permissionRequester.requestPermissions(permissions, new PermissionCallback() {
            @Override
            public void onGranted() {
                // Request code 22222 is matched in onActivityResult.
                Utils.openCamera(AnchorCoverActivity.this, 22222);
            }

            @Override
            public void onDenied(String permission) {
                new PermissionSettingsNavigator(AnchorCoverActivity.this).showPermissionDeniedDialog(permission);
            }
        });
    }

    /** 选图库图片 */
    private void pickFromGallery() {
        if (permissionRequester == null) {
            permissionRequester = new PermissionRequester(this);
        }

        String[] permissions = {
                Manifest.permission.WRITE_EXTERNAL_STORAGE
        };

        permissionRequester.requestPermissions(permissions, new PermissionCallback() {
            @Override
            public void onGranted() {
                // Request code 11111 is matched in onActivityResult.
                Utils.openGallery(AnchorCoverActivity.this, 11111);
            }

            @Override
            public void onDenied(String permission) {
                new PermissionSettingsNavigator(AnchorCoverActivity.this).showPermissionDeniedDialog(permission);
            }
        });
    }

    @Override
    public void onActivityResult(final int requestCode, final int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only RESULT_OK results are handled; a cancelled pick or photo does nothing.
        if (resultCode == RESULT_OK && requestCode == 11111) {
            Uri uri = data.getData();
            // A gallery result without a URI shows a toast and uploads nothing.
            if (uri == null) {
                Utils.showToast(R.string.network_get_photo_fail);
                return;
            }
            String imagePath = PhotoFileHelper.getImagePath(this, uri); // 根据图片的uri返回图片在文件系统中的路径
            // Compression reports back through a callback; the upload starts only once the
            // compressed file is ready.
            Utils.compressImage(this, imagePath, new FileCallback() {
                @Override
                public void onFileReady(File file) {
                    selectedCover = file;
                    uploadCover();
                }
            });
        } else if (resultCode == RESULT_OK && requestCode == 22222) {
            // The photo is read from PhotoFileHelper.cameraPath, not from the result intent.
            Utils.compressImage(this, PhotoFileHelper.cameraPath, new FileCallback() {
                @Override
                public void onFileReady(File file) {
                    selectedCover = file;
                    uploadCover();
                }
            });
        } else if (resultCode == RESULT_OK && requestCode == 111) { // 处理裁剪完的头像
            try {
                String path = Utils.getStoragePath() + "/myPhoto" + "/croptemp"; // 临时文件存放路径
                selectedCover = PhotoFileHelper.rotatePhotoToDcim(this, path, -1);
                uploadCover();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    private void uploadCover() {
        // An upload is already in flight.
        if (uploading) {
            return;
        }

        // Nothing has been selected yet, e.g. if compression produced no file.
        if (selectedCover == null) {
            return;
        }
        uploading = true;
        HashMap<Object, Object> params = new HashMap<>();
        params.put("imagePath", selectedCover.getPath());
        // The file path travels as "imagePath", and the result comes back to refresh as action
        // 1014.
        addTask(new ServiceTask(1014, params), this);
        Utils.showProgressDialog(this);
    }
}
