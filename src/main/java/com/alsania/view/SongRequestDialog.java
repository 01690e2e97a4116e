/*
 * Builds a song-request dialog for the current room. createView queues a paged list request
 * through the activity. Each tap on a song's button queues a request with the user and song id,
 * because this object is the adapter's click listener. Both replies come back on one handler and
 * are told apart by task id in onTaskResult. The list and request task ids come in through the
 * protected constructor, so a subclass can reuse the flow with other tasks and the adapter's
 * dancing mode.
 */
package com.alsania.view;

import android.annotation.SuppressLint;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.alsania.adapter.SongClickAdapter;
import com.alsania.domain.Song;
import com.alsania.domain.UserInfo;
import com.alsania.net.ApiPaths;
import com.alsania.service.ServiceTask;
import com.alsania.ui.show.AudioShowActivity;
import com.alsania.utils.Utils;
import com.bradavio.ui.R;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 点歌弹窗：列出主播的歌单（任务 30000），点“点歌”发起点歌（任务 30002）
 */
public class SongRequestDialog implements View.OnClickListener {
    protected AudioShowActivity activity;
    protected DialogHelper dialogHelper;
    protected UserInfo userInfo;
    protected SongClickAdapter adapter;
    private TextView tipsText;
    /**
     * onTaskResult compares msg.what against these two ids to tell the replies apart.
     */
    private int listTaskId;
    private int pointTaskId;

    /**
     * Bound to the looper of the thread that constructs this object; msg.what is read as the task
     * id.
     */
    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            onTaskResult(msg.what, (HashMap<Object, Object>) msg.obj);
        }
    };

    public SongRequestDialog(AudioShowActivity activity, DialogHelper dialogHelper, UserInfo userInfo) {
        // The default instance uses the song list and request tasks without dancing mode.
        this(activity, dialogHelper, userInfo, 30000, 30002, false);
    }

    protected SongRequestDialog(AudioShowActivity activity, DialogHelper dialogHelper, UserInfo userInfo,
                                int listTaskId, int pointTaskId, boolean dancing) {
        this.activity = activity;
        this.dialogHelper = dialogHelper;
        this.userInfo = userInfo;
        this.listTaskId = listTaskId;
        this.pointTaskId = pointTaskId;
        // The adapter receives this object as its click listener.
        adapter = new SongClickAdapter(this, activity, dancing);
    }

    public View createView() {
        View rootView = View.inflate(activity, R.layout.song_request_dialog, null);
        tipsText = (TextView) rootView.findViewById(R.id.tv_song_request_tips);
        ListView listView = (ListView) rootView.findViewById(R.id.lv_song_request);
        listView.setAdapter(adapter);
        HashMap<String, Object> params = new HashMap<String, Object>();
        params.put("roomid", activity.getRoomId());
        // Only the first 20 songs, starting at index 0, are requested, and no further page is
        // fetched here.
        params.put("startindex", 0);
        params.put("recordnum", 20);
        activity.addTask(new ServiceTask(listTaskId, params), activity, handler);
        return rootView;
    }

    /**
     * 按钮的 tag 是歌曲 id
     */
    @Override
    public void onClick(View v) {
        HashMap<String, Object> params = new HashMap<String, Object>();
        params.put("roomid", activity.getRoomId());
        params.put("uid", userInfo.getUserId());
        params.put("nickname", userInfo.getNickname());
        params.put("songId", (Integer) v.getTag());
        activity.addTask(new ServiceTask(pointTaskId, params), activity, handler);
    }

    private void onTaskResult(int taskId, HashMap<Object, Object> result) {
        if (result == null || result.get(ApiPaths.statusCodeKey) == null) {
            return;
        }
        int status = (Integer) result.get(ApiPaths.statusCodeKey);
        String message = (String) result.get(ApiPaths.messageKey);
        // A successful list reply updates the songs and tips without a toast; a null song list
        // keeps the old rows.
        if (taskId == listTaskId && status == 0) {
            ArrayList<Song> songs = (ArrayList<Song>) result.get("songlist");
            if (songs != null) {
                adapter.setSongs(songs);
                adapter.notifyDataSetChanged();
            }
            if (result.get("tips") != null) {
                tipsText.setText(String.valueOf(result.get("tips")));
            }
            return;
        }
        // Every other reply, including a failed list reply, shows the server message, and only a
        // successful request closes the dialog.
        Utils.showToast(activity, message);
        if (taskId == pointTaskId && status == 0) {
            dialogHelper.dismissIfAttached();
        }
    }
}
