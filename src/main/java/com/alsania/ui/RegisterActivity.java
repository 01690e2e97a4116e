/*
 * Hosts two registration fragments in one container, tagged "phone_reg" and "lehai_reg" and given
 * the roomid from the intent. If the "reg_switch" preference is on, a segment control replaces the
 * title and switches between the fragments. Otherwise only the phone fragment is shown under a
 * fixed title. Fragments already known to the manager are reused by tag. Showing a fragment not
 * yet added replaces the container and adds a back-stack entry.
 */
package com.alsania.ui;

import android.graphics.Color;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.fragment.app.FragmentManager;

import com.alsania.army.BaseFragment;
import com.alsania.ui.fragment.PhoneRegisterFragment;
import com.alsania.ui.fragment.RegisterFragment;
import com.alsania.utils.PrefsHelper;
import com.alsania.utils.StatusBarUtils;
import com.alsania.view.EnCustomSegmentView;

public class RegisterActivity extends BaseActivity {
    /**
     * Set by showFragment; the segment listener calls loadData on it, which relies on init having
     * shown a fragment first.
     */
    public BaseFragment currentFragment;
    private Button backButton;
    private TextView titleText;
    private FragmentManager fragmentManager;
    private EnCustomSegmentView segmentView;
    private int roomId;

    protected void showFragment(String flag) {
        BaseFragment fragment = null;
        if ("phone_reg".equals(flag)) {
            // Reuses the fragment already registered under this tag and creates a new one with
            // roomId only if none exists.
            fragment = (BaseFragment) fragmentManager.findFragmentByTag(flag);
            if (fragment == null)
                fragment = PhoneRegisterFragment.newInstance(roomId);
        } else if ("lehai_reg".equals(flag)) {
            fragment = (BaseFragment) fragmentManager.findFragmentByTag(flag);
            if (fragment == null)
                fragment = RegisterFragment.newInstance(roomId);
        }
        if (fragmentManager != null && fragment != null) {
            currentFragment = fragment;
            // If the fragment is already added, it only becomes currentFragment and no transaction
            // is made.
            if (fragment.isAdded()) {
                return;
            }
            // commitAllowingStateLoss commits even after the activity state has been saved, where
            // commit would throw.
            fragmentManager.beginTransaction().replace(R.id.register_container, fragment, flag).addToBackStack(flag).commitAllowingStateLoss();
        }
    }

    private EnCustomSegmentView.OnSegmentSelectListener segmentListener = new EnCustomSegmentView.OnSegmentSelectListener() {
        @Override
        public void onSegmentSelected(int position) {
            // loadData is called on the fragment being left, before the selected one is shown.
            currentFragment.loadData();
            switch (position) {
                case 0:
                    showFragment("phone_reg");
                    break;
                case 1:
                    showFragment("lehai_reg");
                    break;
            }
        }
    };

    @Override
    public void init() {
        backButton = (Button) findViewById(R.id.btn_nav_left);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        titleText = (TextView) findViewById(R.id.tv_nav_title);
        if (PrefsHelper.isLehaiSwitchOn(this, "reg_switch")) {
            titleText.setVisibility(View.GONE);
            segmentView = (EnCustomSegmentView) findViewById(R.id.cs_register_segment);
            String[] items = new String[]{getString(R.string.phone_register_title), getString(R.string.lehai_register_title)};
            // Position 0 starts selected, which matches the phone fragment that init shows below.
            segmentView.setData(items, segmentListener, 0);
        } else {
            titleText.setVisibility(View.VISIBLE);
            titleText.setText(R.string.phone_register_title);
        }
        showFragment("phone_reg");
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.register_activity_layout);
        // White is used if setStatusBarMode returns true, otherwise black.
        StatusBarUtils.setStatusBarColor(this, StatusBarUtils.setStatusBarMode(this, false) ? Color.WHITE : Color.BLACK, 0);
        fragmentManager = getSupportFragmentManager();
        // roomId is read before init because showFragment passes it to newly created fragments.
        roomId = getIntent().getIntExtra("roomid",0);
        init();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The first back press, not its auto-repeats, finishes the activity rather than popping
        // fragment back-stack entries one at a time.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            finish();
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void refresh(Object... params) {
    }



}
