/*
 * Runs the PK battle overlay of an audio show room. It inflates a bound layout into the given
 * container and keeps the PK id, type and opponent room id. It drives a CountdownController whose
 * phase is 1 after startPk, 2 after restorePk and 0 after stopPk; its callbacks come back through
 * PkBattleListener, and the end of the second phase calls stopPk. Score, kill, warning and
 * contributor updates are routed into the bound views, often gated on the current phase. EventBus
 * events tell other room components to start or stop the PK, adjust related layouts and start or
 * stop RTC streams.
 */
package com.alsania.show.utils.pk;

import android.animation.ValueAnimator;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.DataBindingUtil;

import com.alsania.image.ImageLoader;
import com.alsania.analytics.EventBuilder;
import com.alsania.analytics.EventType;
import com.alsania.analytics.Tracker;
import com.alsania.domain.pk.PKAnchorInfo;
import com.alsania.domain.pk.PKInfo;
import com.alsania.domain.pk.PKOtherInfo;
import com.alsania.domain.pk.PkRegalBean;
import com.alsania.http.HttpRequest;
import com.alsania.http.OnRequestFinishListener;
import com.alsania.http.RequestParams;
import com.alsania.http.ResponseParser;
import com.alsania.image.ActivityLauncher;
import com.alsania.show.bean.UserBean;
import com.alsania.show.event.ShowCommand;
import com.alsania.show.event.PkEvent;
import com.alsania.show.event.StreamEvent;
import com.alsania.show.event.TextEvent;
import com.alsania.show.utils.GlobalMsgObserver;
import com.alsania.show.utils.pk.model.CountdownCallback;
import com.alsania.show.utils.pk.model.CountdownController;
import com.alsania.show.utils.pk.view.PkRegalsDialogView;
import com.alsania.show.utils.pk.view.PkResultView;
import com.alsania.ui.binding.PkArrangeBinding;
import com.alsania.ui.show.AudioShowActivity;
import com.alsania.utils.DebugLog;
import com.alsania.utils.DensityUtils;
import com.alsania.utils.Utils;
import com.alsania.utils.ScaledImageListener;
import com.alsania.utils.drawable.PaintDrawableHelper;
import com.alsania.view.DialogHelper;
import com.bradavio.ui.R;

import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONObject;

public class PkGoldCenterManager implements GlobalMsgObserver {

    /**
     * The dimension resource is truncated to whole pixels; contentTopOffset and pkLayoutHeight
     * below are built from it.
     */
    public final static int progressBarHeight = (int) (Utils.getResources().getDimension(R.dimen.room_pk_progress_bar_height));
    private final static int contentTopOffset = Utils.getPkContentHeight() + progressBarHeight;
    /**
     * Scales the header to 100/750 of the screen width, so a 1080 px wide screen gives 108000 /
     * 750 = 144 px.
     */
    public final static int headerHeight = Utils.getScreenWidth() * 100 / 750;
    /**
     * Full container height set by startPk and applyPkStatus: PK content plus progress bar plus
     * header.
     */
    private final static int pkLayoutHeight = contentTopOffset + headerHeight;
    /**
     * Holds the PK phase that gates dialogs, score pop-ups, kill moments and warnings, and owns
     * the countdown timer.
     */
    private final CountdownController pkStateManager;
    private final PkBattleListener callback;
    /**
     * The application context, used only for the ImageLoader, so image loading is not tied to the
     * activity.
     */
    private Context context;
    /**
     * Created lazily by showContributorDialog and set to null on dismiss or in stopPk, so each
     * later open builds a new helper.
     */
    private DialogHelper goldDialog;
    private RelativeLayout container;
    private int pkId;
    private int pkType;
    private int otherRoomId;
    private PkScoreView leftTeam;
    private PkScoreView rightTeam;
    private PkArrangeBinding binding;
    /**
     * Both banner fields are set only through setBannerVisibility; bannerOffset is the full banner
     * height used by updateBannerLayout and animateTopMargin.
     */
    private boolean bannerVisible = false;
    private int bannerOffset;
    private AudioShowActivity activity;
    /**
     * Kept so that updateBannerLayout can cancel a running margin animation before it starts
     * another.
     */
    private ValueAnimator layoutAnimator;

    public PkGoldCenterManager(AudioShowActivity activity, RelativeLayout container,
                               PkScoreView leftTeam, PkScoreView rightTeam) {
        register();
        this.activity = activity;
        this.context = this.activity.getApplicationContext();
        this.container = container;
        this.leftTeam = leftTeam;
        this.rightTeam = rightTeam;
        this.callback = new PkBattleListener();
        // The listener must exist before the controller, because the controller is built with it;
        // initViews runs last because it needs activity and container.
        this.pkStateManager = new CountdownController(this.activity, callback);
        initViews();
    }

    /**
     * Duration shrinks with the part of the banner already overlapped: with bannerOffset 300,
     * currentTop 30 and animTime 300, it is (300 - 30) * 300 / 300 = 270 ms.
     */
    private void animateTopMargin(int currentTop, int fromMargin, int toMargin) {
        int animTime = activity.getResources().getInteger(R.integer.config_animTime);
        int duration = (bannerOffset - currentTop) * animTime / bannerOffset;

        layoutAnimator = ValueAnimator.ofInt(fromMargin, toMargin);
        layoutAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                ((ViewGroup.MarginLayoutParams) container.getLayoutParams())
                        .topMargin = (int) animation.getAnimatedValue();
                container.requestLayout();
            }
        });
        layoutAnimator.setDuration(duration);
        layoutAnimator.start();
    }

    private void onGoldDialogDismiss(DialogInterface dialog) {
        // Dropping the reference lets stopPk skip dismissing and makes the next contributor click
        // build a fresh DialogHelper.
        goldDialog = null;
    }

    private void enterRoom(View v) {
        // The tag is the PK user's room id, set in showPkUser just before this listener is
        // attached.
        int roomId = (int) v.getTag();
        ActivityLauncher.openRoomStream(activity, roomId);
    }

    /**
     * The current room always fills the left view and the opponent the right one; the right view
     * is shown here because stopPk hides it.
     */
    private void updateScores(PKOtherInfo info) {
        leftTeam.setScore(info.getSelfGrade(), info.getSelfScore());
        rightTeam.setScore(info.getToGrade(), info.getToScore());
        rightTeam.setVisible(true);
    }

    private void handleReportResponse(Object result) {
        JSONObject json = (JSONObject) result;
        // optInt yields 0 when statuscode is absent, so a reply without it takes the success
        // branch.
        int code = json.optInt("statuscode");
        String msg = json.optString("message");
        if (code == 0) {
            Utils.showToast(msg);
            // On success the report button is hidden; applyPkStatus is the place that shows it
            // again. Non-zero codes leave the UI unchanged.
            binding.tvReport.setVisibility(View.GONE);
        }
    }

    private void onReportClick(View v) {
        reportPk();
    }

    /**
     * isSelf chooses whose ranking the dialog lists, either the current room or otherRoomId. The
     * current room id is always passed as the viewer, along with the live phase.
     */
    private void showContributorDialog(boolean isSelf, int regalsCount) {
        if (this.goldDialog == null) {
            this.goldDialog = new DialogHelper();
        }

        int currentId = activity.getRoomId();
        DebugLog.logError("PKGoldCenterManager==== currentId", "" + currentId);
        DebugLog.logError("PKGoldCenterManager==== roomId_other", "" + otherRoomId);
        PkRegalsDialogView contributorView = new PkRegalsDialogView(
                this.activity, goldDialog, this.pkId, pkType,
                isSelf ? currentId : otherRoomId, currentId,
                isSelf, regalsCount, pkStateManager.getPhase());
        // The dialog fills the screen below the status bar, the room header and the PK content, so
        // the PK bar stays visible above it.
        int dialogHeight = Utils.getScreenHeight() - Utils.getStatusBarHeight() - Utils.getRoomHeaderHeight() - contentTopOffset;
        this.goldDialog.setOnDismissListener(di -> onGoldDialogDismiss(di));
        this.goldDialog.setTouchOutsideCancelable(true);
        this.goldDialog.showDialog(this.activity, contributorView, 1.0F, Gravity.BOTTOM,
                ViewGroup.LayoutParams.MATCH_PARENT, dialogHeight, 0, R.style.dialog_transparent);
    }

    private void enterOtherRoom(View v) {
        // Ignored while the activity's isLoading flag is set.
        if (this.activity.isLoading) {
            return;
        }
        // Requires a known opponent room (id above 0) that differs from the room already open.
        if (otherRoomId > 0 && otherRoomId != activity.getRoomId()) {
            ActivityLauncher.openRoomStream(this.activity, otherRoomId);
        }
    }

    private void initViews() {
        LayoutInflater inflater = LayoutInflater.from(this.activity);
        // The layout is attached straight to the container (attach flag true). The views hidden
        // below stay hidden until startPk or restorePk shows them.
        binding = DataBindingUtil.inflate(inflater, R.layout.room_gold_center_pk_layout, this.container, true);
        binding.pkProgressView.setVisibility(View.GONE);
        binding.pkKillView.setVisibility(View.GONE);
        binding.layoutOtherRoom.setVisibility(View.GONE);
        // A corner radius of half the declared height gives the opponent-room chip fully rounded
        // ends.
        binding.layoutOtherRoom.setBackground(PaintDrawableHelper.createPaintDrawable("#4d000000",
                binding.layoutOtherRoom.getLayoutParams().height / 2));
        binding.layoutOtherRoom.setOnClickListener(v -> enterOtherRoom(v));

        binding.pkResultView.setOnResultAnimationFinishedListener(new PkResultHandler());

        binding.pkContributorView.setOnItemClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Tracker.getInstance().track(EventBuilder.create().withCategory("Room").withPage("PK")
                        .withAction("PKContributorList")
                        .withType(EventType.Click)
                        .withParam("Pkid", pkId)
                        .withParam("Pktype", pkType)
                        .withParam("roomId", activity.getRoomId())
                        .withParam("toroomId", otherRoomId)
                        .build());
                // The view carries two tags: the plain tag holds the isSelf boolean, and the tag
                // keyed by the view's own id holds the contributor count.
                showContributorDialog((boolean) v.getTag(), (int) v.getTag(v.getId()));
            }
        });

        binding.tvSelfAddScore.setTextColor(Color.parseColor("#391CD1"));
        binding.tvOtherAddScore.setTextColor(Color.parseColor("#DE004B"));
        ConstraintLayout.LayoutParams layoutParams = (ConstraintLayout.LayoutParams) binding.layoutPkUser.getLayoutParams();
        // Adds to the margins from the layout, placing the PK user block in the right half of the
        // screen below the room header. It runs once, from the constructor.
        layoutParams.leftMargin += (Utils.getScreenWidth() / 2);
        layoutParams.topMargin += Utils.getRoomHeaderHeight();
        // Starts with no PK user selected and an empty bubble queue.
        activity.currentUser = null;
        resetPkUi();

        binding.tvReport.setVisibility(View.GONE);
        binding.tvReport.setOnClickListener(v -> onReportClick(v));
    }

    private void reportPk() {
        RequestParams params = new RequestParams();
        params.put("roomid", activity.getRoomId());
        ResponseParser parser = new ResponseParser(1);
        // The path carries only pkId; the room id reaches the server through the roomid parameter.
        String path = String.format("v2/ygames/%s/report/", "" + this.pkId, "" + activity.getRoomId());
        String urlSign = HttpRequest.sign(path, 1);
        HttpRequest request = new HttpRequest(urlSign, params, parser, activity);
        request.sendAsync(new OnRequestFinishListener() {
            @Override
            public void onRequestFinish(HttpRequest request, Object result) {
                handleReportResponse(result);
            }
        });
    }

    /**
     * The banner layout is recomputed before the progress view appears, so the container sits at
     * its final offset when shown.
     */
    private void showPkLayout() {
        updateBannerLayout();
        EventBus.getDefault().post(new TextEvent("ROOM_UI_PUSH_PULL_EVENT_UPDATE_PK_RELATING_LAYOUT",
                "PK_TYPE_NEW_PK", true));
        binding.pkProgressView.setVisibility(View.VISIBLE);
    }

    private void hidePkLayout() {
        EventBus.getDefault().post(new TextEvent("ROOM_UI_PUSH_PULL_EVENT_UPDATE_PK_RELATING_LAYOUT",
                "PK_TYPE_NEW_PK", false));
        // The banner is told to drop its shift (0) only if it was visible and may have been moved.
        if (bannerVisible) {
            EventBus.getDefault().post(new TextEvent("UPDATE_BANNER_LAYOUT", 0, bannerOffset));
        }
        binding.pkProgressView.setVisibility(View.GONE);
    }

    public int getPkId() {
        return this.pkId;
    }

    /**
     * Acts only while the activity's isLoading flag is set; the pkId argument is posted, not the
     * stored field.
     */
    public void stopPkRtc(int pkId) {
        if (this.activity.isLoading) {
            EventBus.getDefault().post(new StreamEvent(StreamEvent.StreamEventType.STOP_RTC));
            EventBus.getDefault().post(new PkEvent(PkEvent.PkEventType.UPDATE_PK_STATUS, false, pkId));
        }
    }

    public void startPkRtc(int otherRoomId, int pkId, String otherFlv) {
        if (this.activity.isLoading) {
            // The stream is identified by a fixed prefix joined to the opponent room id and played
            // from the opponent's flv address.
            EventBus.getDefault().post(new StreamEvent(StreamEvent.StreamEventType.START_RTC, "xiuse" + otherRoomId,
                    otherFlv));
            EventBus.getDefault().post(new PkEvent(PkEvent.PkEventType.UPDATE_PK_STATUS, true, pkId));
            DebugLog.logError("PKManager--update_pk_status", "PkGold--start");
        }
    }

    /**
     * A null user leaves the current state untouched. Otherwise the user becomes the activity's
     * currentUser, and the block's tag holds the room id that enterRoom opens.
     */
    public void showPkUser(PKAnchorInfo pkUser) {
        if (pkUser == null) {
            return;
        }
        UserBean user = new UserBean();
        user.setUid(pkUser.getUid());
        user.setNickname(pkUser.getNickname());
        this.activity.currentUser = user;

        ImageLoader loader = ImageLoader.getInstance(this.context);
        loader.displayImage(pkUser.getAvatar(), binding.ivPkUserAvatar,
                new ScaledImageListener(binding.ivPkUserAvatar, 4));

        binding.tvPkUserNickname.setText(pkUser.getNickname());
        binding.layoutPkUser.setTag(pkUser.getRoomId());
        binding.layoutPkUser.setOnClickListener(v -> enterRoom(v));
        binding.layoutPkUser.setVisibility(View.VISIBLE);
    }

    public void refreshGoldOwner(PKInfo pkInfo) {
        DebugLog.logError("PKGoldCenterManager---战力值秀币变化--金主位刷新--pkInfo", pkInfo.toString());
        ArrayList<PKAnchorInfo> pkAnchorInfoList = pkInfo.getPkAnchorInfoList();
        // Needs at least two anchors. The current room's ranking is always passed first; with
        // anchors [room 10, room 20] viewed from room 20, the call is bindRegals(rightRegals,
        // leftRegals).
        PKAnchorInfo leftAnchor = pkAnchorInfoList.get(0);
        ArrayList<PkRegalBean> leftRegals = leftAnchor.getContributeRank();
        ArrayList<PkRegalBean> rightRegals = pkAnchorInfoList.get(1).getContributeRank();
        if (leftAnchor.getRoomId() == activity.getRoomId()) {
            binding.pkContributorView.bindRegals(leftRegals, rightRegals);
        } else {
            binding.pkContributorView.bindRegals(rightRegals, leftRegals);
        }
    }

    public void applyPkStatus(PKInfo pkInfo, PKOtherInfo info) {
        // When pkInfo is non-null, info must be non-null as well, because it is read without a
        // check.
        if (pkInfo != null) {
            this.pkId = pkInfo.getPkId();
            this.pkType = pkInfo.getPkType();
            binding.pkResultView.setPhase(this.pkId);
            this.otherRoomId = info.getRoomIdOther();

            container.getLayoutParams().height = pkLayoutHeight;
            ConstraintLayout.LayoutParams reportLayoutParams =(ConstraintLayout.LayoutParams) binding.tvReport.getLayoutParams();
            // Both outcomes use a 2 dp top margin. When the opponent won, the right margin also
            // grows by half the screen width; if neither side won, the report button stays hidden.
            if (info.isSelfWin()) {
                reportLayoutParams.topMargin = DensityUtils.dpToPx(2);
                reportLayoutParams.rightMargin = DensityUtils.dpToPx(3);
            }
            if (info.isToWin()) {
                reportLayoutParams.topMargin = DensityUtils.dpToPx(2);
                reportLayoutParams.rightMargin = DensityUtils.dpToPx(3)+(Utils.getScreenWidth() / 2);
            }

            if (info.isSelfWin() || info.isToWin()) {
                binding.tvReport.setVisibility(View.VISIBLE);
            }

            // Restoring moves the manager into phase 2, the post-battle stage.
            restorePk(pkInfo, info);
        }
    }

    public void setBannerVisibility(boolean visible, int fullBannerHeight) {
        this.bannerVisible = visible;
        this.bannerOffset = fullBannerHeight;
        // Outside an active PK the progress view is not shown, so the values are only stored and
        // take effect at the next showPkLayout.
        if (binding.pkProgressView.isShown()) {
            updateBannerLayout();
        }
    }

    public void updateScore(boolean addValue, PKInfo pkInfo) {
        PKOtherInfo otherInfo = PKOtherInfo.fromPkInfo(pkInfo, activity.getRoomId());
        // The bar is updated in both branches. The floating added-score appears only for live
        // gifts in phase 1, on the current room's side when affectedRoomId matches it and
        // otherwise on the opponent's side.
        if (addValue && pkStateManager.getPhase() == 1) {
            DebugLog.logError("updatePKScore", "addValue---true");
            binding.pkProgressView.updateProgress(otherInfo.getSelfMoney(), otherInfo.getToMoney());

            (pkInfo.getAffectedRoomId() == activity.getRoomId()
                    ? binding.tvSelfAddScore : binding.tvOtherAddScore).showScore(pkInfo.getCoinAmount());
        } else {
            DebugLog.logError("updatePKScore", "addValue--false");
            binding.pkProgressView.updateProgress(otherInfo.getSelfMoney(), otherInfo.getToMoney());
        }
        updateScores(otherInfo);
    }

    public void onKillStateChanged(boolean isKilling, String giftUrl) {
        if (isKilling) {
            DebugLog.logError("PKGoldCenterManager---绝杀开始--giftUrl", giftUrl);
            // A kill moment starts only in phase 1, but an end message dismisses it in any phase.
            if (pkStateManager.getPhase() == 1) {
                binding.pkKillView.showMoment(giftUrl);
            }
        } else {
            DebugLog.logError("PKGoldCenterManager---绝杀结束--giftUrl", giftUrl);
            binding.pkKillView.dismissMoment();
        }
    }

    public void updateProgress(int affectedRoomId) {
        // An affectedRoomId of 0 clears the warning, only in phase 1; any other id starts the
        // warning for that room.
        if (affectedRoomId == 0) {
            if (pkStateManager.getPhase() == 1) {
                binding.pkProgressView.stopWarning();
            }
        } else {
            binding.pkProgressView.startPerilousWarning(affectedRoomId);
        }
    }

    public void startPk(PKInfo pkInfo, PKOtherInfo otherInfo) {
        container.getLayoutParams().height = pkLayoutHeight;
        this.pkId = pkInfo.getPkId();
        this.pkType = pkInfo.getPkType();
        binding.pkResultView.setPhase(this.pkId);
        // An unfinished previous PK is torn down first. stopPk leaves pkId and pkType alone, so
        // the values just stored survive.
        if (pkStateManager.getPhase() != 0) {
            stopPk();
        }
        EventBus.getDefault().post(new ShowCommand(ShowCommand.Action.START_PK));
        pkStateManager.setPhase(1);
        this.otherRoomId = otherInfo.getRoomIdOther();
        leftTeam.showStreakImage(otherInfo.getFromStreak());
        rightTeam.showStreakImage(otherInfo.getToStreak());
        binding.layoutOtherRoom.setVisibility(View.VISIBLE);
        binding.tvOtherNickname.setText(otherInfo.getNickname());

        showPkLayout();

        // Rest time arrives in seconds and the controller takes milliseconds: 300 s becomes
        // 300000.
        pkStateManager.startCountdown(pkInfo.getPkRestTime() * 1000);

        //金主位
        ArrayList<PKAnchorInfo> pkAnchorInfoList = pkInfo.getPkAnchorInfoList();
        PKAnchorInfo leftAnchor = pkAnchorInfoList.get(0);
        ArrayList<PkRegalBean> leftRegals = leftAnchor.getContributeRank();
        ArrayList<PkRegalBean> rightRegals = pkAnchorInfoList.get(1).getContributeRank();
        if (leftAnchor.getRoomId() == activity.getRoomId()) {
            binding.pkContributorView.showRegals(leftRegals, rightRegals);
        } else {
            binding.pkContributorView.showRegals(rightRegals, leftRegals);
        }

        binding.pkProgressView.setupPkLayout();
        // addValue false refreshes the bar and scores without a floating pop-up.
        updateScore(false, pkInfo);
        // Flash and fatal moments are replayed so that joining mid-PK shows the warning or kill
        // state that is already running.
        if (otherInfo.isFlashMoment()) {
            updateProgress(pkInfo.getAffectedRoomId());
        }
        if (otherInfo.isFatalMoment()) {
            onKillStateChanged(true, Utils.getGiftImageUrl(pkInfo.getGiftId()));
        }
    }


    public int getPkType() {
        return pkType;
    }

    public void restorePk(PKInfo pkInfo, PKOtherInfo otherInfo) {
        EventBus.getDefault().post(new ShowCommand(ShowCommand.Action.START_PK));
        leftTeam.updateStreak(otherInfo.getFromStreak());
        rightTeam.updateStreak(otherInfo.getToStreak());
        binding.layoutOtherRoom.setVisibility(View.VISIBLE);
        binding.tvOtherNickname.setText(otherInfo.getNickname());

        binding.pkKillView.hideMoment();
        // Calling the first-phase-end callback directly resets the warning flag and hides the
        // result countdown, as if phase 1 had just finished.
        callback.onFirstPhaseEnd();
        // Phase 2 is set before its countdown starts, so the timer ends through onSecondPhaseEnd
        // and stopPk.
        pkStateManager.setPhase(2);
        pkStateManager.startCountdown(pkInfo.getPkRestTime() * 1000);

        showPkLayout();

        ArrayList<PKAnchorInfo> pkAnchorInfoList = pkInfo.getPkAnchorInfoList();
        PKAnchorInfo leftAnchor = pkAnchorInfoList.get(0);
        ArrayList<PkRegalBean> leftRegals = leftAnchor.getContributeRank();
        ArrayList<PkRegalBean> rightRegals = pkAnchorInfoList.get(1).getContributeRank();
        if (leftAnchor.getRoomId() == activity.getRoomId()) {
            // A contributor view already on screen is re-shown with the new lists; a hidden one
            // only has its data updated.
            if (binding.pkContributorView.isShown()) {
                binding.pkContributorView.reshowRegals(leftRegals, rightRegals);
            } else {
                binding.pkContributorView.updateRegals(leftRegals, rightRegals);
            }
        } else {
            if (binding.pkContributorView.isShown()) {
                binding.pkContributorView.reshowRegals(rightRegals, leftRegals);
            } else {
                binding.pkContributorView.updateRegals(rightRegals, leftRegals);
            }
        }

        // The result animation plays only when isShowMoment is false; when it finishes,
        // PkResultHandler animates the streaks.
        if (!otherInfo.isShowMoment()) {
            binding.pkResultView.showPkResult(pkInfo, otherInfo);
            DebugLog.logError("PKManager", "播放土豪头像动画");
        }
        binding.pkProgressView.setupShowTimeLayout();
        binding.pkProgressView.stopScoreAnimation();
        updateScore(false, pkInfo);
    }

    public void stopPk() {
        // Undoes both startPk and restorePk: the timer is cancelled, the views are reset and the
        // phase returns to 0, so clear and release do nothing afterwards.
        this.activity.currentUser = null;
        EventBus.getDefault().post(new ShowCommand(ShowCommand.Action.STOP_PK));
        binding.pkContributorView.hideRegals();
        pkStateManager.cancelTimer();
        hidePkLayout();
        rightTeam.updateStreak(0);
        rightTeam.setVisible(false);
        binding.tvOtherNickname.setText("");
        binding.layoutOtherRoom.setVisibility(View.GONE);
        binding.pkResultView.reset();
        binding.tvSelfAddScore.reset();
        binding.tvOtherAddScore.reset();
        binding.pkProgressView.reset();
        binding.pkKillView.hideMoment();
        pkStateManager.setPhase(0);
        binding.tvReport.setVisibility(View.GONE);
        // Dismisses an open contributor dialog and drops the reference, so no dialog outlives the
        // PK.
        if (goldDialog != null && goldDialog.isShowing()) {
            goldDialog.dismissIfAttached();
            goldDialog = null;
        }
    }

    // Moves the PK layout up when the banner would overlap it
    public void updateBannerLayout() {
        // Example: screen 1600, status bar 50 and contentTopOffset 1000 give 550 available; with
        // bannerOffset 300 the target is 250, and a header of 280 means a 30 px shift.
        int currentTopMargin = Utils.getRoomHeaderHeight();
        int availableHeight = Utils.getScreenHeight() - Utils.getStatusBarHeight() - contentTopOffset;
        int xiuBearsTopMargin = availableHeight - bannerOffset;
        if (layoutAnimator != null) {
            layoutAnimator.cancel();
        }
        ViewGroup.MarginLayoutParams layoutParams =
                (ViewGroup.MarginLayoutParams) container.getLayoutParams();
        // With the banner visible and overlapping, the container animates up to the target margin
        // and the banner is told how far it overlaps; otherwise the margin returns to the header
        // height with a 0 overlap.
        if (bannerVisible && currentTopMargin >= xiuBearsTopMargin) {
            layoutParams.topMargin = xiuBearsTopMargin;
            int bannerHeight = (currentTopMargin - xiuBearsTopMargin);
            animateTopMargin(bannerHeight, currentTopMargin, xiuBearsTopMargin);
            EventBus.getDefault().post(new TextEvent("UPDATE_BANNER_LAYOUT", bannerHeight, bannerOffset));
        } else {
            layoutParams.topMargin = currentTopMargin;
            EventBus.getDefault().post(new TextEvent("UPDATE_BANNER_LAYOUT", 0, bannerOffset));
        }
    }

    public void resetPkUi() {
        activity.currentUser = null;
        // Clears the selected PK user and any queued bubbles, then hides the user block.
        activity.bubbleQueue.clear();
        binding.layoutPkUser.setVisibility(View.GONE);
    }

    @Override
    public void clear() {
        // Both observer hooks stop the PK only when one is active, which keeps stopPk's events
        // from firing in phase 0.
        if (pkStateManager.getPhase() != 0) {
            stopPk();
        }
    }

    @Override
    public void release() {
        if (pkStateManager.getPhase() != 0) {
            stopPk();
        }
    }

    /**
     * Recomputes the win flags relative to the current room, so each side animates its own streak
     * after the result animation ends.
     */
    private class PkResultHandler implements PkResultView.OnResultAnimationFinishedListener {
        @Override
        public void onResultAnimationFinished(PKInfo pkInfo) {
            PKOtherInfo otherInfo = PKOtherInfo.fromPkInfo(pkInfo, activity.getRoomId());
            leftTeam.animateStreak(otherInfo.isSelfWin(), otherInfo.getFromStreak());
            rightTeam.animateStreak(otherInfo.isToWin(), otherInfo.getToStreak());
        }
    }

    /**
     * Turns countdown callbacks into view updates. The end of the second phase finishes the PK
     * through stopPk, which also cancels the timer.
     */
    private class PkBattleListener implements CountdownCallback {
        @Override
        public void onFirstPhaseEnd() {
            pkStateManager.setWarningShown(false);
            binding.pkResultView.hideCountDown();
        }

        @Override
        public void setProgress(float progress) {
            binding.pkResultView.showCountDown(progress);
        }

        @Override
        public void setTimeText(String countdownText) {
            binding.pkProgressView.setTimeText(countdownText);
        }

        @Override
        public void onSecondPhaseEnd() {
            stopPk();
        }
    }
}
