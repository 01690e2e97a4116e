/*
 * Shows the shared feed of posts in a pull-to-refresh list, paging through the server five posts
 * at a time and letting the user comment on posts inline. Requests go out as ServiceTask jobs
 * through the host BaseActivity, and every reply comes back on uiHandler into handleResponse,
 * which clears the loading flag, merges pages into dynamicList and hands the list to the adapter.
 * The fragment registers itself with DynamicSpacePresenter, and its listener methods open and
 * close the comment box and update posts in place for new comments, praises, deletions and
 * relation changes. A global layout listener measures the soft keyboard so the post being answered
 * can be scrolled above the comment box. The most recent first page is cached to a text file and
 * shown before the first refresh returns.
 */
package com.alsania.dynamicspace.fragment;

import android.annotation.SuppressLint;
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
import com.alsania.dynamicspace.mvp.contract.DynamicSpaceListeners;
import com.alsania.dynamicspace.mvp.presenter.DynamicSpacePresenter;
import com.alsania.utils.KeyboardUtils;
import com.alsania.dynamicspace.model.CommentTarget;
import com.alsania.dynamicspace.widgets.CommentListView;
import com.alsania.net.ApiPaths;
import com.alsania.service.ServiceTask;
import com.alsania.ui.BaseActivity;
import com.alsania.ui.DynamicSpaceActivity;
import com.alsania.ui.HomeActivity;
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

/**
 * "所有用户共有的动态空间"的fragment
 */

public class AllDynamicFragment extends BaseFragment implements AbsListView.OnScrollListener, DynamicSpaceListeners.DynamicSpaceListener, PullToRefreshView.OnHeaderRefreshListener {

    /* 接收请求结果 */
    private Handler uiHandler = new Handler() {
        // Every ServiceTask result arrives here. msg.what carries the task id and msg.obj the
        // result map, which handleResponse reads as params[0] and params[1]. Any exception thrown
        // while reading the result is printed instead of crashing the UI thread.
        public void handleMessage(Message msg) {
            if (uiHandler == null) return;
            try {
                handleResponse(msg.what, msg.obj, msg.arg1);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    /**
     * 回复编辑框的最大长度
     */
    public int maxLength = 100;

    /**
     * Sends task 10052 with the target uid and a type derived from status: status 0 gives digType
     * 2, and any other status gives 1. The position and type are kept in fields because the
     * response handler needs both to update the list. The request is skipped while loading is
     * true, and this method leaves that flag unchanged.
     */
    public void requestPraise(int status, int fuid, int position) {
        clickedPosition = position;
        digType = status == 0 ? 2 : 1;
        if (!loading) {
            HashMap hoParams = new HashMap();
            hoParams.put("fuid", fuid);
            hoParams.put("type", digType);
            ServiceTask oTask = new ServiceTask(10052, hoParams);
            activity.addTask(oTask, context, uiHandler);
        }
    }

    private PullToRefreshView refreshView;
    private ListView listView;
    private Context context;

    /**
     * A header refresh sets this back to 0. Each successful list response adds its size, so after
     * two pages of 5 the next load-more starts at 10.
     */
    private int page = 0;// 已加载条数，作为请求的起始位置
    /**
     * Set by onHeaderRefresh and onScroll, and cleared by handleResponse for every task result, so
     * two list requests never overlap.
     */
    private boolean loading = false;
    /**
     * True only for a header refresh, which makes handleResponse show the update count tip.
     */
    private boolean refreshing = false;
    /**
     * Mirrors the server's hasNext flag; once it reads 0, onScroll stops requesting further pages.
     */
    private boolean hasNext = true;
    private boolean listReset = false;
    private List<DynamicPost> dynamicList = new ArrayList<DynamicPost>();// 动态列表

    private DynamicSpacePresenter presenter;
    private BaseActivity activity;
    private LoadMoreView footerHelper;
    private View footerView;
    private int clickedPosition;// 当前点击的位置
    private int digType;// 请求类型，1或2
    private DynamicSpaceAdapter adapter;
    /**
     * Latest value from onScrollStateChanged. onScroll loads more only while this is not idle.
     */
    private int scrollState;
    private TextView newDataTip;
    private Handler tipHandler;
    /**
     * The pending hide of newDataTip, kept so that hideNewTip or the next header refresh can
     * cancel it.
     */
    private Runnable tipHideRunnable;
    private boolean tipShowing;
    /**
     * True when the last first page put a pinned topList at the head of dynamicList.
     * onHeaderRefresh then reads lastRid from index 1 instead of 0.
     */
    private boolean hasTopItems;

    /**
     * 回复编辑的body
     */
    private LinearLayout editBodyLayout;

    /**
     * 回复编辑框
     */
    private EditText commentEdit;

    /**
     * 发送按钮
     */
    private TextView sendButton;

    /**
     * 回复内容所在位置
     */
    private CommentTarget selectedTarget;

    /**
     * 这个布局的高度取决于软键盘是否弹出。
     */
    private RelativeLayout bodyLayout;
    /**
     * Last measured gap between the root height and the visible frame. The layout listener acts
     * only when this value changes.
     */
    private int keyboardHeight;
    private int rootHeight;
    private int editBodyHeight;
    /**
     * Distance from the replied comment down to the bottom of its post item, which computeOffset
     * adds for replies.
     */
    private int replyOffset;

    /**
     * 点击回复按钮的那个item高度值
     */
    private int itemHeight;

    /**
     * 点击回复按钮的那个item的底(y)部位置
     */
    private int itemBottom;

    @Override
    protected View createView() {
        return View.inflate(getActivity(), R.layout.all_dynamic_space_fragment,
                null);
    }

    /**
     * The argument is compared with each post's rid, and only the first match is removed before
     * the adapter is refreshed.
     */
    @Override
    public void onDeleted(int position) {
        List<DynamicPost> datas = adapter.getItems();
        for (int i = 0; i < datas.size(); i++) {
            if (position == datas.get(i).getRid()) {
                datas.remove(i);
                adapter.notifyDataSetChanged();
                break;
            }
        }
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    protected void initViews() {
        // The application context, not the activity, is passed to requests, toasts and cache file
        // access.
        activity = (BaseActivity) getActivity();
        context = activity.getApplicationContext();
        refreshView = (PullToRefreshView) findView(R.id.refresh_all_dynamic_space);
        listView = (ListView) findView(R.id.lv_all_dynamic_space);
        newDataTip = (TextView) findView(R.id.tv_new_before);

        footerHelper = new LoadMoreView(activity);
        footerView = footerHelper.createView();

        presenter = new DynamicSpacePresenter(this);
        adapter = new DynamicSpaceAdapter(activity, presenter, 1);
        listView.setAdapter(adapter);
        listView.addFooterView(footerView);

        // A touch on the list closes an open comment box first; see onTouchList.
        listView.setOnTouchListener((v, event) -> onTouchList(v, event));

        editBodyLayout = (LinearLayout) findView(R.id.editTextBodyLl);
        commentEdit = (EditText) findView(R.id.circleEt);
        sendButton = (TextView) findView(R.id.sendIv);
        sendButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (presenter != null) {
                    String commentText = commentEdit.getText().toString().trim();

                    // Empty or whitespace-only text shows a toast and returns early, which leaves
                    // the box open.
                    if (TextUtils.isEmpty(commentText)) {
                        Utils.showToast(context, "评论内容不能为空");
                        return;
                    }
                    // selectedTarget must already have been set by onCommentPublished with
                    // VISIBLE. Its circlePosition picks the post whose rid and roomId are sent
                    // with the comment.
                    List<DynamicPost> dynamics = adapter.getItems();
                    int rid = dynamics.get(selectedTarget.circlePosition).getRid();
                    int replyId = selectedTarget.replyId;
                    int roomId = dynamics.get(selectedTarget.circlePosition).getRoomId();
                    presenter.publishComment(rid, commentText, replyId, roomId, selectedTarget);
                }
                // Runs after publishing and also when the presenter is null. It closes the box,
                // clears the text and hides the keyboard.
                onCommentPublished(View.GONE, null);
            }
        });
        adapter.notifyDataSetChanged();
        listView.setOnScrollListener(this);
        refreshView.setOnHeaderRefreshListener(this);

        setupKeyboardListener();

        // The list stays disabled until handleResponse enables it on the first result.
        listView.setEnabled(false);

        // Shows the cached first page, parsed from its "dynSpaceList" array, while the refresh
        // started below fetches fresh data. A parse error leaves the list empty.
        String cache = PrefsHelper.readTextFile(context, "allDynamicCache");
        if (!TextUtils.isEmpty(cache)) {
            try {
                JSONObject oJson = new JSONObject(cache);
                ArrayList<DynamicPost> list = DynamicPost.parseList(oJson, "dynSpaceList");
                dynamicList.clear();
                dynamicList.addAll(list);
                adapter.setItems(dynamicList);
                adapter.notifyDataSetChanged();
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        refreshView.startHeaderRefresh();

        commentEdit.addTextChangedListener(new TextWatcher() {
            private int editStart;
            private int editEnd;

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Input past maxLength is cut by deleting from one before the selection start up
                // to the selection end. The text and cursor are then reset. Example: a 101st
                // character typed at the end leaves the selection at 101, so [100,101) is deleted
                // and 100 characters remain. setText runs this watcher again, where num is now 0,
                // so nothing more happens.
                int num = maxLength - s.length();
                editStart = commentEdit.getSelectionStart();
                editEnd = commentEdit.getSelectionEnd();
                if (num < 0) {
                    s.delete(editStart - 1, editEnd);
                    commentEdit.setText(s);
                    commentEdit.setSelection(maxLength);
                    Utils.showMessage(context, R.string.dynamic_comment_num);
                }
            }
        });
    }

    @Override
    public void onReplyOpened(int position) {
        // Flips the post's relation status (0 becomes 1, anything else becomes 0) before calling
        // requestPraise. Trace: status 0 becomes 1, which gives digType 1, and on success every
        // post by that uid gets status 1. Status 1 becomes 0, which gives digType 2 and sets
        // status 0 on success.
        List<DynamicPost> dynamicDynamics = adapter.getItems();
        DynamicPost post = dynamicDynamics.get(position);
        int status = post.getRelationStatus();
        status = status == 0 ? 1 : 0;
        int fuid = post.getUid();//被关注人的uid
        requestPraise(status, fuid, position);
    }

    @Override
    public void loadData() {

    }

    /**
     * 发起请求
     */
    private void requestDynamicList(int start, int recordnum, int forward, int lastRid) {
        // Builds task 200046. start is the running page count, recordnum the page size, and
        // forward is 0 for a header refresh and 1 for load-more. lastRid is the first non-pinned
        // post's rid for a refresh and the last post's rid for load-more.
        HashMap<Object, Object> hoParams = new HashMap<>();
        hoParams.put("spaceType", 1);
        hoParams.put("fuid", 0);
        hoParams.put("startindex", start);
        hoParams.put("recordnum", recordnum);
        hoParams.put("forward", forward);
        hoParams.put("lastRid", lastRid);
        ServiceTask task = new ServiceTask(200046, hoParams);
        activity.addTask(task, context, uiHandler);
    }

    private void handleResponse(Object... params) {
        // These steps run for every result, praise responses included. A praise reply therefore
        // also ends a list load in progress and stops the header animation.
        loading = false;
        listView.setEnabled(true);
        refreshView.stopHeaderRefresh();
        // A null result map skips all handling below, but the flags above have already been reset.
        int taskId = (Integer) params[0];
        HashMap hoData = (HashMap) params[1];
        if (hoData != null) {
            // A missing status code throws when it is unboxed, and handleMessage catches and
            // prints that exception.
            int statusCode = (Integer) hoData.get(ApiPaths.statusCodeKey);
            String message = (String) hoData.get(ApiPaths.messageKey);
            switch (taskId) {
                case 200046:
                    if (statusCode == 0) {
                        ArrayList dynamicList = (ArrayList) hoData.get("dynamicList");
                        ArrayList topList = (ArrayList) hoData.get("topList");
                        int hasNext = (Integer) hoData.get("hasNext");
                        int updatedCount = (Integer) hoData.get("updatedCount");
                        JSONObject oJson = (JSONObject) hoData.get("dataJson");

                        // A success without a dynamicList marks the footer as ended and leaves the
                        // current list untouched.
                        if (dynamicList == null) {
                            footerHelper.setFooterState(2);
                            return;
                        }
                        // Only page-0 responses that carry dataJson are written to the cache, so
                        // the file holds the latest such first page.
                        if (page == 0) {//下拉刷新时page为0，需首先清空list
                            this.dynamicList.clear();
                            hasTopItems = false;
                            if (oJson != null) {
                                PrefsHelper.writeTextFile(context, oJson.toString(), "allDynamicCache");
                            }
                        }
                        // Example: page 5 plus a 5-item response makes page 10, the start index of
                        // the next load-more.
                        page += dynamicList.size();
                        if (hasNext == 0) {//0没有更多
                            this.hasNext = false;
                            footerHelper.setFooterState(2);
                        } else if (hasNext == 1) {//1还有更多
                            this.hasNext = true;
                        }
                        if (dynamicList.size() == 0) {// 底部，不允许加载更多
                            footerHelper.setFooterState(2);
                        }
                        this.dynamicList.addAll(dynamicList);
                        // Pinned items are inserted at index 0 after the page is appended. This
                        // happens on every response that carries them, load-more included, and
                        // hasTopItems records it.
                        if (topList != null && topList.size() > 0) {
                            hasTopItems = true;
                            this.dynamicList.addAll(0, topList);
                        }

                        // The tip appears only for header refreshes. Counts from 1 to 98 are shown
                        // as they are, 99 or more as "99+", and 0 or less as no update; for
                        // example, 120 shows "99+". The tip hides itself after 2000 ms unless
                        // hideNewTip or the next refresh cancels it first.
                        if (refreshing) {
                            if (updatedCount > 0 && updatedCount < 99) {
                                newDataTip.setText("动态广场更新" + updatedCount + "条动态");
                            } else if (updatedCount >= 99) {
                                newDataTip.setText("动态广场更新99+条动态");
                            } else {
                                newDataTip.setText("暂无更新");
                            }
                            newDataTip.setVisibility(View.VISIBLE);
                            tipShowing = true;
                            tipHandler = new Handler();
                            tipHideRunnable = new Runnable() {
                                @Override
                                public void run() {
                                    newDataTip.setVisibility(View.GONE);
                                    tipShowing = false;
                                }
                            };
                            tipHandler.postDelayed(tipHideRunnable, 2000);
                        }
                        adapter.setItems(this.dynamicList);
                        adapter.notifyDataSetChanged();
                    } else {
                        // Any non-zero status overwrites the cache with empty text, so the next
                        // initViews skips it, and the footer is marked as ended.
                        PrefsHelper.writeTextFile(context, "", "allDynamicCache");
                        footerHelper.setFooterState(2);
                    }
                    break;
                case 10052:
                    // The relation update runs only for ApiPaths.lastStatus or -770. The message
                    // toast below is shown for every status.
                    if (statusCode == ApiPaths.lastStatus || statusCode == -770) {
                        List<DynamicPost> data = adapter.getItems();
                        if (data != null) {
                            // Every post by the same uid as the clicked one gets the new status:
                            // digType 2 maps to 0 and 1 maps to 1. clickedPosition must still
                            // point at the same post it did when requestPraise ran.
                            int dynRelationPos = data.get(clickedPosition).getRelationStatus();
                            int fuid = data.get(clickedPosition).getUid();
                            for (int i = 0; i < data.size(); i++) {
                                if (fuid == data.get(i).getUid()) {//相同被关注人的uid都改变状态
                                    if (digType == 2) {
                                        dynRelationPos = 0;
                                    } else if (digType == 1) {
                                        dynRelationPos = 1;
                                    }
                                    data.get(i).setRelationStatus(dynRelationPos);
                                }
                            }
                            adapter.notifyDataSetChanged();
                        }
                    }
                    Utils.showToast(context, message);
                    break;
            }
        }
    }

    /**
     * Returning true consumes the touch, so while the box is open the first tap only closes it and
     * neither scrolls nor clicks the list.
     */
    private boolean onTouchList(View view, MotionEvent event) {

        if (View.VISIBLE == editBodyLayout.getVisibility()) {
            onCommentPublished(View.GONE, null);
            return true;
        }
        return false;
    }

    @Override
    public void onCommentAdded(int position, DynamicComment entry, String message) {
        if (entry != null) {
            List<DynamicPost> dynamicDynamics = adapter.getItems();
            DynamicPost post = dynamicDynamics.get(position);
            post.setCommentNum(post.getCommentNum() + 1);
            post.getCommentList().add(0, entry);
            adapter.notifyDataSetChanged();
        } else {
            Utils.showMessage(context, message);
        }
        commentEdit.setText("");
    }

    @Override
    public void onCommentPublished(int status, CommentTarget target) {
        selectedTarget = target;
        editBodyLayout.setVisibility(status);
        prepareReplyHint(target);
        if (View.VISIBLE == status) {
            commentEdit.requestFocus();
            KeyboardUtils.showKeyboard(commentEdit.getContext(), commentEdit);
        } else if (View.GONE == status) {
            commentEdit.setText("");
            KeyboardUtils.hideKeyboard(commentEdit.getContext(), commentEdit);
        }
    }

    @Override
    public void onPraised(int position, PraiseEntry entry) {
        if (entry != null) {
            List<DynamicPost> dynamicDynamics = adapter.getItems();
            DynamicPost post = dynamicDynamics.get(position);
            post.setPraiseNum(post.getPraiseNum() + 1);
            post.setPraised(1);
            post.getPraiseList().add(0, entry);
            if (post.getPraiseList().size() > 16) {
                post.getPraiseList().remove(post.getPraiseList().size() - 1);
            }
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * 准备回复内容。
     *
     * @param replyTarget 需要回复的目标
     */
    private void prepareReplyHint(CommentTarget replyTarget) {
        // A null target, as when the box is closing, leaves the hint and the stored measurements
        // unchanged.
        if (null == replyTarget) {
            return;
        }

        // getChildAt indexes only the visible children, so the adapter position is shifted by the
        // first visible position. An item that is off screen gives null and keeps the previous
        // itemHeight and itemBottom.
        int first = listView.getFirstVisiblePosition();

        View listItem = listView.getChildAt(replyTarget.circlePosition - first);

        if (null != listItem) {
            itemHeight = listItem.getMeasuredHeight();

            int location[] = {0, 0};
            listItem.getLocationOnScreen(location);

            // Screen y of the item's top plus its measured height.
            itemBottom = location[1] + itemHeight;
        }

        if (replyTarget.commentType == CommentTarget.CommentType.REPLY) {
            CommentListView commentList = (CommentListView) listItem.findViewById(R.id.commentList);
            if (null != commentList) {
                // 累加被回复评论到item底部的距离。
                View replyListItem = commentList.getChildAt(replyTarget.commentPosition);
                if (null != replyListItem) {
                    // Walks from the replied comment up through its parents until it reaches the
                    // post item, adding at each level the gap between the child's bottom and the
                    // parent's height. Example: a comment whose bottom is at 120 in a 200-high
                    // comment list adds 80; a comment list whose bottom is at 500 in a 560-high
                    // item adds 60, giving 140.
                    replyOffset = 0;
                    do {
                        int a1 = replyListItem.getBottom();

                        replyListItem = (View) replyListItem.getParent();
                        if (null != replyListItem) {
                            int a2 = replyListItem.getHeight();

                            replyOffset += (a2 - a1);
                        }
                    }
                    while (null != replyListItem && replyListItem != listItem);
                }
            }

            // The hint names the user being answered for a reply; a public comment gets a generic
            // prompt.
            commentEdit.setHint("回复 " + replyTarget.replyUser.getName() + ":");
        } else {
            commentEdit.setHint("说点什么...");
        }
    }

    /**
     * 设置键盘显示监听器。
     */
    private void setupKeyboardListener() {
        // onGlobalLayout runs after every layout pass of the window, including when the keyboard
        // opens or closes.
        bodyLayout = (RelativeLayout) findView(R.id.bodyLayout);
        bodyLayout.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                Rect r = new Rect();
                bodyLayout.getWindowVisibleDisplayFrame(r);

                int statusBarHeight = getStatusBarHeight();
                int h = bodyLayout.getRootView().getHeight();

                // Forcing top to the status bar height makes the measured gap count the status bar
                // as well as any keyboard.
                if (r.top != statusBarHeight) {
                    r.top = statusBarHeight;
                }
                // Example: root height 1920, visible bottom 1100 and top 60 give 1920 - 1040 =
                // 880. With no keyboard the bottom is 1920, which leaves 60.
                int newKeyboardHeight = (h - (r.bottom - r.top));

                // Only a change in height acts, so ordinary relayouts with the keyboard unchanged
                // do nothing.
                if (newKeyboardHeight == AllDynamicFragment.this.keyboardHeight) {
                    return;
                }
                AllDynamicFragment.this.keyboardHeight = newKeyboardHeight;
                rootHeight = h;
                editBodyHeight = editBodyLayout.getHeight();

                //如果键盘有高度，就认为用户点击了回复。
                if (newKeyboardHeight < 200) {
                    // A gap below 200 px counts as no keyboard, such as the 60 px status bar case,
                    // so the box closes when the keyboard goes away. A larger gap with a target
                    // set scrolls the post being answered into place using computeOffset.
                    onCommentPublished(View.GONE, null);
                } else if (null != selectedTarget) {
                    listView.setSelectionFromTop(selectedTarget.circlePosition, computeOffset(selectedTarget));
                }
            }
        });
    }

    /**
     * 获取状态栏高度
     */
    private int getStatusBarHeight() {
        // Looks up the platform's status_bar_height dimension by name and returns 0 if the
        // resource is not found.
        int result = 0;
        int resourceId = getResources().getIdentifier("status_bar_height", "dimen", "android");
        if (resourceId > 0) {
            result = getResources().getDimensionPixelSize(resourceId);
        }
        return result;
    }

    /**
     * 计算移动的距离
     *
     * @param replyTarget 回复的内容
     * @return 需要向上移动多少
     */
    private int computeOffset(CommentTarget replyTarget) {
        // Without a target the list is not shifted.
        if (replyTarget == null)
            return 0;

        // Computes the top offset passed to setSelectionFromTop. For DynamicSpaceActivity the
        // title bar, keyboard, edit box and item heights are subtracted from the root: 1920 - 150
        // - 880 - 120 - 400 = 370. For HomeActivity it is itemBottom minus the space above the
        // keyboard and box: 1500 - (1920 - 880 - 120) = 580. Any other host gives 0 before the
        // reply adjustment.
        int offset = 0;
        if (getActivity() instanceof DynamicSpaceActivity) {
            DynamicSpaceActivity activity = (DynamicSpaceActivity) getActivity();
            offset = rootHeight - activity.getTitleBarHeight() - keyboardHeight - editBodyHeight - itemHeight;
        } else if (getActivity() instanceof HomeActivity) {
            offset = itemBottom - (rootHeight - keyboardHeight - editBodyHeight);
        }

        if (replyTarget.commentType == CommentTarget.CommentType.REPLY) {
            offset += replyOffset;
        }

        return offset;
    }

    /**
     * Hides the update tip at once and cancels its pending delayed hide. When no tip is showing it
     * does nothing, so tipHandler is always set whenever it is used here.
     */
    public void hideNewTip() {
        if (tipShowing) {
            tipHandler.removeCallbacks(tipHideRunnable);
            newDataTip.setVisibility(View.GONE);
            tipShowing = false;
        }
    }

    /**
     * Scrolls to the top, disables the list until the next result enables it again, and starts a
     * header refresh.
     */
    public void resetList() {
        adapter.notifyDataSetChanged();
        listView.setSelection(0);
        listReset = true;
        listView.setEnabled(false);
        refreshView.startHeaderRefresh();
    }

    @Override
    public void onDestroy() {
        if (presenter != null) {
            presenter.detach();
        }
        super.onDestroy();
    }

    @Override
    public void onHeaderRefresh(PullToRefreshView view) {
        // Ignored while another load is running. Resets page to 0 so the response replaces the
        // list, and takes the first non-pinned post's rid as lastRid (0 for an empty list). It
        // also cancels and hides any update tip, then asks for 5 posts with forward 0.
        if (!loading) {
            loading = true;
            page = 0;
            int lastRid = 0;
            int topIndex = hasTopItems ? 1 : 0;
            if (dynamicList != null && dynamicList.size() > topIndex)
                lastRid = dynamicList.get(topIndex).getRid();
            if (tipHandler != null) {
                tipHandler.removeCallbacks(tipHideRunnable);
            }
            newDataTip.setVisibility(View.GONE);
            refreshing = true;
            requestDynamicList(page, 5, 0, lastRid);
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // Loads only while the user is scrolling and the last visible row is the last row, footer
        // included. Example: first 10, 5 visible and 15 total give 14 == 14.
        if (scrollState != SCROLL_STATE_IDLE) {
            if (firstVisibleItem + visibleItemCount - 1 == totalItemCount - 1) {
                if (hasNext && !loading) {
                    loading = true;
                    int lastRid = 0;
                    if (dynamicList != null && dynamicList.size() > 0)
                        lastRid = dynamicList.get(dynamicList.size() - 1).getRid();
                    // lastRid is the last post's rid, or 0 for an empty list. refreshing is
                    // cleared before the result can arrive, so a load-more response shows no
                    // update tip.
                    requestDynamicList(page, 5, 1, lastRid);
                    refreshing = false;
                    footerHelper.setFooterState(1);
                } else if (!hasNext) {
                    // Once hasNext is false, reaching the end only keeps the footer in its ended
                    // state.
                    footerHelper.setFooterState(2);
                }
            }
        }
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        // Stored so that onScroll can tell user scrolling from idle scroll callbacks.
        this.scrollState = scrollState;
    }
}
