/*
 * Plays a winner MVP Lottie animation in which the "image_4" asset is replaced by a downloaded
 * image and the winner's name is set in a text view, then hides itself after 10 seconds.
 * showWinner starts loading the composition from assets; on success applyCompositionImage finds
 * that asset and downloads the URL with OkHttp. The response is decoded, scaled to the asset's
 * size and set on the asset, and playback is posted back through the handler. A failed composition
 * load or an unsuccessful download hides the view. releaseResources detaches the composition
 * listeners, cancels the download and clears pending handler work; it runs from stopAndHide and on
 * detach.
 */
package com.alsania.show.utils.pk.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.DataBindingUtil;

import okhttp3.Response;
import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Request;

import com.airbnb.lottie.LottieComposition;
import com.airbnb.lottie.LottieCompositionFactory;
import com.airbnb.lottie.LottieImageAsset;
import com.airbnb.lottie.LottieListener;
import com.airbnb.lottie.LottieTask;
import com.alsania.show.utils.download.net.HttpClientFactory;
import com.alsania.ui.binding.LottieTextBaseBinding;
import com.alsania.utils.BitmapUtils2;
import com.alsania.utils.DebugLog;
import com.bradavio.ui.R;

import java.io.IOException;
import java.io.InputStream;
import java.util.Map;

public class PkWinnerMvpLottieView extends ConstraintLayout {
    private Context context;
    private LottieTextBaseBinding binding;

    private Call call;
    private LottieListener<LottieComposition> compositionListener;
    private LottieTask<LottieComposition> compositionTask;
    private LottieListener<Throwable> failureListener;
    /**
     * Bound to the looper of the thread that builds the view; the OkHttp callback runs on a
     * background thread and posts playback through this handler.
     */
    private Handler handler = new Handler();

    public PkWinnerMvpLottieView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    /**
     * Hiding always goes through the handler, even with a delay of 0, so
     * removeCallbacksAndMessages in releaseResources cancels pending hides as well.
     */
    private void hideAfterDelay(int delay) {
        if (handler != null) {
            handler.postDelayed(() -> this.onHideTimeout(), delay);
        }
    }

    private void initView(Context context) {
        this.context = context;
        binding = DataBindingUtil.inflate(LayoutInflater.from(context), R.layout.room_pk_winner_mvp_layout, this, true);
        setVisibility(VISIBLE);
    }

    /**
     * The current animation is stopped before the composition is swapped, and the view hides
     * itself 10000 ms after playback starts.
     */
    private void playLottieAnimation(LottieComposition composition, String victor) {
        DebugLog.logError("PkWinnerMvpLottieView", "playLottieAnimation");

        binding.lottieView.cancelAnimation();
        binding.lottieView.pauseAnimation();
        binding.lottieView.setComposition(composition);
        setVisibility(VISIBLE);
        binding.lottieView.playAnimation();
        binding.textView.setText(victor);
        hideAfterDelay(10000);
    }

    /**
     * The call is kept in a field so that releaseResources can cancel the download if the view is
     * stopped first.
     */
    private void loadWinnerImage(final LottieComposition composition, Map.Entry<String, LottieImageAsset> entry, String url, final String victor) {
        Request request = new Request.Builder()
                .url(url)
                .get()
                .build();

        call = HttpClientFactory.getClient().newCall(request);
        call.enqueue(new Callback() {
            private void playAnimation(LottieComposition composition, String victor) {
                playLottieAnimation(composition, victor);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // An unsuccessful response or empty body skips the image swap, but playback is
                // still posted below, so the animation runs with the asset's image left as it was.
                if (response.isSuccessful() && response.body() != null) {
                    DebugLog.logError("PkWinnerMvpLottieView", "onResponse");

                    InputStream stream = response.body().byteStream();

                    BitmapFactory.Options options = new BitmapFactory.Options();
                    options.inScaled = true;
                    options.inDensity = DisplayMetrics.DENSITY_DEFAULT;
                    Bitmap bitmap = BitmapFactory.decodeStream(stream, null, options);
                    stream.close();

                    // 按动画中图片资源的尺寸缩放下载的图片。
                    LottieImageAsset imageAsset = entry.getValue();
                    // Fits the downloaded bitmap to the width and height the animation declares
                    // for this asset before it replaces the asset's image.
                    bitmap = BitmapUtils2.scaleBitmap(bitmap, imageAsset.getWidth(), imageAsset.getHeight());

                    imageAsset.setBitmap(bitmap);
                }

                if (handler != null) {
                    handler.post(() -> this.playAnimation(composition, victor));
                }
            }

            @Override
            public void onFailure(Call call, IOException e) {
                DebugLog.logError("PkWinnerMvpLottieView", "onFailed");
                hideAfterDelay(0);
            }
        });
    }

    /**
     * Only the asset keyed "image_4" receives the winner image. With an empty URL the method
     * returns without downloading or scheduling a hide; if no such key exists, the view is hidden
     * at once.
     */
    private void applyCompositionImage(String url, String victor, LottieComposition composition) {
        for (Map.Entry<String, LottieImageAsset> entry : composition.getImages().entrySet()) {
            // 其他图片的key也不一样，所以这里区分了。
            if ("image_4".equals(entry.getKey())) {
                DebugLog.logError("PkWinnerMvpLottieView", url);
                if (!TextUtils.isEmpty(url)) {
                    loadWinnerImage(composition, entry, url, victor);
                }
                return;
            }
        }

        hideAfterDelay(0);
    }

    private void onLoadError(Throwable e) {
        hideView();
    }

    /**
     * Clears the name as well, so a stale winner is not shown when the view becomes visible again.
     */
    private void hideView() {
        setVisibility(GONE);
        binding.textView.setText("");
        binding.lottieView.cancelAnimation();
    }

    /**
     * Each step is guarded, so calling this again or before any load is harmless.
     */
    private void releaseResources() {
        // 移除动画加载的监听。
        if (compositionTask != null) {
            compositionTask.removeListener(compositionListener);
            compositionTask.removeFailureListener(failureListener);
            compositionTask = null;
        }

        // 取消图片下载。
        if (call != null) {
            call.cancel();
            call = null;
        }

        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
        }
    }

    private void onHideTimeout() {
        hideView();
    }

    public void stopAndHide() {
        releaseResources();
        hideView();
    }

    /**
     * Nothing is shown until the composition finishes loading asynchronously; the task and both
     * listeners are stored so that releaseResources can detach them.
     */
    public void showWinner(String url, String victor) {
        compositionTask = LottieCompositionFactory.fromAsset(context, "lottie/room_pk_winner_mvp.json");
        compositionListener = composition -> this.applyCompositionImage(url, victor, composition);
        failureListener = e -> this.onLoadError(e);
        compositionTask.addListener(compositionListener);
        compositionTask.addFailureListener(failureListener);
    }

    /**
     * Unlike stopAndHide, this stops pending work but leaves the current visibility and text as
     * they are.
     */
    public void cancelLoading() {
        releaseResources();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // 界面关闭了就不再显示了。
        cancelLoading();
    }
}
