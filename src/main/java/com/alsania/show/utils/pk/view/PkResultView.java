/*
 * Overlay for a PK round: a left countdown animation, plus right and centre result animations
 * picked from the win flags in PKOtherInfo. When the centre animation ends, both result animations
 * are hidden, the listener receives the PKInfo, and if either side won, the embedded MVP view is
 * asked to show the winner. A main-looper handler forwards messages to onMessageReceived, which
 * shows the server message for id 20209 when the status code is not 0. reset stops every animation
 * and clears the handler queue, and detaching also nulls the handler so that later messages are
 * dropped.
 */
package com.alsania.show.utils.pk.view;

import android.animation.Animator;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.DataBindingUtil;

import com.alsania.domain.pk.PKInfo;
import com.alsania.domain.pk.PKOtherInfo;
import com.alsania.net.ApiPaths;
import com.alsania.ui.binding.PkWinnerMvpBaseBinding;
import com.alsania.ui.show.AudioShowActivity;
import com.alsania.utils.DebugLog;
import com.alsania.utils.Utils;
import com.alsania.view.DialogHelper;
import com.bradavio.ui.R;

import java.util.ArrayList;
import java.util.HashMap;

public class PkResultView extends ConstraintLayout {
    private AudioShowActivity activity;
    private PkWinnerMvpBaseBinding binding;
    /**
     * Messages are unpacked as (what, obj) and passed as the two varargs that onMessageReceived
     * expects; the null check drops any message handled after detach.
     */
    private Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            if (handler == null) return;
            PkResultView.this.onMessageReceived(msg.what, msg.obj);
        }
    };
    private OnResultAnimationFinishedListener resultListener;
    private int phase;
    private ArrayList<String> items = new ArrayList<>();

    public PkResultView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The context is cast to AudioShowActivity, so this view can only be inflated inside that
        // activity; any other context throws ClassCastException.
        activity = (AudioShowActivity) context;
        binding = DataBindingUtil.inflate(LayoutInflater.from(context), R.layout.room_pk_result_layout, this, true);
    }

    /**
     * Result code 2 maps to the success animation and 1 to the failed one; 0 and any other value
     * give null.
     */
    private String getResultAnimationPath(int result) {
        switch (result) {
            case 2:
                return "lottie/room_pk_result_success.json";
            case 1:
                return "lottie/room_pk_result_failed.json";
            case 0:
            default:
                return null;
        }
    }

    public void hideCountDown() {
        binding.lottieLeft.cancelAnimation();
        binding.lottieLeft.setVisibility(View.GONE);
    }

    /**
     * The progress is applied after playback starts, so the countdown begins part way through; for
     * example, 0.5 starts it halfway.
     */
    public void showCountDown(float progress) {
        binding.lottieLeft.setAnimation("lottie/room_pk_count_down.json");
        binding.lottieLeft.playAnimation();
        binding.lottieLeft.setProgress(progress);
        binding.lottieLeft.setVisibility(View.VISIBLE);
    }

    public void setPhase(int phase) {
        this.phase = phase;
    }

    private DialogHelper dialog;

    /**
     * The two flags pick the codes: selfWin gives centre failed and right success; neither flag
     * gives failed for both; toWin alone gives centre success and right failed.
     */
    public void showPkResult(PKInfo pkInfo, PKOtherInfo pkOtherInfo) {
        DebugLog.logError("PkResultView", "onPkPhaseFinished");
        final boolean selfWin = pkOtherInfo.isSelfWin();
        final boolean toWin = pkOtherInfo.isToWin();
        DebugLog.logError("PkResultView -- selfWin", selfWin + "");
        DebugLog.logError("PkResultView -- toWin", toWin + "");
        int rightResult = 0;
        int centerResult = 0;

        if (selfWin) {
            centerResult = 1;
            rightResult = 2;
        } else if (!toWin) {
            centerResult = 1;
            rightResult = 1;
        } else {
            centerResult = 2;
            rightResult = 1;
        }

        binding.lottieRight.setVisibility(View.VISIBLE);
        binding.lottieRight.setAnimation(getResultAnimationPath(rightResult));
        binding.lottieRight.playAnimation();

        binding.lottieCenter.removeAllAnimatorListeners();
        binding.lottieCenter.cancelAnimation();
        // The centre animation is rewound to 0 after being cancelled so that the new file plays
        // from its start.
        binding.lottieCenter.setProgress(0f);
        binding.lottieCenter.setVisibility(View.VISIBLE);
        binding.lottieCenter.setAnimation(getResultAnimationPath(centerResult));
        binding.lottieCenter.playAnimation();
        // Listeners from earlier calls are removed above, so only this round's end callback runs.
        binding.lottieCenter.addAnimatorListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animator) {

            }

            @Override
            public void onAnimationEnd(Animator animator) {
                binding.lottieRight.setVisibility(View.GONE);
                binding.lottieCenter.setVisibility(View.GONE);
                if (resultListener != null) {
                    resultListener.onResultAnimationFinished(pkInfo);
                }
                // The MVP view appears only when one side won, so a round with neither flag set
                // shows nothing more; the first avatar is passed as the image URL and the first
                // nickname as the name text.
                if (selfWin || toWin) {
                    String loser = pkInfo.getFirstAvatar();
                    String victor = pkInfo.getFirstNickname();
                    binding.mvpLottie.showWinner(loser, victor);
                }
            }

            @Override
            public void onAnimationCancel(Animator animator) {

            }

            @Override
            public void onAnimationRepeat(Animator animator) {

            }
        });
    }

    /**
     * args[0] must be an Integer message id and args[1] a HashMap or null. Nothing happens while
     * the activity is exiting, when the map is null, or for ids other than 20209.
     */
    public void onMessageReceived(Object... args) {
        if (activity.isExiting()) return;
        int messageId = (Integer) args[0];
        HashMap<String, Object> map = (HashMap<String, Object>) args[1];

        if (null != map) {
            int statusCode = (int) map.get(ApiPaths.statusCodeKey);
            switch (messageId) {
                case 20209:
                    if (statusCode != 0) {
                        Utils.showMessage((String) map.get(ApiPaths.messageKey));
                    }
                    break;
            }
        }
    }

    /**
     * Puts every animation layer and the MVP view back to hidden and drops queued handler
     * messages; the null check lets it run again after onDetachedFromWindow has cleared the
     * handler.
     */
    public void reset() {
        binding.lottieLeft.cancelAnimation();
        binding.lottieLeft.setVisibility(View.GONE);

        binding.lottieRight.cancelAnimation();
        binding.lottieRight.setVisibility(View.GONE);

        binding.lottieCenter.cancelAnimation();
        binding.lottieCenter.setVisibility(View.GONE);

        binding.mvpLottie.stopAndHide();

        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
        }

        if (dialog != null && dialog.isShowing()) {
            dialog.dismissIfAttached();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        reset();
        // The handler is cleared only after reset has emptied its queue, and handleMessage checks
        // for null so that any later dispatch is ignored.
        handler = null;
    }

    public interface OnResultAnimationFinishedListener {
        void onResultAnimationFinished(PKInfo pkInfo);
    }

    public void setOnResultAnimationFinishedListener(OnResultAnimationFinishedListener listener) {
        this.resultListener = listener;
    }
}
