/*
 * Shows a paged list of the users the current user has blocked and lets them be unblocked one at a
 * time by long press or all at once from the nav button. Pages come from action 10058 and unblocks
 * from action 10059; every response lands in refresh, which tells them apart by requestMode: 0 for
 * a page, 1 for a single unblock, 2 for the bulk unblock. startIndex tracks how many rows have
 * been loaded, hasMore and loading gate further page requests, and pendingResponses counts bulk
 * replies. After each response refresh stops the header refresh, updates the footer and redraws
 * the list.
 */
package com.alsania.ui;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.alsania.image.ImageLoader;
import com.alsania.domain.UserProfile3;
import com.alsania.net.ApiPaths;
import com.alsania.service.RequestCenter;
import com.alsania.service.ServiceTask;
import com.alsania.utils.StatusBarUtils;
import com.alsania.utils.Utils;
import com.alsania.view.LoadMoreView;
import com.alsania.view.PullToRefreshView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class BlacklistActivity extends BaseActivity implements
		PullToRefreshView.OnHeaderRefreshListener, View.OnClickListener {
	
	private PullToRefreshView refreshLayout;
	private ListView listView;
	private LoadMoreView footerLoader;
	private View footerView;
	private int scrollState;
	/**
	 * Cleared when a page returns fewer than recordNum users or no list; a header refresh sets it
	 * again.
	 */
	private boolean hasMore = true;
	/**
	 * True while a page request is out, so the scroll listener cannot send a second one.
	 */
	private boolean loading = false;
	private BlacklistAdapter adapter;
	private Button unlockButton;
	private List<UserProfile3> blockedUsers = new ArrayList<UserProfile3>();
	/**
	 * Offset of the next page, advanced by each page's size and reset to 0 by a header refresh.
	 */
	private int startIndex = 0;
	private int recordNum = 10;
	private int requestMode;
	private int selectedPosition;
	/**
	 * Bulk unblock replies received so far; compared with the list size to find the last one.
	 */
	private int pendingResponses;
	private Dialog dialog;
	
	/**
	 * Footer state 0 while more pages remain and 2 once none do.
	 */
	private void finishRefreshAndNotify(){
		refreshLayout.stopHeaderRefresh();
		footerLoader.setFooterState(hasMore?0:2);
		adapter.notifyDataSetChanged();
	}
	
	/**
	 * The reply to this request is handled in refresh according to the requestMode set by the
	 * caller.
	 */
	private void unblockUser(int fuid) {
		HashMap<Object, Object> params = new HashMap<Object, Object>();
		params.put("fuid", fuid);
		params.put("type", 2);
		addTask(new ServiceTask(10059, params), this);
	}
	
	/**
	 * requestMode is set to 0 even when hasMore or loading blocks the request.
	 */
	private void loadBlacklistPage() {
		requestMode = 0;
		if (hasMore && !loading) {
			loading = true;
			HashMap<Object, Object> params = new HashMap<Object, Object>();
			params.put("startIndex", startIndex);
			params.put("recordNum", recordNum);
			addTask(new ServiceTask(10058, params), this);
		}
	}

	@Override
	public void onHeaderRefresh(PullToRefreshView view) {
		startIndex = 0;
		hasMore = true;
		footerLoader.setFooterState(0);
		loadBlacklistPage();
	}

	@Override
	public void init() {
		View backButton = findViewById(R.id.btn_nav_left);
		View titleView = findViewById(R.id.tv_nav_title);
		unlockButton = (Button) findViewById(R.id.btn_nav_right);
		unlockButton.setVisibility(View.VISIBLE);
		unlockButton.setText(R.string.unlock_black);
		refreshLayout = (PullToRefreshView) findViewById(R.id.refresh_activity);
		listView = (ListView) findViewById(R.id.lv_activity_rank);
		((TextView) titleView).setText(R.string.blacklist);
		backButton.setOnClickListener(this);
		unlockButton.setOnClickListener(this);
		refreshLayout.setOnHeaderRefreshListener(this);

		footerLoader = new LoadMoreView(this);
		footerView = footerLoader.createView();
		listView.addFooterView(footerView);
		adapter = new BlacklistAdapter();
		listView.setAdapter(adapter);
		listView.setOnScrollListener(new AbsListView.OnScrollListener() {

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				BlacklistActivity.this.scrollState = scrollState;
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				// Loads only while the list is moving and the last row, whose count includes the
				// footer, is visible; e.g. first 5, visible 6, total 11 gives 10 == 10.
				if (scrollState != 0) { // not stop
					if (firstVisibleItem + visibleItemCount - 1 == totalItemCount -1 && hasMore) { //last visible item
						loadBlacklistPage();
						footerLoader.setFooterState(1);
					}
				}
			}
		});

	}

	@Override
	public void onClick(View v) {
		int resId = v.getId();
		switch (resId) {
		case R.id.btn_nav_left:
			finish();
			break;
		case R.id.btn_nav_right:
			AlertDialog.Builder builder;
			builder = new AlertDialog.Builder(this);
			builder.setMessage(R.string.clear_black_list);
			builder.setNegativeButton(R.string.negative,
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {

						}
					});
			builder.setPositiveButton(R.string.positive, new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int which){
					// With an empty list no request is sent and no progress is shown.
					if (blockedUsers.size() <= 0){
						return;
					}
					requestMode = 2;
					pendingResponses = 0;
					Utils.showProgress(BlacklistActivity.this);
					// One request per blocked user; refresh counts the replies in
					// pendingResponses.
					for (UserProfile3 userProfile3 : blockedUsers) {
						unblockUser(userProfile3.getUid());
					}
				}
				});
			dialog = builder.create();
			dialog.show();
			break;
		default:
			break;
		}
		
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		StatusBarUtils.setStatusBarColor(this, -1);
		StatusBarUtils.setLightStatusBar(this, false);
		setContentView(R.layout.setting_blacklist);
		init();
		refreshLayout.startHeaderRefresh();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The list is emptied and dropped when the activity is destroyed.
		if (blockedUsers != null) {
			blockedUsers.clear();
			blockedUsers = null;
		}
	}

	/**
	 * params[1] is the result map and a status of 0 means success; every reply resets loading.
	 */
	@Override
	public void refresh(Object... params) {
		loading = false;
		HashMap<Object, Object> result = (HashMap<Object, Object>) params[1];
		if (result != null) {
			Integer resultCode = (Integer) result
					.get(ApiPaths.statusCodeKey);
			String resultMsg = (String) result.get(ApiPaths.messageKey);
			if (resultCode == 0) {
				if (requestMode == 0) { // load blacklist
					// A page fetched from offset 0 replaces the list instead of extending it.
					if (startIndex == 0) {
						blockedUsers.clear();
					}
					List<UserProfile3> userList = (List<UserProfile3>) result.get("blockusers");
					if (userList != null){
						blockedUsers.addAll(userList);
						// With recordNum 10, a full page of 10 keeps hasMore and moves startIndex
						// to 10, while a page of 4 clears hasMore and moves it to 14.
						hasMore = userList.size() < recordNum?false:true;
						startIndex += userList.size();
					} else {
						hasMore = false;
					}
					
					if (blockedUsers.size() > 0 && !unlockButton.isShown()){
						unlockButton.setVisibility(View.VISIBLE);
					}
				} else if (requestMode == 1) { //remove one
					// Drops the long-pressed row and moves the offset back by one, so the next
					// page starts right after the rows still shown.
					blockedUsers.remove(selectedPosition);
					startIndex--;
					Utils.dismissProgress(this);
				} else if (requestMode ==2 ){
					// Once the count reaches the list size, e.g. 3 replies for 3 users, the list
					// is emptied and the progress dismissed.
					pendingResponses++;
					if (pendingResponses == blockedUsers.size()) {
						Utils.dismissProgress(this);
						blockedUsers.clear();
					}
				} 
			} else {
				// Failed replies still count toward the bulk total so the progress can close, and
				// each failure shows its message.
				if (requestMode == 1) {
					Utils.dismissProgress(this);
				}
				if (requestMode ==2 ){
					pendingResponses++;
					if (pendingResponses == blockedUsers.size()) {
						Utils.dismissProgress(this);
						blockedUsers.clear();
					}
				}
				Utils.showToast(getApplicationContext(), resultMsg);
			}
		}
		finishRefreshAndNotify();
		// Unregisters only when no bulk reply has been counted or the count equals the current
		// list size.
		if (pendingResponses == 0 || pendingResponses == blockedUsers.size())
			RequestCenter.unregisterUi(this);
	}

	/**
	 * Renders blockedUsers rows, keeping each row's child views in an ItemHolder stored as the row
	 * tag.
	 */
	private class BlacklistAdapter extends BaseAdapter {
		ImageLoader imageLoader = ImageLoader
				.getInstance(getApplicationContext());
		private ItemHolder holder;

		@Override
		public int getCount() {
			return blockedUsers.size();
		}

		@Override
		public Object getItem(int position) {
			return blockedUsers.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			final UserProfile3 profile = blockedUsers.get(position);
			profile.getUid();
			if (convertView == null) {
				convertView = View.inflate(getApplicationContext(),
						R.layout.setting_blacklist_item, null);
				holder = new ItemHolder();
				holder.avatarView = (ImageView) convertView
						.findViewById(R.id.iv_setting_blacklist_avatar);
				holder.nameView = (TextView) convertView
						.findViewById(R.id.tv_setting_blacklist_name);
				holder.ageView = (TextView) convertView
						.findViewById(R.id.tv_setting_blacklist_age);
				holder.starView = (TextView) convertView
						.findViewById(R.id.tv_setting_blacklist_star);
				holder.timeView = (TextView) convertView
						.findViewById(R.id.tv_setting_blacklist_time);
				convertView.setTag(holder);
			} else {
				holder = (ItemHolder) convertView.getTag();
			}
			
			// A new listener is set on every bind so it carries the position the row now shows.
			convertView.setOnLongClickListener(new BlockLongClickListener(position));
			
			imageLoader.displayImage(profile.getAvatar(), holder.avatarView);
			
			// Opens that user's card with the uid as the "id" extra.
			holder.avatarView.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					
					Intent intent = new Intent(getApplicationContext(), CardActivity.class);
					intent.putExtra("id", profile.getUid());
					startActivity(intent);
				}
			});
			
			holder.nameView.setText(profile.getNickname());
			
			String star = Utils.getConstellation(profile.getBirthday());
			int age = Utils.getAge(profile.getBirthday());
			String timeString = Utils.formatTime(profile.getDateline());
			
			// Gender 2 gets the female symbol and background; every other value gets the male
			// ones.
			if (profile.getGender() == 2) {
				holder.ageView.setText(age + " ♀");
				holder.ageView.setBackgroundResource(R.drawable.female_age_bg);
			} else {
				holder.ageView.setText(age + " ♂");
				holder.ageView.setBackgroundResource(R.drawable.male_age_bg);
			}
			
			holder.starView.setText(star);
			holder.timeView.setText(timeString);
			
			return convertView;
		}
		
		
		private class ItemHolder {
			ImageView avatarView;
			TextView nameView;
			TextView ageView;
			TextView starView;
			TextView timeView;
		}

	}
	
	/**
	 * Long press on an item asks whether to remove that user from the blacklist.
	 */
	private class BlockLongClickListener implements View.OnLongClickListener {
		
		private int position;
		
		public BlockLongClickListener(int position){
			this.position = position;
		}

		@Override
		public boolean onLongClick(View v) {
			// Remembered so refresh can remove this row after a successful unblock.
			selectedPosition = position;
			AlertDialog.Builder builder;
			builder = new AlertDialog.Builder(BlacklistActivity.this);
			builder.setMessage(R.string.delete_black_alert);
			builder.setNegativeButton(R.string.negative,
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
						}
					});
			builder.setPositiveButton(R.string.positive, new DialogInterface.OnClickListener() {
			
				@Override
				public void onClick(DialogInterface dialog, int which) {
					// The uid is read from the row at confirmation time, and mode 1 marks the
					// reply as a single unblock.
					requestMode = 1;
					pendingResponses = 0;
					unblockUser(blockedUsers.get(position).getUid());
					dialog.dismiss();
					Utils.showProgress(BlacklistActivity.this);
				}
			});
			dialog = builder.create();
			dialog.show();	
	   		// Returning false leaves the long press unconsumed.
	   		return false;
		} 
	}
	
}
