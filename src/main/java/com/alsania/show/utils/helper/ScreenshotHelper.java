/*
 * Detects screenshots and offers the captured image in a dialog for sharing or uploading.
 * registerReceivers listens for several app broadcasts; on a screenshot broadcast the receiver
 * shows a progress dialog and, after 2500 ms, routes the file path through uiHandler to showPopup
 * on the main thread. showPopup builds the dialog, scaled to the screen's aspect ratio, when none
 * is showing and loads a rounded copy of the image. ShareClickListener hands the stored path to
 * ShareHelper with a platform id and source code. start and stop control the ScreenshotObserver,
 * and unregisterReceivers detaches the receiver and cancels pending handler work.
 */
package com.alsania.show.utils.helper;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alsania.image.ActivityLauncher;
import com.alsania.ui.ShowselfService;
import com.alsania.ui.show.AudioShowActivity;
import com.alsania.utils.AppConfig;
import com.alsania.utils.DebugLog;
import com.alsania.utils.DensityUtils;
import com.alsania.utils.ScreenshotObserver;
import com.alsania.utils.SettingsManager;
import com.alsania.utils.Utils;
import com.alsania.view.DialogHelper;
import com.bradavio.ui.R;

/**
 * 截屏事件处理逻辑
 * 测量截屏图的宽高。
 * 显示截屏后的弹出对话框
 */

public class ScreenshotHelper {
    /**
     * Last screenshot path; the share and upload listeners read it at click time, so they always
     * act on the newest image.
     */
    private String screenshotPath;
    private ScreenshotReceiver screenshotReceiver = new ScreenshotReceiver();
    private ProgressDialog progressDialog;

    private ScreenshotObserver screenHelper;

    private Dialog popupDialog;//显示截屏图片弹框
    private ShareClickListener clickListener;//分享监听
    private LinearLayout shareIconsLayout;//分享图标布局
    private ImageView screenshotView;//截屏图显示的ImageView
    private ImageView closeButton;//关闭对话框按钮
    private TextView dynamicText;

    private AudioShowActivity activity;
    private ShareHelper shareHelper;

    public ScreenshotHelper(AudioShowActivity activity, ShareHelper shareHelper) {
        this.activity = activity;
        this.shareHelper = shareHelper;
        clickListener = new ShareClickListener();
        screenHelper = new ScreenshotObserver(activity);
    }

    /**
     * An empty path is ignored; otherwise the dialog is reused while showing and rebuilt once it
     * has been dismissed.
     */
    private void showPopup(String filePath) {
        if (TextUtils.isEmpty(filePath)) {
            return;
        }
        screenshotPath = filePath;

        //截屏图展示的对话框，
        if (popupDialog == null || !popupDialog.isShowing()) {
            View screenshotView = ((LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.pop_screenshot_layout, null);

            this.screenshotView = (ImageView) screenshotView.findViewById(R.id.iv_screenshot);

            closeButton = (ImageView) screenshotView.findViewById(R.id.iv_screenshot_close);
            closeButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    popupDialog.dismiss();
                }
            });

            dynamicText = (TextView) screenshotView.findViewById(R.id.tv_screenshot_dynamic);

            // The image is 100 dp narrower than the screen and keeps the screen's aspect ratio; on
            // a 1080 by 1920 px screen with 100 dp equal to 300 px, it is 780 by 1386 px, since
            // integer division rounds 1386.67 down.
            RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) this.screenshotView.getLayoutParams();
            lp.width = Utils.getScreenWidth() - DensityUtils.dp2px(100f);
            lp.height = Utils.getScreenHeight() * lp.width / Utils.getScreenWidth();
            this.screenshotView.setLayoutParams(lp);
            // The dialog adds 48 dp of width for its frame and keeps the same ratio; with 48 dp
            // equal to 144 px, that is 924 px wide and 1642 px tall.
            int width = lp.width + DensityUtils.dp2px(48f);
            int height = Utils.getScreenHeight() * width / Utils.getScreenWidth();
            DialogHelper dialogHelper = new DialogHelper();
            popupDialog = dialogHelper.showDialog(activity, screenshotView, 1.0f, Gravity.CENTER, width, height, 0);
            screenshotView.findViewById(R.id.pop_share_qq).setOnClickListener(clickListener);
            screenshotView.findViewById(R.id.pop_share_qzone).setOnClickListener(clickListener);
            screenshotView.findViewById(R.id.pop_share_wx).setOnClickListener(clickListener);
            screenshotView.findViewById(R.id.pop_share_wxf).setOnClickListener(clickListener);
            screenshotView.findViewById(R.id.tv_screenshot_upload).setOnClickListener(clickListener);

            shareIconsLayout = (LinearLayout) screenshotView.findViewById(R.id.ll_share_icons);
        }

        //截屏后发送动态
        dynamicText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ActivityLauncher.openPictureUpload(activity, screenshotPath, 1);
            }
        });

        // A path the decoder cannot read yields null, so the dialog is not shown and a toast
        // reports the failure.
        Bitmap bitmap = BitmapFactory.decodeFile(screenshotPath);
        if (bitmap != null) {
            bitmap = Utils.getRoundedBitmap(bitmap, 25.0f);
            screenshotView.setImageBitmap(bitmap);
            popupDialog.show();
        } else {
            Utils.showToast("读取图片失败");
        }
        Log.i("screenShutPicUrl", screenshotPath);
    }

    //开启截屏监听
    public void start() {
        screenHelper.register();
    }

    public void stop() {
        screenHelper.unregister();
    }

    public void registerReceivers() {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.alsania.receive_openfiremsg");
        intentFilter.addAction(AppConfig.notificationNumAction);
        intentFilter.addAction("com.alsania.receive_screenshot");//截屏
        intentFilter.addAction("com.alsania.update_money");
        // Priority 1001 matters only for ordered broadcasts; on Android 13 and later the receiver
        // is registered as not exported, so only this app's broadcasts reach it.
        intentFilter.setPriority(1001);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            activity.registerReceiver(screenshotReceiver, intentFilter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            activity.registerReceiver(screenshotReceiver, intentFilter);
        }
    }

    /**
     * Nulling uiHandler after removing its callbacks cancels a delayed screenshot step that is
     * still pending, so no dialog appears after teardown.
     */
    public void unregisterReceivers() {
        if (screenshotReceiver != null) {
            activity.unregisterReceiver(screenshotReceiver);
        }
        if (uiHandler != null) {
            uiHandler.removeCallbacksAndMessages(null);
            uiHandler = null;
        }
    }

    /**
     * 截屏接受器，接受截屏消息
     */
    private class ScreenshotReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Of the four registered actions only the screenshot and money-update actions are
            // handled here; the other two are ignored by this receiver.
            if ("com.alsania.receive_screenshot".equals(intent.getAction())) {
                // Requires the popup setting to be enabled and the service flag to report
                // foreground, so screenshots taken while the app is in the background get no
                // dialog.
                if (!SettingsManager.isScreenshotPopupDisabled() && ShowselfService.inForeground) {
                    final String filePath = intent.getStringExtra("filePath");
                    // One progress dialog is created lazily and reused for later screenshots.
                    if (progressDialog == null) {
                        progressDialog = new ProgressDialog(activity);
                        progressDialog.setMessage("处理中。。。");
                    }
                    progressDialog.show();
                    // The 2500 ms delay comes before the dialog opens; the runnable then sends
                    // message 10 to the same handler.
                    uiHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            Message msg = new Message();
                            msg.what = 10;
                            msg.obj = filePath;
                            uiHandler.sendMessage(msg);
                        }
                    }, 2500);
                }
            } else if ("com.alsania.update_money".equals(intent.getAction())) {
                // A missing extra stores -1 as the room's money.
                int money = intent.getIntExtra("money", -1);
                activity.roomBaseInfo.setMoney(money);
            }
        }
    }

    /**
     * 截屏图片分享按钮监听类
     */
    private class ShareClickListener implements View.OnClickListener {
        @SuppressLint("NewApi")
        @Override
        public void onClick(View v) {
            // A second tap within the fast-double-click window is dropped so one tap starts only
            // one share.
            if (Utils.isFastDoubleClick()) {
                return;
            }
            // Each share button passes ShareHelper a platform id (1, 11, 2 or 22) and a source
            // code (6, 3, 1 or 5); ShareHelper maps ids 1 and 11 to one platform and 2 and 22 to
            // the other.
            switch (v.getId()) {
                case R.id.pop_share_qq:
                    Utils.showProgressDialog(activity);
                    shareHelper.share(1, 6, screenshotPath);
                    break;
                case R.id.pop_share_qzone:
                    Utils.showProgressDialog(activity);
                    shareHelper.share(11, 3, screenshotPath);
                    break;
                case R.id.pop_share_wx:
                    Utils.showProgressDialog(activity);
                    shareHelper.share(2, 1, screenshotPath);
                    break;
                case R.id.pop_share_wxf:
                    Utils.showProgressDialog(activity);
                    shareHelper.share(22, 5, screenshotPath);
                    break;
                case R.id.tv_screenshot_upload: {
                    // The upload text does not upload; it toggles the row of share icons.
                    if (shareIconsLayout.isShown()) {
                        shareIconsLayout.setVisibility(View.GONE);
                    } else {
                        shareIconsLayout.setVisibility(View.VISIBLE);
                    }
                }
                break;
            }
        }

    }

    /**
     * Created on the thread that builds this helper, which is expected to be the main thread,
     * since showPopup touches views.
     */
    private Handler uiHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Messages that arrive after the activity began exiting are dropped so no dialog is
            // built for a closing screen.
            if (activity == null || activity.exitRequested) {//为true走这。
                DebugLog.logDebug("AudioShowActivity", "mScreenShotHandler->mShouldExitActivity=true");
                return;
            }
            switch (msg.what) {
                case 10:
                    if (progressDialog != null && progressDialog.isShowing()) {//关闭进度对话框
                        progressDialog.dismiss();
                    }
                    String filePath = (String) msg.obj;
                    showPopup(filePath);//显示截屏图对话框,主线程
                    break;

            }
        }
    };
}
