/*
 * Shows a NotificationListFragment in fl_mine_message, with the same status-bar setup as the chat
 * screen; init and refresh are empty.
 */
package com.alsania.ui.notificationbox;

import android.graphics.Color;
import android.os.Bundle;

import androidx.fragment.app.FragmentManager;

import com.alsania.ui.BaseActivity;
import com.alsania.ui.R;
import com.alsania.ui.fragment.NotificationListFragment;
import com.alsania.utils.StatusBarUtils;

public class ChatMenuActivity extends BaseActivity {

    private FragmentManager fragmentManager;

    @Override
    public void init() {
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mine_message);
        int color = StatusBarUtils.setStatusBarLightMode(this, false) ? Color.WHITE : Color.BLACK;
        StatusBarUtils.setStatusBarColor(this, color, 0);
        fragmentManager = getSupportFragmentManager();
        NotificationListFragment notificationListFragment = new NotificationListFragment();
        // Commits with allowed state loss, so a commit after the state is saved goes through
        // instead of throwing.
        fragmentManager.beginTransaction().replace(R.id.fl_mine_message, notificationListFragment).commitAllowingStateLoss();
    }

    @Override
    public void refresh(Object... params) {

    }
}
