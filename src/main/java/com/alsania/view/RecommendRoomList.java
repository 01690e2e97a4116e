/*
 * Builds the content of a room-switch dialog. createView inflates a list, attaches an ArrayAdapter
 * of names and queues a server task carrying the app version through the activity. The reply
 * arrives on the handler, and onRoomsLoaded fills rooms and adapter in the same order, so a tapped
 * row's position finds its room. Tapping a row dismisses the dialog and opens that room's stream.
 */
package com.alsania.view;

import android.annotation.SuppressLint;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.alsania.image.ActivityLauncher;
import com.alsania.net.ApiPaths;
import com.alsania.service.ServiceTask;
import com.alsania.show.bean.ShowRoomInfo;
import com.alsania.ui.show.AudioShowActivity;
import com.alsania.utils.Utils;
import com.bradavio.ui.R;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 换房间弹窗：列出推荐房间（任务 200057），当前房间除外；点一项进入该房间
 */
public class RecommendRoomList {
    private AudioShowActivity activity;
    private DialogHelper dialogHelper;
    /**
     * The room left out of the list.
     */
    private int roomId;
    private ArrayAdapter<String> adapter;
    /**
     * Kept in step with adapter, index for index.
     */
    private final ArrayList<ShowRoomInfo> rooms = new ArrayList<ShowRoomInfo>();

    /**
     * A Handler made with new Handler() binds to the looper of the thread that builds this object,
     * so handleMessage runs on that thread.
     */
    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // msg.obj is cast to the result map.
            onRoomsLoaded((HashMap<Object, Object>) msg.obj);
        }
    };

    public RecommendRoomList(AudioShowActivity activity, DialogHelper dialogHelper, int roomId) {
        this.activity = activity;
        this.dialogHelper = dialogHelper;
        this.roomId = roomId;
    }

    public View createView() {
        View view = View.inflate(activity, R.layout.box_list_dialog, null);
        ListView listView = ConsumptionRankView.boxList(view, R.string.box_room_list_title, R.string.box_room_list_empty);
        // The adapter is created here, so onRoomsLoaded must not run before createView.
        adapter = new ArrayAdapter<String>(activity, android.R.layout.simple_list_item_1);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                dialogHelper.dismissIfAttached();
                ActivityLauncher.openRoomStream(activity, rooms.get(position).roomid);
            }
        });
        HashMap<Object, Object> params = new HashMap<Object, Object>();
        params.put("version", Utils.getPackageInfo(activity).versionName);
        activity.addTask(new ServiceTask(200057, params), activity, handler);
        return view;
    }

    private void onRoomsLoaded(HashMap<Object, Object> result) {
        // Replies with no status code are ignored. A nonzero status shows the server message as a
        // toast and keeps the current list.
        if (result == null || result.get(ApiPaths.statusCodeKey) == null) {
            return;
        }
        if ((Integer) result.get(ApiPaths.statusCodeKey) != 0) {
            Utils.showToast(activity, (String) result.get(ApiPaths.messageKey));
            return;
        }
        ArrayList<ShowRoomInfo> list = (ArrayList<ShowRoomInfo>) result.get("rooms");
        // Both collections are cleared together before refilling so that positions stay aligned.
        rooms.clear();
        adapter.clear();
        if (list != null) {
            for (ShowRoomInfo room : list) {
                if (room.roomid != roomId) {
                    rooms.add(room);
                    // An empty or null title falls back to the nickname.
                    adapter.add(room.title != null && room.title.length() > 0 ? room.title : room.nickname);
                }
            }
        }
        adapter.notifyDataSetChanged();
    }
}
