/*
 * Shows the VIP props the caller passed in and, when the card belongs to the logged-in user, lets
 * a renew tap open the store. onCreate reads the list and the owner id from the intent before init
 * builds the adapter. The adapter gets this activity as its click listener, so its renew buttons
 * arrive in onClick.
 */
package com.alsania.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.alsania.adapter.CardVipListAdapter;
import com.alsania.show.bean.PropShallBean;
import com.alsania.domain.UserInfo;
import com.alsania.image.ActivityLauncher;
import com.alsania.utils.PrefsHelper;

import java.util.ArrayList;

/**
 * 用户卡片的 VIP 列表（"list"，卡片主人"id"）；自己的卡片可点"续费"进商城的 VIP 页
 */
public class VipMoreActivity extends BaseActivity {
    private ArrayList<PropShallBean> vipProps;
    private int uid;

    @SuppressWarnings("unchecked")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.motoring_more_layout);
        Intent intent = getIntent();
        vipProps = (ArrayList<PropShallBean>) intent.getSerializableExtra("list");
        uid = intent.getIntExtra("id", 0);
        init();
    }

    @Override
    public void init() {
        findViewById(R.id.btn_nav_left).setOnClickListener(this);
        ((TextView) findViewById(R.id.tv_nav_title)).setText(R.string.vip_more_title);
        UserInfo userInfo = PrefsHelper.loadLoginUser(this);
        // Type 1 marks the viewer's own card and 0 someone else's. A missing login user counts as
        // someone else.
        int type = userInfo != null && uid == userInfo.getUserId() ? 1 : 0;
        ListView listView = (ListView) findViewById(R.id.lv_glory_user);
        CardVipListAdapter adapter = new CardVipListAdapter(this, type, this);
        listView.setAdapter(adapter);
        adapter.setProps(vipProps);
        View emptyView = findViewById(R.id.ll_empty_view_root);
        ((TextView) emptyView.findViewById(R.id.tv_empty_view_prompt)).setText(R.string.no_more_vip);
        // The empty view shows for a missing list as well as an empty one, and is hidden only when
        // at least one prop came in.
        emptyView.setVisibility(vipProps != null && vipProps.size() > 0 ? View.GONE : View.VISIBLE);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.btn_nav_left) {
            finish();
        } else if (id == R.id.user_card_motoring_cancleuser1 || id == R.id.user_card_motoring_cancleuser2) {
            // Both renew buttons lead to the same store page.
            ActivityLauncher.openStore(this, true);
        }
    }

    @Override
    public void refresh(Object... param) {
    }
}
