/*
 * Builds the fans contribution list for a room. createView inflates the shared list layout,
 * attaches an empty string adapter and starts a signed asynchronous request for the room id. When
 * the result arrives, a zero status code turns each ranked user into one line of position,
 * nickname and contribution. A nonzero status shows the server message as a toast instead. The
 * adapter exists only after createView, so onRanksLoaded relies on createView having run first.
 */
package com.alsania.view;

import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.alsania.domain.FansRanksParser;
import com.alsania.domain.UserDetail;
import com.alsania.http.HttpRequest;
import com.alsania.http.OnRequestFinishListener;
import com.alsania.http.RequestParams;
import com.alsania.net.ApiPaths;
import com.alsania.ui.show.AudioShowActivity;
import com.alsania.utils.Utils;
import com.bradavio.ui.R;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 粉丝榜弹窗：本房间的粉丝贡献排行（名次、昵称、贡献值）
 */
public class ConsumptionRankView {
    private AudioShowActivity activity;
    private int roomId;
    private DialogHelper dialogHelper;
    private ArrayAdapter<String> adapter;

    public ConsumptionRankView(AudioShowActivity activity, int roomId, DialogHelper dialogHelper) {
        this.activity = activity;
        this.roomId = roomId;
        this.dialogHelper = dialogHelper;
    }

    public View createView() {
        View view = View.inflate(activity, R.layout.box_list_dialog, null);
        ListView listView = boxList(view, R.string.box_fans_rank_title, R.string.box_fans_rank_empty);
        adapter = new ArrayAdapter<String>(activity, android.R.layout.simple_list_item_1);
        listView.setAdapter(adapter);
        RequestParams params = new RequestParams();
        params.put("roomid", roomId);
        String url = HttpRequest.sign(ApiPaths.getFansContributionPath, 0);
        HttpRequest httpRequest = new HttpRequest(url, params, new FansRanksParser(), activity);
        httpRequest.sendAsync(new OnRequestFinishListener() {
            @Override
            public void onRequestFinish(HttpRequest request, Object data) {
                // The FansRanksParser result is cast to a map without checking.
                onRanksLoaded((HashMap<Object, Object>) data);
            }
        });
        return view;
    }

    /** box_list_dialog (also RecommendRoomList's): its title, and the line shown while the list is empty. */
    static ListView boxList(View view, int title, int empty) {
        ((TextView) view.findViewById(R.id.tv_box_list_title)).setText(title);
        TextView emptyView = (TextView) view.findViewById(R.id.tv_box_list_empty);
        emptyView.setText(empty);
        ListView listView = (ListView) view.findViewById(R.id.lv_box_list_dialog);
        // As the list's empty view, this line shows only while the adapter has no rows.
        listView.setEmptyView(emptyView);
        return listView;
    }

    private void onRanksLoaded(HashMap<Object, Object> result) {
        // If the map or its status is missing, nothing happens: no toast appears and the empty
        // line stays.
        if (result == null || result.get(ApiPaths.statusCodeKey) == null) {
            return;
        }
        // Status 0 means success. Any other value shows the server message instead of the ranks.
        if ((Integer) result.get(ApiPaths.statusCodeKey) != 0) {
            Utils.showToast(activity, (String) result.get(ApiPaths.messageKey));
            return;
        }
        ArrayList<UserDetail> ranks = (ArrayList<UserDetail>) result.get("fansRanks");
        // Rows are cleared first so a new result replaces the old one. A missing fansRanks list
        // leaves the list empty.
        adapter.clear();
        if (ranks != null) {
            for (int i = 0; i < ranks.size(); i++) {
                UserDetail user = ranks.get(i);
                // Positions count from 1 in list order, so the third entry reads "3  name  1200".
                adapter.add((i + 1) + "  " + user.getNickname() + "  " + user.getContribute());
            }
        }
        adapter.notifyDataSetChanged();
    }
}
