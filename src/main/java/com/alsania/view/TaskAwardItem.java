/*
 * Row view for one task award, bound after inflation. onFinishInflate finds the three child views,
 * and setTaskAward fills them and picks the button's label and enabled state from the award's
 * status fields.
 */
package com.alsania.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alsania.show.bean.TaskAwardBean;
import com.bradavio.ui.R;

/**
 * 任务奖励列表中的一项：任务描述、奖励描述和操作按钮。按钮的 tag 是该任务，点击交给列表的监听器。
 */
public class TaskAwardItem extends RelativeLayout {
    private TextView taskText;
    private TextView rewardText;
    private Button actionButton;

    /**
     * Only the attribute constructor exists, so this view is created through layout inflation.
     */
    public TaskAwardItem(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        // The lookups depend on the ids inside the inflated layout, and setTaskAward must come
        // after this.
        super.onFinishInflate();
        taskText = (TextView) findViewById(R.id.tv_task_award_desc);
        rewardText = (TextView) findViewById(R.id.tv_task_award_reward);
        actionButton = (Button) findViewById(R.id.btn_task_award_action);
    }

    /**
     * 已领取的奖励按钮不可点；任务完成未领取显示“领取”，未完成显示“去完成”
     */
    public void setTaskAward(TaskAwardBean taskAward, View.OnClickListener clickListener) {
        taskText.setText(taskAward.getTaskDesc());
        rewardText.setText(taskAward.getRewardDesc());
        // Reward status 1 takes priority: a claimed reward disables the button whatever the task
        // status is.
        if (taskAward.getRewardStatus() == 1) {
            actionButton.setText(R.string.task_award_received);
            actionButton.setEnabled(false);
        } else if (taskAward.getTaskStatus() == 1) {
            actionButton.setText(R.string.task_award_receive);
            actionButton.setEnabled(true);
        } else {
            actionButton.setText(R.string.task_award_todo);
            actionButton.setEnabled(true);
        }
        // The tag is reset on every bind, so a reused row reports its current award.
        actionButton.setTag(taskAward);
        actionButton.setOnClickListener(clickListener);
    }
}
