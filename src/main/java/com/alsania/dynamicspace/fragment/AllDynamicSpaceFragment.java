/*
 * Shows a pull-to-refresh, paged list of dynamic posts, with an inline comment box and a toggle of
 * each post's relation status. Requests go out as ServiceTask objects through the host activity,
 * and replies come back on requestHandler into handleResult, which branches on the task tag to
 * either append a page or update one post's relation status. The list is seeded from a cached JSON
 * file at startup, and each fresh first page overwrites that cache. Presenter callbacks change
 * adapter items in place, and a global layout listener measures the soft keyboard and scrolls the
 * target row above the input bar.
 */
package com.alsania.dynamicspace.fragment;

import android.content.Context;
import android.graphics.Rect;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alsania.army.BaseFragment;
import com.alsania.domain.DynamicComment;
import com.alsania.domain.DynamicPost;
import com.alsania.domain.PraiseEntry;
import com.alsania.dynamicspace.adapter.DynamicSpaceAdapter;
import com.alsania.dynamicspace.model.CommentTarget;
import com.alsania.dynamicspace.mvp.presenter.DynamicSpacePresenter;
import com.alsania.dynamicspace.mvp.contract.DynamicSpaceListeners;
import com.alsania.utils.KeyboardUtils;
import com.alsania.dynamicspace.widgets.CommentListView;
import com.alsania.net.ApiPaths;
import com.alsania.service.ServiceTask;
import com.alsania.ui.BaseActivity;
import com.alsania.ui.DynamicSpaceActivity;
import com.alsania.ui.HomeActivity;
import com.alsania.ui.ShowSelfApp;
import com.alsania.utils.PrefsHelper;
import com.alsania.utils.Utils;
import com.alsania.view.LoadMoreView;
import com.alsania.view.PullToRefreshView;
import com.bradavio.ui.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class AllDynamicSpaceFragment extends BaseFragment implements
		AbsListView.OnScrollListener,
		DynamicSpaceListeners.DynamicSpaceListener,
		PullToRefreshView.OnHeaderRefreshListener {
	private DynamicSpaceAdapter adapter;
	private BaseActivity hostActivity;
	private PullToRefreshView refreshView;
	private ListView listView;
	private Context appContext;
	private LoadMoreView loadMoreFooter;
	private View footerView;
	private DynamicSpacePresenter commentPresenter;

	/**
	 * Character cap enforced by the TextWatcher in initViews.
	 */
	public int maxCommentLength = 100;
	/**
	 * Adapter index of the post whose relation request is pending; handleResult reads it when the
	 * reply arrives, so a later requestPraise call before that reply redirects the result to the
	 * newer position.
	 */
	private int targetPosition;
	private LinearLayout commentInputLayout;
	private RelativeLayout bodyLayout;
	private EditText commentEditText;
	private TextView sendView;
	private CommentTarget replyInfo;


	/**
	 * Set by the global layout listener; keyboardHeight also serves as the last seen value, so
	 * unchanged layouts are skipped.
	 */
	private int screenHeight;
	private int inputLayoutHeight;
	private int keyboardHeight;

	/**
	 * Measured by updateReplyHint and consumed by calculateScrollOffset.
	 */
	private int replyItemHeight;
	private int replyItemBottom;
	private int replyOffset;

	/**
	 * onScroll ignores calls made while idle, so layout-driven scroll callbacks never start a page
	 * load.
	 */
	private int scrollState;
	/**
	 * 1 or 2, set by requestPraise; on success handleResult maps 1 to relation 1 and 2 to relation
	 * 0.
	 */
	private int replyType;
	/**
	 * Offset of the next page: it grows by each page's size and is reset to 0 on refresh.
	 */
	private int startIndex = 0;
	/**
	 * Guards against overlapping list requests; handleResult clears it for every reply, of either
	 * tag.
	 */
	private boolean loading = false;
	private boolean hasMore = true;
	private List<DynamicPost> dynamicList = new ArrayList<DynamicPost>();
	/**
	 * Packs what, obj and arg1 into the varargs of handleResult; any exception from a malformed
	 * reply is caught and printed rather than thrown on the handler's thread.
	 */
	private Handler requestHandler = new Handler() {
		public void handleMessage(Message msg) {
			if (requestHandler == null) {
				return;
			}
			try {
				handleResult(new Object[] { msg.what, msg.obj, msg.arg1 });
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	};


	/**
	 * Returns the y for setSelectionFromTop, the distance from the list top to the target row's
	 * top. In DynamicSpaceActivity the room above the input bar is the screen minus title bar,
	 * keyboard and input bar; for example 1920 - 150 - 800 - 120 = 850, and a 400px row gets
	 * offset 450, so its bottom meets the bar.
	 */
	private int calculateScrollOffset(CommentTarget replyInfo) {
		if (replyInfo == null)
			return 0;
		int offset = 0;
		if (getActivity() instanceof DynamicSpaceActivity) {

			int replyTop = screenHeight - ((DynamicSpaceActivity) getActivity()).getTitleBarHeight() - keyboardHeight - inputLayoutHeight;
			offset = replyTop - replyItemHeight;
		} else if (getActivity() instanceof HomeActivity) {
			// In HomeActivity the row's current top in the list is moved up by how far the row's
			// screen bottom lies below the top of the input bar.
			int[] listLocation = new int[2];
			listView.getLocationOnScreen(listLocation);
			// Example: row bottom 1500, screen 1920, keyboard 800, bar 120 gives overlap 500; with
			// row height 400 and list top 200 the offset is 1500 - 400 - 200 - 500 = 400.
			int replyTop =  replyItemBottom - (screenHeight - keyboardHeight - inputLayoutHeight);
			offset = replyItemBottom - replyItemHeight - listLocation[1] - replyTop;
		}

		// replyOffset is the gap from the tapped comment's bottom to the row's bottom, so adding
		// it lowers the row until the comment itself, not the row's end, sits on the input bar.
		if (replyInfo.commentType == CommentTarget.CommentType.REPLY) {
			offset += replyOffset;
		}
		return offset;
	}

	@Override
	protected View createView() {
		return View.inflate(getActivity(),
				R.layout.all_dynamic_space_fragment, null);
	}

	/**
	 * Only start and count vary; tag 200046 is the case handleResult uses to recognise the list
	 * reply.
	 */
	private void requestDynamicList(int start, int read) {
		HashMap<Object, Object> params = new HashMap<Object, Object>();
		params.put("spaceType", 4);
		params.put("fuid", 0);
		params.put("startindex", start);
		params.put("recordnum", read);
		params.put("forward", 0);
		params.put("lastRid", 0);
		ServiceTask task = new ServiceTask(200046,
				params);
		hostActivity.addTask(task, appContext, requestHandler);
	}

	private void handleResult(Object... result) {
		// These resets run before the null check, so every reply ends the spinner and re-enables
		// the list.
		loading = false;
		listView.setEnabled(true);
		refreshView.stopHeaderRefresh();
		int tag = (Integer) result[0];
		HashMap<String, Object> data = (HashMap<String, Object>) result[1];
		if (data == null) {
			return;
		}
		int status = (Integer) data.get(ApiPaths.statusCodeKey);
		switch (tag) {
			case 10052:
				// Other statuses return before notifyDataSetChanged, leaving the post unchanged.
				if (status == ApiPaths.lastStatus || status == -770) {
					int relation = adapter.getItems().get(targetPosition).getRelationStatus();
					// Any replyType other than 1 or 2 writes back the current relation unchanged.
					switch (replyType) {
						case 1:
							relation = 1;
							break;
						case 2:
							relation = 0;
							break;
					}
					adapter.getItems().get(targetPosition).setRelationStatus(relation);
				} else {
					return;
				}
				break;
			case 200046:
				if (status == 0) {
					ArrayList<DynamicPost> list = (ArrayList<DynamicPost>) data
							.get("dynamicList");
					int next = (Integer) data.get("hasNext");
					JSONObject res = (JSONObject) data.get("dataJson");
					// A missing list leaves startIndex and the items as they were.
					if (list == null) {
						loadMoreFooter.setFooterState(2);
						return;
					}
					// A first page replaces the items and stores the raw JSON so the next start
					// can show it at once.
					if (startIndex == 0) {
						dynamicList.clear();
						if (res != null)
							PrefsHelper.writeTextFile(appContext, res.toString(),
									"personDynamicCache");
					}
					// Example: startIndex 10 and 5 posts received gives 15 for the next request.
					startIndex += list.size();
					// hasNext 0 stops paging; values other than 0 and 1 leave hasMore as it was.
					if (next == 0) {
						hasMore = false;
						loadMoreFooter.setFooterState(2);
					} else if (next == 1) {
						hasMore = true;
					}
					if (list.size() == 0)
						loadMoreFooter.setFooterState(2);
					dynamicList.addAll(list);
					adapter.setItems(dynamicList);
				} else {
					// A non-zero status empties the "allDynamicCache" file and shows footer state
					// 2 with the items untouched.
					PrefsHelper.writeTextFile(appContext,"","allDynamicCache");
					loadMoreFooter.setFooterState(2);
					return;
				}
				break;
			default:
				return;
		}
		adapter.notifyDataSetChanged();
	}

	public void requestPraise(int hasPraise, int uid, int position) {
		targetPosition = position;
		// hasPraise 0 sends type 2, anything else type 1. The position is recorded even when the
		// request is skipped; only a list load in flight blocks the request, as this path never
		// sets loading.
		replyType = hasPraise == 0 ? 2 : 1;
		if (!loading) {
			HashMap<Object, Object> params = new HashMap<Object, Object>();
			params.put("fuid", uid);
			params.put("type", replyType);
			ServiceTask task = new ServiceTask(10052, params);
			hostActivity.addTask(task, appContext, requestHandler);
		}
	}



	/**
	 * 刷新列表
	 */
	public void refreshList() {
		// The list stays disabled until handleResult re-enables it.
		if (adapter != null)
			adapter.notifyDataSetChanged();
		if (listView != null) {
			listView.setSelection(0);
			listView.setEnabled(false);
		}
		if (refreshView != null)
			refreshView.startHeaderRefresh();
	}

	@Override
	protected void initViews() {
		hostActivity = (BaseActivity) getActivity();
		appContext = hostActivity.getApplicationContext();
		refreshView = (PullToRefreshView) findView(R.id.refresh_all_dynamic_space);
		listView = (ListView) findView(R.id.lv_all_dynamic_space);
		loadMoreFooter = new LoadMoreView(hostActivity);
		footerView = loadMoreFooter.createView();
		commentPresenter = new DynamicSpacePresenter(this);
		adapter = new DynamicSpaceAdapter(hostActivity, commentPresenter,4);
		listView.setAdapter(adapter);
		listView.addFooterView(footerView);
		listView.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// While the comment box is open, a touch on the list only closes it and is
				// consumed, so it neither scrolls nor clicks a row.
				if (commentInputLayout.getVisibility() == View.VISIBLE) {
					onCommentPublished(View.GONE, null);
					return true;
				} else {
					return false;
				}


			}
		});
		commentInputLayout = (LinearLayout) findView(R.id.editTextBodyLl);
		commentEditText = (EditText) findView(R.id.circleEt);
		sendView = (TextView) findView(R.id.sendIv);
		sendView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (commentPresenter != null) {
					String content = commentEditText.getText()
							.toString().trim();
					if (TextUtils.isEmpty(content)) {
						Utils.showToast(appContext, "评论内容不能为空");
						return;
					}
					// replyInfo was stored by onCommentPublished when the box opened;
					// circlePosition indexes the adapter items.
					List<DynamicPost> data = adapter.getItems();
					int targetRid = data.get(replyInfo.circlePosition).getRid();
					int replyId = replyInfo.replyId;
					int roomId = data.get(replyInfo.circlePosition).getRoomId();
					commentPresenter.publishComment(targetRid, content, replyId, roomId, replyInfo);
				}
				// Runs after a send attempt even without a presenter; only empty content returns
				// early and keeps the box open.
				onCommentPublished(View.GONE,null);
			}
		});
		adapter.notifyDataSetChanged();
		listView.setOnScrollListener(this);
		refreshView.setOnHeaderRefreshListener(this);
		setupKeyboardListener();
		// The first request is expected from the header refresh, and the list is disabled until
		// its reply.
		refreshView.startHeaderRefresh();
		listView.setEnabled(false);
		// The cached JSON is parsed under "dynSpaceList"; as the list is cleared before parsing, a
		// parse error leaves it empty.
		String huodeCircleRecentCache = PrefsHelper.readTextFile(appContext, "personDynamicCache");
		if (!TextUtils.isEmpty(huodeCircleRecentCache)) {
			JSONObject resJson = null;
			try {
				dynamicList.clear();
				resJson = new JSONObject(huodeCircleRecentCache);
				ArrayList<DynamicPost> List = DynamicPost.parseList(
						resJson, "dynSpaceList");
				dynamicList.clear();
				dynamicList.addAll(List);
				adapter.setItems(dynamicList);
				adapter.notifyDataSetChanged();
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

		commentEditText.addTextChangedListener(new TextWatcher() {
			private int selectionStart;
			private int selectionEnd;

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
										  int after) {

			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
									  int count) {

			}

			@Override
			public void afterTextChanged(Editable s) {
				// A negative value means over the cap. Example: cap 100 and 101 characters gives
				// -1, so the character before the cursor (plus any selection) is removed, the text
				// is reset and the cursor is put at 100; setText runs this watcher again.
				int length = maxCommentLength - s.length();
				selectionStart = commentEditText.getSelectionStart();
				selectionEnd = commentEditText.getSelectionEnd();
				if (length < 0) {
					s.delete(selectionStart - 1, selectionEnd);
					commentEditText.setText(s);
					commentEditText.setSelection(maxCommentLength);
					Utils.showMessageRes(appContext, R.string.dynamic_comment_num);
				}
			}
		});


	}
	@Override
	public void loadData() {

	}

	@Override
	public void onDestroy() {
		// The presenter created in initViews is detached before the fragment itself is destroyed.
		if (commentPresenter != null)
			commentPresenter.detach();
		super.onDestroy();
	}

	@Override
	public void onDeleted(int deleteRid) {
		// Only the first post with a matching rid is removed; no match changes nothing.
		List<DynamicPost> items = adapter.getItems();
		for (int i = 0; i < items.size(); i++) {
			if (deleteRid == items.get(i).getRid()) {
				items.remove(i);
				adapter.notifyDataSetChanged();
				return;
			}
		}
	}

	@Override
	public void onHeaderRefresh(PullToRefreshView view) {
		if (!loading) {
			loading = true;
			// Page size is 5 here and for paging; the loading check drops pulls made during a
			// load.
			startIndex = 0;
			requestDynamicList(startIndex, 5);
		}
	}

	@Override
	public void onScroll(AbsListView absListView, int firstVisibleItem,
						 int visibleItemCount, int totalItemCount) {
		if (scrollState == SCROLL_STATE_IDLE) {
			return;
		}
		// Counts the footer too. Example: first 8, visible 4, total 12 gives 11 == 11, so the
		// footer row is showing.
		if (firstVisibleItem + visibleItemCount - 1 == totalItemCount - 1) {
			if (hasMore && !loading) {
				loading = true;
				requestDynamicList(startIndex, 5);
				// Footer state 1 marks loading; handleResult later sets 2 when there is no more.
				loadMoreFooter.setFooterState(1);
			} else if (!hasMore) {
				loadMoreFooter.setFooterState(2);
			}
		}
	}

	@Override
	public void onScrollStateChanged(AbsListView absListView, int scrollState) {
		this.scrollState = scrollState;
	}

	@Override
	public void onCommentAdded(int commentNumPosition, DynamicComment comment, String message) {
		if (comment != null) {
			// A null comment means the send failed and the message is shown; the input is cleared
			// either way.
			DynamicPost Item = adapter.getItems().get(commentNumPosition);
			Item.setCommentNum(Item.getCommentNum() + 1);
			Item.getCommentList().add(0, comment);
			adapter.notifyDataSetChanged();
		} else {
			Utils.showMessage(appContext, message);
		}
		commentEditText.setText("");
	}

	@Override
	public void onPraised(int praiseNumPosition, PraiseEntry praise) {
		if (praise != null) {
			DynamicPost Item = adapter.getItems().get(praiseNumPosition);
			Item.setPraiseNum(Item.getPraiseNum() + 1);
			Item.setPraised(1);
			Item.getPraiseList().add(0, praise);
			// Keeps at most 16 praise entries, dropping the oldest after the new one goes in
			// front.
			if(Item.getPraiseList().size() > 16){
				Item.getPraiseList().remove(Item.getPraiseList().size()-1);
			}
			adapter.notifyDataSetChanged();
		}
	}

	@Override
	public void onCommentPublished(int visibility, CommentTarget replyInfo) {
		// Closing passes null; updateReplyHint then returns early, so the hint keeps its last
		// text.
		this.replyInfo = replyInfo;
		commentInputLayout.setVisibility(visibility);
		updateReplyHint(replyInfo);
		if (visibility == View.VISIBLE) {
			commentEditText.requestFocus();
			KeyboardUtils.showSoftInput(commentEditText.getContext(), commentEditText);
		} else if (View.GONE == visibility) {
			commentEditText.setText("");
			KeyboardUtils.hideSoftInput(commentEditText.getContext(), commentEditText);
		}
	}

	@Override
	public void onReplyOpened(int position) {
		DynamicPost item = adapter.getItems().get(position);
		// Relation 0 sends hasPraise 1, type 1, and success sets relation 1; any other relation
		// sends type 2 and ends at 0, so each call toggles.
		requestPraise(item.getRelationStatus() == 0 ? 1 : 0, item.getUid(), position);
	}

	public void reloadFromStart() {
		// Unlike onHeaderRefresh this does not check loading, so it can overlap a load already in
		// flight.
		startIndex = 0;
		loading = true;
		requestDynamicList(startIndex, 5);
	}

	private void updateReplyHint(CommentTarget replyItemInfo) {
		if (replyItemInfo == null) {
			return;
		}
		int firstVisibleItem = listView.getFirstVisiblePosition();
		// getChildAt takes an index among visible rows; an off-screen row yields null and keeps
		// the earlier measurements.
		final View itemView = listView.getChildAt(replyItemInfo.circlePosition
				- firstVisibleItem);
		if (itemView != null) {

			replyItemHeight = itemView.getMeasuredHeight();

			int[] location = new int[2];
			itemView.getLocationOnScreen(location);
			replyItemBottom = location[1] + replyItemHeight;
		}
		if (replyItemInfo.commentType == CommentTarget.CommentType.REPLY) {

			CommentListView commentListView = (CommentListView) itemView
					.findViewById(R.id.commentList);
			if (commentListView != null) {

				final View targetView = commentListView
						.getChildAt(replyItemInfo.commentPosition);
				if (targetView != null) {
					replyOffset = 0;
					View temp = targetView;
					// Walks up from the comment view, adding each parent's height minus the
					// child's bottom until the row is reached. Example: comment bottom 60 in a
					// 100px list adds 40, list bottom 300 in a 320px row adds 20, total 60.
					do {
						int v1OldBottom = temp.getBottom();
						temp = (View) temp.getParent();
						if (temp != null) {
							replyOffset += temp.getHeight() - v1OldBottom;
						}
					} while (temp != null && temp != itemView);
				}
			}
			commentEditText.setHint("回复 " + replyItemInfo.replyUser.getName() + ":");
		} else {
			commentEditText.setHint("说点什么...");
		}
	}

	private void setupKeyboardListener() {
		bodyLayout = (RelativeLayout) findView(R.id.bodyLayout);
		bodyLayout.getViewTreeObserver().addOnGlobalLayoutListener(
				new ViewTreeObserver.OnGlobalLayoutListener() {
					@Override
					public void onGlobalLayout() {
						// Keyboard height is the root height minus the visible frame with its top
						// set to the status bar height. Example: root 1920, frame 63 to 1100 gives
						// 1920 - 1037 = 883.
						Rect r = new Rect();
						bodyLayout.getWindowVisibleDisplayFrame(r);

						int statusBarHeight = getStatusBarHeight();
						int screenHeight = bodyLayout.getRootView()
								.getHeight();
						if(r.top != statusBarHeight ){
							// 以系统状态栏高度作为可见区域顶部
							r.top = statusBarHeight;
						}

						int keyboardHeight = screenHeight - (r.bottom - r.top);

						if (keyboardHeight == AllDynamicSpaceFragment.this.keyboardHeight) {
							return;
						}
						AllDynamicSpaceFragment.this.keyboardHeight = keyboardHeight;
						AllDynamicSpaceFragment.this.screenHeight = screenHeight;
						AllDynamicSpaceFragment.this.inputLayoutHeight = commentInputLayout
								.getHeight();

						// Under 200px counts as keyboard closed, so the box is closed as well,
						// clearing text and hiding input.
						if (AllDynamicSpaceFragment.this.keyboardHeight < 200) {

							onCommentPublished(View.GONE, null);
							return;
						}

						if (replyInfo != null) {
							listView.setSelectionFromTop(
									replyInfo.circlePosition,
									calculateScrollOffset(replyInfo));
						}
					}
				});
	}

	private int getStatusBarHeight(){
		int result = 0;
		// Looks the platform dimension up by name; 0 is returned when it isn't found.
		int resourceId = ShowSelfApp.getInstance().getResources().getIdentifier("status_bar_height", "dimen",
				"android");
		if (resourceId > 0) {
			result = ShowSelfApp.getInstance().getResources().getDimensionPixelSize(resourceId);
		}
		return result;
	}
}
