package com.alsania.ui.usercard;

import android.content.Intent;
import android.os.Bundle;

import com.alsania.domain.UserPageInfo;

/**
 * 相册页：用户卡片的相册列表（CardPhotoFragment），另记着动态数，新图片上传或删除后重新加载
 */
public class AlbumFragment extends CardPhotoFragment {
    private int dynamicNum;

    public static AlbumFragment newInstance(int uid, UserPageInfo pageInfo, int relation, int dynamicNum, boolean isOwnCard) {
        AlbumFragment albumFragment = new AlbumFragment();
        Bundle data = new Bundle();
        data.putInt("id", uid);
        data.putInt("relation", relation);
        data.putInt("dynamicNum", dynamicNum);
        data.putBoolean("isOwnCard", isOwnCard);
        data.putSerializable("pageInfo", pageInfo);
        albumFragment.setArguments(data);
        return albumFragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        dynamicNum = getArguments().getInt("dynamicNum");
    }

    /**
     * 相片有变动（上传、删除）后重新加载
     */
    public void loadAlbum(int id, int code, boolean reload) {
        if (reload) {
            refresh();
        }
    }

    /**
     * 查看页（请求码11）返回后重新加载：其中可能删除了相片
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 11) {
            refresh();
        }
    }

    public void handleNewIntent(Intent intent) {
        refresh();
    }

    public void forwardIntent(Intent intent) {
        refresh();
    }

    public void updateData(UserPageInfo pageInfo, int dynamicNum) {
        this.pageInfo = pageInfo;
        this.dynamicNum = dynamicNum;
    }

    public void loadMore() {
        loadMoreIfNeeded();
    }
}
