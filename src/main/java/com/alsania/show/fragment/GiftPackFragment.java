/*
 * Shows the room's gift backpack as one grid inside a pull-to-refresh list. A header refresh calls
 * requestGifts, which queues service task 20014 with type 1 for up to 200 records from index 0.
 * The reply reaches handleResult through handler, which replaces the shared gifts list and
 * notifies the adapter. The inner adapter exposes a single row whose view is a GridView over the
 * same gifts list, sized by measuring every cell so the whole grid fits in that one row. The
 * loading flag keeps overlapping requests out until a reply is handled.
 */
package com.alsania.show.fragment;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.alsania.army.BaseFragment;
import com.alsania.analytics.EventBuilder;
import com.alsania.analytics.EventType;
import com.alsania.analytics.Tracker;
import com.alsania.net.ApiPaths;
import com.alsania.service.ServiceTask;
import com.alsania.show.adapter.GiftBackpackAdapter;
import com.alsania.show.bean.ShowGiftPack;
import com.alsania.utils.Utils;
import com.alsania.view.PullToRefreshView;
import com.bradavio.ui.R;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 礼物背包
 */
public class GiftPackFragment extends BaseFragment implements PullToRefreshView.OnHeaderRefreshListener {

    /**
     * Set in initViews and used by the inner adapter to inflate views; it is null until then.
     */
    private Context context;
    private GiftPackAdapter adapter;
    private ListView listView;
    private PullToRefreshView refreshView;
    /**
     * Shared by reference with each GiftBackpackAdapter that the row creates, so handleResult
     * changes it in place.
     */
    private ArrayList<ShowGiftPack> gifts = new ArrayList<>();
    private boolean loading = false;
    private int roomId;
    private int anchorUid;

    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            handleResult(msg.what, msg.obj, msg.arg1);
        }
    };

    /**
     * The refresh spinner and loading flag are reset before the map is checked, so failed or empty
     * replies still allow another request.
     */
    private void handleResult(Object... results) {
        Utils.dismissProgress(null);
        refreshView.stopHeaderRefresh();
        loading = false;
        int action = (Integer) results[0];
        @SuppressWarnings("unchecked")
        HashMap<String, Object> map = (HashMap<String, Object>) results[1];
        if (map != null) {
            int statusCode = (Integer) map.get(ApiPaths.statusCodeKey);
            String msg = (String) map.get(ApiPaths.messageKey);
            switch (action) {
                case 20014:
                    if (statusCode == 0) {
                        @SuppressWarnings("unchecked")
                        ArrayList<ShowGiftPack> temp = (ArrayList<ShowGiftPack>) map.get("giftpack");
                        // An empty or missing list leaves the previous gifts on screen instead of
                        // clearing them.
                        if (temp != null && !temp.isEmpty()) {
                            gifts.clear();
                            gifts.addAll(temp);
                        }
                        adapter.notifyDataSetChanged();
                    } else {
                        Utils.showToast(getActivity(), msg);
                    }
                    break;
                default:
                    break;
            }
        }
    }

    private void requestGifts() {
        if (!loading) {
            loading = true;
            HashMap<Object, Object> map = new HashMap<>();
            ServiceTask task = new ServiceTask(20014, map);
            // A single request for up to 200 records from index 0; this screen does no paging.
            map.put("recordnum", 200);
            map.put("startindex", 0);
            map.put("type", 1);
            map.put("roomid", roomId);
            getTaskHost().addTask(task, getActivity(), handler);
        }
    }

    /**
     * 创建view
     */
    @Override
    protected View createView() {
        return View.inflate(getActivity(), R.layout.refresh_layout, null);
    }

    /**
     * 初始化view
     */
    @Override
    protected void initViews() {
        context = getActivity();
        roomId = getArguments().getInt("roomid");
        anchorUid = getArguments().getInt("anchor_uid");
        listView = (ListView) findView(R.id.lv_store_content);
        refreshView = (PullToRefreshView) findView(R.id.refresh_activity);
        adapter = new GiftPackAdapter();
        listView.setAdapter(adapter);
        refreshView.setOnHeaderRefreshListener(this);
        refreshView.startHeaderRefresh();

        //礼物-资源的查看埋点
        Tracker.getInstance().track(EventBuilder.create()
                .withCategory("TreasureBox")
                .withPage("GiftPage")
                .withAction("GiftList")
                .withType(EventType.View)
                .withParam("roomId", roomId)
                .build());
    }

    /**
     * 加载数据
     */
    @Override
    public void loadData() {

    }

    /**
     * 下拉刷新
     */
    @Override
    public void onHeaderRefresh(PullToRefreshView view) {
        // Reloads the full list; ignored while an earlier request is still loading.
        requestGifts();
    }

    /**
     * Single-row adapter: the list holds exactly one item, the grid of all gifts.
     */
    private class GiftPackAdapter extends BaseAdapter {

        /**
         * item 总数
         */
        @Override
        public int getCount() {
            return 1;
        }

        /**
         * 获取item
         */
        @Override
        public Object getItem(int position) {
            // Every position returns the whole gifts list.
            return gifts;
        }

        /**
         * 获取 item id
         */
        @Override
        public long getItemId(int position) {
            return 0;
        }

        /**
         * 获取view
         */
        @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A new row and grid adapter are built on each call; convertView is not reused.
            View view = LayoutInflater.from(context).inflate(R.layout.fragment_gift_pack, null);
            final GridView gridView = (GridView) view.findViewById(R.id.gv_gift_pack);
            gridView.setAdapter(new GiftBackpackAdapter(context, gifts, roomId));
            ListAdapter adapter = gridView.getAdapter();
            int myListViewHight = 0;
            // Each cell is measured with unspecified size (0, 0), and its height plus the grid's
            // vertical spacing is added to the total.
            for (int i = 0, len = adapter.getCount(); i < len; i++) {
                View listItem = adapter.getView(i, null, gridView);
                listItem.measure(0, 0);
                myListViewHight += listItem.getMeasuredHeight() + gridView.getVerticalSpacing();
            }
            // Turns the summed height into rows of four using integer math: when the count divides
            // by four, total/4 equals the row height times the rows; otherwise the average cell
            // height is multiplied by count/4+1 rows. E.g. 6 cells of 100px with 10px spacing sum
            // to 660, averaging 110, times 2 rows gives 220; 8 cells give 880/4 = 220. Zero cells
            // take the first branch and yield 0 without dividing by zero.
            myListViewHight = (adapter.getCount()) % 4 == 0 ?
                    myListViewHight / 4 : myListViewHight / adapter.getCount() * (adapter.getCount() / 4 + 1);
            int paddingHeight = gridView.getPaddingTop() + gridView.getPaddingBottom();
            myListViewHight += paddingHeight;
            ViewGroup.LayoutParams params = gridView.getLayoutParams();
            // The computed height, padding included, is written into the grid's existing layout
            // params so the grid takes its full measured height within the list row.
            params.height = myListViewHight;
            return view;
        }

    }
}
