/*
 * Shows a user's photo album as a two-column grid with paging and likes. onCreate reads the uid,
 * relation, own-card flag and optional page info from the arguments; initViews sets up the grid,
 * builds the adapter over the photos list, publishes that list to PhotoAlbumCache, sets listeners
 * and loads the first page. Page loads (task 1011) and likes (task 10021) go through the
 * activity's task queue and come back via the handler to onTaskFinished. That method appends
 * pages, advances startIndex, sets hasMore, switches the empty layout and updates like counts. The
 * loading flag stops loadPhotos while a page is pending.
 */
package com.alsania.ui.usercard;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.alsania.album.AlbumGridAdapter;
import com.alsania.analytics.EventBuilder;
import com.alsania.analytics.EventType;
import com.alsania.analytics.Tracker;
import com.alsania.army.BaseFragment;
import com.alsania.domain.Post;
import com.alsania.domain.UserInfo;
import com.alsania.domain.UserPageInfo;
import com.alsania.net.ApiPaths;
import com.alsania.service.ServiceTask;
import com.alsania.ui.BaseActivity;
import com.alsania.ui.PhotoAlbumCache;
import com.alsania.ui.PhotoScrollActivity;
import com.alsania.ui.R;
import com.alsania.utils.DebugLog;
import com.alsania.utils.PrefsHelper;
import com.alsania.utils.Utils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 相册
 */
public class CardPhotoFragment extends BaseFragment {
    private BaseActivity activity;
    private Context context;
    private int relation;// 关系类型
    private AlbumGridAdapter photoAdapter;
    private RecyclerView photoList;
    private LinearLayout emptyLayout;
    private int userId;
    private boolean isOwnCard;
    private UserPageInfo pageInfo;
    /**
     * hasMore is true when the last page held a full 20 posts, and startIndex counts all posts
     * received so far.
     */
    private boolean hasMore = false;
    private boolean loading = false;
    private int startIndex = 0;
    /**
     * Shared with the adapter and PhotoAlbumCache; refresh replaces it with a new list.
     */
    private List<Post> photos = new ArrayList<>();
    /**
     * Read when the field is set up and compared with userId to tell the owner's card from another
     * user's.
     */
    private UserInfo cardManager = PrefsHelper.getLoginUser();
    /**
     * Sends each message to onTaskFinished with what as the task id; it does nothing if the field
     * is null.
     */
    private Handler handler = new Handler() {

        @Override
        public void handleMessage(final Message msg) {
            if(handler == null) return;
            switch (msg.what) {
                default:
                    onTaskFinished(msg.what, msg.obj, msg.arg1);
            }
        }
    };

    /**
     * These keys must match the ones onCreate reads back.
     */
    public static CardPhotoFragment newInstance(int uid, UserPageInfo pageInfo,int relation,boolean isOwnCard) {
        CardPhotoFragment photoFragment = new CardPhotoFragment();
        Bundle data = new Bundle();
        data.putInt("id", uid);
        data.putInt("relation",relation);
        data.putBoolean("isOwnCard",isOwnCard);
        data.putSerializable("pageInfo", pageInfo);
        photoFragment.setArguments(data);
        return photoFragment;
    }
    /**
     * 点赞
     */
    private void praisePhoto(int position) {
        // A position past the list is ignored. The request carries the post id and the position,
        // and onTaskFinished uses a position in the result map, when present, to update that same
        // item.
        if (photos.size() <= position) {
            return;
        }
        Post post = photos.get(position);
        HashMap<Object, Object> params = new HashMap<>();
        params.put("pid", post.getPostId());
        params.put("position",position);
        params.put("type","praisephoto");
        ServiceTask task = new ServiceTask(10021, params);
        activity.addTask(task, context,handler);
        Utils.showProgressDialog(context);
    }

    private void setupListeners() {
        // 滚动到底部时加载更多
        if (isOwnCard) {
            // Only the owner's card pages on scroll; for other cards, loadMoreIfNeeded can still
            // page.
            photoList.setOnScrollListener(new RecyclerView.OnScrollListener() {
                private GridLayoutManager layoutManager;
                private int itemCount;
                private int lastVisible;
                @Override
                public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                    super.onScrolled(recyclerView,dx,dy);
                    layoutManager = (GridLayoutManager) recyclerView.getLayoutManager();
                    itemCount = layoutManager.getItemCount();
                    lastVisible = layoutManager.findLastCompletelyVisibleItemPosition();
                    // With 20 items, a fully visible item 19 triggers the next page at startIndex
                    // 20, unless a load is pending or the last page was short.
                    if (hasMore && !loading && lastVisible == itemCount -1) {
                        loadPhotos();
                    }
                }
            });
        }
        photoAdapter.setOnItemChildClickListener(new BaseQuickAdapter.OnItemChildClickListener() {
            @Override
            public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
                switch (view.getId()) {
                    case R.id.album_follow_layout_1://点击点赞
                        // Likes are sent only for another user's photos; on the user's own card
                        // the tap does nothing.
                        if (cardManager.getUid() != userId) {
                            praisePhoto(position);
                        }
                        break;
                    case R.id.album_image_1://跳转到图片查看页
                        if (pageInfo == null) {
                            return;
                        }
                        Tracker.getInstance().track(EventBuilder.create().withCategory("Me").withPage("UserAvatar").withAction("AvatarList").withType(EventType.Click).build());
                        Intent intent = new Intent();
                        intent.setClass(activity, PhotoScrollActivity.class);
                        intent.putExtra("index", position);
                        // phototype and currentType are 1 for the user's own album and 2 for
                        // others; the viewer starts with request code 11.
                        intent.putExtra("phototype", userId == cardManager.getUid() ? 1: 2);
                        intent.putExtra("currentType", userId == cardManager.getUid() ? 1: 2);
                        intent.putExtra("relation", relation);
                        intent.putExtra("fnickname", pageInfo.getNickname());
                        intent.putExtra("fuid", pageInfo.getUid());
                        intent.putExtra("favatar", pageInfo.getAvatar());
                        intent.putExtra("gender",pageInfo.getGender());
                        activity.startActivityForResult(intent, 11);
                        break;
                }
            }
        });
    }

    private void loadPhotos() {
        if (!loading) {
            // Set before queueing so scroll events can't start a second page request. The page
            // size of 20 must match the hasMore check in onTaskFinished.
            loading = true;
            HashMap<Object, Object> params = new HashMap<>();
            params.put("fuid", userId);
            params.put("startindex", startIndex);
            params.put("recordnum", 20);
            params.put("type", 0);
            params.put("gender", 0);
            ServiceTask task = new ServiceTask(
                    1011, params);
            activity.addTask(task, context,handler);
        }
    }

    @Override
    protected View createView() {
        return View.inflate(context, R.layout.fragment_card_photo, null);
    }

    public void setRelation(int relation) {
        this.relation = relation;
    }

    @SuppressWarnings("unchecked")
    public void onTaskFinished(Object... taskInfo) {
        // Cleared first for every task, including a like result.
        loading = false;
        int task = (Integer) taskInfo[0];
        HashMap<String, Object> hashMap = (HashMap<String, Object>) taskInfo[1];
        if (hashMap == null) {
            // A missing result shows the empty layout only when nothing has loaded yet; photos
            // already loaded stay visible.
            if(photos.size() == 0){
                emptyLayout.setVisibility(View.VISIBLE);
                photoList.setVisibility(View.GONE);
            }
            return;
        }
        int statusCode = (Integer) hashMap.get(ApiPaths.statusCodeKey);
        String message = (String) hashMap.get(ApiPaths.messageKey);
        switch (task) {
            case 1011:
                if (statusCode == ApiPaths.lastStatus) {
                    List<Post> posts = (List<Post>) hashMap.get("album");
                    // An empty page leaves startIndex and hasMore unchanged.
                    if (posts == null || posts.size() == 0) {
                        if(photos.size() == 0){
                            emptyLayout.setVisibility(View.VISIBLE);
                            photoList.setVisibility(View.GONE);
                            return;
                        }
                        return;
                    }
                    emptyLayout.setVisibility(View.GONE);
                    photoList.setVisibility(View.VISIBLE);
                    // Appended and then republished to the cache and adapter. A page of 20 sets
                    // hasMore true and moves startIndex from 0 to 20; a following page of 13 sets
                    // it false and moves startIndex to 33.
                    photos.addAll(posts);
                    DebugLog.logDebug("PhotoScrollActivity", "set photo list 5  size is " + photos.size());
                    PhotoAlbumCache.setPhotoList(photos);
                    photoAdapter.setNewData(photos);
                    hasMore = posts.size() >= 20;
                    startIndex += posts.size();
                } else {
                    //请求失败且没有相片时显示空布局
                    if(photos.size() == 0){
                        emptyLayout.setVisibility(View.VISIBLE);
                        photoList.setVisibility(View.GONE);
                        return;
                    }
                }
                break;
            case 10021:
                // The server message is toasted whatever the status. On success the post is marked
                // with action id 1 and its like count rises by one.
                Utils.showToast(message);
                if (statusCode == ApiPaths.lastStatus) {
                    if(hashMap.containsKey("position")){
                        int position = (int) hashMap.get("position");
                        photos.get(position).setActionId(1);//改变状态值
                        photos.get(position).setPraiseNum(photos.get(position).getPraiseNum() + 1);//添加赞的数量
                        photoAdapter.notifyDataSetChanged();
                    }
                }
                break;
        }

    }

    /**
     * Empty, because initViews and refresh drive the loading.
     */
    @Override
    public void loadData() {

    }

    @Override
    protected void initViews() {
        photoList = (RecyclerView) findView(R.id.rv_album);
        emptyLayout = (LinearLayout) findView(R.id.no_album_layout);
        photoList.setHasFixedSize(true);
        photoList.setNestedScrollingEnabled(false);
        //每行显示2个
        photoList.setLayoutManager(new GridLayoutManager(activity,2));
        // The adapter must exist before setupListeners, which attaches the child-click listener to
        // it; the first load runs last.
        photoAdapter = new AlbumGridAdapter(R.layout.album_item,photos);
        photoList.setAdapter(photoAdapter);
        DebugLog.logDebug("PhotoScrollActivity", "set photo list 4  size is " + photos.size());
        PhotoAlbumCache.setPhotoList(photos);
        setupListeners();
        loadPhotos();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activity = (BaseActivity) getActivity();
        // Stores the activity for requests and starting the viewer, and its application context
        // for tasks and dialogs.
        context = activity.getApplicationContext();
        userId = getArguments().getInt("id");
        isOwnCard = getArguments().getBoolean("isOwnCard");
        relation = getArguments().getInt("relation");
        Object payload = getArguments().getSerializable("pageInfo");
        if (payload instanceof UserPageInfo) {
            pageInfo = (UserPageInfo) payload;
        }
    }

    /**
     * 继续加载更多相片
     */
    public void loadMoreIfNeeded() {
        // Checks only hasMore; loadPhotos itself skips the call while a page is loading.
        if (hasMore) {
            loadPhotos();
        }
    }

    /**
     * 重新加载
     */
    public void refresh() {
        // While a page is pending, refresh does nothing, so a late reply is not mixed into the
        // reset list. The adapter and cache keep the old list until the next non-empty page calls
        // setNewData and setPhotoList.
        if (loading) {
            return;
        }
        startIndex = 0;
        photos = new ArrayList<>();
        loadPhotos();
    }
}
