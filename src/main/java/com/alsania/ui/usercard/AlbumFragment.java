/*
 * Switches a card section between a DynamicSpaceFragment and a CardPhotoFragment held as child
 * fragments, with tab titles showing dynamicNum and the page info's photo count. newInstance
 * builds both children directly and shares one argument bundle. After the system recreates the
 * fragment, onCreate takes them back from the child FragmentManager or rebuilds them from the
 * arguments. initViews adds the children once; REFRESH_USER_INFO events and new intents reload
 * both through loadAlbum, and loadMore sends paging to whichever tab is visible.
 */
package com.alsania.ui.usercard;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.alsania.army.BaseFragment;
import com.alsania.domain.UserPageInfo;
import com.alsania.dynamicspace.fragment.DynamicSpaceFragment;
import com.alsania.show.event.ListEvent;
import com.alsania.ui.R;
import com.alsania.view.ScrollListenerView;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

/**
 * 随手拍：用户的动态（DynamicSpaceFragment，卡片的动态列表：分享、删除自己的动态）和相册
 * （CardPhotoFragment，相片进查看页），上面两项切换，各带动态数和相片数
 */
public class AlbumFragment extends BaseFragment implements View.OnClickListener {
    private UserPageInfo pageInfo;
    private int dynamicNum;
    private TextView dynamicTab;
    private TextView photoTab;
    private ScrollListenerView dynamicLayout;
    private View photoLayout;
    private DynamicSpaceFragment dynamicFragment;
    private CardPhotoFragment photoFragment;

    /**
     * pageInfo and dynamicNum go both into the arguments and straight into fields, so the fields
     * are set before onCreate runs.
     */
    public static AlbumFragment newInstance(int uid, UserPageInfo pageInfo, int relation, int dynamicNum, boolean isOwnCard) {
        AlbumFragment albumFragment = new AlbumFragment();
        Bundle data = new Bundle();
        data.putInt("id", uid);
        data.putInt("relation", relation);
        data.putInt("dynamicNum", dynamicNum);
        data.putBoolean("isOwnCard", isOwnCard);
        data.putSerializable("pageInfo", pageInfo);
        albumFragment.setArguments(data);
        albumFragment.pageInfo = pageInfo;
        albumFragment.dynamicNum = dynamicNum;
        // 动态和相册读同样的参数：id、isOwnCard（相册另读 relation、pageInfo）
        albumFragment.dynamicFragment = new DynamicSpaceFragment();
        // The same Bundle object serves as this fragment's arguments and the dynamic fragment's
        // arguments.
        albumFragment.dynamicFragment.setArguments(data);
        // The photo fragment gets its values one by one rather than through the shared bundle.
        albumFragment.photoFragment = CardPhotoFragment.newInstance(uid, pageInfo, relation, isOwnCard);
        return albumFragment;
    }

    @Override
    protected View createView() {
        return View.inflate(getActivity(), R.layout.fragment_album, null);
    }

    @Override
    protected void initViews() {
        dynamicTab = findView(R.id.tv_album_dynamic);
        photoTab = findView(R.id.tv_album_photo);
        dynamicLayout = findView(R.id.sv_album_dynamic);
        photoLayout = findView(R.id.fl_album_photo);
        dynamicTab.setOnClickListener(this);
        photoTab.setOnClickListener(this);
        // 相册页里动态在这个ScrollView里滚动（卡片里则随卡片滚动，见loadMore）：滚到底加载下一页
        dynamicLayout.setScrollViewListener(new ScrollListenerView.OnScrollChangedListener() {
            @Override
            public void onScrollChanged2(ScrollListenerView scrollView, int newX, int newY, int oldX, int oldY) {
                // canScrollVertically(1) is false once the view cannot scroll further down, so
                // every scroll change at the bottom calls loadMore again.
                if (!scrollView.canScrollVertically(1)) {
                    loadMore();
                }
            }
        });
        // The isAdded check stops a recreated view from adding the children a second time while
        // they are still attached.
        if (!dynamicFragment.isAdded()) {
            getChildFragmentManager().beginTransaction()
                    .add(R.id.fl_album_dynamic, dynamicFragment)
                    .add(R.id.fl_album_photo, photoFragment)
                    .commitAllowingStateLoss();
        }
        updateCounts();
        // The section always opens on the dynamic tab.
        showTab(dynamicTab);
    }

    @Override
    public void loadData() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // dynamicFragment is null only when the fragment was built without newInstance, as on
        // system recreation, because only newInstance assigns it before onCreate.
        if (dynamicFragment == null) {
            Bundle args = getArguments();
            // Saved state wins over the arguments because updateData may have changed pageInfo and
            // dynamicNum after creation.
            Bundle state = savedInstanceState != null ? savedInstanceState : args;
            pageInfo = (UserPageInfo) state.getSerializable("pageInfo");
            dynamicNum = state.getInt("dynamicNum");
            // Children that the child manager restored are found by their container ids; only
            // missing ones are rebuilt from the arguments.
            dynamicFragment = (DynamicSpaceFragment) getChildFragmentManager().findFragmentById(R.id.fl_album_dynamic);
            photoFragment = (CardPhotoFragment) getChildFragmentManager().findFragmentById(R.id.fl_album_photo);
            if (dynamicFragment == null) {
                dynamicFragment = new DynamicSpaceFragment();
                dynamicFragment.setArguments(args);
            }
            if (photoFragment == null) {
                photoFragment = CardPhotoFragment.newInstance(args.getInt("id"), pageInfo,
                        args.getInt("relation"), args.getBoolean("isOwnCard"));
            }
        }
        // Registered here and unregistered in onDestroy, so events still arrive while only the
        // view is destroyed.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putSerializable("pageInfo", pageInfo);
        outState.putInt("dynamicNum", dynamicNum);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    /**
     * 删除或发布了动态（相片）后，动态和相册都重新加载
     */
    @Subscribe
    public void onEvent(ListEvent event) {
        if (event.getType() == ListEvent.ListEventType.REFRESH_USER_INFO) {
            // Passing reload true refreshes both children if this fragment is attached.
            loadAlbum(0, 0, true);
        }
    }

    @Override
    public void onClick(View v) {
        showTab(v);
    }

    private void showTab(View tab) {
        dynamicTab.setSelected(tab == dynamicTab);
        photoTab.setSelected(tab == photoTab);
        dynamicLayout.setVisibility(tab == dynamicTab ? View.VISIBLE : View.GONE);
        photoLayout.setVisibility(tab == photoTab ? View.VISIBLE : View.GONE);
    }

    private void updateCounts() {
        dynamicTab.setText(getString(R.string.album_dynamic, dynamicNum));
        photoTab.setText(pageInfo == null ? getString(R.string.album_photo_title)
                : getString(R.string.album_photo, pageInfo.getPhotoNum()));
    }

    /**
     * 卡片的关注关系变了：相册点进查看页时带上
     */
    public void setRelation(int relation) {
        // photoFragment is always set by newInstance or onCreate before this can be called on an
        // attached fragment.
        photoFragment.setRelation(relation);
    }

    /**
     * 相片有变动（上传、删除）后重新加载
     */
    public void loadAlbum(int id, int code, boolean reload) {
        // 卡片上这一页还没点开过时两页都没加载，以后点开时自会加载
        if (reload && isAdded()) {
            photoFragment.refresh();
            dynamicFragment.refreshData();
        }
    }

    /**
     * 查看页（请求码11）返回后重新加载：其中可能删除了相片
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Every result is passed to the dynamic fragment whatever the request code; only code 11
        // also refreshes the photos.
        dynamicFragment.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 11 && isAdded()) {
            photoFragment.refresh();
        }
    }

    public void handleNewIntent(Intent intent) {
        // The dynamic fragment handles the intent first, then both children reload.
        dynamicFragment.handleIntent(intent);
        loadAlbum(0, 0, true);
    }

    public void forwardIntent(Intent intent) {
        // Behaves the same as handleNewIntent.
        handleNewIntent(intent);
    }

    public void updateData(UserPageInfo pageInfo, int dynamicNum) {
        this.pageInfo = pageInfo;
        this.dynamicNum = dynamicNum;
        // Before initViews the tabs are null, so the values are only stored and initViews shows
        // them later.
        if (dynamicTab != null) {
            updateCounts();
        }
    }

    /**
     * 滚到底：显示着的一页（动态或相册）加载下一页
     */
    public void loadMore() {
        // The dynamic layout's visibility decides which child pages: when it is hidden, the photo
        // tab is the one showing.
        if (dynamicLayout.getVisibility() == View.VISIBLE) {
            dynamicFragment.loadMore();
        } else {
            photoFragment.loadMoreIfNeeded();
        }
    }
}
