/*
 * Shows the logged-in user's task list and lets a finished task be claimed. init builds the
 * adapter with a row click handler and starts loadTaskList, whose answer fills the adapter when
 * the status code is 0 and otherwise shows the server's message. A tap on a row goes to
 * onTaskClick, which sends a claim as service task 10082. The answer comes back through refresh,
 * and a successful claim reloads the list. The requesting flag is set before a claim and cleared
 * in refresh, so only one claim can be outstanding at a time.
 */
package com.alsania.ui;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ListView;

import com.alsania.adapter.TaskAwardAdapter;
import com.alsania.domain.TaskAwardRequest;
import com.alsania.http.HttpRequest;
import com.alsania.http.OnRequestFinishListener;
import com.alsania.http.RequestParams;
import com.alsania.net.ApiPaths;
import com.alsania.service.ServiceTask;
import com.alsania.show.bean.TaskAwardBean;
import com.alsania.utils.PrefsHelper;
import com.alsania.utils.Utils;
import com.bradavio.ui.R;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 任务奖励页面：列出每日任务和高级任务，完成的任务可领取奖励（任务 10082）
 */
public class TaskAwardActivity extends BaseActivity {

    private ListView taskListView;
    private TaskAwardAdapter adapter;
    /**
     * True from the moment a claim is sent until refresh receives the 10082 answer. While it is
     * set, further claim taps are ignored, so a double tap cannot send two claims.
     */
    private boolean requesting;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_task_award);
        init();
    }

    @Override
    public void init() {
        findViewById(R.id.btn_task_award_back).setOnClickListener(this);
        taskListView = (ListView) findViewById(R.id.lv_task_award);
        // Each row's clickable view carries its TaskAwardBean as the view tag, and the listener
        // casts it back to find the task that was tapped.
        adapter = new TaskAwardAdapter(this, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onTaskClick((TaskAwardBean) v.getTag());
            }
        });
        taskListView.setAdapter(adapter);
        loadTaskList();
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btn_task_award_back) {
            finish();
        }
    }

    /**
     * 完成未领取的任务发起领取；未完成的任务有跳转地址时打开该页面
     */
    private void onTaskClick(TaskAwardBean taskAward) {
        // Only status 1 sends a claim. Any other status falls through to the jump-address branch,
        // and a task with neither does nothing.
        if (taskAward.getTaskStatus() == 1) {
            if (requesting) {
                return;
            }
            requesting = true;
            HashMap<String, Object> params = new HashMap<String, Object>();
            params.put("fuid", PrefsHelper.loadLoginUser(this).getUserId());
            params.put("task_id", taskAward.getUserTaskId());
            addTask(new ServiceTask(10082, params), this);
        } else if (!TextUtils.isEmpty(taskAward.getAppJumpUrl())) {
            Intent intent = new Intent(this, HtmlDisplayActivity.class);
            intent.putExtra("url", taskAward.getAppJumpUrl());
            startActivity(intent);
        }
    }

    private void loadTaskList() {
        RequestParams params = new RequestParams();
        params.put("fuid", PrefsHelper.loadLoginUser(this).getUserId());
        String url = HttpRequest.sign(ApiPaths.getTaskAwardListPath, 0);
        HttpRequest httpRequest = new HttpRequest(url, params, new TaskAwardRequest(), this);
        httpRequest.sendAsync(new OnRequestFinishListener() {
            @Override
            public void onRequestFinish(HttpRequest request, Object data) {
                HashMap<Object, Object> result = (HashMap<Object, Object>) data;
                // A missing map or a missing status code means there is no usable answer, so the
                // list stays as it was and no message is shown.
                if (result == null || result.get(ApiPaths.statusCodeKey) == null) {
                    return;
                }
                if ((Integer) result.get(ApiPaths.statusCodeKey) == 0) {
                    adapter.setTaskAwards((ArrayList<TaskAwardBean>) result.get("taskaward_list"));
                    adapter.notifyDataSetChanged();
                } else {
                    Utils.showToast(TaskAwardActivity.this, (String) result.get(ApiPaths.messageKey));
                }
            }
        });
    }

    /**
     * 领取结果：成功后重新拉取列表以更新按钮状态
     */
    @Override
    public void refresh(Object... param) {
        // param[0] is the service task number and param[1] its result map. Answers to any task
        // other than 10082 are ignored here.
        int type = (Integer) param[0];
        if (type != 10082) {
            return;
        }
        // Cleared before the null checks, so an empty or malformed answer still lets the user
        // retry the claim.
        requesting = false;
        HashMap<Object, Object> result = (HashMap<Object, Object>) param[1];
        if (result == null || result.get(ApiPaths.statusCodeKey) == null) {
            return;
        }
        // The server message is shown on success and failure alike. Only status 0 triggers the
        // reload, which redraws the row from fresh data.
        Utils.showToast(this, (String) result.get(ApiPaths.messageKey));
        if ((Integer) result.get(ApiPaths.statusCodeKey) == 0) {
            loadTaskList();
        }
    }
}
