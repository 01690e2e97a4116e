/*
 * Shows whether five runtime permissions (phone state, camera, external storage writing, audio
 * recording and fine location) are granted. Tapping any of them opens the system app settings,
 * where they can be changed. init binds the rows, routes their clicks and those of the nav,
 * log-off and agreement views to onClick, then fills each state label once. The labels are re-read
 * only when request 10000 returns RESULT_CANCELED, and no other path refreshes them.
 */
package com.alsania.ui.activity;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alsania.permission.PermissionSettingsNavigator;
import com.alsania.ui.BaseActivity;
import com.alsania.ui.HtmlDisplayActivity;
import com.alsania.ui.R;
import com.alsania.utils.StatusBarUtils;
import com.alsania.utils.Utils;

/**
 * 功能描述：隐私设置
 */
public class PrivacySetActivity extends BaseActivity implements View.OnClickListener {
    private RelativeLayout titleBar;
    private Button leftButton;
    private TextView titleView;

    /**
     * 手机状态条目
     */
    private RelativeLayout phoneLayout;
    private TextView phoneState;
    /**
     * 拍照条目
     */
    private RelativeLayout cameraLayout;
    private TextView cameraState;
    /**
     * 文件存储条目
     */
    private RelativeLayout fileStoreLayout;
    private TextView fileStoreState;
    /**
     * 录音条目
     */
    private RelativeLayout audioLayout;
    private TextView audioState;
    /**
     * 位置条目
     */
    private RelativeLayout locationLayout;
    private TextView locationState;
    /**
     * 隐私条款
     */
    private TextView ruleView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        StatusBarUtils.setStatusBarColor(this, Color.WHITE);
        StatusBarUtils.setStatusBarMode(this, false);
        setContentView(R.layout.activity_privacy_set);
        init();
    }

    @Override
    public void init() {
        titleBar = (RelativeLayout) findViewById(R.id.btn_title_relative);
        leftButton = (Button) findViewById(R.id.btn_nav_left);
        titleView = (TextView) findViewById(R.id.tv_nav_title);


        phoneLayout = findViewById(R.id.rl_phone);
        phoneState = findViewById(R.id.tv_phone_state);
        cameraLayout = findViewById(R.id.rl_camera);
        cameraState = findViewById(R.id.tv_camera_state);
        fileStoreLayout = findViewById(R.id.rl_file_store);
        fileStoreState = findViewById(R.id.tv_file_store_state);
        audioLayout = findViewById(R.id.rl_record_audio);
        audioState = findViewById(R.id.tv_record_audio_state);
        locationLayout = findViewById(R.id.rl_location);
        locationState = findViewById(R.id.tv_location_state);


        ruleView = findViewById(R.id.tv_rule);


        titleBar.setBackgroundColor(getResources().getColor(R.color.WhiteColor));
        leftButton.setBackgroundResource(R.drawable.juvenile_left_icon_black);
        leftButton.setOnClickListener(this);
        titleView.setText(R.string.privacy_set);

        // The log-off row has no field because it only needs a click listener.
        findViewById(R.id.rl_log_off).setOnClickListener(this);


        phoneLayout.setOnClickListener(this);
        cameraLayout.setOnClickListener(this);
        fileStoreLayout.setOnClickListener(this);
        audioLayout.setOnClickListener(this);
        locationLayout.setOnClickListener(this);

        ruleView.setOnClickListener(this);


        refreshPermissionStates();
    }


    @Override
    public void refresh(Object... params) {


    }

    @Override
    public void onClick(View view) {
        // A tap that Utils.isFastClick rejects does nothing, for every view on this screen.
        if (Utils.isFastClick()) return;
        switch (view.getId()) {
            case R.id.btn_nav_left:
                finish();
                break;
            case R.id.tv_rule:
                openUserAgreement();
                break;
            case R.id.rl_log_off:
                startActivity(new Intent(this, CancellationActivity.class));
                break;

            case R.id.rl_phone:
            case R.id.rl_camera:
            case R.id.rl_file_store:
            case R.id.rl_record_audio:
            case R.id.rl_location:
                // All five permission rows lead to the same place, the app settings screen, since
                // nothing here requests a permission directly.
                new PermissionSettingsNavigator(this).openAppSettings();
                break;
            default:
                break;
        }
    }


    /**
     * 打开用户协议
     */
    private void openUserAgreement() {
        Intent intent = new Intent(this, HtmlDisplayActivity.class);
        // HtmlDisplayActivity receives the title, a currentType of 2 and the page URL through
        // these extras.
        intent.putExtra("title", "条款");
        intent.putExtra("currentType", 2);
        intent.putExtra("url", "https://pics.media-host.example/mobile/app/clause.html");
        startActivity(intent);
    }

    /**
     * Each label shows opened when its permission is granted and to_set_up otherwise. Below API 23
     * the checks are skipped, so the labels keep their layout text.
     */
    private void refreshPermissionStates() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            /**
             * 手机状态
             */
            if (checkSelfPermission(Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
                phoneState.setText(R.string.to_set_up);
            } else {
                phoneState.setText(R.string.opened);
            }
            /**
             * 相机拍摄
             */
            if (checkSelfPermission(Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
                cameraState.setText(R.string.to_set_up);
            } else {
                cameraState.setText(R.string.opened);
            }
            /**
             * 文件存储
             */
            if (checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                fileStoreState.setText(R.string.to_set_up);
            } else {
                fileStoreState.setText(R.string.opened);
            }
            /**
             * 录音
             */
            if (checkSelfPermission(Manifest.permission.RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED) {
                audioState.setText(R.string.to_set_up);
            } else {
                audioState.setText(R.string.opened);
            }
            /**
             * 定位
             */
            if (checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                locationState.setText(R.string.to_set_up);
            } else {
                locationState.setText(R.string.opened);
            }
        }

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only request 10000 ending with RESULT_CANCELED re-reads the labels; other codes and
        // results are ignored.
        if (resultCode == Activity.RESULT_CANCELED) {
            switch (requestCode) {
                case 10000:
                    refreshPermissionStates();
                    break;
            }
        }
    }
}
