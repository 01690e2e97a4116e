/*
 * Previews the image at the picPath extra and uploads it as service task 1005, with an optional
 * note and a dynspace flag from the checkbox. upload sets uploading and shows progress before
 * queuing the task. The result comes back through refresh, which clears the flag; on a success
 * status it shows a toast, sends the com.alsania.updata broadcast, posts REFRESH_USER_INFO, sets
 * RESULT_OK and finishes, and otherwise it toasts the server message or a generic failure.
 */
package com.alsania.ui.takepicture;

import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.alsania.net.ApiPaths;
import com.alsania.service.ServiceTask;
import com.alsania.show.event.ListEvent;
import com.alsania.ui.BaseActivity;
import com.alsania.utils.Utils;
import com.bradavio.ui.R;

import java.io.File;
import java.util.HashMap;

import org.greenrobot.eventbus.EventBus;

/**
 * 相片预览与上传：显示选好的相片（"picPath"），可写一句说明，选择是否同时发到动态，点"上传"
 * 把相片传到自己的相册（任务1005）；成功后通知相册刷新并关闭。
 */
public class PictureAcitivityPreview extends BaseActivity {
    private String picPath;
    private EditText noteEdit;
    private CheckBox dynamicCheck;
    private Button uploadButton;
    private boolean uploading;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.picture_preview);
        // picPath has to be read before init, which uses it for the preview.
        picPath = getIntent().getStringExtra("picPath");
        init();
    }

    @Override
    public void init() {
        findViewById(R.id.btn_nav_left).setOnClickListener(this);
        ((TextView) findViewById(R.id.tv_nav_title)).setText(R.string.picture_preview_title);
        uploadButton = (Button) findViewById(R.id.btn_nav_right);
        uploadButton.setText(R.string.picture_upload);
        uploadButton.setOnClickListener(this);
        noteEdit = (EditText) findViewById(R.id.et_picture_note);
        dynamicCheck = (CheckBox) findViewById(R.id.cb_picture_dynspace);
        ImageView preview = (ImageView) findViewById(R.id.iv_picture_preview);
        // A missing or nonexistent path leaves the preview empty.
        if (!TextUtils.isEmpty(picPath) && new File(picPath).exists()) {
            preview.setImageBitmap(BitmapFactory.decodeFile(picPath));
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.btn_nav_left) {
            finish();
        } else if (id == R.id.btn_nav_right) {
            upload();
        }
    }

    private void upload() {
        // The uploading flag drops repeat taps until refresh has handled the task result.
        if (uploading) {
            return;
        }
        // The file is checked again at upload time because it may have been removed since the
        // preview.
        if (TextUtils.isEmpty(picPath) || !new File(picPath).exists()) {
            Utils.showToast(R.string.network_get_photo_fail);
            return;
        }
        uploading = true;
        HashMap<Object, Object> params = new HashMap<>();
        params.put("imagePath", picPath);
        String note = noteEdit.getText().toString().trim();
        // The note is sent only when it is non-empty after trimming.
        if (!TextUtils.isEmpty(note)) {
            params.put("note", note);
        }
        // dynspace is 1 when the checkbox is checked, otherwise 0.
        params.put("dynspace", dynamicCheck.isChecked() ? 1 : 0);
        Utils.showProgressDialog(this);
        addTask(new ServiceTask(1005, params), getApplicationContext());
    }

    @Override
    public void refresh(Object... param) {
        // param[0] must be the Integer task id; results for other tasks return early and leave the
        // progress dialog and uploading flag untouched.
        int task = (Integer) param[0];
        if (task != 1005) {
            return;
        }
        Utils.dismissProgressDialog(this);
        uploading = false;
        @SuppressWarnings("unchecked")
        HashMap<Object, Object> result = (HashMap<Object, Object>) param[1];
        // A null result counts as a failure.
        if (result == null) {
            Utils.showToast(R.string.upload_fail);
            return;
        }
        Object status = result.get(ApiPaths.statusCodeKey);
        // Success requires an Integer status equal to ApiPaths.lastStatus; a missing or
        // non-Integer status goes to the error branch.
        if (status instanceof Integer && (Integer) status == ApiPaths.lastStatus) {
            Utils.showToast(R.string.picture_upload_success);
            sendBroadcast(new Intent("com.alsania.updata"));
            EventBus.getDefault().post(new ListEvent(ListEvent.ListEventType.REFRESH_USER_INFO));
            setResult(RESULT_OK);
            finish();
        } else {
            Object message = result.get(ApiPaths.messageKey);
            // Falls back to upload_fail unless the message is a non-empty String.
            Utils.showToast(message instanceof String && !TextUtils.isEmpty((String) message)
                    ? (String) message : getString(R.string.upload_fail));
        }
    }
}
