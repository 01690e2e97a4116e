/*
 * Builds, in code, a vertical layout with two coloured score bars side by side above a horizontal
 * progress bar for one PK round. updateUsers adds each player's money to the landlord side (left)
 * or the other side (right). It passes the two totals to setScores, which labels the bars and
 * splits the row's width by weight in proportion to the totals. update fills the progress bar with
 * the share of the round's countdown already elapsed. showResult colours the head of whichever
 * side has the higher total, and leftScore and rightScore hold the last totals shown.
 */
package com.alsania.view.room;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.alsania.domain.pk.PKDdzData;
import com.alsania.domain.pk.PKDdzPlayer;

import java.util.ArrayList;

/**
 * 开炮玩法进度条：上方左右两条分数条(地主一方 / 另一方)，下方为本阶段的开炮进度
 */
public class PKFKProgressBarContainer extends LinearLayout {

    /**
     * Red marks the left (landlord) side and blue the right; showResult reuses these to mark the
     * winning head.
     */
    private static final int LEFT_COLOR = Color.parseColor("#e91f0c");
    private static final int RIGHT_COLOR = Color.parseColor("#0090ff");

    private TextView leftBar;
    private TextView rightBar;
    private ProgressBar fireProgress;
    private ArrayList<PKDdzPlayer> users = new ArrayList<>();
    //本房间玩家(列表首位)是否在左侧(地主一方)
    private boolean ourSideLeft = true;
    /**
     * Totals from the most recent setScores call; the shouldShow checks compare new totals against
     * them, and showResult compares them with each other.
     */
    private int leftScore;
    private int rightScore;

    public PKFKProgressBarContainer(Context context) {
        this(context, null);
    }

    public PKFKProgressBarContainer(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        LinearLayout bars = new LinearLayout(context);
        bars.setOrientation(HORIZONTAL);
        leftBar = createBar(context, LEFT_COLOR, Gravity.START | Gravity.CENTER_VERTICAL);
        rightBar = createBar(context, RIGHT_COLOR, Gravity.END | Gravity.CENTER_VERTICAL);
        bars.addView(leftBar);
        bars.addView(rightBar);
        addView(bars, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        fireProgress = new ProgressBar(context, null, android.R.attr.progressBarStyleHorizontal);
        fireProgress.setMax(100);
        addView(fireProgress, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        // Starting both totals at 0 takes the zero-sum branch in setScores, so the two bars begin
        // at equal width.
        setScores(0, 0, false);
    }

    private TextView createBar(Context context, int color, int gravity) {
        TextView bar = new TextView(context);
        bar.setBackgroundColor(color);
        bar.setTextColor(Color.WHITE);
        bar.setGravity(gravity);
        bar.setSingleLine(true);
        // Width 0 with a weight lets the weights set in setScores decide how the row is split
        // between the bars.
        bar.setLayoutParams(new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        return bar;
    }

    //清空开炮进度
    public void resetProgress() {
        fireProgress.setProgress(0);
    }

    //开炮进度：本阶段倒计时内已过去的比例
    public void update(PKDdzData ddz) {
        int total = ddz.getCountDown();
        // A countdown of zero or less cannot be used as a divisor below, so the bar is emptied
        // instead.
        if (total <= 0) {
            resetProgress();
            return;
        }
        // Rest is clamped to [0, total], e.g. total 30 and rest 12 gives (30 - 12) * 100 / 30 = 60
        // percent, and a negative rest counts as fully elapsed.
        int rest = Math.max(0, Math.min(total, ddz.getPkRestTime()));
        fireProgress.setProgress((total - rest) * 100 / total);
    }

    public void setUsers(ArrayList<PKDdzPlayer> users) {
        // A null list becomes an empty one, so the loop in updateUsers and the get(0) below need
        // no null checks.
        this.users = users == null ? new ArrayList<PKDdzPlayer>() : users;
        // With no players the left side is taken as ours; otherwise it depends on whether the
        // first player has isLandlord 1.
        ourSideLeft = this.users.isEmpty() || this.users.get(0).getIsLandlord() == 1;
    }

    //按双方剩余分值刷新分数条
    public void updateUsers(ArrayList<PKDdzPlayer> users, boolean shouldAddScoreOnLeft) {
        setUsers(users);
        // Players with isLandlord 1 count toward the left total and all others toward the right,
        // e.g. a landlord with 300 against others with 100 and 150 gives 300 versus 250.
        int ourMoneys = 0, theirMoneys = 0;
        for (PKDdzPlayer user : this.users) {
            if (user.getIsLandlord() == 1) {
                ourMoneys += user.getMoney();
            } else {
                theirMoneys += user.getMoney();
            }
        }
        // Arguments go in (right, left) order to match the setScores signature.
        setScores(theirMoneys, ourMoneys, shouldAddScoreOnLeft);
    }

    //左侧分数比上次显示的高时显示"+xxx"
    public boolean shouldShowLeftScore(int ourMoneys, int theirMoneys, boolean shouldAddScoreOnLeft) {
        // Compares against leftScore from the last setScores call, so it must be called before the
        // new totals are applied, or the two values would already be equal.
        return shouldAddScoreOnLeft && ourMoneys > leftScore;
    }

    //右侧分数比上次显示的高时显示"+xxx"
    public boolean shouldShowRightScore(int ourMoneys, int theirMoneys, boolean shouldAddScoreOnLeft) {
        // Same timing rule as shouldShowLeftScore, but compares against rightScore.
        return shouldAddScoreOnLeft && theirMoneys > rightScore;
    }

    public boolean isOurSideLeft() {
        return ourSideLeft;
    }

    //左侧为地主一方(ourMoneys)，右侧为另一方(theirMoneys)，两条的宽度按分值比例分配
    public void setScores(int theirMoneys, int ourMoneys, boolean shouldAddScoreOnLeft) {
        leftScore = ourMoneys;
        rightScore = theirMoneys;
        leftBar.setText(String.valueOf(ourMoneys));
        rightBar.setText(String.valueOf(theirMoneys));
        // When the totals sum to 0 each side gets weight 1 and the bars split evenly; otherwise a
        // negative total counts as 0. E.g. 300 and 100 give the left bar three quarters of the
        // width.
        float left = ourMoneys + theirMoneys == 0 ? 1 : Math.max(ourMoneys, 0);
        float right = ourMoneys + theirMoneys == 0 ? 1 : Math.max(theirMoneys, 0);
        ((LayoutParams) leftBar.getLayoutParams()).weight = left;
        ((LayoutParams) rightBar.getLayoutParams()).weight = right;
        // The weights were changed on the existing LayoutParams objects, so a layout pass has to
        // be requested before the new widths take effect.
        leftBar.requestLayout();
    }

    //游戏结束：分值高的一方头像标上本方颜色
    public void showResult(ArrayList<PKDdzPlayer> users, View leftHead, View rightHead) {
        // Recomputes leftScore and rightScore from the final player list before they are compared.
        updateUsers(users, false);
        // Both backgrounds are cleared first so a head marked by an earlier result does not stay
        // coloured; on a tie neither head is marked.
        leftHead.setBackground(null);
        rightHead.setBackground(null);
        if (leftScore > rightScore) {
            leftHead.setBackgroundColor(LEFT_COLOR);
        } else if (rightScore > leftScore) {
            rightHead.setBackgroundColor(RIGHT_COLOR);
        }
    }

    /**
     * Returns progress, players, side and scores to the same state the constructor leaves them in.
     */
    public void clear() {
        resetProgress();
        users = new ArrayList<>();
        ourSideLeft = true;
        setScores(0, 0, false);
    }
}
