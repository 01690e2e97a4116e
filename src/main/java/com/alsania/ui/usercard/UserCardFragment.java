/*
 * Shows another user's profile card. On view setup it sends service task 1004 for the user info,
 * keeps the reply in pageInfo, and creates or refreshes three tab fragments (privilege, album,
 * profile) inside R.id.card_container. Follow and unfollow go through service task 10052.
 * onMessage handles both replies, updates relationState and pendingFollowType, and refreshRelation
 * passes the relation on to the album tab and the follow button. A separate signed HTTP request
 * reads the room state and can switch the live badge to a seat room. EventBus list events and a
 * broadcast receiver, registered in onCreate and removed in onDestroy, let other components scroll
 * the card, toggle the bottom bar and trigger a reload.
 */
package com.alsania.ui.usercard;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentManager;

import com.alsania.army.BaseFragment;
import com.alsania.domain.UserPageInfo;
import com.alsania.domain.db.MessageUserInfo;
import com.alsania.image.ActivityLauncher;
import com.alsania.image.ImageLoader2;
import com.alsania.http.HttpRequest;
import com.alsania.http.OnRequestFinishListener;
import com.alsania.http.RequestParams;
import com.alsania.http.ResponseParser;
import com.alsania.net.ApiPaths;
import com.alsania.service.ServiceTask;
import com.alsania.show.bean.AffinityRulesBean;
import com.alsania.show.event.ActionEvent;
import com.alsania.show.event.ListEvent;
import com.alsania.show.emoji.ConstellationHelper;
import com.alsania.analytics.EventBuilder;
import com.alsania.analytics.EventType;
import com.alsania.analytics.Tracker;
import com.alsania.ui.R;
import com.alsania.ui.fragment.BigPhotoDialog;
import com.alsania.utils.SettingsManager;
import com.alsania.utils.Utils;
import com.alsania.view.ScrollListenerView;

import java.util.HashMap;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.json.JSONObject;

/**
 * The fragment is its own click listener, so every clickable view bound in bindClickListeners is
 * routed through the single onClick switch below.
 */
public class UserCardFragment extends BaseUserCardFragment implements View.OnClickListener {

    /**
     * These are filled in onCreate and copied onto the tab labels in initViews, so onCreate must
     * run before initViews or the labels stay empty.
     */
    private String profileTitle;
    private String dynamicTitle;
    private String privilegeTitle;

    /**
     * Set when a 1004 request is queued and cleared only when onMessage handles a 1004 reply with
     * a non-null result map, so at most one user-info request is outstanding at a time.
     */
    private boolean loadingUserInfo;
    /**
     * True from the moment a 10052 task is queued until its reply is handled; while it is set,
     * requestFollow drops further taps on follow or unfollow.
     */
    private boolean followRequesting;
	
    /**
     * This is the host activity's support fragment manager, taken in onCreate; showTab looks up
     * existing tab fragments in it by tag before creating new ones.
     */
    private FragmentManager fragmentManager;
    private CardUpdateReceiver updateReceiver;

    private View tabPrivilege;
    private View tabTackPhoto;
    private View tabProfile;
    private RelativeLayout bottomLayout;
    private RelativeLayout privateLetterLayout;
    private RelativeLayout followLayout2;
    private ImageView followIcon;
    private TextView followText;
    private TextView tabName1;
    private TextView tabName2;
    private TextView tabName3;

    /**
     * These are assigned when showTab or the 1004 handler creates a tab; null means the tab has
     * not been built yet, and onMessage uses that to decide whether to open a tab.
     */
    private CardOtherFragment privilegeFragment;
    private AlbumFragment tackPhotoFragment;
    private OtherUserDataFragment profileFragment;

    /**
     * This is the last fragment chosen by showTab; onScrolled checks it to decide whether
     * scrolling should page the album.
     */
    private BaseFragment currentTab;

    // request type of the next follow action: 1 follows, 2 unfollows
    private int pendingFollowType = 0;
    /**
     * Holds 0 to 3; 0 and 1 offer the follow action, while 2 and 3 count as already followed and
     * offer unfollow.
     */
    public int relationState;
    private int dynamicNum;

    /**
     * Created by showCancelFollowPopup and set back to null once the unfollow tap is handled.
     */
    private PopupWindow cancelFollowPopup = null;

    @Override
    protected View createView() {
        return View.inflate(appContext, R.layout.fragment_card_other, null);
    }

    /**
     * Passes the intent to the album tab only if that fragment exists; otherwise the intent is
     * ignored.
     */
    public void forwardIntent(Intent intent) {
        if (tackPhotoFragment != null) {
            tackPhotoFragment.forwardIntent(intent);
        }
    }

    /**
     * Resets all three tabs to unselected, 15sp and normal weight, then marks only the given tab
     * selected at 18sp bold. onClick reads this selected state to ignore taps on the tab that is
     * already showing.
     */
    private void selectTab(View current) {
        tabPrivilege.setSelected(false);
        tabTackPhoto.setSelected(false);
        tabProfile.setSelected(false);

        tabName1.setTextSize(15);
        tabName2.setTextSize(15);
        tabName3.setTextSize(15);
        tabName1.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
        tabName2.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
        tabName3.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));

        current.setSelected(true);
        TextView tv = (TextView) current.findViewById(R.id.tv_user_card_tab_name);
        tv.setTextSize(18);
        tv.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
    }

    /**
     * Reuses the fragment registered under the tag, or else creates one and stores it in the
     * matching field. An unknown tag leaves fragment null, so the method returns without changing
     * anything. If the fragment is already added, only currentTab changes. Otherwise it replaces
     * the container content and adds the change to the back stack under the same tag.
     * commitAllowingStateLoss lets the commit go through even after the activity state has been
     * saved.
     */
    private void showTab(String tag) {
        BaseFragment fragment = null;
        if ("user_privilege".equals(tag)) {
            selectTab(tabPrivilege);
            fragment = (BaseFragment) fragmentManager.findFragmentByTag(tag);
            if (fragment == null) {
                fragment = privilegeFragment = CardOtherFragment.newInstance(formatCount, pageInfo);
            }
        } else if ("user_tackphoto".equals(tag)) {
            selectTab(tabTackPhoto);
            fragment = (BaseFragment) fragmentManager.findFragmentByTag(tag);
            if (fragment == null) {
                fragment = tackPhotoFragment = AlbumFragment.newInstance(formatCount, pageInfo, relationState, dynamicNum, false);
            }
        } else if ("user_profile".equals(tag)) {
            selectTab(tabProfile);
            fragment = (BaseFragment) fragmentManager.findFragmentByTag(tag);
            if (fragment == null) {
                fragment = profileFragment = OtherUserDataFragment.newInstance(formatCount);
            }
        }
        if (fragmentManager == null || fragment == null) {
            return;
        }
        currentTab = fragment;
        if (fragment.isAdded()) {
            return;
        }
        fragmentManager.beginTransaction().replace(R.id.card_container, fragment, tag)
                .addToBackStack(tag)
                .commitAllowingStateLoss();
    }

    /**
     * Queues the relation change for the card's uid; the reply comes back in onMessage as task
     * 10052.
     */
    private void requestFollow(int type) {
        if (followRequesting) {
            return;
        }
        // Recorded before sending so that the 10052 handler knows whether the reply belongs to a
        // follow or an unfollow.
        pendingFollowType = type;
        HashMap<Object, Object> param = new HashMap<>();
        param.put("fuid", pageInfo.getUid());
        param.put("type", type);
        ServiceTask task = new ServiceTask(10052, param);
        hostActivity.addTask(task, appContext, messageHandler);
        followRequesting = true;
    }

    /**
     * Relations 0 and 1 show the icon and the follow label in the follow colour, and 2 and 3 hide
     * the icon and use light black. Any other value leaves the button as it was.
     */
    private void updateFollowButton(int relation) {
        switch (relation) {
            case 0:
                followIcon.setVisibility(View.VISIBLE);
                followText.setText("关注");
                followText.setTextColor(getResources().getColor(R.color.color_card_follow));
                break;
            case 1:
                followIcon.setVisibility(View.VISIBLE);
                followText.setText("关注");
                followText.setTextColor(getResources().getColor(R.color.color_card_follow));
                break;
            case 2:
                followIcon.setVisibility(View.GONE);
                followText.setText("已关注");
                followText.setTextColor(getResources().getColor(R.color.color_light_black));
                break;
            case 3:
                followIcon.setVisibility(View.GONE);
                followText.setText("互相关注");
                followText.setTextColor(getResources().getColor(R.color.color_light_black));
                break;
            default:
                break;
        }
    }

    /**
     * params[0] is the task id and params[1] is a result map carrying the status code and message.
     * A null map skips every branch, so loadingUserInfo or followRequesting stay set.
     */
    @Override
    public void onMessage(Object... params) {
        Utils.dismissProgressDialog(null);
        int taskId = (int) params[0];
        HashMap<String, Object> param = (HashMap<String, Object>) params[1];
        if (param != null) {
            int statusCode = (int) param.get(ApiPaths.statusCodeKey);
            String message = (String) param.get(ApiPaths.messageKey);
            switch (taskId) {
                // User-info reply. On success it refreshes pageInfo, the tab fragments, the header
                // views and the relation, then asks for the room state. On failure it only shows
                // the server message.
                case 1004:
                    loadingUserInfo = false;
                    if (statusCode == ApiPaths.lastStatus) {
                        UserPageInfo pageInfoTmp = (UserPageInfo) param.get("user");
                        // A non-zero value picks the first title colour and zero picks white.
                        userSex = (int) param.get("vip_status");
                        dynamicNum = (int) param.get("dynamicNum");
                        int statusColor;
                        if (userSex !=0) {
                            statusColor = Color.parseColor("#ffbb44");
                        } else {
                            statusColor = Color.parseColor("#ffffff");
                        }
                        titleText.setTextColor(statusColor);
                        if (pageInfoTmp != null) {
                            // The reply's object replaces pageInfo, so the affinity, beauty and
                            // wealth values are copied across from the previous object before it
                            // is dropped.
                            if (pageInfo != null) {
                                pageInfoTmp.setAffinityInfo(pageInfo.getAffinityInfo());
                                pageInfoTmp.setBeautyInfo(pageInfo.getBeautyInfo());
                                pageInfoTmp.setWealthInfo(pageInfo.getWealthInfo());
                            }
                            pageInfo = pageInfoTmp;
                            relationState = pageInfo.getRelation();
                            if (privilegeFragment != null) {
                                privilegeFragment.setPageInfo(pageInfo);
                            }
                            // The album fragment is created here even when its tab is not shown.
                            // Whether it was still null is remembered for the tab branches below.
                            boolean albumWasNull = tackPhotoFragment == null;
                            if (albumWasNull) {
                                tackPhotoFragment = AlbumFragment.newInstance(formatCount, pageInfo, relationState, dynamicNum, false);
                            } else {
                                tackPhotoFragment.updateData(pageInfo, dynamicNum);
                            }
                            if (profileFragment != null) {
                                profileFragment.setUserId(formatCount);
                            }
                            // A tab is opened only if its fragment was not built yet, so a reload
                            // from a broadcast or from an activity result does not switch tabs.
                            // For example, with tabIndex 2 on the first load albumWasNull is true
                            // and the album tab opens, but on a later reload the tab is left
                            // alone. Without a valid tabIndex, gender 2 opens the album and anyone
                            // else gets the privilege tab.
                            if (tabIndex >= 1 && tabIndex <= 3) {
                                if (tabIndex == 1 && privilegeFragment == null) {
                                    showTab("user_privilege");
                                } else if (tabIndex == 2 && albumWasNull) {
                                    showTab("user_tackphoto");
                                } else if (tabIndex == 3 && profileFragment == null) {
                                    showTab("user_profile");
                                }
                            } else {
                                if (pageInfo.getGender() == 2 && albumWasNull) {
                                    showTab("user_tackphoto");
                                } else if (privilegeFragment == null) {
                                    showTab("user_privilege");
                                }
                            }
                            updateViews();
                            titleText.setText(pageInfo.getNickname());
                            refreshRelation();
                        }
                        // Runs after every successful 1004 reply, even when the reply holds no
                        // user object.
                        requestRoomState();
                    } else {
                        Utils.showToast(appContext, message);
                    }
                    break;

                // Follow or unfollow reply. Status -770 takes the same path as
                // ApiPaths.lastStatus.
                case 10052:
                    if (statusCode == ApiPaths.lastStatus || statusCode == -770) {
                        // Other subscribers receive the action type just performed together with
                        // the card's uid.
                        EventBus.getDefault().post(new ActionEvent(
                                ActionEvent.ActionType.RELATION_CHANGE_STATE,
                                new ActionEvent.ActionParams(pendingFollowType, pageInfo.getUid())));

                        // A follow moves relation 1 to 3 and 0 to 2, and an unfollow moves 2 to 0
                        // and 3 to 1. Other values are left as they are. Example: relation 3,
                        // unfollow succeeds, so relation becomes 1 and refreshRelation sets the
                        // next action back to follow.
                        if (pendingFollowType == 1) {
                            pendingFollowType = 2;
                            if (relationState == 1) {
                                relationState = 3;
                            } else if (relationState == 0) {
                                relationState = 2;
                            }
                            pageInfo.setRelation(relationState);
                            refreshRelation();

                            String affinityMessage = getResources().getString(R.string.affinity_focus_on);
                            // The toast text gets the "3Follow" rule value appended only when the
                            // settings hold an affinity rules map containing that key.
                            if (SettingsManager.getInstance().getAffinityRules() != null
                                    && SettingsManager.getInstance().getAffinityRules().containsKey("3Follow")) {
                                affinityMessage = affinityMessage + SettingsManager.getInstance().getAffinityRules().get("3Follow").getValue();
                            }
                            Utils.showToast(appContext, affinityMessage);
                        } else if (pendingFollowType == 2) {
                            pendingFollowType = 1;
                            if (relationState == 2) {
                                relationState = 0;
                            } else if (relationState == 3) {
                                relationState = 1;
                            }
                            pageInfo.setRelation(relationState);
                            refreshRelation();

                            String affinityMessage = getResources().getString(R.string.affinity_unfocus_on);
                            if (SettingsManager.getInstance().getAffinityRules() != null && SettingsManager.getInstance().getAffinityRules().containsKey("3Unfollow")) {
                                // Math.abs drops the sign of the "3Unfollow" value before it is
                                // appended to the toast.
                                affinityMessage = affinityMessage + Math.abs(SettingsManager.getInstance().getAffinityRules().get("3Unfollow").getValue());
                            }

                            Utils.showToast(affinityMessage);
                        }
                    } else {
                        Utils.showToast(message);
                    }
                    // Cleared on both success and failure, so the button can be used again once
                    // the reply has been handled.
                    followRequesting = false;
                    break;
            }
        }
        Utils.dismissProgressDialog(getActivity());
    }

    /**
     * Looks up the tab and bottom-bar views, labels the tabs, hides both right-side nav icons and
     * makes the title bar fully transparent with alpha 0. It then binds clicks and only afterwards
     * starts the user-info request and loadClothes, so the click handlers are in place before any
     * data arrives.
     */
    @Override
    protected void initViews() {
        initViews4();
        tabPrivilege = findView(R.id.card_tab1);
        tabTackPhoto = findView(R.id.card_tab2);
        tabProfile = findView(R.id.card_tab3);
        tabName1 = (TextView) tabPrivilege.findViewById(R.id.tv_user_card_tab_name);
        tabName2 = (TextView) tabTackPhoto.findViewById(R.id.tv_user_card_tab_name);
        tabName3 = (TextView) tabProfile.findViewById(R.id.tv_user_card_tab_name);
        bottomLayout = (RelativeLayout) findView(R.id.rl_card_bottom);
        privateLetterLayout = (RelativeLayout) findView(R.id.rl_card_private_letter);
        followLayout2 = (RelativeLayout) findView(R.id.rl_card_follow);
        followIcon = (ImageView) findView(R.id.iv_card_follow);
        followText = (TextView) findView(R.id.tv_card_follow);

        tabName1.setText(privilegeTitle);
        tabName2.setText(dynamicTitle);
        tabName3.setText(profileTitle);

        navRightIcon.setVisibility(View.GONE);
        navRightRedIcon.setVisibility(View.GONE);

        setStatusBarColor();
        setViewAlpha(titleBar, 0);

        bindClickListeners();
        requestUserInfo();
        loadClothes();

    }

    /**
     * The argument works in reverse: View.VISIBLE hides both the blank spacer and the bottom bar,
     * and any other value shows both.
     */
    public void setBottomBarVisible(int visible) {
        View empty = findView(R.id.v_bottom_blank);
        if (visible == View.VISIBLE) {
            empty.setVisibility(View.GONE);
            bottomLayout.setVisibility(View.GONE);
        } else {
            empty.setVisibility(View.VISIBLE);
            bottomLayout.setVisibility(View.VISIBLE);
        }
    }

    private void bindClickListeners() {
        tabPrivilege.setOnClickListener(this);
        tabTackPhoto.setOnClickListener(this);
        tabProfile.setOnClickListener(this);
        bottomLayout.setOnClickListener(this);
        privateLetterLayout.setOnClickListener(this);
        followLayout2.setOnClickListener(this);
        avatarIcon.setOnClickListener(this);
        stateLayout.setOnClickListener(this);
    }

    @Override
    public void loadData() {
    }

    /**
     * The loadingUserInfo guard turns repeated calls, for example from the broadcast receiver or
     * from onActivityResult, into a no-op while a 1004 request is still pending.
     */
    private void requestUserInfo() {
        if (loadingUserInfo) {
            return;
        }
        loadingUserInfo = true;
        HashMap<Object, Object> param = new HashMap<>();
        param.put("fuid", formatCount);
        ServiceTask task = new ServiceTask(1004, param);
        hostActivity.addTask(task, appContext, messageHandler);
    }

    /**
     * Builds the path by formatting formatCount with %d, signs it and sends a GET request; the
     * reply is handled in the listener below.
     */
    private void requestRoomState() {
        RequestParams param = new RequestParams();
        String url = String.format("v2/users/audio/room/%d", formatCount);
        HttpRequest request = new HttpRequest(HttpRequest.sign(url, 1),
                param, new ResponseParser(1), getTaskHost());
        request.get(new OnRequestFinishListener() {
            @Override
            public void onRequestFinish(HttpRequest request, Object result) {
                // Results that are not a JSONObject, a statuscode other than 0 or a missing data
                // object all end here without changing anything.
                if (result instanceof JSONObject) {
                    JSONObject jsonObject = (JSONObject) result;
                    // When the user is in a seat room, the room id is stored in seatRoomId.
                    // The state-layout click later opens that id.
                    if (jsonObject.optInt("statuscode") == 0) {
                        JSONObject data = jsonObject.optJSONObject("data");
                        if (data == null) {
                            return;
                        }
                        int roomId = data.optInt("roomId");
                        boolean inSeatRoom = data.optBoolean("inSeatRoom");
                        // Only a true value updates pageInfo. A false result never clears an
                        // earlier seat-room flag.
                        if (inSeatRoom) {
                            if (pageInfo != null) {
                                pageInfo.setInSeatRoom(inSeatRoom);
                                pageInfo.setSeatRoomId(roomId);
                            }
                            updateLiveState();
                        }

                    }
                }
            }
        });
    }


    /**
     * Dereferences pageInfo throughout, so it is called only after onMessage has stored a non-null
     * user. The gender icon shows the man drawable for 1 and the women drawable for every other
     * value.
     */
    private void updateViews() {
        updateLiveState();
        nicknameText.setText(pageInfo.getNickname());
        userIdText.setText("ID:  " + pageInfo.getRefereeShowid());

        ImageLoader2.loadCachedImage(pageInfo.getAvatarUrl(), this.avatarIcon);

        followNumberText.setText(formatNumber(pageInfo.getFollowings()));
        fansNumberText.setText(formatNumber(pageInfo.getFollowers()));
        supportNumberText.setText(formatNumber(pageInfo.getVisitorNum()));
        sexIcon.setImageResource(pageInfo.getGender() == 1 ? R.drawable.usercard_gender_man : R.drawable.usercard_gender_women);
        shuoshuoText.setText(ConstellationHelper.getInstance().parseEmoji(pageInfo.getIntro()));
    }

    /**
     * Non-anchors have the badge hidden. An anchor with online equal to 1 and not in a seat room
     * gets the resting style; every other anchor gets the live style. Example: online 1 and
     * inSeatRoom true shows live, and online 0 also shows live.
     */
    private void updateLiveState() {
        if (pageInfo == null || stateLayout == null) {
            return;
        }
        if (pageInfo.getIsAnchor() == 1) {
            stateLayout.setVisibility(View.VISIBLE);
        } else {
            stateLayout.setVisibility(View.GONE);
            return;
        }
        if (pageInfo.getOnline() == 1 && !pageInfo.isInSeatRoom()) {
            stateIcon.setImageResource(R.drawable.card_rest);
            stateText.setText("休息中");
            stateText.setTextColor(appContext.getResources().getColor(R.color.color_light_black));
            stateLayout.setBackgroundResource(R.drawable.icon_user_card_state_user_push_bg);
        } else {
            stateIcon.setImageResource(R.drawable.card_live);
            stateText.setText("直播中");
            stateText.setTextColor(appContext.getResources().getColor(R.color.WhiteColor));
            stateLayout.setBackgroundResource(R.drawable.usercard_anchor_state_bg_living2);
        }
    }

    /**
     * Pages only while the album tab is current.
     */
    @Override
    public void onScrolled(ScrollListenerView view, int y) {
        if (!(currentTab instanceof AlbumFragment)) {
            return;
        }
        // load the next page once the scroll view reaches its bottom
        int full = view.getChildAt(0).getMeasuredHeight() - view.getMeasuredHeight();
        if (y == full) {
            ((AlbumFragment) currentTab).loadMore();
        }
    }

    /**
     * Request code 11 reloads the user info. Every result, code 11 included, is also passed on to
     * the album tab if it exists.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 11) {
            requestUserInfo();
        }
        if (tackPhotoFragment != null) {
            tackPhotoFragment.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * Taps on the tab that is already selected return early. The follow button sends a follow for
     * relations 0 and 1 and opens the confirmation popup for 2 and 3. The chat, avatar and
     * live-state actions all need pageInfo and do nothing before it has loaded.
     */
    @Override
    public void onClick(View v) {
        String tag = null;
        switch (v.getId()) {
            case R.id.card_tab1:
                if (!tabPrivilege.isSelected()) {
                    tag = "user_privilege";
                } else {
                    return;
                }
                break;
            case R.id.card_tab2:
                if (!tabTackPhoto.isSelected()) {
                    tag = "user_tackphoto";
                } else {
                    return;
                }
                break;
            case R.id.card_tab3:
                if (!tabProfile.isSelected()) {
                    tag = "user_profile";
                } else {
                    return;
                }
                break;
            case R.id.rl_card_follow:
                if (pageInfo == null) {
                    return;
                }
                if (pageInfo.getRelation() == 0
                        || pageInfo.getRelation() == 1) {
                    requestFollow(1);
                } else if (pageInfo.getRelation() == 2
                        || pageInfo.getRelation() == 3) {
                    showCancelFollowPopup();
                }
                break;
            case R.id.rl_card_private_letter:
                if (pageInfo == null) {
                    return;
                }
                // Fills a MessageUserInfo from pageInfo and hands it to ActivityLauncher.openChat.
                MessageUserInfo messageUserInfo = new MessageUserInfo();
                messageUserInfo.setScore(pageInfo.getUid());
                messageUserInfo.setSignature(pageInfo.getAvatarUrl());
                messageUserInfo.setAvatar(pageInfo.getNickname());
                messageUserInfo.setFanCount(pageInfo.getGender());
                ActivityLauncher.openChat(hostActivity, messageUserInfo);
                break;
            case R.id.iv_avator_icon:
                if (pageInfo == null) {
                    return;
                }
                BigPhotoDialog dialog = BigPhotoDialog.newInstance(pageInfo.getAvatarUrl());
                dialog.show(getChildFragmentManager(), "dialog");
                break;
            case R.id.rl_user_card_state:
                if (pageInfo == null) {
                    return;
                }
                // The click is tracked with the user's own room id, even when the seat-room branch
                // below opens a different id.
                Tracker.getInstance().track(EventBuilder.create().withCategory("Me").withPage("LiveStatus")
                        .withAction("Room").withType(EventType.Click)
                        .withParam("roomId", pageInfo.getRoomId()).build());
                // A user in a seat room is opened by the room id stored in seatRoomId, and anyone
                // else by their own room id.
                if(pageInfo.isInSeatRoom()){
                    ActivityLauncher.openRoomStream(getActivity(), pageInfo.getSeatRoomId());
                }else {
                    ActivityLauncher.openRoomStream(getActivity(), pageInfo.getRoomId());
                }
                break;
        }
        if (tag != null) {
            showTab(tag);
        }
    }

    /**
     * Registers the EventBus subscriber and the "com.alsania.updata" receiver on the host
     * activity; both must stay paired with the unregistration in onDestroy.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        EventBus.getDefault().register(this);
        // showTab depends on this manager, so it must be set before initViews opens any tab.
        fragmentManager = hostActivity.getSupportFragmentManager();
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.alsania.updata");
        updateReceiver = new CardUpdateReceiver();
        hostActivity.registerReceiver(updateReceiver, filter);

        privilegeTitle = getResources().getString(R.string.user_privilege);
        dynamicTitle = "动态";
        profileTitle = getResources().getString(R.string.user_profile);
    }

    /**
     * Undoes both registrations from onCreate; skipping either would leave this fragment receiving
     * events after it is destroyed.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (updateReceiver != null) {
            hostActivity.unregisterReceiver(updateReceiver);
        }
        EventBus.getDefault().unregister(this);
    }

    /**
     * SET_LIST_VIEW expects a ListView and UPDATE_BOTTOM_VIEW_VISIBILITY expects an int visibility
     * as the first argument; a different type there throws ClassCastException.
     */
    @Subscribe
    public void onEvent(ListEvent event) {
        switch (event.getType()) {
            case SET_LIST_VIEW:
                scrollView.setListView((ListView) event.getArgs()[0]);
                break;
            case FULL_SCROLL:
                scrollView.fullScroll(View.FOCUS_DOWN);
                break;
            case UPDATE_BOTTOM_VIEW_VISIBILITY:
                int visible = (int) event.getArgs()[0];
                setBottomBarVisible(visible);
                break;
        }
    }

    /**
     * pageInfo is stored under the key "pageInfo" only when it has loaded, which requires
     * UserPageInfo to be Serializable.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (pageInfo != null) {
            outState.putSerializable("pageInfo", pageInfo);
        }
    }

    /**
     * Registered on the host activity in onCreate; each broadcast goes through requestUserInfo, so
     * broadcasts that arrive while a request is pending are dropped.
     */
    private class CardUpdateReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            // A "com.alsania.updata" broadcast triggers a reload of the user info.
            if ("com.alsania.updata".equals(intent.getAction())) {
                requestUserInfo();
            }
        }
    }

    /**
     * Only the cancel text view is handled. The unfollow is sent, and the popup closed, only while
     * the relation is still 2 or 3; otherwise the popup stays open.
     */
    private View.OnClickListener cancelFollowListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.tv_cancel_focus_on:
                    if (pageInfo == null){
                        return;
                    }
                    if (pageInfo.getRelation() == 2 || pageInfo.getRelation() == 3){
                        requestFollow(2);
                        cancelFollowPopup.dismiss();
                        cancelFollowPopup = null;
                    }
                    break;
            }
        }
    };

    /**
     * measure(0,0) measures with unspecified specs, so the popup's size is known before it is
     * shown. That height places the popup directly above the follow button: y is the button's top
     * in the window minus the popup height.
     */
    private void showCancelFollowPopup() {
        View view = View.inflate(appContext, R.layout.cancel_focus_on, null);
        TextView tv_cancel_follow = (TextView) view.findViewById(R.id.tv_cancel_focus_on);
        tv_cancel_follow.setOnClickListener(cancelFollowListener);
        view.measure(0,0);
        int height = view.getMeasuredHeight();
        cancelFollowPopup = new PopupWindow(view, FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        cancelFollowPopup.setBackgroundDrawable(new BitmapDrawable());
        int[] loc = new int[2];
        RelativeLayout rl = (RelativeLayout) findView(R.id.rl_card_follow);
        rl.getLocationInWindow(loc);
        rl.measure(0,0);
        // centre the popup over the right quarter of the screen, just above the follow button
        int x = (int) (Utils.getScreenWidth() * 3.0 / 4.0 - view.getMeasuredWidth() / 2.0);
        cancelFollowPopup.setClippingEnabled(true);
        cancelFollowPopup.setFocusable(true);
        cancelFollowPopup.setAnimationStyle(R.style.dancer_popwindow_anim_style);
        cancelFollowPopup.showAtLocation(rl, Gravity.NO_GRAVITY, x, loc[1] - height);
    }

    /**
     * Sends relationState to the album tab and derives the next follow action from it. The button
     * itself is drawn from pageInfo.getRelation(), so callers must update pageInfo first, as
     * onMessage does; pageInfo must not be null here.
     */
    private void refreshRelation() {
        if (tackPhotoFragment != null) {
            tackPhotoFragment.setRelation(relationState);
        }
        // relations 2 and 3 mean the user is already followed, so the next action unfollows
        if (relationState == 2 || relationState == 3) {
            pendingFollowType = 2;
        } else {
            pendingFollowType = 1;
        }
        updateFollowButton(pageInfo.getRelation());
    }

}
