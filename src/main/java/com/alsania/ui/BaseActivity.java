package com.alsania.ui;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

import com.alsania.service.RequestCenter;
import com.alsania.service.ServiceTask;

import java.util.ArrayList;

/**
 * 所有页面的基类：登记到 RequestCenter 以便 refresh 收到请求结果，并记录打开的页面。
 */
public abstract class BaseActivity extends AppCompatActivity implements View.OnClickListener {

    /**
     * 已创建、尚未销毁的页面，最后一个在最上面
     */
    public static ArrayList<BaseActivity> activityList = new ArrayList<BaseActivity>();

    /**
     * 初始化控件
     */
    public abstract void init();

    /**
     * 请求结果：param[0] 为任务号，param[1] 为结果 HashMap，param[2] 为 arg1
     */
    public abstract void refresh(Object... param);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activityList.add(this);
        RequestCenter.registerUi(this);
    }

    @Override
    protected void onStart() {
        super.onStart();
        ShowSelfApp.getInstance().onAppForeground();
    }

    @Override
    protected void onResume() {
        super.onResume();
        ShowSelfApp.getInstance().setCurrentActivity(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        ShowSelfApp.getInstance().onAppBackground();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        activityList.remove(this);
        RequestCenter.unregisterUi(this);
    }

    @Override
    public void onClick(View v) {
    }

    /**
     * 结果按调用者的类名交给其 refresh
     */
    public void addTask(ServiceTask task, Context context) {
        RequestCenter.registerUi(this);
        // 传入 Application 时结果仍交给本页面（按类名找回）
        RequestCenter.startRequestFromActivity(task, context instanceof Activity ? context : this);
    }

    /**
     * 结果交给 handler；handler 为 null 时不回调
     */
    public void addTask(ServiceTask task, Context context, Handler handler) {
        RequestCenter.startRequestWithHandler(task, context, handler);
    }

    /**
     * 停止房间里的声音，房间页面覆盖此方法
     */
    public void stopRoomVoice() {
    }

    /**
     * 关闭打开着的登录列表页面
     */
    public void finishLoginListActivity() {
        for (BaseActivity activity : new ArrayList<BaseActivity>(activityList)) {
            if ("LoginListActivity".equals(activity.getClass().getSimpleName())) {
                activity.finish();
            }
        }
    }

    public static Activity getTopActivity() {
        if (activityList.isEmpty()) {
            return null;
        }
        return activityList.get(activityList.size() - 1);
    }

    /**
     * 开播页面是否打开着
     */
    public static boolean isPushStreamActivityRunning() {
        for (BaseActivity activity : activityList) {
            if ("PushStreamActivity".equals(activity.getClass().getSimpleName()) && !activity.isFinishing()) {
                return true;
            }
        }
        return false;
    }

    /**
     * 关闭所有页面，退出程序
     */
    public static void exit() {
        for (BaseActivity activity : new ArrayList<BaseActivity>(activityList)) {
            activity.finish();
        }
        activityList.clear();
    }
}
