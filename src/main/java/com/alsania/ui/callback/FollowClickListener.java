package com.alsania.ui.callback;

/**
 * 列表里点"关注"按钮：type 1 关注、2 取消关注，uid 是对方，position 是所在行
 */
public interface FollowClickListener {
    void requestFriendAction(int type, int uid, int position);
}
