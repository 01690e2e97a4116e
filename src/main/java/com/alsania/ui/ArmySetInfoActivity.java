/*
 * Lets the user change an army group's name and icon, using the army-creation layout with new
 * labels and the announcement section hidden. Tapping the icon requests storage permission and
 * opens the gallery with request code 1. onActivityResult then compresses the pick, or reads a
 * crop output for code 111, stores it as a data-prefixed Base64 string in iconData and previews
 * it. The submit button checks the name and icon, then updateArmyName posts them with the uid, and
 * onUpdateResult toasts and finishes on success. A submitting flag blocks duplicate posts until
 * the response returns.
 */
package com.alsania.ui;

import android.Manifest;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alsania.http.HttpRequest;
import com.alsania.http.OnRequestFinishListener;
import com.alsania.http.RequestParams;
import com.alsania.domain.ResponseMapRequest;
import com.alsania.domain.UserInfo;
import com.alsania.callback.FileCallback;
import com.alsania.net.ApiPaths;
import com.alsania.net.ServerApi;
import com.alsania.permission.PermissionCallback;
import com.alsania.permission.PermissionRequester;
import com.alsania.utils.Base64Utils;
import com.alsania.utils.PhotoFileHelper;
import com.alsania.utils.PrefsHelper;
import com.alsania.utils.Utils;

import java.io.File;
import java.util.HashMap;

public class ArmySetInfoActivity extends BaseActivity implements View.OnClickListener {
    private LinearLayout announcementLayout;
    private Button createButton;
    private EditText nameInput;
    private ImageView iconView;
    private String armyIconUrl;
    private String armyName;
    private UserInfo user;
    /**
     * Either "data:image/jpg;" or "data:image/png;" followed by Base64 file content. It stays null
     * until a supported image is picked, goes back to null on an unsupported one, and must be set
     * before submitting.
     */
    private String iconData;
    private TextView titleCenter;
    private TextView leftTitle;
    private int screenWidth;
    private int armyGroupId;
    /**
     * True from sending the update until its response is handled.
     */
    private boolean submitting;
    private PermissionRequester permissionHelper;

    private void updateArmyName() {
        if (submitting) {
            return;
        }
        // The progress dialog is shown only after the duplicate check, so a second tap cannot
        // stack dialogs.
        Utils.showProgressDialog(ArmySetInfoActivity.this);
        submitting = true;
        RequestParams rp = new RequestParams();
        // armyIconUrl holds the full data string from iconData, so the encoded image itself is
        // sent under this key.
        rp.put("armyIconUrl", armyIconUrl);
        rp.put("armyGroupId", armyGroupId);
        rp.put("armyGroupName", armyName);
        // The uid is sent as a string by concatenating it with an empty literal.
        rp.put("uid", user.getUid() + "");
        String url = ServerApi.getInstance().buildUrl("armyservice/armygroupinfo/updatearmygroupname.do");
        ResponseMapRequest request = new ResponseMapRequest();
        HttpRequest httpRequest = new HttpRequest(url, rp, request, this);
        httpRequest.sendAsync(new OnRequestFinishListener() {
            @SuppressWarnings("unchecked")
            @Override
            public void onRequestFinish(HttpRequest request, Object responseData) {
                HashMap<Object, Object> result = (HashMap<Object, Object>) responseData;
                onUpdateResult(result);
            }
        });
    }

    private void onUpdateResult(HashMap<Object, Object> result) {
        // Cleared before any checks, so a null or failed response still allows another submit.
        submitting = false;
        Utils.dismissProgressDialog(ArmySetInfoActivity.this);
        if (result != null) {
            int errcode = (Integer) result.get(ApiPaths.statusCodeKey);
            String message = (String) result.get(ApiPaths.messageKey);
            if (errcode == ApiPaths.lastStatus) {
                Utils.showToast(this, getResources().getString(R.string.change_success));
                // The screen closes only on the success status; otherwise the server message is
                // toasted and the inputs stay.
                finish();
            } else {
                Utils.showToast(this, message);
            }
        }
    }

    /**
     * 弹出从本地选择图片界面
     */
    private void pickIcon() {
        // Created on the first tap and reused for later taps.
        if (permissionHelper == null) {
            permissionHelper = new PermissionRequester(this);
        }
        permissionHelper.requestPermissions(
                new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                new PermissionCallback() {
                    @Override
                    public void onGranted() {
                        // Request code 1 is the one onActivityResult treats as a gallery pick.
                        Utils.openGallery(ArmySetInfoActivity.this, 1);
                    }

                    @Override
                    public void onDenied(String message) {
                    }
                });
    }

    @Override
    public void refresh(Object... params) {

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_army_create);
        submitting = false;
        init();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == RESULT_OK && requestCode == 1) {
            Uri selectedImage = data.getData();
            if (selectedImage == null) {
                Utils.showToastRes(this, R.string.network_get_photo_fail);
                return;
            }
            //获取文件路径
            String path = PhotoFileHelper.getImagePath(this, selectedImage);
            // The compressed file is handed to the callback, where its file extension chooses the
            // data prefix. A file ending in "jpeg" matches neither branch and is rejected.
            Utils.compressImage(this, path, new FileCallback() {
                @Override
                public void onFileReady(File file) {
                    try {
                        if (file.getName().endsWith("jpg")) {
                            iconData = "data:image/jpg;" + Base64Utils.encodeFile(file.getPath());
                            Bitmap bitmap = BitmapFactory.decodeFile(file.getPath());
                            iconView.setImageBitmap(bitmap);
                        } else if (file.getName().endsWith("png")) {
                            iconData = "data:image/png;" + Base64Utils.encodeFile(file.getPath());
                            Bitmap bitmap = BitmapFactory.decodeFile(file.getPath());
                            iconView.setImageBitmap(bitmap);
                        } else {
                            Utils.showToast(ArmySetInfoActivity.this, getResources().getString(R.string.army_create_icon_fotmat_error));
                            iconData = null;
                        }
                    } catch (Exception e) {
                        // A failure while encoding or decoding is only printed, so iconData keeps
                        // whatever value it had before.
                        e.printStackTrace();
                    }
                }
            });
        } else if (resultCode == RESULT_OK && requestCode == 111) {
            try {
                // The returned file's name decides the format, but encoding and preview read the
                // croptemp path directly.
                File cropFile = PhotoFileHelper.rotatePhotoToDcim(this, Utils.getStoragePath() + "/myPhoto/croptemp", -1);
                if (cropFile.getName().endsWith("jpg")) {
                    iconData = "data:image/jpg;" + Base64Utils.encodeFile(Utils.getStoragePath() + "/myPhoto/croptemp");
                    Bitmap bitmap = BitmapFactory.decodeFile(Utils.getStoragePath() + "/myPhoto/croptemp");
                    iconView.setImageBitmap(bitmap);
                } else if (cropFile.getName().endsWith("png")) {
                    iconData = "data:image/png;" + Base64Utils.encodeFile(Utils.getStoragePath() + "/myPhoto/croptemp");
                    Bitmap bitmap = BitmapFactory.decodeFile(Utils.getStoragePath() + "/myPhoto/croptemp");
                    iconView.setImageBitmap(bitmap);
                } else {
                    Utils.showToast(ArmySetInfoActivity.this, getResources().getString(R.string.army_create_icon_fotmat_error));
                    iconData = null;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            // Any other request code or a cancelled result goes to the base class.
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void init() {
        armyGroupId = getIntent().getIntExtra("jid", 0);
        user = PrefsHelper.loadLoginUser(getApplicationContext());
        nameInput = (EditText) findViewById(R.id.editText_army_create_name);
        createButton = (Button) findViewById(R.id.button_army_create);
        titleCenter = (TextView) findViewById(R.id.textView_army_title_center);
        leftTitle = (TextView) findViewById(R.id.textView_army_title_left);
        iconView = (ImageView) findViewById(R.id.imageView_army_create_icon);
        announcementLayout = (LinearLayout) findViewById(R.id.layout_army_announcement);
        // The announcement section is hidden, and the next lines replace the creation title and
        // button text with set-info strings.
        announcementLayout.setVisibility(View.GONE);

        titleCenter.setText(getResources().getString(R.string.army_setinfo_title));
        createButton.setText(getResources().getString(R.string.army_setinfo_button));

        iconView.setOnClickListener(this);
        leftTitle.setOnClickListener(this);
        createButton.setOnClickListener(this);

        screenWidth = getWindowManager().getDefaultDisplay().getWidth();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.imageView_army_create_icon:
                pickIcon();
                break;
            case R.id.textView_army_title_left:
                finish();
                break;
            case R.id.button_army_create:
                // Checks run in order: empty name, then characters outside the accepted blocks
                // (which also clears the field), then a missing icon. Only when all pass are the
                // values copied and sent.
                String name = nameInput.getText().toString();
                if (TextUtils.isEmpty(name)) {
                    Utils.showToast(this, getResources().getString(R.string.army_create_noname));
                } else if (!isChineseText(name)) {
                    Utils.showToast(this, getResources().getString(R.string.army_create_notext));
                    nameInput.setText("");
                } else if (iconData == null) {
                    Utils.showToast(this, getResources().getString(R.string.army_create_noav));
                } else {
                    armyName = name;
                    armyIconUrl = iconData;
                    updateArmyName();
                }
                break;
        }

    }

    /**
     * Accepts a char whose Unicode block is one of the CJK ideograph blocks or halfwidth/fullwidth
     * forms. So fullwidth 'Ａ' (U+FF21) passes and ASCII 'A' fails. A character outside the BMP
     * arrives as surrogate halves, whose block is not listed, so it fails.
     */
    public boolean isChineseChar(char c) {
        Character.UnicodeBlock ub = Character.UnicodeBlock.of(c);
        if (ub == Character.UnicodeBlock.CJK_UNIFIED_IDEOGRAPHS
                || ub == Character.UnicodeBlock.CJK_COMPATIBILITY_IDEOGRAPHS
                || ub == Character.UnicodeBlock.CJK_UNIFIED_IDEOGRAPHS_EXTENSION_A
                || ub == Character.UnicodeBlock.HALFWIDTH_AND_FULLWIDTH_FORMS) {
            return true;
        }
        return false;
    }

    /**
     * Returns true only if every char passes isChineseChar; an empty string returns true, which is
     * why the caller checks for emptiness first.
     */
    public boolean isChineseText(String text) {
        char[] cTemp = text.toCharArray();
        for (int i = 0; i < text.length(); i++) {
            if (!isChineseChar(cTemp[i])) {
                return false;
            }
        }
        return true;
    }
}
