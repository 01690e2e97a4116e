/*
 * Lists the rooms the user manages, one page at a time, and lets each row be deleted or entered.
 * Header refresh and scrolling to the end both load pages through requestRoomList, with startIndex
 * as the server offset and the loading flag keeping one request in flight. A delete is routed
 * through the header refresh: requestDelete records the room and sets deleting, and
 * onHeaderRefresh sends the delete instead of a reload when it sees that flag. Results update the
 * shared rooms list, the title count and the footer state, then hand that same list to the
 * adapter.
 */
package com.alsania.view;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.alsania.image.ImageLoader;
import com.alsania.domain.LiveRoomInfo;
import com.alsania.domain.ManageRoomsParser;
import com.alsania.http.HttpRequest;
import com.alsania.http.OnRequestFinishListener;
import com.alsania.http.RequestParams;
import com.alsania.image.ActivityLauncher;
import com.alsania.net.ApiPaths;
import com.alsania.utils.ScaledImageListener;
import com.alsania.utils.Utils;
import com.bradavio.ui.R;

import java.util.ArrayList;
import java.util.HashMap;

public class RoomManageDialog implements AbsListView.OnScrollListener,
        PullToRefreshView.OnHeaderRefreshListener {

    private View view;

    private Context context;
    private DialogHelper callback;
    private ListView listView;
    private PullToRefreshView refreshView;
    private TextView titleView;

    /**
     * True while a list or delete request is outstanding; set before sending and cleared by both
     * result handlers.
     */
    private boolean loading;
    /**
     * Whether the last page came back full, which is taken to mean more rows may exist.
     */
    private boolean hasMore;
    private LoadMoreView footerView;
    /**
     * Last scroll state reported by the list; onScroll loads more only when this is not 0, the
     * idle state.
     */
    private int scrollState;
    private final int pageSize = 20;
    /**
     * Server offset of the next page: the number of rows loaded so far, minus any rows deleted
     * since.
     */
    private int startIndex;
    private int roomNum;
    private ArrayList<LiveRoomInfo> rooms;
    private RoomManageAdapter adapter;

    /**
     * Set by requestDelete and cleared by onHeaderRefresh, which then deletes deleteRoomId instead
     * of reloading.
     */
    private boolean deleting;
    private int deleteRoomId;
    /**
     * Room the user is currently in, used to block entering it again.
     */
    private int currentRoomId;

    public RoomManageDialog(Context context, DialogHelper callback,
                            int currentRoomId) {
        this.context = context;
        this.callback = callback;
        this.rooms = new ArrayList<LiveRoomInfo>();
        this.currentRoomId = currentRoomId;
    }

    /**
     * Removes only the first row with a matching id; an unknown id leaves the list unchanged.
     */
    private void removeRoom(int roomId) {
        if (rooms != null && rooms.size() > 0) {
            for (int i = 0; i < rooms.size(); i++) {
                if (roomId == rooms.get(i).getRoomId()) {
                    rooms.remove(i);
                    break;
                }
            }
        }
    }

    private void updateTitle() {
        String format = context.getResources().getString(
                R.string.room_manage_list_title);
        titleView.setText(String.format(format, roomNum));
    }

    /**
     * Starts the header refresh, and onHeaderRefresh sends the delete when it sees deleting set,
     * so a delete shows the same spinner as a reload.
     */
    private void requestDelete(int roomId) {
        deleting = true;
        deleteRoomId = roomId;

        refreshView.startHeaderRefresh();
    }

    /**
     * Requests up to pageSize rooms starting at startIndex. Callers set loading first, and the
     * reply goes to onRoomListResult even when it is null.
     */
    private void requestRoomList() {
        RequestParams params = new RequestParams();
        params.put("startindex", startIndex); // 起始索引
        params.put("recordnum", pageSize); // 每页数量

        String url = HttpRequest.sign("serv_get_manage_rooms_shall.php", 0);

        ManageRoomsParser parser = new ManageRoomsParser();
        HttpRequest request = new HttpRequest(url, params, parser, context);

        request.sendAsync(new OnRequestFinishListener() {

            @Override
            public void onRequestFinish(HttpRequest request, Object response) {
                @SuppressWarnings("unchecked")
                HashMap<Object, Object> result = (HashMap<Object, Object>) response;
                onRoomListResult(result);
            }
        });
    }

    /**
     * Sends the delete for deleteRoomId, both as a comma-terminated id list and as a single id.
     * The reply is parsed like a list reply, so it carries the new room count.
     */
    private void deleteRoom() {
        RequestParams params = new RequestParams();
        params.put("roomid_arr", deleteRoomId + ",");
        params.put("roomid", deleteRoomId);
        params.put("action", 45); // 删除管理房间

        String url = HttpRequest.sign("serv_interact_shall.php", 0);

        ManageRoomsParser parser = new ManageRoomsParser();
        HttpRequest request = new HttpRequest(url, params, parser, context);

        request.sendAsync(new OnRequestFinishListener() {

            @Override
            public void onRequestFinish(HttpRequest request, Object response) {
                @SuppressWarnings("unchecked")
                HashMap<Object, Object> result = (HashMap<Object, Object>) response;
                onDeleteResult(result);
            }
        });
    }

    /**
     * Resets the count, paging and delete state, so each created view starts from the first page.
     * The context must be an Activity, since LoadMoreView is built from it.
     */
    public View createView() {
        view = View.inflate(context, R.layout.show_room_manage_dialog, null);

        refreshView = (PullToRefreshView) view
                .findViewById(R.id.refresh_room_manage_view);
        listView = (ListView) view.findViewById(R.id.lv_room_manage);
        titleView = (TextView) view.findViewById(R.id.tv_room_manage_title);

        roomNum = 0;
        deleting = false;

        updateTitle();

        startIndex = 0;
        loading = false;
        footerView = new LoadMoreView((Activity) context);
        // The footer is added before setAdapter, which older Android ListView versions require.
        listView.addFooterView(footerView.createView());
        listView.setOnScrollListener(this);

        adapter = new RoomManageAdapter(context);
        listView.setAdapter(adapter);

        refreshView.setOnHeaderRefreshListener(this);
        // Starts the first load through the refresh callback.
        refreshView.startHeaderRefresh();

        return view;
    }

    protected void onRoomListResult(HashMap<Object, Object> result) {
        loading = false;
        refreshView.stopHeaderRefresh();

        // 底部状态：0 可加载更多，2 已无更多
        if (result != null) {
            int code = (int) result.get(ApiPaths.statusCodeKey);
            String message = (String) result.get(ApiPaths.messageKey);
            if (code == 0) {
                ArrayList<LiveRoomInfo> list = (ArrayList<LiveRoomInfo>) result
                        .get("manage_rooms");
                this.roomNum = (int) result.get("manage_room_num");

                updateTitle();

                // A reply for offset 0 replaces the list, so a pull-to-refresh discards earlier
                // pages instead of appending to them.
                if (startIndex == 0) {
                    rooms.clear();
                }
                if (list != null && !list.isEmpty()) {
                    rooms.addAll(list);
                    // A full page means more may follow: 20 rows sets hasMore and moves startIndex
                    // from 0 to 20, while 7 rows ends paging.
                    hasMore = list.size() >= pageSize ? true : false;
                    startIndex += list.size();
                } else {
                    hasMore = false;
                }

                if (hasMore) {
                    footerView.setFooterState(0);
                } else {
                    footerView.setFooterState(2);
                }

                // The adapter keeps the same list object, and setRooms refreshes its cached count,
                // which must happen before notifyDataSetChanged.
                adapter.setRooms(rooms);
                adapter.notifyDataSetChanged();
            } else {
                Utils.showToast(context, message);
                footerView.setFooterState(2);
            }
        } else {
            // A null reply leaves the rows as they are and only restores the footer to match
            // hasMore.
            if (hasMore) {
                footerView.setFooterState(0);
            } else {
                footerView.setFooterState(2);
            }
        }
    }

    /**
     * On success, the title count comes from the server and the row is removed locally rather than
     * by reloading the list.
     */
    protected void onDeleteResult(HashMap<Object, Object> result) {
        loading = false;
        refreshView.stopHeaderRefresh();

        if (result != null) {
            int code = (int) result.get(ApiPaths.statusCodeKey);
            String message = (String) result.get(ApiPaths.messageKey);
            if (code == 0) {
                this.roomNum = (int) result.get("manage_room_num");

                updateTitle();

                int sizeBefore = rooms.size();
                removeRoom(deleteRoomId);
                // After a delete, one fewer server row sits before the next page, so the offset
                // steps back: with 40 rows loaded, a delete leaves startIndex at 39, where the
                // server now holds the row that was at 40. This happens only when a row was
                // actually removed.
                if (rooms.size() < sizeBefore && startIndex > 0) {
                    startIndex--;
                }

                adapter.setRooms(rooms);
                adapter.notifyDataSetChanged();

                Utils.showToast(context, "删除成功");
            } else {
                Utils.showToast(context, message);
            }
        } else {
            if (hasMore) {
                footerView.setFooterState(0);
            } else {
                footerView.setFooterState(2);
            }
        }
    }

    @Override
    public void onHeaderRefresh(PullToRefreshView view) {
        // Does nothing while a request is in flight; if deleting is set at that moment, it stays
        // set, and the next header refresh sends the delete.
        if (!loading) {
            loading = true;
            if (deleting) {
                deleting = false;
                deleteRoom();
            } else {
                startIndex = 0;
                requestRoomList();
            }
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem,
                         int visibleItemCount, int totalItemCount) {
        // Ignores callbacks that arrive while the list is idle, so more rows load only when the
        // user is scrolling.
        if (scrollState != 0) {
            int last = (firstVisibleItem + visibleItemCount) - 1;
            // totalItemCount includes the footer, so this fires when the footer row becomes
            // visible.
            if (last == totalItemCount - 1) {
                if (hasMore && !loading) {
                    loading = true;
                    requestRoomList();
                } else if (!hasMore) {
                    footerView.setFooterState(2);
                }
            }
        }
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        this.scrollState = scrollState;
    }

    private class RoomButtonListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            // Each button carries its row's room as a tag, set in getView.
            LiveRoomInfo room = (LiveRoomInfo) v.getTag();
            int id = v.getId();
            switch (id) {
                case R.id.tv_delete:
                    requestDelete(room.getRoomId());
                    break;

                case R.id.tv_enter:
                    if (currentRoomId == room.getRoomId()) {
                        Utils.showToast(context, R.string.notice_already_in_room);
                    } else {
                        ActivityLauncher.openRoomStream(context, room.getRoomId());
                    }
                    break;

                default:
                    break;
            }
        }
    }

    private class RoomManageAdapter extends BaseAdapter {

        private ArrayList<LiveRoomInfo> rooms;
        private Context context;
        /**
         * Size of the list as of the last setRooms call; the shared list can change without
         * updating it, so getCount reflects only that call.
         */
        private int count = 0;

        private RoomButtonListener clickListener;

        public RoomManageAdapter(Context context) {
            super();
            this.context = context;

            clickListener = new RoomButtonListener();
        }

        public void setRooms(ArrayList<LiveRoomInfo> rooms) {
            this.rooms = rooms;
            this.count = rooms.size();
        }

        @Override
        public int getCount() {
            return count;
        }

        /**
         * Returns no item and id 0 for every position; getView reads rooms directly instead.
         */
        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        /**
         * Recycled rows are reused through their holder, so every field is rebound here, including
         * visibility and tags, to keep a previous room's data from showing.
         */
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            RoomViewHolder holder;
            View view;
            if (convertView == null) {
                holder = new RoomViewHolder();
                view = LayoutInflater.from(context).inflate(
                        R.layout.show_room_manage_dialog_item, parent, false);
                holder.nicknameView = (TextView) view
                        .findViewById(R.id.tv_nickname);
                holder.avatarView = (ImageView) view
                        .findViewById(R.id.iv_avatar_img);
                holder.levelView = (ImageView) view.findViewById(R.id.iv_level);
                holder.roomIdView = (TextView) view
                        .findViewById(R.id.tv_room_id);
                holder.deleteView = (TextView) view
                        .findViewById(R.id.tv_delete);
                holder.enterView = (TextView) view.findViewById(R.id.tv_enter);
                holder.statusView = (TextView) view.findViewById(R.id.tv_status);
                view.setTag(holder);
            } else {
                view = convertView;
                holder = (RoomViewHolder) view.getTag();
            }

            LiveRoomInfo room = rooms.get(position);
            ImageLoader.getInstance(RoomManageDialog.this.context).displayImage(
                    room.getAvatar(), holder.avatarView,
                    new ScaledImageListener(holder.avatarView));

            holder.nicknameView.setText(room.getNickname());
            holder.roomIdView.setText(String.format("(%s)", room.getRoomId()));

            // Hidden first, then shown only when a level image URL exists.
            holder.levelView.setVisibility(View.GONE);
            if (!TextUtils.isEmpty(room.getLevelUrl())) {
                holder.levelView.setVisibility(View.VISIBLE);
                ImageLoader.getInstance(RoomManageDialog.this.context).displayImage(
                        room.getLevelUrl(), holder.levelView);
            } else {
                holder.levelView.setVisibility(View.GONE);
            }

            // Live status 1 shows the online label and style; any other value shows the sleeping
            // one.
            if (room.getLiveStatus() == 1) {
                holder.statusView.setText(R.string.on_line);
                holder.statusView.setBackgroundResource(R.drawable.ovals_anchor_status_living);
            } else {
                holder.statusView.setText(R.string.tex_sleeping);
                holder.statusView.setBackgroundResource(R.drawable.ovals_anchor_status_sleeping);
            }

            // Tags are set on each bind, so a recycled row's buttons act on the room it now shows.
            holder.deleteView.setTag(room);
            holder.deleteView.setOnClickListener(clickListener);

            holder.enterView.setTag(room);
            holder.enterView.setOnClickListener(clickListener);

            return view;
        }

        public class RoomViewHolder {
            TextView nicknameView;
            ImageView avatarView;
            ImageView levelView;
            TextView roomIdView;
            TextView deleteView;
            TextView enterView;
            TextView statusView;
        }
    }
}
