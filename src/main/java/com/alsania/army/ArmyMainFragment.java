/*
 * Shows the army home screen: a four-tab ranking pager and a function menu dialog anchored under
 * the title bar, whose entries depend on whether the user is in an army and on their role.
 * bindArmyInfo takes the home data, copies its id, role, status and counts into public fields,
 * pushes the counts into the shared UnreadBadge, rebuilds the menu dialog and asks the hosting
 * HomeActivity to refresh badges. initViews must run first because it captures the context every
 * dialog and activity launch uses, and it borrows the title-bar views from a parent
 * SquareFragment. Tapping the title area opens the menu only after home data has arrived, and each
 * menu entry launches an activity, usually passing the army id as "jid".
 */
package com.alsania.army;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.view.WindowManager.LayoutParams;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;
import androidx.viewpager.widget.ViewPager.OnPageChangeListener;

import com.alsania.analytics.EventBuilder;
import com.alsania.analytics.EventType;
import com.alsania.analytics.Tracker;
import com.alsania.domain.UnreadBadge;
import com.alsania.image.ImageLoader2;
import com.alsania.image.ResourceConstants;
import com.alsania.show.bean.ArmyHomeInfoBean;
import com.alsania.show.bean.MassHintListBean;
import com.alsania.ui.ArmyApproveAdd;
import com.alsania.ui.ArmyContributionActivity;
import com.alsania.ui.ArmyCreateActivity;
import com.alsania.ui.ArmyMassListActivity;
import com.alsania.ui.HomeActivity;
import com.alsania.ui.JoinTeamGroupActivity;
import com.alsania.ui.SearchArmyActivity;
import com.alsania.ui.SendMassTeamActivity;
import com.alsania.ui.TeamManagerActivity;
import com.alsania.ui.TeamPersonActivity;
import com.alsania.utils.AppConfig;
import com.alsania.utils.Utils;
import com.alsania.view.HookedDialog;
import com.alsania.view.PagerSlidingAnchorRankStrip;
import com.bradavio.ui.R;

import java.util.ArrayList;

import org.apache.commons.lang.StringUtils;

public class ArmyMainFragment extends BaseFragment implements OnClickListener, OnPageChangeListener
{
    /**
     * List from the last bindArmyInfo call, forwarded to the gather screen under "massHint" only
     * when it is non-null.
     */
    private ArrayList<MassHintListBean> massHints;
    /**
     * Stays null until bindArmyInfo receives a non-null bean, and onClick uses it as the gate for
     * opening the menu.
     */
    private ArmyHomeInfoBean homeInfo;
    /**
     * Created in initViews, so showCoverDialog and dismissCoverDialog rely on initViews having
     * run.
     */
    private Dialog coverDialog;
    /**
     * Replaced by a new instance on every buildFunctionDialog call, and all menu layout fields
     * below are re-pointed at views inside it.
     */
    private HookedDialog functionDialog;
    /**
     * Borrowed from a parent SquareFragment in initViews. These fields stay null when the fragment
     * has another parent or when the army content image path is taken, which is why every use
     * checks for null.
     */
    public RelativeLayout titleRightLayout;
    public ImageView titleIcon;
    public ImageView badgeImage;
    /**
     * userStatus 0 is treated as "not in an army": visitor layout, create and join entries,
     * member-only entries disabled. armyRole 0 hides the gather and approve entries, while roles 1
     * and 2 show them. All start at 0, so before any data arrives the menu is built as the visitor
     * version.
     */
    public int armyGroupId, armyRole, userStatus = 0, memberCount = 0, massCount = 0;
    public String armyName;

    // 对应不同功能的菜单(当前用户与军团的关系不同，所显示的菜单也不同)
    private LinearLayout functionMain;
    /**
     * The two search entries are toggled against each other by role, so a member sees exactly one
     * of them. Visitors get whatever the visitor layout defines.
     */
    private RelativeLayout searchLayout, searchLayout2, approveLayout, mineLayout, gatherLayout, stateLayout, memberLayout, dialogTitleLayout, contributionLayout;
    private ImageView dialogTitleTag;
    /**
     * Assigned only when the member layout is inflated, and looked up by id inside the current
     * dialog.
     */
    private Button approveNumberButton, stateNumberButton;

    /**
     * The hosting activity, captured in initViews; used to build both dialogs and to start every
     * activity from the menu.
     */
    private Context context;

    private ViewPager pager;
    public PagerSlidingAnchorRankStrip tabStrip;
    private ArmyPagerAdapter pagerAdapter;
    /**
     * Four titles whose order fixes page positions 0 to 3. Those positions are what reportRankTab
     * maps to tracking values and what ArmyPagerAdapter turns into list types.
     */
    private ArrayList<String> tabTitles;

    /**
     * 军团榜单Tab切换事件
     */
    private void reportRankTab(int position) {
        // Positions 0 and 1 report action ArmyList with type Daily or Total, and positions 2 and 3
        // report RoomList with ThisWeek or LastWeek. Any other position leaves both strings empty.
        // For example, swiping to position 2 sends action RoomList with type ThisWeek.
        String type = "";
        String action = "";
        switch (position) {
            case 0:
                type = "Daily";
                action = "ArmyList";
                break;
            case 1:
                type = "Total";
                action = "ArmyList";
                break;
            case 2:
                type = "ThisWeek";
                action = "RoomList";
                break;
            case 3:
                type = "LastWeek";
                action = "RoomList";
                break;
            default:
                break;
        }
        // The event is tracked for every call, including one with empty action and type.
        Tracker.getInstance().track(EventBuilder.create().withCategory("Army")
                .withPage("ArmyRankList")
                .withAction(action)
                .withType(EventType.Click)
                .withParam("type", type)
                .build());
    }

    @Override
    protected View createView()
    {
        // Inflated without a parent view group, using the hosting activity.
        return View.inflate(getActivity(), R.layout.fragment_army_main, null);
    }

    /**
     * 刷新界面，显示军团信息
     */
    public void bindArmyInfo(ArrayList<MassHintListBean> array, ArmyHomeInfoBean homeBean)
    {
        // Stored before the null check, so a null bean also clears homeInfo. That blocks the menu
        // in onClick again.
        this.massHints = array;
        this.homeInfo = homeBean;

        // With a null bean the id, role, status and counts keep their previous values (initially
        // 0), and the badge steps below use those old counts.
        if (homeBean != null)
        {
            this.armyGroupId = homeBean.getArmyGroupId();
            this.armyRole = homeBean.getArmyRole();
            this.userStatus = homeBean.getUserStatus();
            this.armyName = homeBean.getArmyName();
            this.memberCount = homeBean.getMemberCount();
            this.massCount = homeBean.getMassCount();
            // Every branch here sets the open icon, so after a bind the title icon is in its open
            // state. onClick switches it to the close icon when the menu is shown.
            if (userStatus == 0)
            {
                if (titleIcon != null)
                {
                    titleIcon.setImageResource(R.drawable.icon_army_title_open);
                }
            }
            else
            {
                if (titleIcon != null)
                {
                    titleIcon.setImageResource(R.drawable.icon_army_title_open);
                }
            }
        }
        else
        {
            if (titleIcon != null)
            {
                titleIcon.setImageResource(R.drawable.icon_army_title_open);
            }
        }

        // Badge counts are pushed into the shared UnreadBadge. The member message count, pending
        // member approvals, only applies when armyRole is not 0. Plain members therefore always get 0
        // there.
        UnreadBadge.getInstance().setMassMessageCount(massCount);
        // Example: role 0 with memberCount 3 and massCount 2 stores member 0 and mass 2, while
        // role 1 with the same counts stores member 3 and mass 2.
        if (armyRole == 0)
        {
            UnreadBadge.getInstance().setMemberMessageCount(0);
        }
        else
        {
            UnreadBadge.getInstance().setMemberMessageCount(memberCount);
        }

        // The dot follows UnreadBadge's total, not just this fragment's counts. INVISIBLE keeps
        // the dot's layout space when hidden.
        if (UnreadBadge.getInstance().getTotalCount() > 0)
        {
            if (badgeImage != null)
            {
                badgeImage.setVisibility(View.VISIBLE);
            }
        }
        else
        {
            if (badgeImage != null)
            {
                badgeImage.setVisibility(View.INVISIBLE);
            }
        }

        UnreadBadge.getInstance().setMassMessageCount(massCount);
        // The dialog is rebuilt after the fields are updated so its layout, count buttons and role
        // visibility match the new data. refreshHome runs last so HomeActivity reads the updated
        // UnreadBadge values.
        buildFunctionDialog();
        refreshHome();
    }

    @Override
    protected void initViews()
    {
        // Must be set before the cover dialog and buildFunctionDialog, both of which build dialogs
        // from this context.
        this.context = getActivity();
        coverDialog = new Dialog(context, R.style.armydialog);
        coverDialog.setContentView(R.layout.dialog_army_cover);
        final ImageView emptyView = (ImageView) findView(R.id.iv_army_empty);
        final String armyContent = ResourceConstants.getArmyContent();
        // When the army content value is non-empty, the screen shows only that image and skips the
        // title-bar hookup, menu dialog, tabs and pager. Otherwise it builds the full ranking
        // screen and hides the image.
        if (!StringUtils.isEmpty(armyContent)) {
            emptyView.setVisibility(View.VISIBLE);
            // The image load is posted to the current thread's looper, so it runs after initViews
            // returns rather than inside it.
            new Handler().post(new Runnable() {
                @Override
                public void run() {
                    ImageLoader2.loadImage(getContext(), armyContent, emptyView);
                }
            });
        } else {
            emptyView.setVisibility(View.GONE);
            // Only a SquareFragment parent supplies the title views. Under any other parent the
            // click listener is never registered, so onClick is never reached from the title.
            if (getParentFragment() instanceof SquareFragment)
            {
                titleRightLayout = ((SquareFragment) getParentFragment()).armyTitleLayout;
                titleIcon = ((SquareFragment) getParentFragment()).armyTitleIcon;
                badgeImage = ((SquareFragment) getParentFragment()).armyTitleTag;
                titleRightLayout.setOnClickListener(this);
            }
            // Built here with the default userStatus 0, giving the visitor menu until bindArmyInfo
            // rebuilds it with real data.
            buildFunctionDialog();
            tabTitles = new ArrayList<String>();
            tabTitles.add(getString(R.string.army_girl_shouhu_list));
            tabTitles.add(getString(R.string.army_girl_week_list));
            tabTitles.add(getString(R.string.army_army_week_list));
            tabTitles.add(getString(R.string.army_army_all_list));
            tabStrip = (PagerSlidingAnchorRankStrip) findView(R.id.tab);
            // The full screen width in pixels is handed to the tab strip as its container width.
            DisplayMetrics dm = new DisplayMetrics();
            getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
            int containerWidth = dm.widthPixels;
            tabStrip.setContainerWidth(containerWidth);
            pager = (ViewPager) findView(R.id.pagers);
            pagerAdapter = new ArmyPagerAdapter(getChildFragmentManager(), tabTitles);
            pager.setAdapter(pagerAdapter);
            // Converts 4dp to pixels for the gap between pages; for example, density 3.0 gives
            // 12.0 and a 12px margin.
            float px = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 4, getResources().getDisplayMetrics());
            pager.setPageMargin((int) px);
            tabStrip.setViewPager(pager);
            tabStrip.setIndicatorColor(AppConfig.colorPrimary);
            tabStrip.setOnPageChangeListener(this);
            // The first tab is reported explicitly because the pager starts on position 0 without
            // a selection callback.
            reportRankTab(0);
        }
    }

    /**
     * Does nothing; this fragment's fields are filled only through bindArmyInfo.
     */
    @Override
    public void loadData()
    {
    }

    public void refreshHome()
    {
        // The host must be a HomeActivity or the cast throws. A null activity, as when detached,
        // skips the badge update.
        HomeActivity activity = (HomeActivity) getActivity();
        if (activity != null)
        {
            activity.updateBadges();
        }
    }

    /**
     * 生成軍團功能菜单dialog
     */
    public void buildFunctionDialog()
    {
        // A fresh dialog is created on each call and is closed by touches outside it.
        functionDialog = new HookedDialog(context, this, R.style.armydialog);
        functionDialog.setCanceledOnTouchOutside(true);

        // userStatus alone picks the layout: 0 gives the visitor layout, anything else the member
        // layout with its count tag and buttons.
        if (userStatus == 0)
        {
            functionDialog.setContentView(R.layout.dialog_army_function_visitor);
        }
        else
        {
            functionDialog.setContentView(R.layout.dialog_army_function);
            dialogTitleTag = (ImageView) functionDialog.findViewById(R.id.textView_army_title_right_tag_dialog);
            approveNumberButton = (Button) functionDialog.findViewById(R.id.button_dialog_army_frunction_approve_number);
            stateNumberButton = (Button) functionDialog.findViewById(R.id.button_dialog_army_frunction_state_number);

            // Example: memberCount 0 and massCount 4 show the tag, hide the approve button with
            // GONE, and show "4" on the state button.
            if (memberCount > 0 || massCount > 0)
            {
                dialogTitleTag.setVisibility(View.VISIBLE);
            }
            else
            {
                dialogTitleTag.setVisibility(View.INVISIBLE);
            }

            if (memberCount > 0)
            {
                approveNumberButton.setVisibility(View.VISIBLE);
                approveNumberButton.setText("" + memberCount);
            }
            else
            {
                approveNumberButton.setVisibility(View.GONE);
            }

            if (massCount > 0)
            {
                stateNumberButton.setVisibility(View.VISIBLE);
                stateNumberButton.setText("" + massCount);
            }
            else
            {
                stateNumberButton.setVisibility(View.GONE);
            }
        }

        // These lookups run for both layouts, so each id must exist in both the visitor and member
        // layout files. Otherwise the listener calls below throw a NullPointerException.
        searchLayout2 = (RelativeLayout) functionDialog.findViewById(R.id.layout_dialog_army_function_search2);
        searchLayout = (RelativeLayout) functionDialog.findViewById(R.id.layout_dialog_army_function_search);
        functionMain = (LinearLayout) functionDialog.findViewById(R.id.layout_dialog_army_function_main);
        memberLayout = (RelativeLayout) functionDialog.findViewById(R.id.layout_dialog_army_function_member);
        dialogTitleLayout = (RelativeLayout) functionDialog.findViewById(R.id.layout_dialog_army_title_right);
        approveLayout = (RelativeLayout) functionDialog.findViewById(R.id.layout_dialog_army_function_approve);
        mineLayout = (RelativeLayout) functionDialog.findViewById(R.id.layout_dialog_army_function_mine);
        gatherLayout = (RelativeLayout) functionDialog.findViewById(R.id.layout_dialog_army_function_gather);
        stateLayout = (RelativeLayout) functionDialog.findViewById(R.id.layout_dialog_army_function_state);
        contributionLayout = (RelativeLayout) functionDialog.findViewById(R.id.layout_dialog_army_function_contribution);

        // Tapping the dialog's background area or its title area only closes the menu.
        functionMain.setOnClickListener(new OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                functionDialog.dismiss();
            }
        });

        dialogTitleLayout.setOnClickListener(new OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                functionDialog.dismiss();
            }
        });

        mineLayout.setOnClickListener(new OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                Intent intent;
                // Visitors are tracked and sent to army creation. Members open their army's page
                // with id and name.
                if (userStatus == 0)
                {
                    Tracker.getInstance().track(EventBuilder.create().withCategory("Army")
                            .withPage("ArmyRankList")
                            .withAction("Create")
                            .withType(EventType.Click)
                            .build());
                    // 创建军团
                    intent = new Intent(context, ArmyCreateActivity.class);
                    context.startActivity(intent);
                    functionDialog.dismiss();
                }
                else
                {
                    intent = new Intent(context, TeamPersonActivity.class);
                    intent.putExtra("jid", armyGroupId);
                    intent.putExtra("name", armyName);
                    context.startActivity(intent);
                }
                functionDialog.dismiss();
            }
        });

        approveLayout.setOnClickListener(new OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // Approve, gather, state and contribution act only for members; for visitors a tap
                // just closes the menu.
                if (userStatus != 0)
                {
                    Intent intent = new Intent(context, ArmyApproveAdd.class);
                    intent.putExtra("jid", armyGroupId);
                    context.startActivity(intent);
                    // Opening approvals clears the member message count locally. The title badge
                    // itself is not refreshed here.
                    UnreadBadge.getInstance().setMemberMessageCount(0);
                }
                functionDialog.dismiss();
            }
        });

        gatherLayout.setOnClickListener(new OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                if (userStatus != 0)
                {
                    Intent intent = new Intent(context, SendMassTeamActivity.class);
                    if (null != massHints)
                    {
                        intent.putExtra("massHint", massHints);
                    }
                    intent.putExtra("jid", armyGroupId);
                    context.startActivity(intent);
                }
                functionDialog.dismiss();
            }
        });

        stateLayout.setOnClickListener(new OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                if (userStatus != 0)
                {
                    Intent intent = new Intent(context, ArmyMassListActivity.class);
                    intent.putExtra("jid", armyGroupId);
                    context.startActivity(intent);
                    // Opening the mass list clears the mass message count locally, the same way
                    // the approvals entry clears the member message count.
                    UnreadBadge.getInstance().setMassMessageCount(0);
                }
                functionDialog.dismiss();
            }
        });

        contributionLayout.setOnClickListener(new OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                if (userStatus != 0)
                {
                    Intent intent = new Intent(context, ArmyContributionActivity.class);
                    intent.putExtra("jid", armyGroupId);
                    intent.putExtra("jname", armyName);
                    context.startActivity(intent);
                }
                functionDialog.dismiss();
            }
        });

        memberLayout.setOnClickListener(new OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                Intent intent;
                // Visitors are tracked and sent to the join screen without an id. Members open
                // team management for their army.
                if (userStatus == 0)
                {
                    Tracker.getInstance().track(EventBuilder.create().withCategory("Army")
                            .withPage("ArmyRankList")
                            .withAction("Join")
                            .withType(EventType.Click)
                            .build());
                    intent = new Intent(context, JoinTeamGroupActivity.class);
                }
                else
                {
                    intent = new Intent(context, TeamManagerActivity.class);
                    intent.putExtra("jid", armyGroupId);
                }
                context.startActivity(intent);
                functionDialog.dismiss();
            }
        });

        searchLayout.setOnClickListener(new OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                Intent intent = new Intent(context, SearchArmyActivity.class);
                context.startActivity(intent);
                functionDialog.dismiss();
            }
        });

        searchLayout2.setOnClickListener(new OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                Intent intent = new Intent(context, SearchArmyActivity.class);
                context.startActivity(intent);
                functionDialog.dismiss();
            }
        });

        // Roles other than 0, 1 and 2, and visitors, keep the visibility defined in the layout
        // file. Example: a member with role 2 sees gather, approve and the first search entry, and
        // the second search entry is hidden.
        if (userStatus != 0)
        {
            switch (armyRole)
            {
                case 0:
                    gatherLayout.setVisibility(View.GONE);
                    approveLayout.setVisibility(View.GONE);
                    searchLayout.setVisibility(View.GONE);
                    searchLayout2.setVisibility(View.VISIBLE);
                    break;
                case 1:
                case 2:
                    gatherLayout.setVisibility(View.VISIBLE);
                    approveLayout.setVisibility(View.VISIBLE);
                    searchLayout.setVisibility(View.VISIBLE);
                    searchLayout2.setVisibility(View.GONE);
                    break;
            }
        }

        // The menu window is placed directly under the title bar: y is title height plus status
        // bar height, and height is the rest of the screen. Example: screen 1920, status bar 72,
        // title bar 144 gives y 216 and height 1704.
        int height = getActivity().getWindowManager().getDefaultDisplay().getHeight();
        Rect frame = new Rect();
        getActivity().getWindow().getDecorView().getWindowVisibleDisplayFrame(frame);
        // The status bar height is read from the top of the activity's visible frame.
        int statusBarHeight = frame.top;
        functionDialog.getWindow().setWindowAnimations(R.style.dialogWindowAnim);
        Window dialogWindow = functionDialog.getWindow();
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        dialogWindow.setGravity(Gravity.TOP);
        lp.x = 0; // 新位置X坐标
        int yHigh = (int) getResources().getDimension(R.dimen.titlebar_high);
        lp.y = yHigh + statusBarHeight; // 新位置Y坐标
        lp.width = LayoutParams.MATCH_PARENT; // 宽度
        lp.height = height - yHigh - statusBarHeight; // 高度
        dialogWindow.setAttributes(lp);
    }

    /**
     * 恢复主界面右上角图标
     */
    public void resetTitleIcon()
    {
        // Acts only once the menu dialog exists, putting the title icon back to the open state
        // that onClick replaced with the close icon.
        if (functionDialog != null)
        {
            if (userStatus == 0)
            {
                if (titleIcon != null)
                {
                    titleIcon.setImageResource(R.drawable.icon_army_title_open);
                }
            }
            else
            {
                if (titleIcon != null)
                {
                    titleIcon.setImageResource(R.drawable.icon_army_title_open);
                }
            }
        }
    }

    /**
     * 显示軍團覆盖层dialog
     */
    public void showCoverDialog()
    {
        // Uses the same below-the-title-bar geometry as the menu dialog, with its own cover
        // animation. coverDialog must have been created by initViews.
        int height = getActivity().getWindowManager().getDefaultDisplay().getHeight();
        Rect frame = new Rect();
        getActivity().getWindow().getDecorView().getWindowVisibleDisplayFrame(frame);
        int statusBarHeight = frame.top;
        coverDialog.getWindow().setWindowAnimations(R.style.dialogWindowAnimCover);
        Window dialogWindow = coverDialog.getWindow();
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        dialogWindow.setGravity(Gravity.TOP);
        lp.x = 0; // 新位置X坐标
        int yHigh = (int) getResources().getDimension(R.dimen.titlebar_high);
        lp.y = yHigh + statusBarHeight; // 新位置Y坐标
        lp.width = LayoutParams.MATCH_PARENT; // 宽度
        lp.height = height - yHigh - statusBarHeight; // 高度
        dialogWindow.setAttributes(lp);
        coverDialog.show();
    }

    /**
     * 关闭軍團覆盖层dialog
     */
    public void dismissCoverDialog()
    {
        if (coverDialog != null)
        {
            coverDialog.dismiss();
        }
    }

    /**
     * 點擊軍團图标
     */
    @Override
    public void onClick(View v)
    {
        // Only the title-right layout is handled here, since that layout is the only view this
        // fragment registers itself on.
        switch (v.getId())
        {
            case R.id.layout_army_title_right:
                // 点击"更多"
                if (homeInfo != null)
                {
                    Tracker.getInstance().track(EventBuilder.create().withCategory("Army")
                            .withPage("ArmyRankList")
                            .withAction("More")
                            .withType(EventType.Click)
                            .build());
                    if (userStatus == 0)
                    {
                        if (titleIcon != null)
                        {
                            titleIcon.setImageResource(R.drawable.icon_army_title_close);
                        }
                    }
                    else
                    {
                        if (titleIcon != null)
                        {
                            titleIcon.setImageResource(R.drawable.icon_army_title_close);
                        }
                    }
                    // Shows the dialog from the latest buildFunctionDialog call.
                    functionDialog.show();
                }
                else
                {
                    Utils.showToast(getActivity(), getResources().getString(R.string.army_dialog_nodata));
                }
                break;
        }
    }

    /**
     * Supplies one ranking list fragment per title, with the page count and page titles taken from
     * the title list.
     */
    public class ArmyPagerAdapter extends FragmentPagerAdapter
    {

        private ArrayList<String> titles;

        public ArmyPagerAdapter(FragmentManager fragmentManager, ArrayList<String> titles)
        {
            super(fragmentManager);
            this.titles = titles;
        }

        @Override
        public int getCount()
        {
            return titles.size();
        }

        @Override
        public Fragment getItem(int position)
        {
            // List types are 1-based: tab position 0 creates type 1, position 3 creates type 4.
            // Each list gets a reference to this outer fragment.
            return ArmyListFragment.newInstance(position + 1, ArmyMainFragment.this);
        }

        @Override
        public CharSequence getPageTitle(int position)
        {
            return titles.get(position);
        }
    }

    @Override
    public void onPageScrollStateChanged(int state)
    {

    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels)
    {

    }

    @Override
    public void onPageSelected(int position)
    {
        // Each tab change is reported with the tracking values reportRankTab maps to its position.
        reportRankTab(position);
    }

    @Override
    public void onPause()
    {
        super.onPause();
        // The menu is closed when the fragment pauses so it is not left open on return. The title
        // icon is not touched here.
        if (functionDialog != null)
        {
            functionDialog.dismiss();
        }
    }
}
