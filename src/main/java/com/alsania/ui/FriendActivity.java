/*
 * Shows either the follow list or the fan list of the user whose id arrives as the "fuid" extra.
 * The "tab" extra picks the list and the title: 1 for follows, 2 for fans. Switching goes through
 * showFragment, which detaches the current fragment and then attaches an existing one or creates a
 * new one under the requested tag, so each list fragment is created once and then reused.
 */
package com.alsania.ui;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.alsania.ui.fragment.FanListFragment;
import com.alsania.ui.fragment.FollowListFragment;

public class FriendActivity extends BaseActivity {

    public Button rightButton;
    private int fuid;
    int tab = 1;
    /**
     * Tag of the fragment now shown. It is null until the first showFragment call, which is why it
     * is checked before detaching.
     */
    private String currentTag = null;

    private View.OnClickListener leftClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            switch (v.getId()){
                case R.id.btn_nav_left:
                    FriendActivity.this.finish();
                    break;
            }
        }
    };

    private void showTab(int tab1) {
        String tag = null;
        // Only tabs 1 and 2 map to a tag; any other value leaves the tag null.
        if (tab1 == 1)
            tag = "follow";
        else if (tab1 == 2)
            tag = "fans";
        showFragment(tag);
    }

    // 隐藏当前页签的Fragment，显示或新建指定tag的Fragment
    private void showFragment(String tag) {
        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        if (!TextUtils.isEmpty(currentTag)) {
            Fragment fragment = fm.findFragmentByTag(currentTag);
            if (fragment != null)
                ft.detach(fragment);
        }
        currentTag = tag;
        // Detached fragments stay in the manager, so findFragmentByTag finds them and they are
        // reattached rather than rebuilt.
        Fragment fragment = fm.findFragmentByTag(tag);
        if (fragment == null) {
            if (tag.endsWith("follow")) {
                fragment = FollowListFragment.newInstance(fuid);
                ft.add(R.id.fl_friend_content, fragment, tag);
            } else if (tag.endsWith("fans")) {
                fragment = FanListFragment.newInstance(fuid);
                ft.add(R.id.fl_friend_content, fragment, tag);
            }
        } else {
            ft.attach(fragment);
        }
        ft.commit();
    }

    @Override
    public void init() {
        TextView title = (TextView) findViewById(R.id.tv_nav_title);
        if (tab == 1) {
            title.setText("关注");
        } else if (tab == 2) {
            title.setText("粉丝");
        }
        Button leftButton = (Button) findViewById(R.id.btn_nav_left);
        leftButton.setOnClickListener(leftClickListener);
        rightButton = (Button) findViewById(R.id.btn_nav_right);
        showTab(tab);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.friend);
        // A missing "fuid" extra defaults to 0, and a missing "tab" extra defaults to the follow
        // list.
        this.fuid = getIntent().getIntExtra("fuid", 0);
        tab = getIntent().getIntExtra("tab", 1);
        init();
    }

    @Override
    public void refresh(Object... params) {

    }
}
