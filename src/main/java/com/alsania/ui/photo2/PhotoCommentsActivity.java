/*
 * Lists a photo's comments in pages of 20, with pull-to-refresh and loading of the next page when
 * scrolled to the bottom. An inline box posts a new comment. Page loads (task 10050) and posts
 * (task 10051) both go through addTask and return in refresh. A single loading flag serialises
 * them, so a post is ignored while a page loads and vice versa. startIndex counts the comments
 * already fetched; a header refresh resets it to 0, and the reply then replaces the list. Leaving
 * through the back key or the bar's left button returns result 202 with the loaded count as
 * "commentNum".
 */
package com.alsania.ui.photo2;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.alsania.adapter.PhotoCommentAdapter;
import com.alsania.domain.FriendApply;
import com.alsania.net.ApiPaths;
import com.alsania.service.RequestCenter;
import com.alsania.service.ServiceTask;
import com.alsania.ui.BaseActivity;
import com.alsania.ui.R;
import com.alsania.ui.ShowSelfApp;
import com.alsania.utils.PrefsHelper;
import com.alsania.utils.Utils;
import com.alsania.view.LoadMoreView;
import com.alsania.view.PullToRefreshView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class PhotoCommentsActivity extends BaseActivity implements PullToRefreshView.OnHeaderRefreshListener {
    private Button btnNavLeft;
    private Button btnNavRight;
    private PullToRefreshView refreshView;
    private ListView listView;
    private PhotoCommentAdapter adapter;
    private LoadMoreView footer;
    private View footerView;
    /**
     * Last state reported by onScrollStateChanged. onScroll loads more only when this is not idle,
     * that is while the user is scrolling.
     */
    private int scrollState;

    /**
     * Passed to the adapter in init. refresh mutates this list and then updateFooter calls
     * notifyDataSetChanged.
     */
    private List<FriendApply> comments = new ArrayList<>();
    /**
     * Offset of the next page to request. It is advanced by the number of items received.
     */
    private int startIndex = 0;
    private int pageSize = 20;
    private int type = 0;

    private int pid = 0;
    private int fuid = 0;
    private String fnickname ="";
    /**
     * Becomes false once a page comes back shorter than pageSize, or with no list at all.
     */
    private boolean hasMore = true;
    /**
     * Shared guard for page loads and posts. It is set when a task is sent and cleared at the top
     * of refresh.
     */
    private boolean loading = false;

    private EditText etContent; //评论内容
    private TextView tvSend;    //发送评论
    private int maxLength = 50; //评论内容的最大长度

    private InputMethodManager inputMethodManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.photo_comments_act);

        // A missing bundle or missing key leaves the defaults: 0, or an empty nickname.
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            if (bundle.containsKey("pid")) {
                pid = bundle.getInt("pid");
            }
            if (bundle.containsKey("fuid")) {
                fuid = bundle.getInt("fuid");
            }
            if (bundle.containsKey("type")) {
                type = bundle.getInt("type");
            }
            if(bundle.containsKey("fnickname")) {
                fnickname = bundle.getString("fnickname");
            }
        }
        init();
        refreshView.startHeaderRefresh();

    }

    //发送评论
    private void sendComment() {
        String content = etContent.getText().toString().trim();
        int tipsNote = -1;
        if (content.length() <= 0)
            tipsNote = R.string.content_cannot_benull;
        else if (content.length() > maxLength) {
            tipsNote = R.string.content_toomuch;
        } else {
            // Uses the same flag as page loads, so a post attempted during a load is silently
            // dropped.
            if (!loading) {
                loading = true;
                HashMap<Object, Object> params = new HashMap<Object, Object>();
                params.put("pid", pid);
                params.put("type", type);
                params.put("fuid", fuid);
                // The reply target (buid and bnickname) is the photo owner given by fuid and
                // fnickname.
                params.put("buid", fuid);
                params.put("bnickname", fnickname);
                params.put("auid", PrefsHelper.loadLoginUser(this).getUid());
                params.put("anickname", PrefsHelper.loadLoginUser(this).getNickname());
                params.put("note", content);
                addTask(new ServiceTask(10051, params), this);
                // Re-enabled in refresh for any 10051 reply, even one without data.
                tvSend.setClickable(false);
            }
            return;
        }
        Utils.showToast(this, tipsNote);
    }

    @Override
    public void addTask(ServiceTask task, Context activity) {
        super.addTask(task, activity);

    }

    @Override
    public void init() {
        //标题
        TextView tvTitle = (TextView) findViewById(R.id.tv_nav_title);
        tvTitle.setText(R.string.notification_discuss);

        //返回按钮
        btnNavLeft = (Button) findViewById(R.id.btn_nav_left);
        btnNavLeft.setOnClickListener(clickListener);

        //发布观点按钮
        btnNavRight = (Button) findViewById(R.id.btn_nav_right);
        btnNavRight.setText(R.string.add_commont);
        // Hidden. Posting goes through the inline send text instead.
        btnNavRight.setVisibility(View.GONE);
        btnNavRight.setOnClickListener(clickListener);

        footer = new LoadMoreView(this);
        footerView = footer.createView();

        refreshView = (PullToRefreshView) findViewById(R.id.refresh_photo_comment);
        refreshView.setOnHeaderRefreshListener(this);
        listView = (ListView) findViewById(R.id.lv_photo_comment);
        // The footer is added before setAdapter, as ListView requires for this call order.
        listView.addFooterView(footerView);
        adapter = new PhotoCommentAdapter(this, comments, pid, fuid, type);
        listView.setAdapter(adapter);
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
                                 int totalItemCount) {
                if (scrollState != SCROLL_STATE_IDLE) {
                    // This fires when the last visible position equals the last item position. For
                    // first 10, 8 visible and a total of 18: 10+8-1 = 17 = 18-1. The total
                    // includes the footer view, so scrolling onto the footer triggers the load.
                    if (firstVisibleItem + visibleItemCount - 1 == totalItemCount - 1) {  //滑到底部
                        if (hasMore && !loading) {
                            loadComments();
                        }
                    }
                }
            }

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                PhotoCommentsActivity.this.scrollState = scrollState;
            }
        });

        etContent = (EditText) findViewById(R.id.et_comments_content);
        inputMethodManager = (InputMethodManager) etContent.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        etContent.setOnClickListener(clickListener);
        tvSend = (TextView) findViewById(R.id.tv_comments_send);
        tvSend.setOnClickListener(clickListener);
    }

    /**
     * Makes the editor focusable in touch mode, requests focus, then asks the input method to show
     * the keyboard for it.
     */
    private void focusInput(){
        etContent.setFocusable(true);
        etContent.setFocusableInTouchMode(true);
        etContent.requestFocus();
        inputMethodManager.showSoftInput(etContent, 0);
    }
    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.btn_nav_left:
                    // Reports how many comments are currently loaded, so the caller can update its
                    // count.
                    Intent result = new Intent();
                    result.putExtra("commentNum", comments.size());
                    setResult(202, result);
                    finish();
                    break;
                case R.id.et_comments_content:
                    focusInput();
                    break;
                case R.id.tv_comments_send:
                    sendComment();
                    break;
            }
        }
    };

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key sets the same result as the left button, then falls through to the default
        // handling that closes the screen.
        if (event.getAction() == KeyEvent.ACTION_DOWN && keyCode == KeyEvent.KEYCODE_BACK) {
            Intent result = new Intent();
            result.putExtra("commentNum", comments.size());
            setResult(202, result);
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onResume() {
        super.onResume();

    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // Returning to this screen reloads from the first page.
        refreshView.startHeaderRefresh();
    }

    @Override
    public void onHeaderRefresh(PullToRefreshView view) {
        // Resetting to 0 makes the reply replace the list instead of appending to it.
        startIndex = 0;
        loadComments();
    }

    private void loadComments() {
        if (!loading) {
            loading = true;
            // Footer state 1 is used only while fetching a page after the first.
            if (startIndex == 0)
                footer.setFooterState(0);
            else
                footer.setFooterState(1);
            HashMap<Object, Object> params = new HashMap<Object, Object>();
            params.put("pid", pid);
            params.put("type", type);
            params.put("startindex", startIndex);
            params.put("recordnum", pageSize);
            addTask(new ServiceTask(10050, params), this);
        }
    }

    /**
     * Called after every reply. It stops the pull animation, sets footer state 0 when more pages
     * remain or 2 when not, and redraws the list.
     */
    private void updateFooter() {
        refreshView.stopHeaderRefresh();
        if (hasMore)
            footer.setFooterState(0);
        else
            footer.setFooterState(2);
        adapter.notifyDataSetChanged();
    }

    @Override
    public void refresh(Object... params) {
        // Unregistered and unlocked first, so every later branch leaves the screen ready for the
        // next task.
        RequestCenter.unregisterUi(this);
        loading = false;
        int serviceCode = (Integer) params[0];
        HashMap<Object, Object> data = (HashMap<Object, Object>) params[1];
        if (data != null) {
            // Status and message are read once here and shared by all cases.
            int statusCode = (int) data.get(ApiPaths.statusCodeKey);
            String message = (String) data.get(ApiPaths.messageKey);
            switch (serviceCode) {
                case 10051:
                    tvSend.setClickable(true);
                    if (statusCode == ApiPaths.lastStatus) {
                        //主播对自己的相片点评时没有好感度提示
                        String str;
                        if (fuid == PrefsHelper.loadLoginUser(this).getUid()) {
                            str = getString(R.string.success);
                        } else {
                            str = getString(R.string.success) + "," + getString(R.string.affinity_value_increase);
                            int value1 = ShowSelfApp.getAffinityValue("17");
                            if (value1 != 0) {
                                str = str + value1;
                            }
                        }
                        String format = String.format("%s" + str, ShowSelfApp.getInstance().getString(R.string.notification_discuss));
                        Utils.showToast(this, format);
                        // After a successful post the box is cleared and the list is reloaded from
                        // the top.
                        etContent.setText("");
                        refreshView.startHeaderRefresh();
                    } else
                        Utils.showToast(this, message);
                    break;
                case 10050:
                    if (statusCode == ApiPaths.lastStatus) {
                        // The first page replaces the old list, and later pages are appended.
                        if (startIndex == 0)
                            comments.clear();
                        List<FriendApply> list = (List<FriendApply>) data.get("messages");
                        if (list != null) {
                            comments.addAll(list);
                            // A full page of 20 keeps hasMore true and moves startIndex from, for
                            // example, 20 to 40. A page of 7 sets hasMore false.
                            hasMore = list.size() >= pageSize;
                            startIndex += list.size();
                        } else
                            hasMore = false;
                    } else
                        Utils.showToast(this, message);
                    break;
                case 10065:
                    // A successful 10065 reply reloads the list from the top.
                    if (statusCode == 0) {
                        refreshView.startHeaderRefresh();
                    } else
                        Utils.showToast(this, message);
                    break;
            }
        } else if (serviceCode == 10051) {
            tvSend.setClickable(true);
        }
        // Runs for every reply, failures included, so the header always stops refreshing.
        updateFooter();
    }
}
