/*
 * Binds each UserBean into a text item by setting its nickname, through GiftBaseAdapter's bindItem
 * hook.
 */
package com.alsania.show.adapter;

import android.content.Context;
import android.view.View;

import com.alsania.show.bean.UserBean;
import com.alsania.ui.binding.TextFrameBaseBinding;

import java.util.List;

public class UserAdapter extends GiftBaseAdapter<UserBean, TextFrameBaseBinding> {

    public UserAdapter(Context context, int itemLayoutID, List<UserBean> items) {
        super(context, itemLayoutID, items);
    }

    @Override
    public void bindItem(TextFrameBaseBinding binding, UserBean item, View view, int position) {
        binding.textView.setText(item.getNickname());
    }
}
