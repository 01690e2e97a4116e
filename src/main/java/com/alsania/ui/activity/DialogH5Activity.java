/*
 * Shows a web page as a full-screen poster, driven by a JSON message in the "msg" intent extra.
 * handleIntent runs from both onCreate and onNewIntent, so a new message reloads the page and
 * restarts the countdown in this same activity. When the message asks for a countdown, the close
 * button stays hidden while PosterCountDownTimer writes the remaining seconds into a label, then
 * swaps the label for the button. The back key works only while that button is visible. Links with
 * the showself prefix become in-app intents, and every other link loads inside the same WebView.
 */
package com.alsania.ui.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alsania.domain.pair.NamedValue;
import com.alsania.ui.BaseActivity;
import com.alsania.ui.R;
import com.alsania.utils.SchemeIntentFactory;
import com.alsania.utils.StatusBarUtils;
import com.alsania.utils.Utils;
import com.tencent.smtt.export.external.interfaces.SslError;
import com.tencent.smtt.export.external.interfaces.SslErrorHandler;
import com.tencent.smtt.sdk.DownloadListener;
import com.tencent.smtt.sdk.WebSettings;
import com.tencent.smtt.sdk.WebView;
import com.tencent.smtt.sdk.WebViewClient;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONObject;

/**
 *
 * Poster弹窗
 *
 */
public class DialogH5Activity extends BaseActivity {
    /**
     * Its visibility decides both whether the poster can be closed and whether the back key is
     * honoured in onKeyDown.
     */
    private ImageView closeButton;
    private TextView countDownText;
    private WebView webView;
    /**
     * Holds the running countdown, if any. handleIntent cancels an earlier one before starting
     * another, and onDestroy cancels it so ticks stop touching the views.
     */
    private PosterCountDownTimer countDownTimer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_h5_activity);
        StatusBarUtils.setTranslucentStatusBar(this, 0, null);
        // Parses the poster message and builds the page; any failure there finishes the activity.
        handleIntent(getIntent());
    }

    @Override
    public void init() {

    }

    @Override
    public void refresh(Object... params) {

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (webView != null) {
            // Replaces the poster page with a blank one as the activity goes away.
            webView.loadUrl("about:blank");
        }
        if (countDownTimer != null) {
            countDownTimer.cancel();
            countDownTimer = null;
        }
        if (closeButton != null && countDownText != null) {
            countDownText.setVisibility(View.GONE);
            closeButton.setVisibility(View.GONE);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // 只有关闭按钮可见时才允许返回键关闭
        if (event.getAction() == KeyEvent.ACTION_DOWN && keyCode == KeyEvent.KEYCODE_BACK
                && closeButton != null && closeButton.getVisibility() == View.VISIBLE) {
            return super.onKeyDown(keyCode, event);
        }
        // Every other key, and back while the countdown hides the close button, is consumed here.
        return true;
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // A message delivered to the running activity rebuilds the page and the countdown in
        // place.
        handleIntent(intent);
    }

    /**
     * Reads ref, countDown, expire and sysdateline from the JSON in the "msg" extra. Views are
     * looked up here, not in init, so the fields stay null until a message is handled; the null
     * checks in onDestroy, onKeyDown and the timer rely on that. A message that cannot be parsed
     * lands in the catch and closes the activity.
     */
    private void handleIntent(Intent intent) {
        String poster = intent.getStringExtra("msg");
        try {
            JSONObject obj = new JSONObject(poster);
            final String currentUrl = obj.optString("ref");
            final boolean countDown = obj.optBoolean("countDown");
            long expire = obj.optLong("expire");
            long sysdateline = obj.optLong("sysdateline");
            // sysdateline is divided by 1000 before the subtraction, so expire is read as seconds
            // and sysdateline as milliseconds: expire 1000 with sysdateline 995000 gives 1000 -
            // 995 = 5. A zero or negative result skips the countdown.
            int duration = (int) (expire - sysdateline / 1000);

            closeButton = findViewById(R.id.iv_close);
            countDownText = findViewById(R.id.tv_count_down);
            webView = findViewById(R.id.wv_show_poster_show);

            //调整倒计时文字位置
            RelativeLayout.LayoutParams closeParams = (RelativeLayout.LayoutParams) countDownText.getLayoutParams();
            // The label is placed by fixed fractions of the screen: about 26% of its height from
            // the top and 18% of its width from the right.
            closeParams.topMargin = (int) (Utils.getScreenHeight() * 0.259375f);
            closeParams.rightMargin = (int) (Utils.getScreenWidth() * 0.183333333f);
            countDownText.setLayoutParams(closeParams);

            String appenUrl = "";
            // Picks the separator so the activity parameter joins any existing query: a ref like
            // page?id=1 gets &activity=, and a bare page gets ?activity=.
            if(currentUrl.contains("?")){
                appenUrl = "&activity=";
            }else{
                appenUrl = "?activity=";
            }
            String url =  currentUrl + appenUrl + Utils.getActivityParam(this);
            webView.loadUrl(url);

            /**
             * 允许H5加载混合内容
             */
            if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.LOLLIPOP){
                webView.getSettings().setMixedContentMode(android.webkit.WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
            }
            // Colour 0 is fully transparent, so the page's own transparent areas show what lies
            // behind the WebView.
            webView.getView().setBackgroundColor(0);
            webView.getSettings().setJavaScriptEnabled(true);
            webView.getSettings().setPluginState(WebSettings.PluginState.ON);
            webView.getSettings().setBuiltInZoomControls(false);
            webView.getSettings().setSupportZoom(true);
            webView.getSettings().setDomStorageEnabled(true);
            // Fixing text zoom at 100 keeps the system font-size setting from rescaling the
            // poster.
            webView.getSettings().setTextZoom(100);

            //设置下载监听
            webView.setDownloadListener(new DownloadListener() {
                @Override
                public void onDownloadStart(String s, String s1, String s2, String s3, long l) {
                    // Only the download URL is used. It goes to whatever app handles ACTION_VIEW
                    // for it, and the MIME type and length arguments are ignored.
                    Uri uri = Uri.parse(s);
                    Intent intent = new Intent(Intent.ACTION_VIEW,uri);
                    startActivity(intent);
                }
            });

            webView.setWebViewClient(new WebViewClient() {
                @Override
                public void onReceivedSslError(WebView webView, SslErrorHandler sslErrorHandler, SslError sslError) {
                    // A page with a certificate error is never shown, because the handler is
                    // always cancelled.
                    sslErrorHandler.cancel();
                }

                @Override
                public boolean shouldOverrideUrlLoading(WebView view, String url) {
                    try {
                        // A URL beginning with showself is handed to SchemeIntentFactory, which
                        // builds and launches an intent, and the WebView does not navigate. If
                        // building throws, the trace is printed and launchFromIntent still
                        // receives null.
                        if (url.startsWith("showself")) {
                            Intent intent = null;
                            try {
                                intent = SchemeIntentFactory.buildIntentForType(url, DialogH5Activity.this, 1);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }

                            SchemeIntentFactory.launchFromIntent(DialogH5Activity.this, intent);
                            return true;
                        }
                        // Any other URL loads in this same WebView. Returning true on every path
                        // means the WebView never follows a link by itself.
                        view.loadUrl(url);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    return true;
                }
            });

            if(countDown && duration > 0) {
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                    countDownTimer = null;
                }
                // duration is in seconds: a value of 5 gives a 5000 ms timer that ticks every 1000
                // ms.
                countDownTimer = new PosterCountDownTimer(duration * 1000, 1000);
                countDownTimer.start();
                closeButton.setVisibility(View.GONE);
                countDownText.setVisibility(View.VISIBLE);
            } else{
                closeButton.setVisibility(View.VISIBLE);
                countDownText.setVisibility(View.GONE);
            }

            closeButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    finish();
                }
            });

        } catch (Exception e) {
            e.printStackTrace();
            finish();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Posts a NamedValue keyed CATEGORY_ROOM_FRAGMENT_ITEM_CONTROL_POSTER with false to
        // EventBus subscribers each time the poster returns to the front.
        EventBus.getDefault().post(new NamedValue("CATEGORY_ROOM_FRAGMENT_ITEM_CONTROL_POSTER", false));
    }

    /**
     * Inner non-static class, so it reads the activity's current view fields. It checks them for
     * null because they are set only once a message has been handled.
     */
    class PosterCountDownTimer extends CountDownTimer {
        PosterCountDownTimer(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onFinish() {
            // Runs when time is up even if no tick reported 0, so the close button appears either
            // way.
            if (countDownText != null && closeButton != null) {
                countDownText.setVisibility(View.GONE);
                closeButton.setVisibility(View.VISIBLE);
            }
        }

        @SuppressLint("SetTextI18n")
        @Override
        public void onTick(long mills) {
            String str = String.valueOf(mills);
            // Counts whole seconds left, truncated: 4999 ms shows 4s, and any value under 1000 ms
            // shows 0s and reveals the close button.
            int current = Integer.parseInt(str) / 1000;
            if (countDownText != null)
                countDownText.setText(current + "s");
            if (current == 0 && closeButton != null && countDownText != null) {
                countDownText.setVisibility(View.GONE);
                closeButton.setVisibility(View.VISIBLE);
            }
        }
    }
}
