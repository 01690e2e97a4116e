/*
 * Shows TaskAwardBean entries either as award rows or as title rows, choosing the row kind by
 * whether the entry's taskaward_tile is empty. setTaskAwards must be called before the list is
 * shown: it stores the list and sets the count that getCount returns, and getItemViewType iterates
 * that same list.
 */
package com.alsania.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.alsania.show.bean.TaskAwardBean;
import com.alsania.view.TaskAwardItem;
import com.alsania.view.TaskAwardTitle;
import com.bradavio.ui.R;

import java.util.ArrayList;

public class TaskAwardAdapter extends BaseAdapter {
    private Activity activity;
    private ArrayList<TaskAwardBean> taskAwards;
    /**
     * Stays 0 until setTaskAwards gets a non-empty list, so a null or empty list shows no rows.
     */
    private int count = 0;

    public TaskAwardAdapter(Activity activity, OnClickListener clickListener) {
        this.clickListener = clickListener;
        this.activity = activity;
    }

    @Override
    public int getCount() {
        return count;
    }

    @Override
    public Object getItem(int position) {
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getViewTypeCount() {
        return 2;
    }

    /**
     * The result depends on the whole list, not on position. It is 0 if any entry has a null or
     * empty title and 1 otherwise, so for a list of [title entry, award entry] both rows report 0.
     */
    @Override
    public int getItemViewType(int position) {
        int type = 1;
        for(TaskAwardBean taskAwardBean : taskAwards){
            if(taskAwardBean.getTaskaward_tile() == null || "".equals(taskAwardBean.getTaskaward_tile())){
                type = 0;
                break;
            }
        }
        return type;
    }


    /**
     * A new view is inflated on every call and convertView is not used. An empty title yields a
     * TaskAwardItem wired to clickListener, and any other title yields a TaskAwardTitle filled
     * from the entry.
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        getItemViewType(position);
        View view = null;
        if (taskAwards != null && taskAwards.size() > 0) {
            TaskAwardBean item = taskAwards.get(position);
            if(item.getTaskaward_tile() == null || "".equals(item.getTaskaward_tile())) {
                TaskAwardItem layout = (TaskAwardItem) LayoutInflater.from(activity
                        .getBaseContext()).inflate(R.layout.task_award_itemadapter,
                        parent, false);
                layout.setTaskAward(item, clickListener);
                view = layout;
            }else {
                TaskAwardTitle layout = (TaskAwardTitle) LayoutInflater.from(activity
                        .getBaseContext()).inflate(R.layout.task_award_titleadapter,
                        parent, false);
                layout.setInfoValue(item);
                view = layout;
            }
        }
        return view;
    }

    public void setTaskAwards(ArrayList<TaskAwardBean> taskAwards) {
        this.taskAwards = taskAwards;
        if (taskAwards !=null && taskAwards.size()>0){
            count = taskAwards.size();
        } else {
            count = 0;
        }
    }

    private OnClickListener clickListener;
}
