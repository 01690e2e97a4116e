/*
 * Text view used as a group heading in the task award list; it shows the award's title field.
 */
package com.alsania.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

import com.alsania.show.bean.TaskAwardBean;

/**
 * 任务奖励列表中的分组标题（每日任务、高级任务）
 */
public class TaskAwardTitle extends TextView {

    public TaskAwardTitle(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setInfoValue(TaskAwardBean taskAward) {
        setText(taskAward.getTaskaward_tile());
    }
}
