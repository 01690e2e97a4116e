/*
 * Shows a room's audience in a bottom dialog with admin, wand and audience tabs, loading the list
 * from the server page by page. showDialog inflates the content, and bindViews wires the tabs, the
 * list and pull-to-refresh, then calls refreshList. That refresh triggers onHeaderRefresh, which
 * resets paging and calls loadVisitors. Its callback drops stale replies by sequence number and
 * passes the JSON to parseAudienceData, which fills the members list that AudienceAdapter renders.
 * Scrolling to the bottom fetches the next page, and switching tabs clears the list and refreshes
 * it. The constructor registers with EventBus, and release must be called to unregister.
 */
package com.alsania.show.utils;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.alsania.image.ImageLoader;
import com.alsania.analytics.EventBuilder;
import com.alsania.analytics.EventType;
import com.alsania.analytics.Tracker;
import com.alsania.http.HttpRequest;
import com.alsania.http.OnRequestFinishListener;
import com.alsania.http.RequestParams;
import com.alsania.http.ResponseParser;
import com.alsania.image.ImageLoader2;
import com.alsania.image.ResourceConstants;
import com.alsania.show.bean.ShowMember;
import com.alsania.show.bean.UserBean;
import com.alsania.show.event.DialogEvent;
import com.alsania.show.event.ShowDialogEvent;
import com.alsania.ui.show.AudioShowActivity;
import com.alsania.utils.DensityUtils;
import com.alsania.utils.Utils;
import com.alsania.view.ArmyBadgeViewSmall;
import com.alsania.view.DialogHelper;
import com.alsania.view.PullToRefreshView;
import com.bradavio.ui.R;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 观众列表模块，以对话框展示观众列表
 */
public class AudienceListPanel implements GlobalMsgObserver, PullToRefreshView.OnHeaderRefreshListener {
	/**
	 * Application context, used for string resources, inflating the dialog content, toasts and
	 * cached avatar loads; the activity is used for dp conversion and row inflation.
	 */
	private final Context context;
	private AudioShowActivity activity;
	private PullToRefreshView refreshView;
	private RelativeLayout parentLayout;

	private DialogHelper dialog;
	private ListView audienceListView;
	/**
	 * Shared by the parser, which appends pages to it, and the adapter, which renders it; on the
	 * audience tab its last entry may be the synthetic visitor row.
	 */
	private List<ShowMember> members = new ArrayList<ShowMember>();
	private AudienceAdapter adapter;
	/**
	 * Single reused row standing for anonymous visitors; it gets a new avatar and nickname on each
	 * page and is moved to the end of the list.
	 */
	private ShowMember selfMember;
	/**
	 * Set from the server's hasNext on each page; reset to true by onHeaderRefresh so a refresh
	 * can always start.
	 */
	private boolean hasMore = true;// 是否有下一页数据
	/**
	 * Guards loadVisitors against overlapping requests; set back to false only when the latest
	 * request's reply arrives, or forcibly on a tab switch.
	 */
	private boolean loading;
	/**
	 * Incremented per request; a reply whose captured number no longer matches is ignored.
	 */
	private int requestSeq;// 请求序号
	private int pageSize = 20;
	/**
	 * Offset of the next page, counted in real users only; 0 means the next reply replaces the
	 * list.
	 */
	private int startIndex;// 起始位置
	/**
	 * Last state reported by the list; 0 is idle, so bottom-reached loads fire only while the user
	 * is scrolling or flinging.
	 */
	private int scrollState;// 滚动状态

	private TextView adminTab, wandTab, audienceTab;// 管理员、魔法棒、观众标签
	private View adminTabLine, wandTabLine, audienceTabLine;
	private final static int greyColor = Color.parseColor("#cfcfcf");
	/**
	 * Tab id sent in the request path: 0 admins, 2 wand holders, 3 audience; showDialog resets it
	 * to 3.
	 */
	private int currentTab = 3;
	private View contentView;

	public AudienceListPanel(AudioShowActivity act, RelativeLayout parentLayout) {
		this.activity = act;
		this.parentLayout = parentLayout;
		context = activity.getApplicationContext();
		EventBus.getDefault().register(this);
		init();
	}

	private void init() {

	}

	/**
	 * Image callback that shows a loaded bitmap at a fixed dp height and keeps its aspect ratio.
	 * The one-argument constructor uses 13dp height and a 4dp right margin, while medals pass 28
	 * and 5. Example: a 60x20 bitmap at 13dp gives a width of 60*13/20 = 39dp. Multiplying before
	 * dividing keeps the integer result from truncating early. Load errors are ignored, so the
	 * view keeps whatever it showed before.
	 */
	private class ScaledImageListener implements ImageLoader.ImageListener {

		private ImageView imageView;
		private LinearLayout.LayoutParams layoutParams;
		private int sizeDp;
		private int marginDp;

		public ScaledImageListener(ImageView imageView) {
			this.imageView = imageView;
			this.layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
			this.sizeDp = 13;
			this.marginDp = 4;
		}

		public ScaledImageListener(ImageView imageView, int sizeDp, int marginDp) {
			this.imageView = imageView;
			this.layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
			this.sizeDp = sizeDp;
			this.marginDp = marginDp;
		}

		@Override
		public void onErrorResponse(VolleyError arg0) {
		}

		@Override
		public void onResponse(ImageLoader.ImageContainer response, boolean arg1) {
			if (response != null && response.getBitmap() != null) {
				this.layoutParams.height = DensityUtils.dpToPx(activity, sizeDp);
				this.layoutParams.width = DensityUtils.dpToPx(activity, response.getBitmap().getWidth() * sizeDp / response.getBitmap().getHeight());
				this.layoutParams.rightMargin = DensityUtils.dpToPx(activity, marginDp);
				this.imageView.setLayoutParams(layoutParams);
				this.imageView.setImageBitmap(response.getBitmap());
			}
		}
	}

	/**
	 * Fetches one page for the current tab, starting at startIndex with up to pageSize records.
	 * Example: room 123 on the audience tab gives "v2/yrooms/123/visitors/3", which is signed and
	 * then gets "&startindex=0&recordnum=20&terminal=2" appended. The call returns at once while a
	 * request is in flight or no more pages exist.
	 */
	private void loadVisitors(int roomId) {
		if (loading || !hasMore) {
			return;
		}
		loading = true;
		final int seq = ++requestSeq;
		RequestParams params = new RequestParams();
		String path = HttpRequest.sign(String.format("v2/yrooms/%d/visitors/%d", roomId, currentTab), 1);
		path += "&startindex=" + startIndex + "&recordnum=" + pageSize + "&terminal=2";

		ResponseParser parser = new ResponseParser(1);
		HttpRequest request = new HttpRequest(path, params, parser, activity);
		request.get(new OnRequestFinishListener() {

			@Override
			public void onRequestFinish(HttpRequest httpRequest, Object o) {
				// A newer request (for example after a tab switch) owns loading and the list, so
				// this reply must not touch either.
				if (seq != requestSeq) {
					return;
				}
				if (activity.isFinishing()) {
					return;
				}
				loading = false;
				// The refresh header is stopped before parsing, so it also stops when the reply is
				// null, which only zeroes the tab counts.
				refreshView.stopHeaderRefresh();
				JSONObject response = (JSONObject) o;
				if (response != null) {
					parseAudienceData(response);
				} else {
					showTabCounts(0, 0, 0);
				}
			}
		});
	}

	/**
	 * Writes each tab label followed by its count in parentheses, for example a count of 3 becomes
	 * "(3)" after the admin label; failed or empty replies pass zeros.
	 */
	private void showTabCounts(int countAdmin, int countWand, int countUser) {
		String countAdminStr = context.getString(R.string.audience_list_tab_admin) + "(" + countAdmin + ")";
		String countWandStr = context.getString(R.string.audience_list_tab_wand) + "(" + countWand + ")";
		String countUserStr = context.getString(R.string.audience_list_tab_audience) + "(" + countUser + ")";
		adminTab.setText(countAdminStr);
		wandTab.setText(countWandStr);
		audienceTab.setText(countUserStr);
	}

	private void bindViews(View v) {
		// Before the room is entered (no room info of the user) the views are not bound and no
		// refresh starts; fields such as adminTab stay null.
		if (null == activity.roomBaseInfo) {
			return;
		}
		adminTab = (TextView) v.findViewById(R.id.ctv_tab1);
		wandTab = (TextView) v.findViewById(R.id.ctv_tab3);
		audienceTab = (TextView) v.findViewById(R.id.ctv_tab4);
		adminTab.setOnClickListener(tabClickListener);
		wandTab.setOnClickListener(tabClickListener);
		audienceTab.setOnClickListener(tabClickListener);

		adminTabLine = v.findViewById(R.id.ctv_tab1_line);
		wandTabLine = v.findViewById(R.id.ctv_tab3_line);
		audienceTabLine = v.findViewById(R.id.ctv_tab4_line);

		refreshView = (PullToRefreshView) v.findViewById(R.id.refreshView);
		refreshView.setMovePercent(0.6f);
		audienceListView = (ListView) v.findViewById(R.id.lv_audience);
		adapter = new AudienceAdapter();
		audienceListView.setAdapter(adapter);
		audienceListView.setOnScrollListener(new AbsListView.OnScrollListener() {

			@Override
			public void onScroll(AbsListView listView, int firstVisibleItem, int visibleCount, int totalCount) {
				// onScroll also fires on layout and data changes; requiring a non-idle state keeps
				// a short list from paging itself without user input.
				if (scrollState != 0) {// 有滑动
					// 滑到底部时，加载。
					if (firstVisibleItem + visibleCount == totalCount) {
						// This can fire several times while the bottom stays visible; the loading
						// and hasMore checks in loadVisitors make the repeats no-ops.
						loadVisitors(activity.getRoomId());
					}
				}

			}

			@Override
			public void onScrollStateChanged(AbsListView absListView, int scrollStateChanged) {
				scrollState = scrollStateChanged;
			}
		});
		audienceListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

					@Override
					public void onItemClick(AdapterView<?> adapterView, View view, int index, long arg3) {

						// The position maps straight into members because the adapter renders that
						// list one row per entry.
						EventBus.getDefault().post(
								new ShowDialogEvent(ShowDialogEvent.ShowDialogType.SHOW_DIALOG, new ShowDialogEvent.ShowDialogParams(members.get(index).getUid())));
					}
				});
		refreshView.setOnHeaderRefreshListener(this);
		refreshView.setHeaderTextColor("#5a5a5a");
		refreshView.setHeaderBackgroundColor(Color.TRANSPARENT);
		// Starting the header refresh is what leads to the first page request through
		// onHeaderRefresh.
		refreshList();

	}

	/**
	 * Sends an analytics view event carrying the room id and a JSON array string of the listed
	 * users' uids, or an empty array for an empty or null list.
	 */
	private void reportUserList(List<ShowMember> list) {
		if(activity == null) {
			return;
		}
		JSONArray array = new JSONArray();
		if (null != list && list.size() > 0) {
			for (int i = 0; i < list.size(); i++) {
				array.put(list.get(i).getUid());
			}
		}
		Tracker.getInstance().track(
				EventBuilder.create().withCategory("RoomMember").withPage("RoomHome").withAction("UserList")
						.withType(EventType.View).withParam("roomId", activity.getRoomId())
						.withParam("users", array.toString()).build());
	}

	/**
	 * 解析观众数据
	 */
	private void parseAudienceData(JSONObject response) {
		// Anchors are taken only on the first page, where they replace the old list and come
		// before the users. On later pages the anchor array is parsed but discarded. Any other
		// status code, or a missing data object, zeroes the tab counts and toasts the server
		// message.
		int statusCode = response.optInt("statuscode");
		String message = response.optString("message");
		JSONObject jData = response.optJSONObject("data");
		if (statusCode == 0 && jData != null) {
			try {
				List<ShowMember> anchorList = new ArrayList<ShowMember>();

				JSONArray anchorListArray = jData.optJSONArray("anchor");// 主播列表
				if (anchorListArray != null && anchorListArray.length() > 0) {
					int size = anchorListArray.length();
					for (int i = 0; i < size; i++) {
						JSONObject object = anchorListArray.getJSONObject(i);
						anchorList.add(ShowMember.json2Bean(object));
					}
				}
				if (startIndex == 0) {// 刷新
					members.clear();
					members.addAll(anchorList);
				}

				List<ShowMember> list = new ArrayList<ShowMember>();

				JSONArray userListArray = jData.optJSONArray("user");// 用户列表
				if (userListArray != null && userListArray.length() > 0) {
					int size = userListArray.length();
					for (int i = 0; i < size; i++) {
						JSONObject object = userListArray.getJSONObject(i);

						list.add(ShowMember.json2Bean(object));
					}
				}

				String visitorIconUrl = jData.optString("visitor_avatar"); // 游客头像
				int vnumPlusGuest = jData.optInt("vnum_plus_guest");// 观众总数（含游客）
				String guest = "游客" + jData.optInt("guest") + "人";
				showTabCounts(jData.optInt("admin_num"), jData.optInt("wand_num"), vnumPlusGuest);
				int hasnext = jData.optInt("hasNext");// 是否有下一页
				// On the audience tab with a visitor avatar, the visitor row is appended after
				// this page's users. On later pages the previous page's visitor row is first
				// removed from the end of members, so only one such row remains, always last.
				if (currentTab == 3 && !TextUtils.isEmpty(visitorIconUrl)) {// 观众tab
					if (selfMember == null) {
						selfMember = new ShowMember();
					}
					selfMember.setAvatar(visitorIconUrl);
					selfMember.setNickname(guest);
					list.add(selfMember);
					if (startIndex != 0 && members.size() > 0) {// 非第一页，移除上一页末尾的游客项
						members.remove(members.size() - 1);
					}
				}
				members.addAll(list);
				hasMore = hasnext > 0;
				// Only the first page is reported, so analytics sees the anchors and first users
				// once per refresh.
				if(startIndex == 0) {
					reportUserList(members);
				}
				// startIndex advances by the number of real users in list, excluding the appended
				// visitor row. Example: 20 users plus the visitor row moves startIndex from 0 to 20,
				// so the next request asks from index 20.
				startIndex += (currentTab == 3 && !TextUtils.isEmpty(visitorIconUrl)) ? list.size() - 1 : list.size();
				adapter.notifyDataSetChanged();
			} catch (JSONException e) {
				e.printStackTrace();
			}
		} else {
			// 请求失败
			showTabCounts(0, 0, 0);
			Utils.showToast(context, message);
		}
	}

	/**
	 * Dismisses only when the dialog exists and is showing, so a dismiss event before showDialog
	 * is harmless.
	 */
	private void dismissDialog() {
		if (dialog != null && dialog.isShowing()) {
			dialog.dismissIfAttached();
		}
	}

	@SuppressLint("InflateParams")
	private View createContentView() {
		contentView = View.inflate(context, R.layout.show_stage_audience, null);
		bindViews(contentView);
		return contentView;
	}

	/**
	 * 显示对话框
	 */
	public void showDialog() {
		// The helper is created once and reused; a second call while the dialog is visible does
		// nothing.
		if (dialog == null) {
			dialog = new DialogHelper();
		}
		if (dialog.isShowing()) {
			return;
		}
		currentTab = 3;
		// Content is inflated anew on every show, which rebinds views and starts a fresh refresh.
		// The sixth argument is the screen height minus three quarters of the screen width minus
		// the parent's top. Example: 1920 - 1080*3/4 - 100 = 1010.
		dialog.showDialog(activity, createContentView(), 1.0f, Gravity.BOTTOM, -1,
				Utils.getScreenHeight() - Utils.getScreenWidth() * 3 / 4 - parentLayout.getTop(), 0, R.style.dialog_transparent);
		Tracker.getInstance().track(
				EventBuilder.create().withCategory("TopRoomMember").withPage("RoomHome").withAction("UserList")
						.withType(EventType.Click).withParam("roomId", activity.getRoomId()).build());
	}

	/**
	 * 刷新观众列表
	 */
	public void refreshList() {
		// Before bindViews succeeds, refreshView is null and the call is ignored.
		if (refreshView != null) {
			refreshView.startHeaderRefresh();
		}
	}

	/**
	 * Handles both the tab headers and the avatar views in each row; isFastClick drops rapid
	 * repeat taps. A tab click updates currentTab, text colours and underlines, then falls through
	 * to the reset below. Avatar clicks return early.
	 */
	private View.OnClickListener tabClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			if (Utils.isFastClick()) {
				return;
			}
			switch (v.getId()) {
				case R.id.ctv_tab1: {//管理员
					currentTab = 0;
					wandTab.setBackgroundDrawable(null);
					audienceTab.setBackgroundDrawable(null);
					adminTab.setTextColor(0xffffffff);
					wandTab.setTextColor(greyColor);
					audienceTab.setTextColor(greyColor);

					adminTabLine.setVisibility(View.VISIBLE);
					wandTabLine.setVisibility(View.GONE);
					audienceTabLine.setVisibility(View.GONE);
					break;
				}
				case R.id.ctv_tab3: {
					currentTab = 2;
					adminTab.setBackgroundDrawable(null);
					audienceTab.setBackgroundDrawable(null);
					wandTab.setTextColor(0xffffffff);
					adminTab.setTextColor(greyColor);
					audienceTab.setTextColor(greyColor);

					adminTabLine.setVisibility(View.GONE);
					wandTabLine.setVisibility(View.VISIBLE);
					audienceTabLine.setVisibility(View.GONE);
					break;
				}
				case R.id.ctv_tab4: {
					currentTab = 3;
					adminTab.setBackgroundDrawable(null);
					wandTab.setBackgroundDrawable(null);
					audienceTab.setTextColor(0xffffffff);
					adminTab.setTextColor(greyColor);
					wandTab.setTextColor(greyColor);

					adminTabLine.setVisibility(View.GONE);
					wandTabLine.setVisibility(View.GONE);
					audienceTabLine.setVisibility(View.VISIBLE);
					break;
				}
				case R.id.iv_head:
				case R.id.iv_head_mask: {
					// The row's member is stored under the iv_head key by getView on both the
					// avatar and its mask; a uid of 0 opens no profile dialog.
					UserBean userBean = (UserBean) v.getTag(R.id.iv_head);
					if (0 != userBean.getUid()) {
						EventBus.getDefault().post(
								new ShowDialogEvent(ShowDialogEvent.ShowDialogType.SHOW_DIALOG, new ShowDialogEvent.ShowDialogParams(userBean.getUid())));
					}
					return;
				}
				default:
					return;
			}
			// Clearing the list and forcing loading to false lets the new tab's request pass the
			// guard in loadVisitors. Its higher sequence number then makes any reply still pending
			// for the old tab be ignored.
			members.clear();
			adapter.notifyDataSetChanged();
			loading = false;
			refreshView.startHeaderRefresh();
		}
	};

	/**
	 * Runs on the main thread; only DISMISS_DIALOG is handled and other actions are ignored.
	 */
	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onAudienceDialogEvent(DialogEvent event) {
		switch (event.getAction()) {
			case DISMISS_DIALOG: {
				dismissDialog();
				break;
			}
		}
	}

	@Override
	public void onHeaderRefresh(PullToRefreshView view) {
		startIndex = 0;
		hasMore = true;
		loadVisitors(activity.getRoomId());
	}

	@Override
	public void clear() {

	}

	@Override
	public void release() {
		// Must be called when the panel is done, because the constructor registered this instance
		// with EventBus.
		EventBus.getDefault().unregister(this);
	}

	/**
	 * Caches a row's child views in the row's tag so recycled rows skip findViewById.
	 */
	private class AudienceViewHolder {
		ImageView headIcon;
		ImageView headMaskIcon;
		ImageView roleIcon;
		ImageView treasureIcon;
		TextView nicknameText;
		TextView roomIdText;
		ImageView rankIcon;
		ImageView officialRoleIcon;
		ImageView levelIcon;
		ImageView vipIcon;
		ImageView familyIcon;
		ImageView weekStarIcon;
		ArmyBadgeViewSmall armyBadge;
		ImageView medal1;
		ImageView medal2;
		ImageView medal3;
		ImageView medal4;
		ImageView medal5;
		ImageView managerRoleIcon;
		View dividerLine;
	}

	/**
	 * Renders members one row per entry. Every optional icon is explicitly shown or hidden on each
	 * bind, because a recycled row keeps the state of the member it showed before.
	 */
	private class AudienceAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return members == null ? 0 : members.size();
		}

		@Override
		public Object getItem(int i) {
			// Returns the position itself rather than the member; callers read members directly.
			return i;
		}

		@Override
		public long getItemId(int i) {
			return i;
		}

		@SuppressLint("InflateParams")
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			AudienceViewHolder viewHolder;
			if (convertView == null) {
				// The layout is chosen when a row is first inflated: the anchor layout when the
				// viewer's role is 2, the normal one otherwise.
				if (activity.roomBaseInfo.getRole() != 2) {
					convertView = View.inflate(activity, R.layout.show_audience_menu_normal, null);
				} else {
					convertView = View.inflate(activity, R.layout.show_audience_menu_anchor, null);
				}
				viewHolder = new AudienceViewHolder();
				viewHolder.headIcon = (ImageView) convertView.findViewById(R.id.iv_head);
				viewHolder.headIcon.setOnClickListener(tabClickListener);

				viewHolder.headMaskIcon = (ImageView) convertView.findViewById(R.id.iv_head_mask);
				viewHolder.headMaskIcon.setOnClickListener(tabClickListener);

				viewHolder.roleIcon = (ImageView) convertView.findViewById(R.id.iv_controller_role);
				viewHolder.treasureIcon = (ImageView) convertView.findViewById(R.id.iv_treasure);
				viewHolder.nicknameText = (TextView) convertView.findViewById(R.id.tv_nickname);
				viewHolder.roomIdText = (TextView) convertView.findViewById(R.id.tv_room_id);
				viewHolder.rankIcon = (ImageView) convertView.findViewById(R.id.iv_rank);
				viewHolder.officialRoleIcon = (ImageView) convertView.findViewById(R.id.iv_offical_role);
				viewHolder.levelIcon = (ImageView) convertView.findViewById(R.id.iv_level);
				viewHolder.vipIcon = (ImageView) convertView.findViewById(R.id.iv_vip);
				viewHolder.familyIcon = (ImageView) convertView.findViewById(R.id.iv_falily);
				viewHolder.weekStarIcon = (ImageView) convertView.findViewById(R.id.iv_week_star);
				viewHolder.managerRoleIcon = (ImageView) convertView.findViewById(R.id.iv_manager_role);
				viewHolder.medal1 = (ImageView) convertView.findViewById(R.id.iv_medal1);
				viewHolder.medal2 = (ImageView) convertView.findViewById(R.id.iv_medal2);
				viewHolder.medal3 = (ImageView) convertView.findViewById(R.id.iv_medal3);
				viewHolder.medal4 = (ImageView) convertView.findViewById(R.id.iv_medal4);
				viewHolder.medal5 = (ImageView) convertView.findViewById(R.id.iv_medal5);
				viewHolder.armyBadge = (ArmyBadgeViewSmall) convertView.findViewById(R.id.bv_army_badge);
				viewHolder.dividerLine = convertView.findViewById(R.id.divider_line);
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (AudienceViewHolder) convertView.getTag();
			}

			ShowMember member = members.get(position);
			ImageLoader2.loadImageCached(context, member.getAvatar(), R.drawable.rank_item_head_icon_default, R.drawable.rank_item_head_icon_default, viewHolder.headIcon);
			viewHolder.headIcon.setTag(R.id.iv_head, member);
			viewHolder.headMaskIcon.setTag(R.id.iv_head, member);

			// Online members (online == 2) get a clear mask; any other value gets the translucent
			// white circle.
			if (member.online == 2) { // 2 表示在线
				viewHolder.headMaskIcon.setBackgroundColor(Color.TRANSPARENT);
			} else {
				viewHolder.headMaskIcon.setBackgroundResource(R.drawable.circle_white_alpha_bg);
			}

			// 音频房间的房管
			if (member.audioRoomManager) {
				viewHolder.managerRoleIcon.setVisibility(View.VISIBLE);
				String managerIconUrl = ResourceConstants.getAudioRoomManagerIcon();
				if (managerIconUrl != null && !managerIconUrl.equals("")) {
					ImageLoader.getInstance(activity).displayShowImage(managerIconUrl, viewHolder.managerRoleIcon,
							new ScaledImageListener(viewHolder.managerRoleIcon));
				} else {
					viewHolder.managerRoleIcon.setVisibility(View.GONE);
				}
			} else {
				viewHolder.managerRoleIcon.setVisibility(View.GONE);
			}

			// 控制人头像相关
			if (!TextUtils.isEmpty(member.controller_url)) {
				viewHolder.roleIcon.setVisibility(View.VISIBLE);
				ImageLoader.getInstance(activity).displayShowImage(member.controller_url, viewHolder.roleIcon, new ScaledImageListener(viewHolder.roleIcon));

			} else {
				viewHolder.roleIcon.setVisibility(View.GONE);
			}
			viewHolder.nicknameText.setText(member.getNickname());

			if (member.roomid != 0) {
				viewHolder.roomIdText.setText("(房间：" + member.roomid + ")");
			} else {
				viewHolder.roomIdText.setText("");
			}
			// Hidden first because only anchors (role 2) can show it, and a recycled row may still
			// be showing it from an anchor.
			viewHolder.treasureIcon.setVisibility(View.GONE);
			if (member.getRole() == 2) {// 主播
				if (!TextUtils.isEmpty(member.rank_icon)) {
					viewHolder.treasureIcon.setVisibility(View.VISIBLE);
					ImageLoader.getInstance(activity).displayShowImage(member.rank_icon, viewHolder.treasureIcon, new ScaledImageListener(viewHolder.treasureIcon));
				} else {
					viewHolder.treasureIcon.setVisibility(View.GONE);
				}
			}
			if (!TextUtils.isEmpty(member.credit_url)) {
				viewHolder.rankIcon.setVisibility(View.VISIBLE);
				ImageLoader.getInstance(activity).displayShowImage(member.credit_url, viewHolder.rankIcon, new ScaledImageListener(viewHolder.rankIcon));
			} else {
				viewHolder.rankIcon.setVisibility(View.GONE);
			}

			if (!TextUtils.isEmpty(member.iv_offical_role)) {
				viewHolder.officialRoleIcon.setVisibility(View.VISIBLE);
				ImageLoader.getInstance(activity).displayShowImage(member.iv_offical_role,
						viewHolder.officialRoleIcon, new ScaledImageListener(viewHolder.officialRoleIcon));
			} else {
				viewHolder.officialRoleIcon.setVisibility(View.GONE);
			}
			if (!TextUtils.isEmpty(member.wand_icon)) {
				viewHolder.levelIcon.setVisibility(View.VISIBLE);
				ImageLoader.getInstance(activity).displayShowImage(member.wand_icon, viewHolder.levelIcon, new ScaledImageListener(viewHolder.levelIcon));
			} else {
				viewHolder.levelIcon.setVisibility(View.GONE);
			}
			if (!TextUtils.isEmpty(member.vip_icon)) {
				viewHolder.vipIcon.setVisibility(View.VISIBLE);
				ImageLoader.getInstance(activity).displayShowImage(member.vip_icon, viewHolder.vipIcon, new ScaledImageListener(viewHolder.vipIcon));
			} else {
				viewHolder.vipIcon.setVisibility(View.GONE);
			}
			if (!TextUtils.isEmpty(member.family_icon)) {
				viewHolder.familyIcon.setVisibility(View.VISIBLE);
				ImageLoader.getInstance(activity).displayShowImage(member.family_icon, viewHolder.familyIcon, new ScaledImageListener(viewHolder.familyIcon));
			} else {
				viewHolder.familyIcon.setVisibility(View.GONE);
			}
			if (member.has_medal == 1) {// 周星
				viewHolder.weekStarIcon.setVisibility(View.VISIBLE);
				ImageLoader imageLoader;
				// The week-star image key depends on role: "weekstar.2" for anchors and
				// "weekstar.1" for everyone else.
				if (member.getRole() == 2) { // 主播
					imageLoader = ImageLoader.getInstance(activity);
					imageLoader.displayImage(ResourceConstants.getConstantValueByKey("weekstar.2"), viewHolder.weekStarIcon);

				} else {
					imageLoader = ImageLoader.getInstance(activity);
					imageLoader.displayImage(ResourceConstants.getConstantValueByKey("weekstar.1"), viewHolder.weekStarIcon);
				}
			} else {
				viewHolder.weekStarIcon.setVisibility(View.GONE);
			}
			if (!TextUtils.isEmpty(member.badge_url)) {
				viewHolder.armyBadge.setVisibility(View.VISIBLE);
				viewHolder.armyBadge.setBadge(member.army_level, member.army_name, member.badge_url);
				// A badge with a title gets a -13dp left margin, and one without gets -6dp with
				// its title cleared, so a recycled row never keeps the other case's spacing or
				// text.
				if (!TextUtils.isEmpty(member.army_title)) {// 军团称号
					viewHolder.armyBadge.setArmyTitle(member.army_title);
					LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) viewHolder.armyBadge
							.getLayoutParams();
					layoutParams.setMargins(DensityUtils.dpToPx(activity, -13.0f), 0, 0, 0);
					viewHolder.armyBadge.setLayoutParams(layoutParams);
				} else {
					LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) viewHolder.armyBadge
							.getLayoutParams();
					layoutParams.setMargins(DensityUtils.dpToPx(activity, -6.0f), 0, 0, 0);
					viewHolder.armyBadge.setLayoutParams(layoutParams);
					viewHolder.armyBadge.setArmyTitle(null);
				}
			} else {
				viewHolder.armyBadge.setVisibility(View.GONE);
			}

			ImageView[] medals = { viewHolder.medal1, viewHolder.medal2, viewHolder.medal3, viewHolder.medal4,
					viewHolder.medal5 };
			// All five medal slots are hidden first, then the first min(5, medalArray.size()) are
			// filled; any medals past the fifth are not shown.
			for (int i = 0; i < 5; i++) {

				medals[i].setVisibility(View.GONE);
				if (member.medalArray != null && i < member.medalArray.size()) {
					ImageLoader.getInstance(activity).displayShowImage(member.medalArray.get(i), medals[i],
							new ScaledImageListener(medals[i], 28, 5));
					medals[i].setVisibility(View.VISIBLE);
				}
			}
			// The divider is hidden only under the last row.
			if (position == members.size() - 1) {
				viewHolder.dividerLine.setVisibility(View.GONE);
			} else {
				viewHolder.dividerLine.setVisibility(View.VISIBLE);
			}
			return convertView;
		}
	}
}
