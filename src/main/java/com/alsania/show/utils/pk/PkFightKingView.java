/*
 * Drives the multi-player "fight king" PK panel in an audio room. It inflates a layout into a
 * given container, keeps references to its child views and redraws them from PKDdzData snapshots
 * and player lists. updateState dispatches on the status code: 1 starts a round, 2/4/6 show
 * results and money, and 3 tears the panel down; the other package methods can also be called
 * directly for single phases. One PkCountDownTimer at a time drives the left countdown, and the
 * phase methods toggle the maxCountDown and countDownImageEnabled fields that it reads on every
 * tick. Each layout change posts a TextEvent on EventBus so the rest of the room UI can follow.
 */
package com.alsania.show.utils.pk;

import android.annotation.SuppressLint;
import android.graphics.Color;
import android.os.CountDownTimer;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.alsania.domain.pk.PKDdzData;
import com.alsania.domain.pk.PKDdzPlayer;
import com.alsania.image.ActivityLauncher;
import com.alsania.image.ImageLoader2;
import com.alsania.show.event.TextEvent;
import com.alsania.show.view.PKScoreAnimationView;
import com.alsania.ui.show.AudioShowActivity;
import com.alsania.utils.DensityUtils;
import com.alsania.utils.Utils;
import com.alsania.view.room.PKFKProgressBarContainer;
import com.bradavio.ui.R;

import java.util.ArrayList;

import org.apache.commons.lang.StringUtils;

import org.greenrobot.eventbus.EventBus;

/**
 * Starts hidden after construction; it becomes visible through showFightUsers, showFinalResult or
 * updateState cases 2 and 4.
 */
class PkFightKingView {

    //开炮玩法背景图
    private int[] userNameBgs = new int[]{R.drawable.pk_fk_user_name_bg1, R.drawable.pk_fk_user_name_bg2, R.drawable.pk_fk_user_name_bg3};
    //显示倒计时图片的最大秒数
    private int maxCountDown = 9;
    //是否显示倒计时
    private boolean countDownImageEnabled = true;
    //倒计时最后几秒显示的图片id
    private int[] countDownImages = {R.drawable.room_pk_count_down_1, R.drawable.room_pk_count_down_2, R.drawable.room_pk_count_down_3,
            R.drawable.room_pk_count_down_4, R.drawable.room_pk_count_down_5, R.drawable.room_pk_count_down_6,
            R.drawable.room_pk_count_down_7, R.drawable.room_pk_count_down_8, R.drawable.room_pk_count_down_9,};
    /**
     * Used as the context for inflation and image loading, and as the launcher for user cards.
     */
    private AudioShowActivity activity;
    private View rootView;
    /**
     * The panel's host view; updateLayout and reset replace its layout params rather than editing
     * them.
     */
    private RelativeLayout container;
    /**
     * Both fields are written only by setLayoutOffset and read only by updateLayout.
     */
    private boolean isBelowHeader = false;
    private int offsetY;
    //开炮玩法进度条
    private PKFKProgressBarContainer progressBar;
    //右侧用户按钮
    private LinearLayout rightButtons;
    //游戏左侧倒计时
    private PkCountDownTimer countDownTimer;
    /**
     * Shows whole remaining seconds with an "s" suffix, refreshed on each tick.
     */
    private TextView countDownText;
    //我方手中金币数目
    private TextView myMoneyText;
    //冠军提示窗口
    private RelativeLayout championLayout;
    private ImageView championAvatar;
    private TextView championNickname;
    /**
     * Receives the phase name on every phase change.
     */
    private TextView statusText;
    //最后几秒的数字倒计时提示
    private TextView finalCountDownText;
    //上岸数值显示
    private TextView landSizeText;
    //得分动画
    private PKScoreAnimationView leftScoreView;
    private PKScoreAnimationView rightScoreView;
    //左右两侧头像
    private View leftHead;
    private View rightHead;
    //类型图标
    private ImageView vTypeImage;
    //左侧游戏配置
    private ImageView landMultipleImage;

    /**
     * View.inflate with a non-null root attaches the layout to the container, which is why
     * pk_fk_root is looked up through the container. The score colours start as red on the left
     * and blue on the right; showFinalResult may swap them later.
     */
    PkFightKingView(AudioShowActivity activity, RelativeLayout container) {
        this.container = container;
        this.activity = activity;
        View.inflate(activity, R.layout.rl_pk_fight_king, container);
        this.rootView = container.findViewById(R.id.pk_fk_root);

        this.progressBar = rootView.findViewById(R.id.pk_fk_progress);
        this.rightButtons = rootView.findViewById(R.id.pk_fk_right_btns);
        this.countDownText = rootView.findViewById(R.id.pk_fk_count_down);
        this.myMoneyText = rootView.findViewById(R.id.pk_fk_my_money);
        this.championLayout = rootView.findViewById(R.id.pk_fk_champion);
        this.championAvatar = rootView.findViewById(R.id.pk_fk_champion_avatar);
        this.championNickname = rootView.findViewById(R.id.pk_fk_champion_nickname);
        this.statusText = rootView.findViewById(R.id.pk_fk_status_str);
        this.finalCountDownText = rootView.findViewById(R.id.pk_fk_final_count_down);
        this.landSizeText = rootView.findViewById(R.id.pk_fk_land_size);
        this.landMultipleImage = rootView.findViewById(R.id.pk_fk_land_bei);
        vTypeImage = rootView.findViewById(R.id.pk_fk_v_type);
        this.leftScoreView = rootView.findViewById(R.id.pk_fk_score_fly_left);
        this.rightScoreView = rootView.findViewById(R.id.pk_fk_score_fly_right);
        this.leftScoreView.setTextColor(Color.parseColor("#e91f0c"));
        this.rightScoreView.setTextColor(Color.parseColor("#0090ff"));
        this.leftHead = rootView.findViewById(R.id.v_left_head);
        this.rightHead = rootView.findViewById(R.id.v_right_head);

        this.rootView.setVisibility(View.GONE);
    }

    //更新PK面板显示位置
    private void updateLayout() {
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        params.height = Utils.getPkPanelHeight() + DensityUtils.dp2px(37.0F);
        int expect = Utils.getPkTopMargin();
        int wishY = (Utils.getScreenHeight() - Utils.getStatusBarHeight() - params.height - this.offsetY) + DensityUtils.dp2px(35.0F);
        if (isBelowHeader && expect >= wishY) {
            params.topMargin = wishY;
        } else {
            params.topMargin = expect;
        }
        container.setLayoutParams(params);
        // The true flag marks the panel as laid out; reset posts the same event with false.
        EventBus.getDefault().post(new TextEvent("ROOM_UI_PUSH_PULL_EVENT_UPDATE_PK_RELATING_LAYOUT", "PK_TYPE_FIGHT_KING_PK", true));
    }

    /**
     * Nulling the field makes repeated calls harmless and lets callers start a fresh timer right
     * after.
     */
    private void cancelCountDown() {
        if (this.countDownTimer != null) {
            this.countDownTimer.cancel();
            this.countDownTimer = null;
        }
    }


    //重置开炮进度条，主要在游戏结束的时候用到
    void resetProgress() {
        this.progressBar.resetProgress();
    }

    //更新开炮进度条
    void updateProgress(PKDdzData ddz) {
        // Only status 6 changes the countdown image settings. A rest time of 0 turns the images
        // off; a rest time of 15 yields maxCountDown 9, and a rest time of 4 yields 4, so digits
        // appear from 4 seconds down.
        if (ddz.getStatus() == 6) {
            if (ddz.getPkRestTime() == 0) {
                this.countDownImageEnabled = false;
            } else {
                this.countDownImageEnabled = true;
                // This value becomes the image limit in onTick, so it is capped at the length
                // of countDownImages.
                this.maxCountDown = Math.min(ddz.getPkRestTime(), countDownImages.length);
            }
        }
        this.progressBar.update(ddz);
    }

    //游戏刚开始的时候显示游戏状态
    @SuppressLint("SetTextI18n")
    void showFightUsers(PKDdzData ddz, final ArrayList<PKDdzPlayer> users) {
        // The opening countdown shows text only, because countDownImageEnabled is turned off here.
        this.statusText.setText(ddz.getPhaseName());
        this.countDownImageEnabled = false;
        this.rootView.setVisibility(View.VISIBLE);
        this.myMoneyText.setVisibility(View.GONE);
        // Clearing first keeps child index i-1 aligned with player i in the loop below and in
        // updateScores.
        this.rightButtons.removeAllViews();
        this.updateLayout();
        // A land size of 0 leaves the previous text in place; reset writes " 0".
        if (ddz.getFarmLand() != 0) {
            this.landSizeText.setText(" " + ddz.getFarmLand());
        }
        if (!StringUtils.isEmpty(ddz.getGradeUrl())) {
            ImageLoader2.loadImage(activity, ddz.getGradeUrl(), this.vTypeImage);
        }
        this.progressBar.setUsers(users);

        // Player 0 gets no right-hand button. Each later player i is inflated as child i-1.
        for (int i = 0; i < users.size(); i++) {
            if (i != 0) {
                final PKDdzPlayer user = users.get(i);
                // With attachToRoot true, inflate returns the parent, so the new item is fetched
                // back by index.
                LayoutInflater.from(activity).inflate(R.layout.item_pk_fk_right_user, this.rightButtons, true);
                ConstraintLayout item = (ConstraintLayout) this.rightButtons.getChildAt(i - 1);
                // The background cycles through the three images by player index. This assumes
                // getColorId() is at least 1, since an index of 0 would give -1 and throw.
                item.findViewById(R.id.pk_fk_rl_user_cover_bg).setBackgroundResource(userNameBgs[(user.getColorId() - 1) % 3]);
                // Only the first two characters of the nickname are shown, e.g. "Alexa" becomes
                // "Al"; shorter names are kept as they are.
                String rightButtonText = user.getNickname().length() > 2 ? user.getNickname().substring(0, 2) : user.getNickname();
                TextView buttonText = item.findViewById(R.id.item_pk_fk_right_user_name);
                buttonText.setText(rightButtonText);
                item.findViewById(R.id.pk_fk_rl_user_cover_bg).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        ActivityLauncher.openUserCard(activity, user.getUid());
                    }
                });
            }
        }
        // The countdown is given in seconds and ticks once per second, e.g. 30 becomes 30000 ms.
        this.countDownTimer = new PkCountDownTimer(ddz.getCountDown() * 1000, 1000);
        this.countDownTimer.start();
    }

    //更新开炮比分
    @SuppressLint("SetTextI18n")
    void updateScores(PKDdzData ddz, ArrayList<PKDdzPlayer> users, boolean shouldAddScoreOnLeft) {
        // Land size and the multiple image are refreshed for any status; only statuses 1 and 6
        // touch the scores.
        if (ddz.getFarmLand() != 0) {
            this.landSizeText.setText(" " + ddz.getFarmLand());
        }
        String landMultiple = ddz.getMultipleUrl();
        if (!StringUtils.isEmpty(landMultiple)) {
            this.landMultipleImage.setVisibility(View.VISIBLE);
            ImageLoader2.loadImage(activity, landMultiple, this.landMultipleImage);
        }
        if (ddz.getStatus() == 1) {
            this.progressBar.updateUsers(users, shouldAddScoreOnLeft);
        } else if (ddz.getStatus() == 6) {
            // Money is summed by the landlord flag: a flag of 1 goes to ourMoneys and anything
            // else to theirMoneys. Example: a landlord with 100 and two others with 40 and 60 give
            // 100 against 100.
            int ourMoneys = 0, theirMoneys = 0;
            for (int i = 0; i < users.size(); i++) {
                PKDdzPlayer user = users.get(i);
                if (user.getIsLandlord() == 1) {
                    ourMoneys += user.getMoney();
                } else {
                    theirMoneys += user.getMoney();
                }
                if (i != 0) {
                    // Depends on rightButtons already holding one child per player after index 0,
                    // as built by showFightUsers or showFinalResult.
                    ConstraintLayout item = (ConstraintLayout) this.rightButtons.getChildAt(i - 1);
                    String rightButtonStr = user.getNickname().length() > 2 ? user.getNickname().substring(0, 2) : user.getNickname();
                    String rightButtonText = String.valueOf(user.getMoney());
                    TextView buttonText = item.findViewById(R.id.item_pk_fk_right_user_name);
                    // Produces labels such as "Al 60", the truncated name followed by the current
                    // money.
                    buttonText.setText(rightButtonStr + " " + rightButtonText);
                }
            }
            //是否显示我方"+xxx"
            if (this.progressBar.shouldShowLeftScore(ourMoneys, theirMoneys, shouldAddScoreOnLeft)) {
                // The progress bar decides each side separately, so neither, one or both "+amount"
                // animations can play for the same coin amount.
                this.leftScoreView.showScore(ddz.getCoinAmount());
            }
            //是否显示对方"+xxx"
            if (this.progressBar.shouldShowRightScore(ourMoneys, theirMoneys, shouldAddScoreOnLeft)) {
                this.rightScoreView.showScore(ddz.getCoinAmount());
            }
            // The first player's money is written only when our side is not on the left;
            // showFinalResult sets the text's visibility by the same test.
            if (!this.progressBar.isOurSideLeft()) {
                this.myMoneyText.setText("我方 " + users.get(0).getMoney());
            }
            // The argument order is their total first, then ours.
            this.progressBar.setScores(theirMoneys, ourMoneys, shouldAddScoreOnLeft);
        }
    }

    //设置PK面板的Y轴移动距离
    void setLayoutOffset(boolean isBelowHeader, int offsetY) {
        // While the panel is hidden, the values are only stored and take effect at the next
        // updateLayout from showFightUsers or showFinalResult.
        this.isBelowHeader = isBelowHeader;
        this.offsetY = offsetY;
        //第一次viewGroup的状态这里是false
        if (this.rootView != null && this.rootView.isShown()) {
            this.updateLayout();
        }
    }

    /**
     * Returns every view and flag to its constructed state. maxCountDown 9 and
     * countDownImageEnabled true match the field initialisers, the timer is cancelled, and the
     * buttons and progress bar are cleared.
     */
    void reset() {
        this.leftHead.setBackground(null);
        this.rightHead.setBackground(null);
        this.leftScoreView.reset();
        this.rightScoreView.reset();
        ImageLoader2.loadImage(activity, "", this.vTypeImage);
        this.landSizeText.setText(" 0");
        this.myMoneyText.setVisibility(View.GONE);
        this.landMultipleImage.setVisibility(View.GONE);
        this.maxCountDown = 9;
        this.countDownImageEnabled = true;
        this.finalCountDownText.setBackgroundResource(0);
        this.cancelCountDown();
        this.championNickname.setText("");
        this.championAvatar.setImageResource(0);
        this.championLayout.setVisibility(View.GONE);
        this.statusText.setText("");
        this.progressBar.clear();
        this.rightButtons.removeAllViews();
        this.rootView.setVisibility(View.GONE);

        // Fresh MATCH_PARENT params drop the top margin and height that updateLayout applied.
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        this.container.setLayoutParams(params);
        EventBus.getDefault().post(new TextEvent("ROOM_UI_PUSH_PULL_EVENT_UPDATE_PK_RELATING_LAYOUT", "PK_TYPE_FIGHT_KING_PK", false));
    }

    //每个阶段的倒计时在ddz.getCountDown()的时间内递减，刷新左侧倒计时提示
    void updateCountDown(PKDdzData ddz) {
        this.statusText.setText(ddz.getPhaseName());
        this.cancelCountDown();
        this.countDownTimer = new PkCountDownTimer(ddz.getCountDown() * 1000, 1000);
        this.countDownTimer.start();

        //游戏配置
        String landMultiple = ddz.getMultipleUrl();
        if (!TextUtils.isEmpty(landMultiple)) {
            this.landMultipleImage.setVisibility(View.VISIBLE);
            ImageLoader2.loadImage(activity, landMultiple, this.landMultipleImage);
        } else {
            this.landMultipleImage.setVisibility(View.GONE);
        }
    }

    //游戏结束后显示的结果
    @SuppressLint("SetTextI18n")
    void showFinalResult(PKDdzData ddz, final ArrayList<PKDdzPlayer> users) {

        this.statusText.setText(ddz.getPhaseName());
        // Turns countdown images on for the result countdown; updateState cases 2 and 4 turn them
        // off again afterwards.
        this.countDownImageEnabled = true;
        this.rootView.setVisibility(View.VISIBLE);
        this.rightButtons.removeAllViews();
        this.updateLayout();
        if (ddz.getFarmLand() != 0) {
            this.landSizeText.setText(" " + ddz.getFarmLand());
        }
        String landMultiple = ddz.getMultipleUrl();
        if (!StringUtils.isEmpty(landMultiple)) {
            this.landMultipleImage.setVisibility(View.VISIBLE);
            ImageLoader2.loadImage(activity, landMultiple, this.landMultipleImage);
        }
        if (!StringUtils.isEmpty(ddz.getGradeUrl())) ImageLoader2.loadImage(activity, ddz.getGradeUrl(), this.vTypeImage);
        // Runs once per player after the first, so player i+1 fills child i. Unlike
        // showFightUsers, the labels include money.
        for (int i = 0; i < users.size() - 1; i++) {
            final PKDdzPlayer user = users.get(i + 1);
            LayoutInflater.from(activity).inflate(R.layout.item_pk_fk_right_user, this.rightButtons, true);
            ConstraintLayout item = (ConstraintLayout) this.rightButtons.getChildAt(i);
            item.findViewById(R.id.pk_fk_rl_user_cover_bg).setBackgroundResource(userNameBgs[(user.getColorId() - 1) % 3]);
            String rightButtonStr = user.getNickname().length() > 2 ? user.getNickname().substring(0, 2) : user.getNickname();
            String rightButtonText = rightButtonStr + " " + user.getMoney();
            TextView buttonText = item.findViewById(R.id.item_pk_fk_right_user_name);
            buttonText.setText(rightButtonText);
            item.findViewById(R.id.pk_fk_rl_user_cover_bg).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ActivityLauncher.openUserCard(activity, user.getUid());
                }
            });
        }
        this.progressBar.showResult(users, this.leftHead, this.rightHead);
        // Our money text is visible only when our side is not drawn on the left.
        this.myMoneyText.setVisibility(this.progressBar.isOurSideLeft() ? View.GONE : View.VISIBLE);
        // Writes status 6 into the caller's object so that updateScores takes the money-summing
        // branch; callers see status 6 after this returns.
        ddz.setStatus(6);
        this.updateScores(ddz, users, false);
        // Red follows our side: on the left it keeps red-left and blue-right, otherwise the
        // colours swap.
        this.leftScoreView.setTextColor(Color.parseColor(this.progressBar.isOurSideLeft() ? "#e91f0c" : "#0090ff"));
        this.rightScoreView.setTextColor(Color.parseColor(this.progressBar.isOurSideLeft() ? "#0090ff" : "#e91f0c"));
        this.cancelCountDown();
        this.countDownTimer = new PkCountDownTimer(ddz.getCountDown() * 1000, 1000);
        this.countDownTimer.start();
    }

    //显示开炮冠军
    @SuppressLint("SetTextI18n")
    void showChampion(PKDdzData ddz) {
        // The champion phase hides the final digit images at once and keeps them off for its own
        // countdown.
        this.countDownImageEnabled = false;
        this.finalCountDownText.setBackgroundResource(0);
        this.statusText.setText(ddz.getPhaseName());
        if (ddz.getFarmLand() != 0) {
            this.landSizeText.setText(" " + ddz.getFarmLand());
        }
        String landMultiple = ddz.getMultipleUrl();
        if (!StringUtils.isEmpty(landMultiple)) {
            this.landMultipleImage.setVisibility(View.VISIBLE);
            ImageLoader2.loadImage(activity, landMultiple, this.landMultipleImage);
        }
        // Any running "+amount" animations are cleared before the champion overlay appears.
        this.leftScoreView.reset();
        this.rightScoreView.reset();
        this.championLayout.setVisibility(View.VISIBLE);
        ImageLoader2.loadImage(activity, ddz.getFirstAvatar(), this.championAvatar);
        this.championNickname.setText(ddz.getFirstNickname());

        Animation enterAnimation = AnimationUtils.loadAnimation(activity, R.anim.top_enter);
        enterAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // The Handler binds to the calling thread's looper. Five seconds after the enter
                // animation ends, the overlay is cleared and hidden.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (championNickname == null) {
                            return;
                        }
                        championNickname.setText("");
                        championAvatar.setImageResource(0);
                        championLayout.setVisibility(View.GONE);
                    }
                }, 5000);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        this.championLayout.startAnimation(enterAnimation);
        // The progress bar is reset while the champion is shown, and a new countdown starts for
        // this phase.
        this.resetProgress();
        this.cancelCountDown();
        this.countDownTimer = new PkCountDownTimer(ddz.getCountDown() * 1000, 1000);
        this.countDownTimer.start();
    }

    //按游戏状态刷新面板
    @SuppressLint("SetTextI18n")
    void updateState(PKDdzData ddz, final ArrayList<PKDdzPlayer> users) {
        // The grade image is refreshed for every status whenever its URL is non-empty.
        if (!StringUtils.isEmpty(ddz.getGradeUrl())) ImageLoader2.loadImage(activity, ddz.getGradeUrl(), this.vTypeImage);


        int state = ddz.getStatus();
        switch (state) {
            case 1:
                //开炮游戏开始发出倒计时指令
                this.showFightUsers(ddz, users);
                this.updateScores(ddz, users, false);
                break;
            // Statuses 2 and 4 run showFinalResult, which already sets status 6 and updates
            // scores. The steps after it then turn digit images off, repeat the score pass, reset
            // the progress bar and restart the timer a second time. The net effect is a result
            // view with no digit images and a cleared bar.
            case 2:
            case 4:
                this.finalCountDownText.setBackgroundResource(0);
                this.rootView.setVisibility(View.VISIBLE);
                if (ddz.getFarmLand() != 0) {
                    this.landSizeText.setText(" " + ddz.getFarmLand());
                }
                String landMultiple = ddz.getMultipleUrl();
                if (!StringUtils.isEmpty(landMultiple)) {
                    this.landMultipleImage.setVisibility(View.VISIBLE);
                    ImageLoader2.loadImage(activity, landMultiple, this.landMultipleImage);
                }
                this.showFinalResult(ddz, users);
                this.countDownImageEnabled = false;
                ddz.setStatus(6);
                this.updateScores(ddz, users, false);
                this.resetProgress();
                this.statusText.setText(ddz.getPhaseName());
                this.cancelCountDown();
                this.countDownTimer = new PkCountDownTimer(ddz.getCountDown() * 1000, 1000);
                this.countDownTimer.start();
                break;
            // Status 6 shows the results. A non-zero progress type then calls updateProgress,
            // which may turn digit images back on according to the rest time.
            case 6:
                this.showFinalResult(ddz, users);
                this.updateScores(ddz, users, false);
                if (ddz.getProgressType() != 0) {
                    this.updateProgress(ddz);
                }
                break;
            case 3:
                // Status 3 hides and clears the panel. Any status not listed only gets the grade
                // image refresh above.
                this.reset();
                break;
        }
    }

    //游戏等待倒计时
    @SuppressLint("SetTextI18n")
    class PkCountDownTimer extends CountDownTimer {

        /**
         * @param millisInFuture    The number of millis in the future from the call
         *                          to {@link #start()} until the countdown is done and {@link #onFinish()}
         *                          is called.
         * @param countDownInterval The interval along the way to receive
         *                          {@link #onTick(long)} callbacks.
         */
        PkCountDownTimer(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onTick(long millisUntilFinished) {
            // Integer division truncates the milliseconds to seconds. For example, 8999 ms gives
            // 8, which selects countDownImages[7], the eighth image.
            int second = Integer.parseInt(String.valueOf(millisUntilFinished)) / 1000;
            // The image array holds nine entries, so second must stay within 1..9. updateProgress
            // keeps maxCountDown within the array length.
            if (second <= maxCountDown && second > 0 && countDownImageEnabled) {
                finalCountDownText.setBackgroundResource(countDownImages[second - 1]);
            } else {
                // Outside the window, or with images off, the background is cleared, so turning
                // images off removes the digit on the next tick.
                finalCountDownText.setBackgroundResource(0);
            }
            countDownText.setText(second + "s");
        }

        @Override
        public void onFinish() {
            // Forces the final text to "0s". The digit background keeps whatever the last tick
            // set.
            countDownText.setText("0s");
        }
    }


}
