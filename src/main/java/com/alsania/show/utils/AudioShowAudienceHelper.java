/*
 * Keeps the horizontal audience strip of an audio show room. createView inflates the layout and
 * builds the adapter that every later list change writes to, so it must run before any of them.
 * requestAudience sends request 20002 through the activity with this helper's handler, and the
 * reply comes back on that handler into handleResult, which posts the member count as a TextEvent
 * and replaces the whole list. Push messages go through addAudience, updateAudience and
 * removeAudience, which edit the same list in place. The list is kept ordered by show value,
 * largest first, with the room anchor left out.
 */
package com.alsania.show.utils;

import android.os.Handler;
import android.os.Message;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alsania.net.ApiPaths;
import com.alsania.service.RequestCenter;
import com.alsania.service.ServiceTask;
import com.alsania.show.adapter.AudienceAdapter;
import com.alsania.show.bean.RoomAudienceBean;
import com.alsania.show.event.TextEvent;
import com.alsania.ui.show.AudioShowActivity;
import com.bradavio.ui.R;

import java.util.ArrayList;
import java.util.HashMap;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONObject;

public class AudioShowAudienceHelper {
	private AudioShowActivity activity;
	private View rootView;
	private RecyclerView recyclerView;
	private AudienceAdapter adapter;
	private ArrayList<RoomAudienceBean> audienceList;
	/**
	 * Set when a member request is sent and cleared on any reply, so a second requestAudience call
	 * while one is pending does nothing.
	 */
	private boolean requesting;
	/**
	 * The no-argument Handler binds to the Looper of the thread that builds this helper; each
	 * message carries the action in what and the reply map in obj.
	 */
	private Handler handler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			if (handler != null){
				handleResult(msg.what, msg.obj, msg.arg1);
			}
		}
	};

	public AudioShowAudienceHelper(AudioShowActivity activity) {
		this.activity = activity;
	}

	private View findView(int id){
		return rootView.findViewById(id);
	}

	/**
	 * Places one entry in descending show-value order. An entry with the anchor's uid is dropped,
	 * and any entry with the same uid is removed first, so a repeated uid is moved rather than
	 * added twice.
	 */
	private void insertSorted(RoomAudienceBean audience){
		if (activity.anchor != null && audience.getUid() == activity.anchor.getAnchor_uid()){
			return;
		}
		if (audienceList == null){
			audienceList = new ArrayList<>();
		}
		if (audienceList.size() == 0){
			audienceList.add(audience);
			adapter.setAudiences(audienceList);
			return;
		}

		for (int i = 0; i < audienceList.size(); i++) {
			if (audienceList.get(i).getUid() == audience.getUid()){
				audienceList.remove(i);
				break;
			}
		}
		// The removal may have emptied the list, and the loop below adds nothing when there is no
		// entry to compare against.
		if (audienceList.size() == 0){
			audienceList.add(audience);
			adapter.setAudiences(audienceList);
			return;
		}
		int i = 0;
		// Walks past every entry ranked at or above the new one and inserts before the first
		// smaller one; with "50","9" and a new "10", "50" is passed and "10" goes in at index 1,
		// giving "50","10","9".
		for (i = 0; i < audienceList.size(); i++) {
			// Show values come as strings of digits: the longer one is the larger (a missing one,
			// "", the smallest), and of equal length they compare as strings, so "10" sorts above
			// "9"; entries with an equal value stay ahead of the new one.
			String showValue = audienceList.get(i).getShowValue();
			if (showValue.length() > audience.getShowValue().length() || showValue.length() == audience.getShowValue().length()
					&& showValue.compareTo(audience.getShowValue()) >= 0){
				// When even the last entry ranks at or above the new one, the new one goes at the
				// end.
				if (i == audienceList.size() -1){
					audienceList.add(audience);
					adapter.setAudiences(audienceList);
					return;
				}
				continue;
			}
			audienceList.add(i, audience);
			adapter.setAudiences(audienceList);
			return;
		}
	}

	/**
	 * The reply's list object becomes the backing list, so later inserts and removals change that
	 * same object.
	 */
	private void setAudienceList(ArrayList<RoomAudienceBean> list){
		audienceList = list;
		adapter.setAudiences(audienceList);
	}

	/**
	 * args hold the message's what, obj and arg1 in that order; arg1 is not read.
	 */
	private void handleResult(Object... args) {
		// Cleared before the null check so that an empty reply still lets the next request go out.
		requesting = false;
		RequestCenter.unregisterUi(activity);
		int action = (Integer) args[0];
		HashMap map = (HashMap) args[1];
		if (map == null){
			return;
		}
		int status_code = (Integer) map.get(ApiPaths.statusCodeKey);
		// Only a member-list reply with the success status is used; the count posted is the
		// reply's "count" value, not the size of the returned list.
		if (action == 20002 && status_code == ApiPaths.lastStatus){
			try {
				int total = (int) map.get("count");
				EventBus.getDefault().post(new TextEvent("ROOM_UI_PUSH_PULL_EVENT_UPDATE_AUDIENCE_COUNT", total + ""));
				ArrayList<RoomAudienceBean> list = (ArrayList<RoomAudienceBean>) map.get("roommembers");
				setAudienceList(list);
			} catch (Exception e) {
			}
		}
	}

	private void initRecyclerView() {
		recyclerView = (RecyclerView) findView(R.id.recycleview_horizental_audience);
		//实例化一个LinearLayoutManager
		final LinearLayoutManager mLayoutManager = new LinearLayoutManager(activity);
		//给RecyclerView添加LayoutManager
		recyclerView.setLayoutManager(mLayoutManager);
		mLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);

		adapter = new AudienceAdapter(activity);
		recyclerView.setAdapter(adapter);
	}

	public View createView() {
		rootView = View.inflate(activity, R.layout.room_horizontal_audience_layouyt, null);
		initRecyclerView();
		return rootView;
	}

	public void addAudience(JSONObject jsonObject){
		if (jsonObject == null){
			return;
		}

		RoomAudienceBean audience = new RoomAudienceBean();
		audience.setUid(jsonObject.optInt("uid"));//setUserId
		audience.setAvatar(jsonObject.optString("avatar"));
		audience.setCreditLevel(jsonObject.optInt("creditLevel"));
		audience.setShowValue(jsonObject.optString("userShowValue"));
		insertSorted(audience);
	}

	public void requestAudience(){
		if (requesting){
			return;
		}
		requesting = true;
		HashMap<Object, Object> params = new HashMap<>();
		params.put("roomid", activity.getRoomId());
		// Asks for 20 records from index 0; the reply replaces the whole list rather than adding
		// to it.
		params.put("startindex", 0);
		params.put("recordnum", 20);
		// 20002: room member list request
		ServiceTask uiTask = new ServiceTask(20002, params);
		activity.addTask(uiTask, activity, handler);
	}

	public void updateAudience(JSONObject jsonObject) {
		if (jsonObject == null){
			return;
		}
		RoomAudienceBean audience = new RoomAudienceBean();
		audience.setUid(jsonObject.optInt("uid"));//setUserId
		audience.setAvatar(jsonObject.optString("avatar"));
		// Unlike addAudience, the credit level here is read from "newlevel".
		audience.setCreditLevel(jsonObject.optInt("newlevel"));
		audience.setShowValue(jsonObject.optString("userShowValue"));
		insertSorted(audience);
	}

	/**
	 * Removes by uid only; the other fields are read but unused. The adapter is refreshed after
	 * a removal.
	 */
	public void removeAudience(JSONObject jsonObject){
		if (jsonObject == null){
			return;
		}
		RoomAudienceBean audience = new RoomAudienceBean();
		audience.setUid(jsonObject.optInt("uid"));//setUserId
		audience.setAvatar(jsonObject.optString("avatar"));
		audience.setCreditLevel(jsonObject.optInt("creditLevel"));
		audience.setShowValue(jsonObject.optString("userShowValue"));
		// Only the first entry with this uid is removed, and insertSorted never adds a second
		// entry for a uid.
		if (audienceList != null){
			for (int i = 0; i < audienceList.size(); i++) {
				if (audienceList.get(i).getUid() == audience.getUid()){
					audienceList.remove(i);
					adapter.setAudiences(audienceList);
					break;
				}
			}
		}
	}
}
