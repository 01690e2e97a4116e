/*
 * Shows the about screen: a title, a back button that finishes the activity, and the app version.
 * When debug logging is enabled, the version text is not set. Instead, tapping the logo opens a
 * server picker. Choosing an entry sends a broadcast limited to this app's package, points both
 * ServerConfig API URL fields at the chosen server, and closes the screen.
 */
package com.alsania.ui;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.alsania.domain.DeviceInfo;
import com.alsania.net.ServerConfig;
import com.alsania.utils.DebugLog;

public class AboutActivity extends BaseActivity {
    private ImageView showselfLogo;
    /**
     * Dialog labels. The position of each name must match a case in the listener's switch (0
     * through 4), which holds the URL for that entry.
     */
    private String[] serverNames = new String[]{
            "外网",
            "34",
            "51",
            "52",
            "91",
    };

    /**
     * Suppresses the lint warning for building the version text by concatenation.
     */
    @SuppressLint("SetTextI18n")
    @Override
    public void init() {
        TextView title = (TextView) this.findViewById(R.id.tv_nav_title);
        title.setText(R.string.menu_about);
        Button modfiyPassword = (Button) this.findViewById(R.id.btn_nav_left);
        modfiyPassword.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AboutActivity.this.finish();

            }
        });
        TextView versionNum = (TextView) findViewById(R.id.tv_about_version);
        // Exactly one branch runs, so debug builds get the server switch but no version text.
        if (DebugLog.enabled) {
            showselfLogo = findViewById(R.id.iv_about_showself);
            showselfLogo.setOnClickListener(new AboutServerSwitchListener());
        } else {
            versionNum.setText("V"
                    + DeviceInfo.getInstance().getVersionName());
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.about_setting);
        init();
    }

    @Override
    public void refresh(Object... params) {

    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    /**
     * Only reacts to the logo's id, even though it is an ordinary click listener.
     */
    class AboutServerSwitchListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            int id = v.getId();
            if (id == R.id.iv_about_showself) {
                new AlertDialog.Builder(AboutActivity.this)
                        .setTitle("内部测试使用")
                        .setItems(serverNames, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // The broadcast is sent for every choice, before the URLs change.
                                // It carries the action string and a skip_to_page extra of 1 to
                                // receivers in the named package.
                                Intent intent = new Intent();
                                // Action
                                intent.setAction("SHOWSELF_SESSION_EXPIRED_ACTION");
                                // 显式指定接收者
                                intent.setPackage("com.alsania.ui");
                                // 传递数据
                                intent.putExtra("skip_to_page", 1);
                                sendBroadcast(intent);

                                // which is the tapped item's index. Both the current and the base
                                // URL are set to the same value for each entry, and any index
                                // outside 0 to 4 leaves them unchanged.
                                switch (which) {
                                    case 0:
                                        ServerConfig.currentApiUrl = "https://api.liveroom.example/inf";
                                        ServerConfig.apiBaseUrl = "https://api.liveroom.example/inf";
                                        break;
                                    case 1:
                                        ServerConfig.currentApiUrl = "https://192.168.83.34/inf";
                                        ServerConfig.apiBaseUrl = "https://192.168.83.34/inf";
                                        break;
                                    case 2:
                                        ServerConfig.currentApiUrl = "https://192.168.83.51/inf";
                                        ServerConfig.apiBaseUrl = "https://192.168.83.51/inf";
                                        break;
                                    case 3:
                                        ServerConfig.currentApiUrl = "https://192.168.83.52/inf";
                                        ServerConfig.apiBaseUrl = "https://192.168.83.52/inf";
                                        break;

                                    case 4:
                                        ServerConfig.currentApiUrl = "https://192.168.83.91/inf";
                                        ServerConfig.apiBaseUrl = "https://192.168.83.91/inf";
                                        break;
                                }
                                // The screen closes after any choice, so the new server applies
                                // from whatever screen follows.
                                AboutActivity.this.finish();
                            }
                        })
                        .create().show();
            }
        }
    }
}
