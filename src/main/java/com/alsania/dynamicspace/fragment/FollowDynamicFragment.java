/*
 * Shows the feed of posts from followed users in a pull-to-refresh list that pages five posts at a
 * time, caches the first page as JSON and restores it on start. Network requests go through the
 * host activity's task queue with messageHandler as callback, and handleResult dispatches on the
 * task id: 200046 for feed pages and 10052 for follow changes. Adapter callbacks for comments,
 * praises, deletions and follow taps update the post list in place. A bottom comment box is opened
 * and closed by onCommentPublished, while a global layout listener measures the keyboard and
 * scrolls the target post just above the box.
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
import com.alsania.dynamicspace.mvp.contract.DynamicSpaceListeners.DynamicSpaceListener;
import com.alsania.utils.KeyboardUtils;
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

//广场-关注
public class FollowDynamicFragment extends BaseFragment implements
        AbsListView.OnScrollListener,
        DynamicSpaceListener,
        PullToRefreshView.OnHeaderRefreshListener {

    private PullToRefreshView refreshView;
    private ListView listView;

    private LoadMoreView loadingFooter;
    private View footerView;

    /**
     * Upper bound on comment length, enforced by the text watcher set up in initViews.
     */
    public int maxCommentLength = 100;

    private BaseActivity baseActivity;
    private Context context;

    private DynamicSpaceAdapter dynamicAdapter;
    private DynamicSpacePresenter presenter;

    private LinearLayout editTextBodyLayout;
    private EditText commentEditText;


    /**
     * Post (and optional comment) being replied to; null while the comment box is closed, and read
     * by the send button and the keyboard layout listener.
     */
    private CommentTarget replyTarget;
    /**
     * Adapter position and request type of the last follow request, kept so handleResult can apply
     * the result once the response for id 10052 arrives.
     */
    private int itemPosition;
    private int likeType;

    private int scrollState;
    /**
     * Number of posts received since the last refresh, sent as the start index of the next page;
     * resetting it to 0 makes the next response replace the list and rewrite the cache.
     */
    private int loadedCount = 0;
    private boolean isLoading = false;
    private boolean hasMore = true;
    private boolean isPending = false;
    private boolean isScrollingToTop = false;
    private List<DynamicPost> dynamicList = new ArrayList<>();

    /**
     * Layout measurements refreshed by the global layout listener whenever the keyboard height
     * changes, and consumed by computeScrollOffset.
     */
    private int editTextBodyHeight;
    private int keyboardHeight;
    private int screenHeight;


    /**
     * Geometry of the post being replied to, filled by prepareReplyTarget from the views currently
     * on screen.
     */
    private int itemHeight;
    private int replyOffset;
    private int itemBottomY;


    private RelativeLayout bodyLayout;

    private TextView sendView;

    /**
     * Packs the message as [what, obj, arg1] so handleResult sees the task id first and the
     * response map second; exceptions are printed rather than rethrown.
     */
    private Handler messageHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (messageHandler == null)
                return;
            try {
                handleResult(new Object[]{msg.what, msg.obj, msg.arg1});
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    /**
     * Returns the y offset for setSelectionFromTop that puts the target post just above the
     * comment box. For DynamicSpaceActivity with screen 1920, title bar 150, keyboard 800, box 120
     * and item 400, the offset is 1920-150-800-120-400 = 450. For HomeActivity with item bottom
     * 1500 it is 1500-(1920-800-120) = 500. A reply adds replyOffset; any other activity gets 0
     * plus that.
     */
    private int computeScrollOffset(CommentTarget replyTarget) {
        if (replyTarget == null)
            return 0;
        int offset = 0;
        if (getActivity() instanceof DynamicSpaceActivity) {
            offset = (((screenHeight - ((DynamicSpaceActivity) getActivity()).getTitleBarHeight()) - keyboardHeight) - editTextBodyHeight) - itemHeight;
        } else if (getActivity() instanceof HomeActivity) {
            offset = itemBottomY - (screenHeight - keyboardHeight - editTextBodyHeight);
        }
        if (replyTarget.commentType == CommentTarget.CommentType.REPLY)
            offset += replyOffset;
        return offset;
    }


    /**
     * Queues a feed request of type 2 for `recordnum` posts starting at `startindex`; the response
     * returns to handleResult under id 200046.
     */
    private void requestDynamicList(int startindex, int recordnum) {
        HashMap<Object, Object> map = new HashMap<Object, Object>();
        map.put("spaceType", 2);
        map.put("fuid", 0);
        map.put("startindex", startindex);
        map.put("recordnum", recordnum);
        map.put("forward", 0);
        map.put("lastRid", 0);
        ServiceTask mTask = new ServiceTask(200046, map);
        baseActivity.addTask(mTask, context, messageHandler);
    }

    /**
     * Every response, including a follow response, clears isLoading, re-enables the list and stops
     * the header spinner before the id is checked. A null response map ends here with no other
     * change.
     */
    private void handleResult(Object... result) {
        isLoading = false;
        listView.setEnabled(true);
        refreshView.stopHeaderRefresh();
        int id = (Integer) result[0];
        HashMap<String, Object> hashMap = (HashMap<String, Object>) result[1];
        if (hashMap == null) {
            return;
        }
        int statusCode = (Integer) hashMap.get(ApiPaths.statusCodeKey);
        String message = (String) hashMap.get(ApiPaths.messageKey);
        switch (id) {
            case 10052:
                // Either of these two status codes counts as success; every post by the same user
                // then gets the new relation status. For example likeType 2 sets status 0 and
                // likeType 1 sets status 1. The server message is shown in both outcomes.
                if (statusCode == ApiPaths.lastStatus || statusCode == -770) {
                    List<DynamicPost> childList = dynamicAdapter.getItems();
                    if (childList != null) {
                        int status = childList.get(itemPosition).getRelationStatus();
                        int uid = childList.get(itemPosition).getUid();

                        for (int i = 0; i < childList.size(); i++) {
                            int currentUid = childList.get(i).getUid();
                            if (uid == currentUid) {

                                if (likeType == 2) {
                                    status = 0;
                                } else if (likeType == 1) {
                                    status = 1;
                                }
                                childList.get(i).setRelationStatus(status);
                            }
                        }
                        dynamicAdapter.notifyDataSetChanged();
                    }
                }
                Utils.showToast(context, message);
                break;
            case 200046:
                // On a first page (loadedCount 0) the old list is cleared and the raw JSON is
                // saved as the cache that initViews reads back. hasNext 0 stops further paging and
                // shows the end footer, while hasNext 1 re-enables it.
                if (statusCode == 0) {
                    ArrayList<DynamicPost> list = (ArrayList<DynamicPost>) hashMap.get("dynamicList");
                    int hasNext = (Integer) hashMap.get("hasNext");
                    JSONObject dataJson = (JSONObject) hashMap.get("dataJson");
                    if (list == null) {
                        loadingFooter.setFooterState(2);
                        return;
                    }
                    if (loadedCount == 0) {
                        dynamicList.clear();
                        if (dataJson != null) {
                            PrefsHelper.writeTextFile(context, dataJson.toString(), "followDynamicCache");
                        }
                    }
                    loadedCount += list.size();
                    if (hasNext == 0) {
                        hasMore = false;
                        loadingFooter.setFooterState(2);
                    } else if (hasNext == 1) {
                        hasMore = true;
                    }
                    if (list.size() == 0) {
                        loadingFooter.setFooterState(2);
                    }
                    dynamicList.addAll(list);
                    dynamicAdapter.setItems(dynamicList);
                    dynamicAdapter.notifyDataSetChanged();
                } else {
                    PrefsHelper.writeTextFile(context, "", "allDynamicCache");
                    loadingFooter.setFooterState(2);
                }
                break;
        }
    }

    /**
     * Measures the target post's height and screen bottom from its visible row; the row is found
     * by subtracting the first visible position from the post's adapter position.
     */
    private void prepareReplyTarget(CommentTarget replyTarget) {

        if (replyTarget == null)
            return;

        int firstVisibleItem = listView.getFirstVisiblePosition();
        View parentItemView = listView.getChildAt(replyTarget.circlePosition - firstVisibleItem);
        if (parentItemView != null) {
            itemHeight = parentItemView.getMeasuredHeight();
            int[] parentItemViewLocation = new int[2];
            parentItemView.getLocationOnScreen(parentItemViewLocation);
            itemBottomY = parentItemViewLocation[1] + itemHeight;
        }
        // For a reply, walks up from the comment row to the post row, adding at each level the
        // space between the child's bottom and its parent's height. This gives how far the comment
        // sits above the post's bottom edge, and sets the hint to name the user being replied to.
        if (replyTarget.commentType == CommentTarget.CommentType.REPLY) {

            CommentListView commentListView = (CommentListView) parentItemView.findViewById(R.id.commentList);
            if (commentListView != null) {
                View childItemView = commentListView.getChildAt(replyTarget.commentPosition);
                if (childItemView != null) {
                    replyOffset = 0;
                    int childItemViewTop;

                    do {
                        childItemViewTop = childItemView.getBottom();
                        childItemView = (View) childItemView.getParent();
                        if (childItemView != null)
                            replyOffset += childItemView.getHeight() - childItemViewTop;
                    } while (childItemView != null && childItemView != parentItemView);
                }

            }

            commentEditText.setHint("回复 " + replyTarget.replyUser.getName() + ":");
        } else {
            commentEditText.setHint("说点什么...");
        }
    }

    /**
     * Must run after editTextBodyLayout is assigned, because the listener reads its height.
     */
    private void setupLayoutListener() {
        bodyLayout = (RelativeLayout) findView(R.id.bodyLayout);
        //注册一个回调函数，当键盘弹起导致屏幕大小发生变化时，由该回调函数获取屏幕确切大小
        bodyLayout.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                Rect r = new Rect();
                bodyLayout.getWindowVisibleDisplayFrame(r);

                int statusBarHeight = getStatusBarHeight();

                // Keyboard height is the root view height minus the visible frame height. With
                // root 1920, top 72 and bottom 1120 it is 1920-1048 = 872. With the keyboard
                // closed and bottom 1920 it drops to 72, below the 200 threshold.
                int screenHeight = bodyLayout.getRootView().getHeight();
                if (r.top != statusBarHeight) {
                    //在沉浸式状态栏时r.top＝0，通过getStatusBarHeight获取状态栏高度
                    r.top = statusBarHeight;
                }
                //计算键盘的高度
                int keyboardHeight = screenHeight - (r.bottom - r.top);

                // Layout passes that do not change the keyboard height are ignored, so the list is
                // repositioned only once per keyboard change.
                if (keyboardHeight == FollowDynamicFragment.this.keyboardHeight) {
                    //和上次获取的高度一样
                    return;
                } else {
                    FollowDynamicFragment.this.keyboardHeight = keyboardHeight;
                    FollowDynamicFragment.this.screenHeight = screenHeight;
                    FollowDynamicFragment.this.editTextBodyHeight = editTextBodyLayout.getHeight();
                }
                // A small difference is treated as the keyboard being hidden, which closes the
                // comment box and clears replyTarget.
                if (keyboardHeight < 200) {
                    //说明是隐藏键盘的情况
                    onCommentPublished(View.GONE, null);
                    return;
                }
                if (replyTarget != null) {
                    // 将评论条目置于键盘上方
                    listView.setSelectionFromTop(replyTarget.circlePosition, computeScrollOffset(replyTarget));
                }
            }
        });
    }

    /**
     * Reads the platform's status_bar_height dimension, falling back to 0 when the resource id is
     * not found.
     */
    private int getStatusBarHeight() {
        int result = 0;
        int resourceId = getResources().getIdentifier("status_bar_height", "dimen", "android");
        if (resourceId > 0) {
            result = getResources().getDimensionPixelSize(resourceId);
        }
        return result;
    }

    @Override
    protected View createView() {
        return View.inflate(getActivity(), R.layout.follow_dynamic_space_fragment, null);
    }

    /**
     * Removes only the first post whose rid matches, then refreshes the adapter.
     */
    @Override
    public void onDeleted(int rid) {
        List<DynamicPost> childList = dynamicAdapter.getItems();
        for (int i = 0; i < childList.size(); i++) {
            int currentrid = childList.get(i).getRid();
            if (rid == currentrid) {
                childList.remove(i);
                dynamicAdapter.notifyDataSetChanged();
                break;
            }
        }
    }

    /**
     * A status of 0 sends type 2, any other value sends type 1; handleResult maps type 2 back to
     * relation status 0 and type 1 to 1.
     */
    public void requestFollow(int status, int uid, int position) {
        this.itemPosition = position;
        likeType = (status == 0) ? 2 : 1;
        HashMap<Object, Object> map = new HashMap<Object, Object>();
        map.put("fuid", uid);
        map.put("type", likeType);
        ServiceTask mTask = new ServiceTask(10052, map);
        baseActivity.addTask(mTask, context, messageHandler);
    }

    /**
     * On success the comment is put at the head of the post's list and its count goes up by one;
     * on failure the error text is shown. The input is cleared either way.
     */
    @Override
    public void onCommentAdded(int position, DynamicComment comment, String errText) {
        if (comment != null) {
            DynamicPost post = dynamicAdapter.getItems().get(position);
            post.setCommentNum(post.getCommentNum() + 1);
            post.getCommentList().add(0, comment);
            dynamicAdapter.notifyDataSetChanged();
        } else {
            Utils.showToast(context, errText);
        }
        commentEditText.setText("");
    }

    @Override
    public void onPraised(int position, PraiseEntry reward) {
        if (reward != null) {
            DynamicPost post = dynamicAdapter.getItems().get(position);
            post.setPraiseNum(post.getPraiseNum() + 1);
            post.setPraised(1);
            post.getPraiseList().add(0, reward);
            if (post.getPraiseList().size() > 16) {
                post.getPraiseList().remove(post.getPraiseList().size() - 1);
            }
            dynamicAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Central open/close path for the comment box. Storing the target before preparing it lets the
     * layout listener scroll to it once the keyboard has resized the window.
     */
    @Override
    public void onCommentPublished(int open, CommentTarget replyTarget) {
        this.replyTarget = replyTarget;
        editTextBodyLayout.setVisibility(open);
        prepareReplyTarget(replyTarget);
        if (open == View.VISIBLE) {
            commentEditText.requestFocus();
            KeyboardUtils.showKeyboard(commentEditText.getContext(), commentEditText);
        } else if (View.GONE == open) {
            commentEditText.setText("");
            KeyboardUtils.hideKeyboard(commentEditText.getContext(), commentEditText);

        }
    }

    /**
     * Inverts the post's current relation: status 0 passes 1, which requests type 1 and sets
     * status 1 on success; any other status passes 0, which requests type 2 and sets status 0.
     */
    @Override
    public void onReplyOpened(int position) {
        DynamicPost post = dynamicAdapter.getItems().get(position);
        int status = (post.getRelationStatus() == 0) ? 1 : 0;
        requestFollow(status, post.getUid(), position);
    }

    @Override
    protected void initViews() {
        // The application context is kept for toasts, cache files and task submission, so they do
        // not hold the activity.
        baseActivity = (BaseActivity) getActivity();
        context = baseActivity.getApplicationContext();
        refreshView = (PullToRefreshView) findView(R.id.refresh_follow_dynamic_space);
        listView = (ListView) findView(R.id.lv_follow_dynamic_space);
        loadingFooter = new LoadMoreView(baseActivity);
        footerView = loadingFooter.createView();

        presenter = new DynamicSpacePresenter(this);
        dynamicAdapter = new DynamicSpaceAdapter(baseActivity, presenter, 2);
        listView.setAdapter(dynamicAdapter);
        listView.addFooterView(footerView);
        // While the comment box is open, any touch on the list closes it and is consumed, so the
        // list does not scroll or click.
        listView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (editTextBodyLayout.getVisibility() == View.VISIBLE) {
                    onCommentPublished(View.GONE, null);
                    return true;
                }
                return false;
            }
        });

        editTextBodyLayout = (LinearLayout) findView(R.id.editTextBodyLl);
        commentEditText = (EditText) findView(R.id.circleEt);
        sendView = (TextView) findView(R.id.sendIv);
        sendView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Empty or whitespace-only input is rejected. Otherwise the post id and room come
                // from the item at replyTarget's circlePosition, and the box closes after
                // publishing.
                if (presenter != null) {
                    String content = commentEditText.getText().toString().trim();
                    if (TextUtils.isEmpty(content)) {
                        Utils.showToast(context, "评论内容不能为空");
                        return;
                    }
                    List<DynamicPost> childList = dynamicAdapter.getItems();
                    int rid = childList.get(replyTarget.circlePosition).getRid();
                    int toUid = replyTarget.replyId;
                    int roomNum = childList.get(replyTarget.circlePosition).getRoomId();
                    presenter.publishComment(rid, content, toUid, roomNum, replyTarget);
                }
                onCommentPublished(View.GONE, null);
            }
        });
        dynamicAdapter.notifyDataSetChanged();
        listView.setOnScrollListener(this);
        refreshView.setOnHeaderRefreshListener(this);
        setupLayoutListener();
        refreshView.startHeaderRefresh();

        // Shows the cached first page, if any, from the file written by a successful first-page
        // response.
        String dynamicCacheJson = PrefsHelper.readTextFile(context, "followDynamicCache");
        if (!TextUtils.isEmpty(dynamicCacheJson)) {

            try {
                JSONObject json = new JSONObject(dynamicCacheJson);
                ArrayList<DynamicPost> list = DynamicPost.parseList(json, "dynSpaceList");
                dynamicList.clear();
                dynamicList.addAll(list);
                dynamicAdapter.setItems(dynamicList);
                dynamicAdapter.notifyDataSetChanged();
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        //检测输入字符
        commentEditText.addTextChangedListener(new TextWatcher() {

            private int selectionStart;
            private int selectionEnd;

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {

                int number = maxCommentLength - s.length();
                selectionStart = commentEditText.getSelectionStart();
                selectionEnd = commentEditText.getSelectionEnd();
                if (number < 0) {
                    // 删除多余输入的字（不会显示出来）
                    s.delete(selectionStart - 1, selectionEnd);
                    commentEditText.setText(s);
                    commentEditText.setSelection(maxCommentLength);
                    Utils.showToast(context, R.string.dynamic_comment_num);
                }
            }
        });
    }

    @Override
    public void loadData() {

    }

    /**
     * Unlike onHeaderRefresh, this starts a first-page request even if one is already loading.
     */
    public void reload() {
        loadedCount = 0;
        isLoading = true;
        requestDynamicList(loadedCount, 5);
    }

    @Override
    public void onDestroy() {
        if (presenter != null)
            presenter.detach();
        super.onDestroy();
    }

    /**
     * Ignored while a request is in flight; otherwise it restarts paging from index 0.
     */
    @Override
    public void onHeaderRefresh(PullToRefreshView view) {
        if (!isLoading) {
            isLoading = true;
            loadedCount = 0;
            requestDynamicList(loadedCount, 5);
        }


    }

    /**
     * Scrolls to the top and disables the list until handleResult re-enables it when the next
     * response arrives.
     */
    public void refreshList() {
        if (dynamicAdapter != null)
            dynamicAdapter.notifyDataSetChanged();
        if (listView != null) {

            listView.setSelection(0);
            isScrollingToTop = true;
            listView.setEnabled(false);
        }
        if (refreshView != null)
            refreshView.startHeaderRefresh();
    }


    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

        // Paging is checked only while the user is scrolling or flinging, not during idle layout
        // callbacks.
        if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE)
            return;

        // totalItemCount includes the footer row. With first visible 8 and 4 visible rows, the
        // last index is 11; with 11 posts plus the footer the total is 12, so 11 == 11 triggers
        // the next page at loadedCount.
        int itemsLastIndex = firstVisibleItem + visibleItemCount - 1; //可见的最后一项的索引
        int lastItemindex = totalItemCount - 1; // 加上底部的loadmoreview项
        if (itemsLastIndex == lastItemindex) {
            if (hasMore && !isLoading) {
                isLoading = true;
                requestDynamicList(loadedCount, 5);
                loadingFooter.setFooterState(1);
            } else if (!hasMore) {
                loadingFooter.setFooterState(2);

            }
        }

    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        this.scrollState = scrollState;
    }
}
