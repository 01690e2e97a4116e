/*
 * Shows a single chest-opening dialog that plays a Lottie animation loaded from app assets, and
 * may first replace one image asset with a bitmap downloaded from the chest's gift picture URL.
 * show() builds the dialog and this view; the constructor starts loading the composition.
 * onCompositionLoaded then either downloads the image through loadChestImage or plays at once. The
 * end or cancel of playback and any load failure call release, which dismisses the dialog.
 * Dismissal runs onDialogDismissed, which detaches listeners, cancels the download, drops posted
 * callbacks and notifies the ClaimListener. The state sits in static fields, so the static
 * callbacks and the instance methods share it.
 */
package com.alsania.show.view;

import android.animation.Animator;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.DataBindingUtil;

import com.airbnb.lottie.LottieComposition;
import com.airbnb.lottie.LottieCompositionFactory;
import com.airbnb.lottie.LottieImageAsset;
import com.airbnb.lottie.LottieListener;
import com.airbnb.lottie.LottieTask;
import com.alsania.domain.TreasureChest;
import com.alsania.show.utils.download.net.HttpClientFactory;
import com.alsania.ui.binding.LottieViewBindingBase;
import com.alsania.ui.show.AudioShowActivity;
import com.alsania.utils.BitmapUtils2;
import com.alsania.utils.Utils;
import com.alsania.view.DialogHelper;
import com.bradavio.ui.R;

import java.io.IOException;
import java.io.InputStream;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Request;
import okhttp3.Response;

public class ChestClaimDialog extends ConstraintLayout {

    /**
     * Non-null while a dialog is open; show() uses it as the guard against opening a second one,
     * and onDialogDismissed resets it.
     */
    private static DialogHelper dialog;

    /**
     * Created in the constructor on the thread that builds the view; the download callback posts
     * playComposition through it so playback starts on that thread.
     */
    private static Handler handler;
    private static ClaimListener listener;
    /**
     * The task and both listener objects are kept so onDialogDismissed can remove exactly these
     * listeners if the dialog closes before the composition arrives.
     */
    private static LottieTask<LottieComposition> compositionTask;
    private static LottieListener<LottieComposition> successListener;
    private static LottieListener<Throwable> failureListener;
    /**
     * Cancelled on dismissal so a late image download does not go on to start playback.
     */
    private static Call downloadCall;

    private LottieViewBindingBase binding;

    public ChestClaimDialog(Context context, TreasureChest chestData) {
        super(context);

        // attachToRoot is true, so the inflated layout becomes a child of this ConstraintLayout,
        // and this view itself is the dialog content.
        binding = DataBindingUtil.inflate(LayoutInflater.from(context), R.layout.room_newbie_open_chest_layout, this, true);
        // Assigned before loadAnimation so the handler exists by the time the download callback
        // posts through it.
        handler = new Handler();
        loadAnimation(chestData);
    }

    private static void onCloseClick(View view) {
        dialog.dismissIfAttached();
    }

    /**
     * Runs on every dismissal path: a content click, release after playback, or a load failure.
     * Clearing dialog first lets a later show() open a new one.
     */
    private static void onDialogDismissed(DialogInterface dialog) {
        ChestClaimDialog.dialog = null;
        if (compositionTask != null) {
            compositionTask.removeListener(successListener);
            compositionTask.removeFailureListener(failureListener);
            compositionTask = null;
        }
        if (downloadCall != null) {
            downloadCall.cancel();
            downloadCall = null;
        }
        if (handler != null) {
            // A null token removes every pending callback, so a playComposition posted after the
            // download will not run on the dismissed view.
            handler.removeCallbacksAndMessages(null);
        }
        if (listener != null) {
            listener.onFinished();
        }
    }

    /**
     * Both end and cancel call release, so finishing or cancelling playback closes the dialog.
     */
    private void playComposition(LottieComposition composition) {
        binding.lottieView.setComposition(composition);
        binding.lottieView.playAnimation();
        binding.lottieView.addAnimatorListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {
                release();
            }

            @Override
            public void onAnimationCancel(Animator animation) {
                release();
            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
    }

    /**
     * OkHttp delivers this callback off the main thread; the bitmap is decoded there, and only
     * playback is posted back through the handler.
     */
    private void loadChestImage(LottieComposition composition, Map.Entry<String, LottieImageAsset> entry, String giftImageUrl) {
        Request request = new Request.Builder().url(giftImageUrl).get().build();
        downloadCall = HttpClientFactory.getClient().newCall(request);
        downloadCall.enqueue(new Callback() {
            @Override
            public void onResponse(Call call, Response response) throws IOException {
                if (response.isSuccessful() && response.body() != null) {
                    InputStream inputStream = response.body().byteStream();

                    BitmapFactory.Options options = new BitmapFactory.Options();
                    options.inScaled = true;
                    options.inDensity = 160;

                    Bitmap bitmap = BitmapFactory.decodeStream(inputStream, null, options);
                    inputStream.close();

                    LottieImageAsset value = entry.getValue();
                    // The decoded bitmap is scaled to the asset's declared width and height, so
                    // the downloaded picture fills the slot the animation was designed around.
                    value.setBitmap(BitmapUtils2.scaleBitmap(bitmap, value.getWidth(), value.getHeight()));
                }
                // Runs even when the response was unsuccessful, so the animation still plays
                // without the replaced image; only onFailure closes the dialog.
                if (handler != null) {
                    handler.post(() -> playComposition(composition));
                }
            }

            @Override
            public void onFailure(Call call, IOException e) {
                release();
            }
        });
    }

    private void loadAnimation(TreasureChest chestData) {
        // A chest type of 1 selects the with-gift animation file, the asset key "1" in
        // onCompositionLoaded and the taller dialog height in show().
        boolean chestWithGift = chestData.getChestType() == 1;
        compositionTask = LottieCompositionFactory.fromAsset(getContext(), "lottie/newbie/" + (chestWithGift ? "room_newbie_open_chest_with_gift.json" : "room_newbie_open_chest.json"));
        final String giftImageUrl = chestData.getChestGiftPic();
        // The listener is assigned inside the call so the same reference is stored for removal on
        // dismissal.
        compositionTask.addListener(successListener = composition -> onCompositionLoaded(chestWithGift, giftImageUrl, composition));
        compositionTask.addFailureListener(failureListener = this::onLoadFailed);
    }

    public static void show(AudioShowActivity activity, TreasureChest chestData, ClaimListener l) {
        if (dialog == null) {
            listener = l;
            dialog = new DialogHelper();

            ChestClaimDialog content = new ChestClaimDialog(activity, chestData);
            content.setOnClickListener(ChestClaimDialog::onCloseClick);

            boolean chestWithGift = chestData.getChestType() == 1;
            // The width fills the parent. The height is the screen width times 893/750 for type 1,
            // or times 422/750 otherwise. On a 1080 px screen: 1080*893/750 = 1285 and
            // 1080*422/750 = 607, using integer division after the multiplication.
            dialog.showDialog(activity, content, 1.0F, Gravity.CENTER, WindowManager.LayoutParams.MATCH_PARENT,
                    Utils.getScreenWidth() * (chestWithGift ? 893 : 422) / 750,
                    R.style.anim_sclae_inout_style,
                    R.style.dialog);
            dialog.setOnDismissListener(ChestClaimDialog::onDialogDismissed);
        }
    }

    public interface ClaimListener {
        void onFinished();
    }

    private void onLoadFailed(Throwable throwable) {
        release();
    }

    private void onCompositionLoaded(boolean chestWithGift, String giftImageUrl, LottieComposition composition) {
        for (Map.Entry<String, LottieImageAsset> entry : composition.getImages().entrySet()) {
            // Only the first image asset whose key matches "1" (gift chest) or "0" triggers a
            // download; if none match, the animation plays right away.
            if ((chestWithGift ? "1" : "0").equals(entry.getKey())) {
                loadChestImage(composition, entry, giftImageUrl);
                return;
            }
        }
        playComposition(composition);
    }

    /**
     * Nulls the shared references before dismissing, so onDialogDismissed finds nothing left to
     * detach or cancel. The isShowing check makes a second release, for example cancel after end,
     * do nothing.
     */
    private void release() {
        compositionTask = null;
        successListener = null;
        failureListener = null;
        downloadCall = null;

        if (dialog != null && dialog.isShowing()) {
            dialog.dismissIfAttached();
        }
    }

}
