/*
 * Runs a home screen with four bottom tabs, each showing a fragment stored in the fragment manager
 * under the tag "home_vest_fragment_" plus the tab index. onCreate sets the layout and fragment
 * manager before init wires the tabs and clicks the first one; onClick finds or creates the tab's
 * fragment and swaps it into the container. onNewIntent can switch tabs through the "to" extra or
 * open a room through "roomId", and onCreate can launch a "custom_url" link instead. The back key
 * asks for confirmation, then sends the app to the home screen and exits shortly after.
 */
package com.galtenix.checkVersion.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.FragmentManager;

import com.alsania.analytics.Tracker;
import com.alsania.army.BaseFragment;
import com.alsania.image.ActivityLauncher;
import com.alsania.provider.ImageUrlProvider;
import com.alsania.ui.BaseActivity;
import com.alsania.ui.juvenile.guard.JuvenileDialogHelper;
import com.alsania.ui.login.LoginListDialogActivity;
import com.alsania.utils.EntityLoader;
import com.alsania.utils.PrefsHelper;
import com.alsania.utils.SchemeIntentFactory;
import com.alsania.utils.StatusBarUtils;
import com.alsania.utils.Utils;
import com.galtenix.checkVersion.home.FollowRoomFragment;
import com.galtenix.checkVersion.home.RechargeFragment;
import com.galtenix.checkVersion.home.ThemeRoomFragment;
import com.galtenix.checkVersion.home.UserCardFragment;
import com.bradavio.ui.R;

public class HomeVestActivity extends BaseActivity implements View.OnClickListener {

    /**
     * The four arrays are indexed alike: a tab's index is its position here, its view tag and the
     * suffix of its fragment tag.
     */
    private static final int[] TAB_IDS = {R.id.home_bottom_tab1, R.id.home_bottom_tab2, R.id.home_bottom_tab3, R.id.home_bottom_tab4};
    private FragmentManager fragmentManager;
    private View[] tabViews = new View[4];
    private int[] tabIcons = {R.drawable.home_vest_bottom_show_iv_selector, R.drawable.home_vest_bottom_follow_iv_selector, R.drawable.home_vest_bottom_charge_iv_selector, R.drawable.home_vest_bottom_me_iv_selector};
    private String[] tabTitles = {"秀场", "关注", "充值", "我的"};
    /**
     * Receives forwarded activity results; it is set even when the chosen fragment is already
     * added.
     */
    public BaseFragment currentFragment;
    private int accountType;

    // 打开 intent 中指定的房间
    private void handleRoomIntent(Intent intent) {
        // A missing extra reads as 0, which means no room to open.
        int roomId = intent.getIntExtra("roomId", 0);
        if (roomId != 0) {
            ActivityLauncher.openRoomStream(this, roomId);
        }
    }

    @Override
    public void init() {
        // Each tab's tag is its index, which onClick reads back to choose the fragment.
        for (int i = 0; i < tabViews.length; i++) {
            tabViews[i] = findViewById(TAB_IDS[i]);
            tabViews[i].findViewById(R.id.iv_icon).setBackgroundResource(tabIcons[i]);
            ((TextView) tabViews[i].findViewById(R.id.tv_text)).setText(tabTitles[i]);
            tabViews[i].setOnClickListener(this);
            tabViews[i].setTag(i);
        }

        // Must run after fragmentManager is assigned in onCreate, since the click looks up
        // fragments through it.
        tabViews[0].performClick();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Stays null until a tab click has selected a fragment.
        if (currentFragment != null) {
            currentFragment.onActivityResult(requestCode, resultCode, data);
        }
    }


    @Override
    public void onClick(View v) {
        // A fast tap of a finger (the view is pressed) returns early; the tab selections that init
        // and onNewIntent make by performClick are not taps, so the check does not drop them.
        if (v.isPressed() && Utils.isFastClick()) return;
        int currentTabIndex = (int) v.getTag();
        // Tapping the tab that is already selected does nothing, so its fragment is not replaced
        // again.
        if (currentTabIndex >= TAB_IDS.length || tabViews[currentTabIndex].isSelected()) {
            return;
        }

        // For example the recharge tab uses "home_vest_fragment_2", both to find an existing
        // instance and as the tag and back stack name when it is added.
        String tagName = "home_vest_fragment_" + currentTabIndex;
        BaseFragment fragment = (BaseFragment) fragmentManager.findFragmentByTag(tagName);
        switch (v.getId()) {
            case R.id.home_bottom_tab1:
                // An existing fragment found by its tag is reused rather than created again.
                if (fragment == null) fragment = ThemeRoomFragment.newInstance();
                ((ThemeRoomFragment) fragment).refreshStatusBar();
                break;
            case R.id.home_bottom_tab2:
                if (fragment == null) fragment = FollowRoomFragment.newInstance();
                ((FollowRoomFragment) fragment).refreshStatusBar();
                break;
            case R.id.home_bottom_tab3:
                // When the login prompt is shown the method returns before any selection change,
                // so the previous tab stays highlighted.
                if (LoginListDialogActivity.showLoginIfNeeded(this)) return;
                if (fragment == null) fragment = new RechargeFragment();
                ((RechargeFragment) fragment).refreshStatusBar();
                break;
            case R.id.home_bottom_tab4:
                if (LoginListDialogActivity.showLoginIfNeeded(this)) return;
                // the tab is the user's own card: UserCardFragment takes a user id
                if (fragment == null) fragment = UserCardFragment.newInstance(PrefsHelper.getLoginUser().getUserId());
                ((UserCardFragment) fragment).updateStatusBarColor();
                break;

        }

        if (fragmentManager != null && fragment != null) {
            currentFragment = fragment;
            // An added fragment needs no transaction; the method stops here, before the highlight
            // loop below.
            if (fragment.isAdded()) {
                return;
            }
            // commitAllowingStateLoss lets the switch go through even after the activity state is
            // saved, as can happen when onNewIntent clicks a tab.
            fragmentManager.beginTransaction().replace(R.id.home_container, fragment, tagName).addToBackStack(tagName).commitAllowingStateLoss();
        }

        // Exactly one tab ends up selected; both the check at the top of onClick and the
        // restricted-mode check in onNewIntent read this flag.
        for (int i = 0; i < tabViews.length; i++) {
            tabViews[i].setSelected(false);
        }
        tabViews[currentTabIndex].setSelected(true);


    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Zero resources turn off the transition animation when this screen opens.
        overridePendingTransition(0, 0);
        setContentView(R.layout.home_vest_check);
        fragmentManager = getSupportFragmentManager();
        accountType = PrefsHelper.getLoginUser().getAccountType();
        init();
        StatusBarUtils.setColor(this, 0, null);


        // A custom_url link takes precedence, and the roomId extra is only read when there is
        // none; if building the link intent throws, null is passed on to launchFromIntent.
        String url = getIntent().getStringExtra("custom_url");
        if (url != null) {
            Intent urlIntent = null;
            try {
                urlIntent = SchemeIntentFactory.buildIntent(url, this);
            } catch (Exception e) {
                e.printStackTrace();
            }
            SchemeIntentFactory.launchFromIntent(this, urlIntent);

        } else {
            handleRoomIntent(getIntent());
        }
        EntityLoader.getInstance().load(this);
        JuvenileDialogHelper.showEnterDialog(this);
    }

    @Override
    public void refresh(Object... params) {

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key is consumed (it asks before leaving); every other key goes on to the
        // default handling, so volume and the other system keys still work.
        if (event.getAction() == KeyEvent.ACTION_DOWN) {
            if (keyCode == KeyEvent.KEYCODE_BACK) {
                int type = PrefsHelper.loadLoginUser(this).getLoginType();
                // The provider's text is used when present; otherwise login type 1 gets
                // shutdown_alert1 and every other type gets shutdown_alert2.
                String alertMessage = ImageUrlProvider.getInstance().getText(122, 0, type, "0");
                if (alertMessage == null || "".equals(alertMessage)) {
                    alertMessage = getString(type == 1 ? R.string.shutdown_alert1 : R.string.shutdown_alert2);
                }

                AlertDialog alertDialog = new AlertDialog.Builder(this).setMessage(alertMessage).setPositiveButton(R.string.shutdown_alert3, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        try {
                            // Starting the launcher moves the app to the background before it
                            // exits.
                            Intent home = new Intent();
                            home.addCategory(Intent.CATEGORY_HOME );
                            home.setAction(Intent.ACTION_MAIN);
                            home.addFlags( Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED | Intent.FLAG_ACTIVITY_NEW_TASK);
                            startActivity(home);
                        }catch (Exception e) {
                           e.printStackTrace();
                        }
                        Tracker.getInstance().stop();
                        // The exit is posted 500 ms later through the first tab view, after the
                        // home screen has been started and the tracker stopped.
                        tabViews[0].postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                BaseActivity.exit();
                            }
                        }, 500);
                    }
                }).setNegativeButton(R.string.shutdown_alert4, null).create();
                alertDialog.show();
            }
        }
        // The back key is reported handled for both press and release, so the default back
        // behaviour never runs.
        return keyCode == KeyEvent.KEYCODE_BACK || super.onKeyDown(keyCode, event);
    }


    @Override
    protected void onNewIntent(Intent intent) {


        // A missing extra gives -1, and the range check skips any index outside 0 to 3.
        int to = intent.getIntExtra("to", -1);
        accountType = PrefsHelper.getLoginUser().getAccountType();

        if (to >= 0 && tabViews.length > to) {
            tabViews[to].performClick();
        }

        // In restricted mode the user tab (index 3) is not kept selected, and the view falls back
        // to the first tab. The switch the click above began is done first, so the first tab's
        // fragment is no longer added and its click goes through.
        if (Utils.isJuvenileMode() && tabViews.length > 3 && tabViews[3].isSelected()) {
            fragmentManager.executePendingTransactions();
            tabViews[0].performClick();
        }

        JuvenileDialogHelper.showEnterDialog(this);

        handleRoomIntent(intent);

        // The base class is called only after the tab switch, dialog and room launch.
        super.onNewIntent(intent);
    }
}
