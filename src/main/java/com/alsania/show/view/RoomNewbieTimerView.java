/*
 * Drives a floating chest icon that counts down until the current treasure chest can be opened. A
 * SeatManager, created with this view as its ShowListener, holds the chests. onReady reads its
 * current seat and picks one of three looks (a timed label, a looping Lottie open animation or a
 * static icon), starts a per-second ChestCountdownTimer, and mirrors progress into a banner
 * inflated from a ViewStub in the activity. Each tick writes the remaining seconds into the
 * current chest, the open dialog's list and the banner; at zero the timer sends a seat request for
 * that chest. Tapping the view or the banner opens one ChestListView dialog at a time, and each
 * open and dismissal is tracked as an analytics event.
 */
package com.alsania.show.view;

import android.content.Context;
import android.content.DialogInterface;
import android.os.CountDownTimer;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewStub;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.DataBindingUtil;

import com.alsania.analytics.EventBuilder;
import com.alsania.analytics.EventType;
import com.alsania.analytics.Tracker;
import com.alsania.domain.TreasureChest;
import com.alsania.show.listener.SeatManager;
import com.alsania.show.listener.ShowListener;
import com.alsania.show.utils.GlobalMsgObserver;
import com.alsania.ui.binding.LottieTextBindingBase;
import com.alsania.ui.show.PullStreamActivity;
import com.alsania.utils.PrefsHelper;
import com.alsania.utils.drawable.PaintDrawableHelper;
import com.alsania.view.DialogHelper;
import com.bradavio.ui.R;

public class RoomNewbieTimerView extends ConstraintLayout implements ShowListener, GlobalMsgObserver
{
    private final LottieTextBindingBase binding;
    private PullStreamActivity activity;
    private SeatManager chestController;
    private ChestCountdownTimer countdownTimer;
    private DialogHelper dialog;
    private ChestListView infoView;
    private RoomNewbieChestBannerView chestBannerView;
    private View chestBannerRoot;

    public RoomNewbieTimerView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        register();
        // The hosting context must be a PullStreamActivity; any other context fails this cast.
        activity = (PullStreamActivity) context;
        chestController = new SeatManager(context, this);
        binding = DataBindingUtil.inflate(LayoutInflater.from(context), R.layout.room_newbie_timer_layout, this, true);
        setOnClickListener(this::onRootClick);
        // Seats are requested only while the logged-in user's online hours are under 168; clear
        // applies the same check.
        if (PrefsHelper.getLoginUser().getOnlineHours() < 168)
        {
            chestController.refreshSeats(false, -1);
        }
        // Stays hidden until onReady picks a state.
        setVisibility(View.GONE);
    }

    private void onShowDialog(View view)
    {
        showDialog();
    }

    private void onDialogDismiss(TreasureChest currSeat, DialogInterface dialogInterface)
    {
        // Clearing these lets the next tap open a new dialog and stops onReady and the ticks from
        // updating a list that is gone.
        dialog = null;
        infoView = null;
        // currSeat is the chest captured when the dialog opened, so the Exit event reports that
        // chest even if the current seat changed meanwhile.
        trackChestEvent(currSeat, EventType.Exit);
    }

    /**
     * With a chest, the event also carries its id, status, gift id and remaining seconds; without
     * one it carries only the room id.
     */
    private void trackChestEvent(TreasureChest chest, EventType eventType)
    {
        if (chest != null)
        {
            Tracker.getInstance().track(
                    EventBuilder.create()
                            .withCategory("Room")
                            .withPage("NewUserBox")
                            .withAction("NewUserBox")
                            .withType(eventType)
                            .withParam("roomId", activity.getRoomId())
                            .withParam("Boxid", chest.getChestId())
                            .withParam("chestStatus", chest.getChestStatus())
                            .withParam("chestGiftId", chest.getChestGiftId())
                            .withParam("time", chest.getCountdown())
                            .build()
            );
        }
        else
        {
            Tracker.getInstance().track(
                    EventBuilder.create()
                            .withCategory("Room")
                            .withPage("NewUserBox")
                            .withAction("NewUserBox")
                            .withType(eventType)
                            .withParam("roomId", activity.getRoomId())
                            .build()
            );
        }
    }

    private void onRootClick(View view)
    {
        showDialog();
    }

    private void showDialog()
    {
        TreasureChest currSeat = chestController.getCurrentSeat();
        // A non-null dialog means one is already showing, so repeated taps do nothing.
        if (dialog == null)
        {
            trackChestEvent(currSeat, EventType.View);
            dialog = new DialogHelper();
            infoView = new ChestListView(activity, chestController);
            dialog.showDialog(activity, infoView, 1f, Gravity.CENTER, -1, -2, R.style.anim_sclae_inout_style, R.style.dialog);
            dialog.setOnDismissListener((dialogInterface) ->
                    this.onDialogDismiss(currSeat, dialogInterface)
            );
        }
    }

    private void showOpenChest()
    {
        binding.textView.setText("");
        binding.textView.setBackgroundResource(R.drawable.room_bg_newbie_chest_icon_open_chest);
        binding.viewBackground.setVisibility(GONE);
        binding.lottieView.setVisibility(VISIBLE);
        binding.lottieView.setAnimation("lottie/newbie/room_newbie_chest.json");
        // A repeat count of -1 loops the animation until cancelAnimation is called in onReady,
        // clear or release.
        binding.lottieView.setRepeatCount(-1);
        binding.lottieView.setVisibility(VISIBLE);
        binding.lottieView.playAnimation();
    }

    @Override
    public void onReady()
    {
        // A ViewStub can be inflated only once, and the null check keeps it to one inflation;
        // while the activity is muted no banner is created and every banner call below is skipped.
        if (chestBannerView == null && !activity.isMuted)
        {
            // Inflate the chest banner on demand
            chestBannerRoot = ((ViewStub) activity.findViewById(R.id.newbie_chest_banner_view_stub)).inflate();
            chestBannerView = chestBannerRoot.findViewById(R.id.newbie_chest_banner_view);
            chestBannerView.setOnShowDialogListener(this::onShowDialog);
        }
        TreasureChest chest = chestController.getCurrentSeat();
        if (chest != null)
        {
            switch (chest.getChestStatus())
            {
                case 0:// 倒计时
                    // Each later chest takes 30 s longer: position 0 gives 30 s, position 2 gives
                    // 90 s.
                    int totalTime = (chest.getPosition() + 1) * 30;
                    int countdown = totalTime;
                    // A positive saved countdown means a timer already ran for this chest, so it
                    // resumes from there; clear sets it to 0 to force the full time.
                    if (chest.getCountdown() > 0)
                    {
                        countdown = chest.getCountdown();
                    }
                    // A corner radius of half the height rounds both ends of the label's
                    // background.
                    binding.textView.setBackground(PaintDrawableHelper.createPaintDrawable(
                            "#78000000", binding.textView.getLayoutParams().height / 2));
                    binding.textView.setText(countdown + "s");
                    // Writing the value back keeps the chest, and through it the dialog list, in
                    // step before the first tick.
                    chest.setCountdown(countdown);
                    startCountdown(countdown);
                    binding.lottieView.setVisibility(GONE);
                    binding.lottieView.cancelAnimation();
                    binding.viewBackground.setVisibility(VISIBLE);
                    this.setVisibility(VISIBLE);
                    // update the banner with the countdown progress
                    if (chestBannerView != null)
                    {
                        chestBannerView.updateProgress(countdown, totalTime);
                    }
                    break;
                case 1:// 可开启
                    showOpenChest();
                    this.setVisibility(VISIBLE);
                    if (chestBannerView != null)
                    {
                        chestBannerView.showHint();
                    }
                    break;
                // Any other status leaves the view's look and visibility as they were.
                default:
                    break;
            }
        }
        else
        {
            // With no current chest a static icon is shown; a running timer is not stopped here.
            binding.viewBackground.setVisibility(VISIBLE);
            binding.textView.setText("");
            binding.textView.setBackgroundResource(R.drawable.room_bg_newbie_chest_icon_open);
            binding.lottieView.setVisibility(View.GONE);
            binding.lottieView.cancelAnimation();
            setVisibility(VISIBLE);
            // hide the banner when there is no current chest
            if (chestBannerView != null)
            {
                chestBannerView.hide();
            }
        }
        // infoView is non-null only while the dialog is open.
        if (infoView != null)
        {
            infoView.setData(chestController.getSeats());
        }
    }

    public void startCountdown(int duration)
    {
        // Cancelling first keeps at most one timer running, since each onReady for a counting
        // chest starts a new one.
        cancelCountdown();
        if (duration > 0)
        {
            // Seconds become milliseconds with a 1 s tick: 90 gives 90000 ms.
            countdownTimer = new ChestCountdownTimer(duration * 1000, 1000);
            countdownTimer.start();
        }
    }

    public void setBannerVisible(boolean visible)
    {
        // Acts on the inflated stub root and does nothing before the banner exists.
        if (chestBannerRoot != null)
            chestBannerRoot.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    public void cancelCountdown()
    {
        if (countdownTimer != null)
        {
            countdownTimer.cancel();
        }
    }

    @Override
    public void clear()
    {
        // The chest's countdown is set to zero so the next onReady for it starts from the full
        // totalTime instead of resuming.
        cancelCountdown();
        if (chestController.getCurrentSeat() != null)
        {
            chestController.getCurrentSeat().setCountdown(0);
        }
        binding.lottieView.cancelAnimation();
        setVisibility(View.GONE); // 房间有礼悬浮窗口也关闭
        if (PrefsHelper.getLoginUser().getOnlineHours() < 168)
        {
            chestController.refreshSeats(false, -1);
        }
        if (chestBannerView != null)
        {
            // Hides the banner view itself, while setBannerVisible acts on its stub root.
            chestBannerView.setVisibility(View.GONE);
        }
    }


    @Override
    public void release()
    {
        // Stops the timer and the animation only; unlike clear, it leaves visibility, the chest's
        // countdown and the seat list alone.
        cancelCountdown();
        binding.lottieView.cancelAnimation();
    }

    private class ChestCountdownTimer extends CountDownTimer
    {

        public ChestCountdownTimer(long millisInFuture, long countDownInterval)
        {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onFinish()
        {
            binding.textView.setText("0s");
            if (chestController.getCurrentSeat() != null)
            {
                chestController.getCurrentSeat().setCountdown(0);
                // The current chest is read again at finish time, so the request goes to whichever
                // chest is current then.
                chestController.sendSeatRequest(chestController.getCurrentSeat().getRoomId(), chestController.getCurrentSeat().getChestId(), 1);
            }
        }

        @Override
        public void onTick(long millisUntilFinished)
        {
            // Integer division truncates: 89999 ms left shows as 89s.
            int sec = (int) (millisUntilFinished / 1000);
            binding.textView.setText(sec + "s");
            if (chestController.getCurrentSeat() != null)
            {
                // Saving each second lets onReady resume from the remaining time and keeps the
                // open dialog's row in step.
                chestController.getCurrentSeat().setCountdown(sec);
                if (infoView != null)
                {
                    infoView.updateChests(chestController.getCurrentSeat().getChestId(), sec);
                }
                // update banner every second (based on totalTime)
                if (chestBannerView != null)
                {
                    // Same formula as onReady, so the banner fraction matches: 45 s left at
                    // position 2 is 45 of 90.
                    int totalTime = (chestController.getCurrentSeat().getPosition() + 1) * 30;
                    chestBannerView.updateProgress(sec, totalTime);
                }
            }
        }
    }
}
