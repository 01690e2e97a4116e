/*
 * Shows two tabs over one content frame, a gift pack list and a gift record list, for the room
 * named by the launching intent. init wires the back button and both tabs to onClick, which either
 * finishes or calls showTab. showTab marks the chosen tab as selected and swaps a new fragment
 * into the frame, passing it the roomid and anchor_uid extras as arguments.
 */
package com.alsania.ui.show;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.alsania.show.fragment.GiftNoticeFragment;
import com.alsania.show.fragment.GiftPackFragment;
import com.alsania.ui.BaseActivity;
import com.bradavio.ui.R;

/**
 * 房间的礼包与礼物记录，由百宝箱的“赠送礼包”打开，带入 roomid 与 anchor_uid。
 * 两个页签：礼包 (GiftPackFragment) 与礼物记录 (GiftNoticeFragment)。
 */
public class GiftPackActivity extends BaseActivity {
    private TextView packTab;
    private TextView noticeTab;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_gift_pack);
        init();
    }

    @Override
    public void init() {
        findViewById(R.id.iv_gift_pack_back).setOnClickListener(this);
        packTab = (TextView) findViewById(R.id.tv_gift_pack_tab);
        noticeTab = (TextView) findViewById(R.id.tv_gift_notice_tab);
        packTab.setOnClickListener(this);
        noticeTab.setOnClickListener(this);
        // init must run after setContentView because it looks up views; tab 0 means the pack list
        // shows first.
        showTab(0);
    }

    private void showTab(int index) {
        packTab.setSelected(index == 0);
        noticeTab.setSelected(index == 1);
        // A new fragment is built on every tab click, so going back to a tab loads a new list
        // instead of restoring the earlier one.
        Fragment fragment = index == 0 ? new GiftPackFragment() : new GiftNoticeFragment();
        Bundle args = new Bundle();
        // If either extra is missing, that id is passed on as 0.
        args.putInt("roomid", getIntent().getIntExtra("roomid", 0));
        args.putInt("anchor_uid", getIntent().getIntExtra("anchor_uid", 0));
        fragment.setArguments(args);
        getSupportFragmentManager().beginTransaction().replace(R.id.fl_gift_pack_content, fragment).commit();
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.iv_gift_pack_back) {
            finish();
        } else if (id == R.id.tv_gift_pack_tab) {
            showTab(0);
        } else if (id == R.id.tv_gift_notice_tab) {
            showTab(1);
        }
    }

    @Override
    public void refresh(Object... param) {
    }
}
