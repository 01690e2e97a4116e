/*
 * Shows the privilege panel for another user's profile: medals, props, vehicles, achievement
 * images and a VIP icon. onCreate reads the viewed uid and an optional page info from the
 * arguments that newInstance sets. initViews then builds the AchievementHolder and calls
 * loadShopProps, which first starts loadAchievement and, after a successful props reply, may chain
 * loadVipStatus. Privilege data goes through the activity's task queue and comes back via the
 * handler to onTaskFinished. onClick opens detail pages from the fields the props reply filled,
 * and onDestroy clears the handler so late results are dropped.
 */
package com.alsania.ui.usercard;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.LinearLayout;

import com.alsania.army.BaseFragment;
import com.alsania.domain.MedalPropsParser;
import com.alsania.domain.UserCardAchievementParser;
import com.alsania.domain.UserInfo;
import com.alsania.domain.UserPageInfo;
import com.alsania.domain.member.MemberGroup;
import com.alsania.http.HttpRequest;
import com.alsania.http.OnRequestFinishListener;
import com.alsania.http.RequestParams;
import com.alsania.http.ResponseParser;
import com.alsania.image.AchievementHolder;
import com.alsania.image.ActivityLauncher;
import com.alsania.image.ResourceConstants;
import com.alsania.net.ApiPaths;
import com.alsania.net.ServerApi;
import com.alsania.net.request.UrlBuilder;
import com.alsania.service.ServiceTask;
import com.alsania.show.bean.MedalListBean;
import com.alsania.show.bean.PropShallBean;
import com.alsania.ui.BaseActivity;
import com.alsania.ui.R;
import com.alsania.utils.PrefsHelper;
import com.alsania.utils.Utils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.apache.commons.lang.StringUtils;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 他人空间
 */
public class CardOtherFragment extends BaseFragment implements View.OnClickListener {
    private Context context;
    private UserInfo cardManager;
    private UserPageInfo pageInfo;
    private int uid;
    /**
     * Routes every message to onTaskFinished, with what as the task id, obj as the result map and
     * arg1 as a third value; it returns without work once onDestroy has set the field to null.
     */
    private Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            if (handler == null) return;
            switch (msg.what) {
                default:
                    onTaskFinished(msg.what, msg.obj, msg.arg1);
            }
        }
    };
    private BaseActivity activity;
    /*
     * 勋章数据集合
     * */
    private ArrayList<MedalListBean> anchorMedals;
    private ArrayList<MedalListBean> userMedals;
    private int pageSize;
    /**
     * 观众勋章h5界面链接
     */
    private String userLevelUrl;
    /**
     * 主播勋章的h5链接
     */
    private String anchorLevelUrl;
    /**
     * 主播勋章个数
     */
    private int anchorMedalNum;
    /**
     * 观众勋章个数
     */
    private int userMedalNum;
    private LinearLayout privilegeLayout;
    /**
     * Filled only by a successful loadShopProps reply and read by the native vehicle page in
     * onClick; it stays null until then.
     */
    private ArrayList<PropShallBean> vehicleProps;
    /**
     * Built in initViews; each network callback in this class writes its result into it.
     */
    private AchievementHolder privilegeView;

    /**
     * The "id" and "pageInfo" keys must match what onCreate reads. A null pageInfo leaves the
     * field null, so initViews skips the privilege request until setPageInfo supplies one.
     */
    public static CardOtherFragment newInstance(int uid, UserPageInfo pageInfo) {
        CardOtherFragment other = new CardOtherFragment();
        Bundle data = new Bundle();
        data.putInt("id", uid);
        data.putSerializable("pageInfo", pageInfo);
        other.setArguments(data);
        return other;
    }

    @Override
    protected void initViews() {
        // The holder must exist before loadShopProps runs, because both request callbacks call
        // privilegeView.
        privilegeLayout = (LinearLayout) findView(R.id.ll_card_other_privilege);
        Map<String, String> itemsMap = ResourceConstants.getPersonalItemsMap();
        privilegeView = new AchievementHolder(activity, privilegeLayout, false, cardManager, uid, itemsMap);
        privilegeView.setClickListeners(this);
        loadShopProps();
        // onTaskFinished binds pageInfo into the holder, so the privilege request waits for it;
        // setPageInfo sends it later.
        if (pageInfo != null) {
            requestOtherPrivilege();
        }
    }

    /**
     * The flag is saved through PrefsHelper, not kept in a field of this fragment.
     */
    private void setWardSwitch(int wardSwitch) {
        PrefsHelper.saveCardSwitch(wardSwitch);
    }

    /**
     * Queues task 20016 with the viewed uid under "fuid"; the reply comes back through handler to
     * onTaskFinished.
     */
    private void requestOtherPrivilege() {
        HashMap<Object, Object> params = new HashMap<>();
        params.put("fuid", uid);
        activity.addTask(new ServiceTask(20016, params), context, handler);
    }

    /**
     * The achievement request is started first, so both requests are in flight together. This one
     * asks for the first page of 20 props, starting at index 0, for the viewed uid.
     */
    private void loadShopProps() {
        loadAchievement();
        RequestParams params = new RequestParams();
        String address = "serv_getprop_shall.php";
        params.put("anchor_uid", uid);
        params.put("type", 2);
        params.put("startindex", 0);
        params.put("recordnum", 20);
        address = HttpRequest.sign(address, 0);
        MedalPropsParser medalPropsParser = new MedalPropsParser();
        HttpRequest request = new HttpRequest(address, params, medalPropsParser, getTaskHost());
        request.sendAsync(new OnRequestFinishListener() {

            @Override
            public void onRequestFinish(HttpRequest request, Object retObj) {
                HashMap<String, Object> hashMap = (HashMap<String, Object>)retObj;
                if (hashMap == null) {
                    return;
                }
                // The parser's map must carry a status value, because unboxing a missing one
                // throws; the message is read only for the failure toast.
                int statusCode = (Integer) hashMap.get(ApiPaths.statusCodeKey);
                String message = (String) hashMap.get(ApiPaths.messageKey);
                if (statusCode == ApiPaths.lastStatus) {
                    // On success, ward_switch, anchor_medal_num and user_medal_num are unboxed
                    // too, so the reply must include them; the list and URL entries may be null.
                    setWardSwitch((Integer) hashMap.get("ward_switch"));
                    anchorMedals = (ArrayList<MedalListBean>) hashMap.get("anchor_medal");
                    userMedals = (ArrayList<MedalListBean>) hashMap.get("user_medal");
                    ArrayList<PropShallBean> wardPropsBean = (ArrayList<PropShallBean>) hashMap.get("wardPropsBean");
                    ArrayList<PropShallBean> vipPropsBean = (ArrayList<PropShallBean>) hashMap.get("vipPropsBean");
                    ArrayList<PropShallBean> plateBeans = (ArrayList<PropShallBean>) hashMap.get("plateBeans");
                    vehicleProps = (ArrayList<PropShallBean>) hashMap.get("vehiclePropsBean");
                    ArrayList<PropShallBean> roomNum = (ArrayList<PropShallBean>) hashMap.get("manageRoomsBean");
                    anchorLevelUrl = (String) hashMap.get("anchor_level_url");
                    userLevelUrl = (String) hashMap.get("user_level_url");
                    anchorMedalNum = (Integer) hashMap.get("anchor_medal_num");
                    userMedalNum = (Integer) hashMap.get("user_medal_num");
                    // All seven lists go to the holder in one call, in this fixed order: rooms,
                    // ward, vip, plates, anchor medals, user medals, vehicles.
                    privilegeView.showMedalsAndProps(roomNum, wardPropsBean, vipPropsBean, plateBeans, anchorMedals, userMedals, vehicleProps);

                    // The VIP request is chained only after a successful props reply and only when
                    // the flag is on, so the VIP icon never updates before the props.
                    if (ResourceConstants.isUserProfileVipH5()) {
                        loadVipStatus();
                    }

                } else {
                    Utils.showToast(getActivity(), message);
                }
            }
        });
    }

    /**
     * Fetches the signed "v2/users/{uid}/achievement" path; for uid 42 the path is
     * "v2/users/42/achievement" before signing. The images change only when the status matches and
     * the parsed group is present; otherwise they stay as they were.
     */
    private void loadAchievement() {
        RequestParams params = new RequestParams();
        String url = HttpRequest.sign(String.format("v2/users/%d/achievement", uid), 1);
        UserCardAchievementParser parser = new UserCardAchievementParser();
        HttpRequest request = new HttpRequest(url, params, parser, getTaskHost());
        request.get(new OnRequestFinishListener() {
            @Override
            public void onRequestFinish(HttpRequest request, Object retObj) {
                HashMap<String, Object> hashMap =  (HashMap<String, Object>)retObj;
                if (hashMap == null) {
                    return;
                }
                int statusCode = (int) hashMap.get(ApiPaths.statusCodeKey);
                if (statusCode == ApiPaths.lastStatus && hashMap.containsKey("UserCardAchievementInfo")) {
                    MemberGroup group = (MemberGroup) hashMap.get("UserCardAchievementInfo");
                    privilegeView.showAchievementImages(group);
                }
            }
        });
    }

    /**
     *  获取vip会员佩戴状态
     *
     */
    private void loadVipStatus() {
        // Formats ApiPaths.achievementPath with the uid and adds an empty parameter map. The reply
        // is read as a raw JSONObject, and success here is statuscode 0 rather than
        // ApiPaths.lastStatus.
        RequestParams params = new RequestParams();
        ResponseParser parser = new ResponseParser(1);
        HashMap<Object, Object> hashMap = new HashMap<>();
        String url = String.format(ApiPaths.achievementPath, uid);
        url = ServerApi.getInstance().buildUrlWithParams(url,hashMap);
        HttpRequest request = new HttpRequest(url, params, parser, getTaskHost());
        request.get(new OnRequestFinishListener() {
            @Override
            public void onRequestFinish(HttpRequest request, Object retObj) {
                if (retObj instanceof JSONObject) {
                    JSONObject jsonObject = (JSONObject) retObj;
                    int statusCode = jsonObject.optInt("statuscode");
                    if (statusCode == 0) {
                        JSONObject dataObject = jsonObject.optJSONObject("data");
                        // With no data object the icon is left untouched, while an empty or
                        // missing vipStatusInfo array clears it with "".
                        if (dataObject == null) {
                            return;
                        }
                        JSONArray array = dataObject.optJSONArray("vipStatusInfo");
                        if (array != null && array.length() > 0) {
                            // Only the first entry of the array is shown.
                            String vipStatus = array.optString(0);
                            privilegeView.showVipIcon(vipStatus);
                        } else {
                            privilegeView.showVipIcon("");
                        }
                    }
                }
            }
        });
    }

    /**
     * Empty, because loading is driven by initViews and setPageInfo.
     */
    @Override
    public void loadData() {

    }

    @Override
    protected View createView() {
        return View.inflate(getContext(), R.layout.fragment_card_other_privilege, null);
    }

    /**
     * Always requests again, even for the same page info. It must run after onCreate, since
     * requestOtherPrivilege uses the activity captured there.
     */
    public void setPageInfo(UserPageInfo pageInfo) {
        this.pageInfo = pageInfo;
        requestOtherPrivilege();
    }

    /**
     * taskInfo holds the task id and then the result map. The progress dialog is dismissed both
     * before and after handling, and only task 20016 with a success status binds the JSON data,
     * using the current pageInfo.
     */
    public void onTaskFinished(Object... taskInfo) {
        Utils.dismissProgressDialog((Context) null);
        int task = (Integer) taskInfo[0];
        HashMap<String, Object> hashMap = (HashMap<String, Object>) taskInfo[1];
        if (hashMap != null) {
            int statusCode = (Integer) hashMap.get(ApiPaths.statusCodeKey);
            String message = (String) hashMap.get(ApiPaths.messageKey);
            switch (task) {
                case 20016:
                    if (statusCode == ApiPaths.lastStatus) {
                        JSONObject jsonResult = (JSONObject) hashMap.get("data");
                        privilegeView.bindUserData(pageInfo, jsonResult, uid);
                    }
                    break;
            }
        }
        Utils.dismissProgressDialog(getActivity());
    }

    /**
     * The holder registers this listener on its three views. For the vehicle view, the H5 page
     * gets the uid and the app's versionName, and an empty URL makes the click do nothing. With H5
     * off, the native page gets the cached vehicleProps, which may still be null.
     */
    @Override
    public void onClick(View view) {
        String title = "";
        String url = "";
        switch (view.getId()) {
            case R.id.rl_achievement_car:
                if (ResourceConstants.isVehicleH5Enabled()) {
                    title = "座驾";
                    String vehicleH5Url = ResourceConstants.getVehicleH5Url(false);
                    if (StringUtils.isEmpty(vehicleH5Url)) {
                        return;
                    }
                    UrlBuilder urlBuilder = new UrlBuilder(vehicleH5Url)
                            .addParam("uid", uid)
                            .addParam("androidV", Utils.getPackageInfo(activity).versionName);
                    url = urlBuilder.getUrl();
                    ActivityLauncher.openHtmlDisplay(activity, title, url, 2, false);
                } else {
                    ActivityLauncher.openMotoringMore(activity, uid, vehicleProps);
                }
                break;
            case R.id.rl_achievement_cloth:
                // The clothes page is always H5 and always receives isMyself as 1.
                title = "时装";
                String personalClothesH5Url = ResourceConstants.getPersonalClothesH5Url();
                if (StringUtils.isEmpty(personalClothesH5Url)) {
                    return;
                }
                UrlBuilder urlBuilder = new UrlBuilder(personalClothesH5Url)
                        .addParam("uid", uid)
                        .addParam("isMyself", 1)
                        .addParam("androidV", Utils.getPackageInfo(activity).versionName);
                url = urlBuilder.getUrl();
                ActivityLauncher.openHtmlDisplay(activity, title, url, 2, false);
                break;
            case R.id.rl_achievement_medal:
                // The medal page needs both a loaded user medal list and page info. roomId > 0 is
                // passed on as a boolean, alongside the URLs and counts from the props reply.
                if(userMedals == null || pageInfo == null){
                    return;
                }
                ActivityLauncher.openCardMedalMore(activity, userMedals, anchorMedals, pageSize, uid, pageInfo.getRoomId() > 0, 2, userLevelUrl, anchorLevelUrl, userMedalNum, anchorMedalNum);
                break;
        }
    }

    /**
     * Stores the hosting activity and its application context for requests. cardManager is the
     * logged-in user, later handed to the holder. The arguments must have been set, as newInstance
     * does, or getArguments returns nothing to read.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activity = (BaseActivity) getActivity();
        context = activity.getApplicationContext();

        cardManager = PrefsHelper.loadLoginUser(context);
        Bundle data = getArguments();
        uid = data.getInt("id");
        Object payload = data.getSerializable("pageInfo");
        if (payload instanceof UserPageInfo) {
            pageInfo = (UserPageInfo) payload;
        }
    }

    @Override
    public void onDestroy() {
        if (handler != null) {
            // Drops queued results and nulls the field, so handleMessage ignores anything
            // delivered afterward.
            handler.removeCallbacksAndMessages(null);
            handler = null;
        }
        super.onDestroy();
    }
}
