/*
 * Shows one user's post feed in a ListView that is sized to its content, loading five posts per
 * request through ServiceTask and handling the replies on the handler. The adapter and presenter
 * call back into the listener methods here; these change the adapter's post list in place and then
 * call refreshList to resize and redraw it. A comment bar opens through onCommentPublished with a
 * CommentTarget and closes when a comment is sent, when the list is touched, or when the
 * global-layout listener sees the soft keyboard hide. Paging state lives in loadedCount, isLoading
 * and hasMore, which loadPage, loadMore, refreshData and handleResponse all share.
 */
package com.alsania.dynamicspace.fragment;

import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alsania.army.BaseFragment;
import com.alsania.domain.DynamicComment;
import com.alsania.domain.DynamicPost;
import com.alsania.domain.PraiseEntry;
import com.alsania.domain.ShareContent;
import com.alsania.dynamicspace.adapter.DynamicSpaceAdapter;
import com.alsania.dynamicspace.model.CommentTarget;
import com.alsania.dynamicspace.mvp.presenter.DynamicSpacePresenter;
import com.alsania.dynamicspace.mvp.contract.DynamicSpaceListeners;
import com.alsania.utils.KeyboardUtils;
import com.alsania.image.RequestHelper;
import com.alsania.net.ApiPaths;
import com.alsania.service.ServiceTask;
import com.alsania.show.event.ListEvent;
import com.alsania.ui.BaseActivity;
import com.alsania.ui.HomeActivity;
import com.alsania.ui.social.ShareListener;
import com.alsania.ui.social.SocialManager;
import com.alsania.utils.PrefsHelper;
import com.alsania.utils.ShareUtils;
import com.alsania.utils.Utils;
import com.alsania.view.LoadMoreView;
import com.bradavio.ui.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DynamicSpaceFragment extends BaseFragment implements AbsListView.OnScrollListener,
    DynamicSpaceListeners.DynamicSpaceListener {
  private ListView listView;
  private View footerView;
  private BaseActivity activity;
  private Context context;

  /**
   * Post whose share button was clicked last; buildShareContent reads its room id and link.
   */
  private DynamicPost selectedItem;
  /**
   * Row index and request type of the last follow request, saved by toggleLike and read back when
   * the 10052 reply arrives.
   */
  private int selectedIdx;
  private int actionType;
  /**
   * Upper bound enforced by the comment text watcher, which trims input beyond it.
   */
  public int maxCommentLength = 100;
  /**
   * Last gap measured between the root view and the visible frame; layout passes that leave it
   * unchanged are ignored.
   */
  private int keyboardHeight;
  /**
   * Set by isListOverflow; when the keyboard hides, the list height is restored only if the list
   * did not overflow and had been shrunk.
   */
  private boolean listOverflow;
  private boolean listNeedsScroll;
  private int screenHeight;
  /**
   * Current comment target, null while the bar is closed; the send button reads its circlePosition
   * and replyId.
   */
  private CommentTarget replyInfo;
  SocialManager shareHelper;


  private DynamicSpaceAdapter adapter;
  private LoadMoreView footerHelper;

  private DynamicSpacePresenter presenter;

  private int userId;
  private boolean isOwnCard;
  /**
   * Count of posts received so far, used as the start index of the next page; resetting it to 0
   * makes the next reply replace the list instead of appending.
   */
  private int loadedCount = 0;
  private int scrollState;
  private boolean isLoading = false;
  private boolean hasMore = true;
  /**
   * The list handed to the adapter; page replies are appended here.
   */
  private List<DynamicPost> items = new ArrayList<DynamicPost>();
  private RelativeLayout bodyLayout;
  private LinearLayout editTextBody;
  private TextView sendView;
  private EditText commentEdit;

  @Override
  protected View createView() {
    return View.inflate(getActivity(), R.layout.card_dynamic_space_fragment, null);
  }

  @Override
  protected void initViews() {
    listView = findView(R.id.lv_all_dynamic_space);
    footerHelper = new LoadMoreView(activity);
    footerView = footerHelper.createView();
    presenter = new DynamicSpacePresenter(this);
    adapter = new DynamicSpaceAdapter(activity, presenter, 3);
    adapter.setShareClickListener(actionClickListener);
    listView.setAdapter(adapter);
    listView.addFooterView(footerView);

    // While the comment bar is open, a touch on the list closes it and consumes the event, so the
    // list does not scroll or click through.
    listView.setOnTouchListener(new View.OnTouchListener() {
      @Override
      public boolean onTouch(View v, MotionEvent event) {
        if (editTextBody.getVisibility() == View.VISIBLE) {
          onCommentPublished(View.GONE, null);
          return true;
        }
        return false;
      }
    });

    // Hands listView to event-bus subscribers of SET_LIST_VIEW.
    EventBus.getDefault().post(new ListEvent(ListEvent.ListEventType.SET_LIST_VIEW, listView));
    editTextBody = findView(R.id.editTextBodyLl);
    editTextBody.setVisibility(View.GONE);
    commentEdit = findView(R.id.circleEt);
    sendView = findView(R.id.sendIv);
    // Empty or whitespace-only input shows a toast and keeps the bar open; otherwise the comment
    // is sent and the bar closes.
    sendView.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        if (presenter != null) {
          String body = commentEdit.getText().toString().trim();
          if (TextUtils.isEmpty(body)) {
            Utils.showToast(context, "评论内容不能为空");
            return;
          }
          List<DynamicPost> list = adapter.getItems();
          // Indexes by replyInfo.circlePosition, so replyInfo must have been set when the bar was
          // opened; closing the bar afterwards sets it back to null.
          int ridUpdate = list.get(replyInfo.circlePosition).getRid();
          int replyId = replyInfo.replyId;
          int roomId = list.get(replyInfo.circlePosition).getRoomId();
          presenter.publishComment(ridUpdate, body, replyId, roomId, replyInfo);
        }
        onCommentPublished(View.GONE, null);
      }
    });

    refreshList();
    listView.setOnScrollListener(this);
    // Starts the first page at offset 0 with a progress dialog, setting isLoading so scrolling
    // cannot start a second load.
    if (isLoading == false) {
      loadedCount = 0;
      Utils.showProgress(activity);
      isLoading = true;
      loadPage(loadedCount, 5);
    }
    setupKeyboardListener();

    commentEdit.addTextChangedListener(new TextWatcher() {
      private int start;
      private int end;

      @Override
      public void beforeTextChanged(CharSequence s, int start, int count, int after) {
      }

      @Override
      public void onTextChanged(CharSequence s, int start, int before, int count) {
      }

      @Override
      public void afterTextChanged(Editable s) {
        // With the limit at 100, typing a 101st character gives len -1, so the character before
        // the cursor is deleted, the text is reset and the cursor is put at 100.
        int len = maxCommentLength - s.length();
        start = commentEdit.getSelectionStart();
        end = commentEdit.getSelectionEnd();
        if (len < 0) {
          s.delete(start - 1, end);
          commentEdit.setText(s);
          commentEdit.setSelection(maxCommentLength);
          Utils.showTip(context, R.string.dynamic_comment_num);
        }
      }
    });
  }

  /**
   * Requests one page starting at from; the reply reaches handleResponse through the handler as
   * what 200046.
   */
  private void loadPage(int from, int size) {
    HashMap<Object, Object> params = new HashMap<Object, Object>();
    params.put("spaceType", 3);
    // Zero is sent for the viewer's own card and the shown user's id otherwise.
    params.put("fuid", isOwnCard ? 0 : userId);
    params.put("startindex", from);
    params.put("recordnum", size);
    params.put("forward", 0);
    params.put("lastRid", 0);
    ServiceTask task = new ServiceTask(200046, params);
    activity.addTask(task, context, handler);
  }

  public void handleIntent(Intent intent) {

  }

  /**
   * Recomputes overflow state for the target row and sets the hint, naming the reply user for
   * REPLY targets and using a generic prompt otherwise.
   */
  private void updateHint(CommentTarget replyInfo) {

    if (replyInfo == null) {
      return;
    }
    listOverflow = isListOverflow(replyInfo.circlePosition, context);
    if (replyInfo.commentType == CommentTarget.CommentType.REPLY) {
      commentEdit.setHint("回复 " + replyInfo.replyUser.getName() + ":");
    } else {
      commentEdit.setHint("说点什么...");
    }
  }

  /**
   * Measures rows 0 through circlePosition plus the dividers between them, for example three rows
   * of 300px with 2px dividers at position 2 give 904px, and compares that to the screen height.
   */
  public boolean isListOverflow(int circlePosition, Context context) {

    ListAdapter listAdapter = listView.getAdapter();

    int circleListHeight = 0;
    for (int i = 0; i < circlePosition + 1; i++) {
      View listItem = listAdapter.getView(i, null, listView);
      listItem.measure(0, 0);
      circleListHeight += listItem.getMeasuredHeight();
    }

    // Add dividers
    circleListHeight += listView.getDividerHeight() * circlePosition;

    // If screenHeight has not yet been initialized
    if (screenHeight == 0) {
      WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
      DisplayMetrics outMetrics = new DisplayMetrics();
      wm.getDefaultDisplay().getMetrics(outMetrics);
      screenHeight = outMetrics.heightPixels;
    }

    // An overflowing list is left as it is and listNeedsScroll keeps its earlier value.
    if (circleListHeight > screenHeight) {
      return true;
    }

    listNeedsScroll = false;

    // If rows remain below the target, the list is scrolled to the top and shrunk to end just past
    // the target row plus the comment bar height; listNeedsScroll records that it must be restored
    // later.
    if (circlePosition + 1 < listAdapter.getCount()) {
      listView.setSelection(0);
      ViewGroup.LayoutParams params = listView.getLayoutParams();
      params.height = circleListHeight + editTextBody.getHeight();
      listView.setLayoutParams(params);
      listNeedsScroll = true;
    }
    return false;
  }


  /**
   * Handles every handler message; a null result (as with the share messages, which carry no obj)
   * returns right after clearing isLoading and the progress dialog.
   */
  private void handleResponse(Object... params) {
    isLoading = false;
    Utils.dismissProgress(null);
    int type = (Integer) params[0];
    HashMap<Object, Object> result = (HashMap<Object, Object>) params[1];
    if (result == null) {
      return;
    }

    int status = (Integer) result.get(ApiPaths.statusCodeKey);
    String msg = (String) result.get(ApiPaths.messageKey);
    switch (type) {
      case 200046:
        if (status == 0) {
          ArrayList<DynamicPost> list = (ArrayList<DynamicPost>) result.get("dynamicList");
          int hasNext = (Integer) result.get("hasNext");
          if (list != null) {

            // Offset 0 means a first load or refresh, so old items are dropped before the new page
            // is added.
            if (loadedCount == 0) {
              items.clear();
            }

            // For example, two pages of 5 leave loadedCount at 10, so the next loadPage asks from
            // index 10.
            loadedCount += list.size();
            // hasNext 0 stops further paging and shows the footer's end state; an empty page also
            // shows that state but leaves hasMore unchanged.
            if (hasNext == 0) {
              hasMore = false;
              footerHelper.setFooterState(2);
            } else if (hasNext == 1) {
              hasMore = true;
            }
            if (list.size() == 0) {
              footerHelper.setFooterState(2);
            }
            items.addAll(list);
            adapter.setItems(items);
            refreshList();


          } else {
            footerHelper.setFooterState(2);
          }
        } else {
          footerHelper.setFooterState(2);
        }
        break;
      case 10052:
        // 操作关注（关注/取消关注）
        if (status == ApiPaths.lastStatus || status == -770) {
          int relation = adapter.getItems().get(selectedIdx).getRelationStatus();
          switch (actionType) {
            case 1:
              relation = 1;
              break;
            case 2:
              relation = 0;
              break;
          }
          adapter.getItems().get(selectedIdx).setRelationStatus(relation);
          refreshList();
        }
        break;
    }
  }

  @Override
  public void onScrollStateChanged(AbsListView view, int scrollState) {
    this.scrollState = scrollState;
  }

  @Override
  public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
      int totalItemCount) {
    /*
     * 最后一个可见的 item = visibleItemCount + firstVisibleItem -1
     */
    if (scrollState != SCROLL_STATE_IDLE) {
      // Fires when the last visible position is the last one in the list, footer included, and
      // only while the user is scrolling, not on the initial layout.
      if ((firstVisibleItem + visibleItemCount - 1) == totalItemCount - 1) {
        loadMore();
      }
    }
  }

  /**
   * 加载下一页：列表滚到底时，或列表整高放在卡片里、卡片滚到底时
   */
  public void loadMore() {
    // Only one page request runs at a time; when no pages remain, only the footer is updated.
    if (hasMore && !isLoading) {
      isLoading = true;
      loadPage(loadedCount, 5);
      footerHelper.setFooterState(1);
    } else if (!hasMore) {
      footerHelper.setFooterState(2);
    }
  }

  /**
   * Each share button reads its post from the view tag and builds a SocialManager; if that reports
   * it is not available, a tip is shown instead of sharing.
   */
  private View.OnClickListener actionClickListener = new View.OnClickListener() {
    @Override
    public void onClick(View view) {
      selectedItem = (DynamicPost) view.getTag(R.id.relationIv);
      switch (view.getId()) {
        case R.id.iv_share_wx_space://点击朋友圈分享按钮
          shareHelper = new SocialManager(2, activity);
          if (!shareHelper.isAvailable()) {
            Utils.dismissProgress(getContext());
            Utils.showTip(context.getResources().getString(R.string.no_install_wx_tip));
          } else {
            Utils.showProgress(activity);
            // All four share buttons pass different numeric codes but report through the same
            // shareCallback.
            ShareUtils.share(buildShareContent(), shareHelper,
                22, 100003, shareCallback);
          }
          break;
        case R.id.iv_share_wx_friend://点击微信好友分享按钮
          shareHelper = new SocialManager(2, activity);
          if (!shareHelper.isAvailable()) {
            Utils.dismissProgress(getContext());
            Utils.showTip(context.getResources().getString(R.string.no_install_wx_tip));
          } else {
            Utils.showProgress(activity);
            ShareUtils.share(buildShareContent(), shareHelper,
                2, 100003, shareCallback);
          }
          break;
        case R.id.iv_share_qq://点击qq分享按钮
          shareHelper = new SocialManager(1, activity);
          if (!shareHelper.isAvailable()) {
            Utils.dismissProgress(getContext());
            Utils.showTip(context.getResources().getString(R.string.no_install_qq));
          } else {
            Utils.showProgress(activity);
            ShareUtils.share(buildShareContent(), shareHelper,
                1, 100003, shareCallback);
          }
          break;
        case R.id.iv_share_qzone://点击qq空间分享按钮
          shareHelper = new SocialManager(1, activity);
          if (!shareHelper.isAvailable()) {
            Utils.dismissProgress(getContext());
            Utils.showTip(context.getResources().getString(R.string.no_install_qq));
          } else {
            Utils.showProgress(activity);
            ShareUtils.share(buildShareContent(), shareHelper,
                11, 100003, shareCallback);
          }
          break;
      }
    }
  };

  @Override
  public void onActivityResult(int requestCode, int resultCode, Intent data) {
    // Only these three request codes are forwarded to the current share helper, and only once a
    // share button has created one.
    if (shareHelper != null) {
      if (requestCode == 10103 || requestCode == 10001
          || requestCode == 10104) {
        shareHelper.onActivityResult(requestCode, resultCode, data);
      }
    }
    super.onActivityResult(requestCode, resultCode, data);
  }

  /**
   * 封装分享信息
   */
  private ShareContent buildShareContent() {
    // Builds share text from the first object of a stored JSON array; returns null when nothing is
    // stored (after a failure toast) or when parsing throws.
    String myWatch = PrefsHelper.getMyWatch();
    ShareContent info = null;
    if (!TextUtils.isEmpty(myWatch)) {
      try {
        JSONArray jsonArray = new JSONArray(myWatch);
        JSONObject jsonObject = jsonArray.optJSONObject(0);
        info = new ShareContent();
        info.content = jsonObject.optString("content");// 分享的内容
        info.title = jsonObject.optString("title");// 分享的标题
        if (selectedItem.getRoomId() != 0) {// 分享直播间
          // A url containing {roomId}, with room id 123, becomes the same url with 123 in place of
          // the placeholder.
          info.url = jsonObject.optString("url").replace("{roomId}", selectedItem.getRoomId() + "");
        } else {
          info.url = jsonObject.optString("userUrl");//无直播间
        }
        info.postUrl = selectedItem.getRidUrl();//帖子链接
        info.shareType = 2;
      } catch (JSONException e) {
        e.printStackTrace();
      }
    } else {
      Utils.dismissProgress(context);
      Utils.showToast(context, "分享失败");
    }
    return info;
  }

  private ShareListener shareCallback = new ShareListener() {

    @Override
    public void onSuccess() {
      Utils.dismissProgress(context);
      // Share results are sent through the handler, whose switch shows the matching toast.
      handler.sendEmptyMessage(1005);
    }

    @Override
    public void onError() {
      Utils.dismissProgress(context);
      handler.sendEmptyMessage(1004);
    }

    @Override
    public void onCancel() {
      Utils.dismissProgress(context);
      handler.sendEmptyMessage(1006);
    }
  };

  private Handler handler = new Handler() {
    @Override
    public void handleMessage(Message msg) {
      if (handler == null) {
        return;
      }
      try {
        // Runs handleResponse before the share switch, so share messages first clear isLoading and
        // the progress dialog there.
        handleResponse(msg.what, msg.obj, msg.arg1);
        switch (msg.what) {
          case 1006:
            Utils.showToast(context, R.string.share_cancel);
            break;
          case 1004:
            Utils.showToast(context, R.string.share_fail);
            break;
          case 1005:
            Utils.showToast(context, R.string.share_success);
            // Only a successful share is reported to RequestHelper.
            RequestHelper.reportShare(shareHelper, -1);
            break;
        }
      } catch (Exception e) {
        e.printStackTrace();
      }
    }
  };

  private void postRefreshUserInfo() {
    EventBus.getDefault().post(new ListEvent(ListEvent.ListEventType.REFRESH_USER_INFO));
  }

  /**
   * 删除动态
   */
  @Override
  public void onDeleted(int rid) {
    // Removes the first post with the matching rid and stops scanning.
    List<DynamicPost> postList = adapter.getItems();
    for (int i = 0; i < postList.size(); i++) {
      if (rid == postList.get(i).getRid()) {
        postList.remove(i);
        postRefreshUserInfo();
        refreshList();
        // Once the last loaded post is deleted, the list reloads from the start in case more posts
        // exist on the server (unless the refresh just posted already started that load).
        if (postList.size() == 0 && !isLoading) {
          loadedCount = 0;
          loadPage(loadedCount, 5);
        }
        break;
      }
    }
  }

  /**
   * relationStatus 0 sends type 2 and any other value sends type 1; the request is skipped while a
   * page load is in flight.
   */
  public void toggleLike(int relationStatus, int uid, int selectedIdx) {
    this.selectedIdx = selectedIdx;
    this.actionType = relationStatus == 0 ? 2 : 1;
    if (!isLoading) {
      HashMap<Object, Object> params = new HashMap<Object, Object>();
      params.put("fuid", uid);
      params.put("type", actionType);
      ServiceTask task = new ServiceTask(10052, params);
      activity.addTask(task, context, handler);
    }
  }

  @Override
  public void onCommentPublished(int visibility, CommentTarget replyInfo) {
    this.replyInfo = replyInfo;
    editTextBody.setVisibility(visibility);
    // set bottom view visibility
    EventBus.getDefault().post(new ListEvent(ListEvent.ListEventType.UPDATE_BOTTOM_VIEW_VISIBILITY, visibility));
    // The home screen's bottom navigation is hidden and shown together with the comment bar.
    if (activity instanceof HomeActivity) {
      ((HomeActivity) activity).setBottomNavVisibility(visibility);
    }

    updateHint(replyInfo);
    if (visibility == View.VISIBLE) {
      commentEdit.requestFocus();
      KeyboardUtils.showKeyboard(commentEdit.getContext(), commentEdit);
    } else if (View.GONE == visibility) {
      commentEdit.setText("");
      KeyboardUtils.hideKeyboard(commentEdit.getContext(), commentEdit);
    }
  }

  @Override
  public void onReplyOpened(int selectedIdx) {
    // Flips the row's relation before calling toggleLike: status 0 becomes 1 and sends type 1, and
    // the reply then sets status 1; status 1 sends type 2 and ends at 0.
    DynamicPost selectedItem = adapter.getItems().get(selectedIdx);
    int relation = selectedItem.getRelationStatus();
    relation = relation == 0 ? 1 : 0;
    toggleLike(relation, selectedItem.getUid(), selectedIdx);
  }

  @Override
  public void onCommentAdded(int selectedIdx, DynamicComment dynamicComment, String errorString) {
    if (dynamicComment != null) {
      DynamicPost selectedItem = adapter.getItems().get(selectedIdx);
      selectedItem.setCommentNum(selectedItem.getCommentNum() + 1);
      selectedItem.getCommentList().add(0, dynamicComment);
      refreshList();
    } else {
      Utils.showTip(context, errorString);
    }
    commentEdit.setText("");
  }

  @Override
  public void onPraised(int uid, PraiseEntry praiseEntry) {
    if (praiseEntry != null) {
      DynamicPost selectedItem = adapter.getItems().get(uid);
      selectedItem.setPraiseNum(selectedItem.getPraiseNum() + 1);
      selectedItem.setPraised(1);
      selectedItem.getPraiseList().add(0, praiseEntry);
      // Keeps at most 16 praise entries, so a 17th drops the oldest from the end.
      if (selectedItem.getPraiseList().size() > 16) {
        selectedItem.getPraiseList().remove(selectedItem.getPraiseList().size() - 1);
      }
      refreshList();
    }
  }

  /**
   * 监听软键盘的显示与隐藏
   */
  private void setupKeyboardListener() {
    // Watches layout passes of the body layout to see when the soft keyboard opens or closes.
    bodyLayout = findView(R.id.bodyLayout);
    bodyLayout.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

      @Override
      public void onGlobalLayout() {

        Rect r = new Rect();
        bodyLayout.getWindowVisibleDisplayFrame(r);
        // Measure the visible frame from below the status bar
        int statusBarTop = Utils.getStatusBarHeight();
        int screenHeight = bodyLayout.getRootView().getHeight();
        // The frame top is forced to the status bar height so the gap does not count the status
        // bar.
        if (r.top != statusBarTop) {
          r.top = statusBarTop;
        }
        // For example, a 1920px root with a visible frame from 72 to 1100 gives a gap of 892.
        int heightDifference = screenHeight - (r.bottom - r.top);

        if (heightDifference == keyboardHeight) {
          return;
        }
        keyboardHeight = heightDifference;
        // On hide, the comment bar closes and a list shrunk by isListOverflow returns to full
        // height.
        if (!isKeyboardShown()) {
          onCommentPublished(View.GONE, null);
          if (!listOverflow && listNeedsScroll) {
            Utils.setListViewHeight(listView, context);
          }
        } else {
          if (replyInfo != null) {
            // Posted so that the full-scroll event and refocus happen after the current layout
            // pass.
            handler.post(new Runnable() {
              @Override
              public void run() {
                EventBus.getDefault().post(new ListEvent(ListEvent.ListEventType.FULL_SCROLL, listView));
                commentEdit.requestFocus();
              }
            });
          }
        }
      }
    });
  }

  /**
   * The keyboard counts as shown when the visible frame ends above two thirds of the decor height,
   * for example below 1280 on a 1920px window.
   */
  public boolean isKeyboardShown() {
    int decorViewHeight =
        activity.getWindow().getDecorView().getHeight();
    Rect r = new Rect();

    View contentView = activity.getWindow().getDecorView();
    contentView.getWindowVisibleDisplayFrame(r);

    return decorViewHeight * 2 / 3 > r.bottom;
  }

  private void refreshList() {
    // The list height is recomputed from its content before the adapter redraws.
    Utils.setListViewHeight(listView, activity);
    adapter.notifyDataSetChanged();
  }

  @Override
  public void loadData() {
  }

  /**
   * 刷新整个页面
   */
  public void refreshData() {
    // Does nothing before onCreate has stored the activity, and nothing while a load is in flight.
    if (activity == null) {
      return;
    }
    if (isLoading == false) {
      loadedCount = 0;
      Utils.showProgress(activity);
      isLoading = true;
      loadPage(loadedCount, 5);
    }
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    activity = (BaseActivity) getActivity();
    // The application context used for toasts and tasks is taken from the host activity, which
    // must be a BaseActivity.
    context = activity.getApplicationContext();
    Bundle args = getArguments();
    // Arguments must be present and carry the shown user's id and the own-card flag.
    userId = args.getInt("id");
    isOwnCard = args.getBoolean("isOwnCard");
  }

  @Override
  public void onDestroy() {
    if (presenter != null) {
      // Detaches the presenter so it stops calling back into this fragment.
      presenter.detach();
    }
    super.onDestroy();
  }
}
