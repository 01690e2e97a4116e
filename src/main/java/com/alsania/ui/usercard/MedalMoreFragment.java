/*
 * Shows the extra medal page. newInstance packs the user id, user type, level icon URL, medal
 * count, medal list and medal type into arguments; onCreate unpacks them, and initViews fills the
 * level header and hands the list to MedalListAdapter. Tapping a use button in a row calls
 * updateMedalUse. On success, handleMedalResult empties the local list, shows the server message
 * and calls requestMedalList, whose response handlePropResult binds back into the header and
 * adapter according to the user type.
 */
package com.alsania.ui.usercard;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.alsania.image.ImageLoader;
import com.alsania.adapter.MedalListAdapter;
import com.alsania.army.BaseFragment;
import com.alsania.domain.MedalPropsParser;
import com.alsania.domain.VehiclePropsParser;
import com.alsania.http.HttpRequest;
import com.alsania.http.OnRequestFinishListener;
import com.alsania.http.RequestParams;
import com.alsania.image.ImageLoader2;
import com.alsania.net.ApiPaths;
import com.alsania.show.bean.MedalListBean;
import com.alsania.ui.BaseActivity;
import com.alsania.ui.R;
import com.alsania.utils.DensityUtils;
import com.alsania.utils.Utils;

import java.util.ArrayList;
import java.util.HashMap;

public class MedalMoreFragment extends BaseFragment {

    public BaseActivity hostActivity;
    private Context appContext;

    private MedalListAdapter medalAdapter;

    private ArrayList<MedalListBean> medalList = new ArrayList<>();
    private String levelUrl;
    private int medalNumber;
    private int userId;
    private int userType;
    private int medalType;

    private ImageLoader imageLoader;

    private TextView levelText;
    private ImageView levelIcon;
    private TextView medalNumberText;
    private TextView medalCountLabel;
    private LinearLayout listLayout;
    private ListView medalListView;
    private MedalClickListener clickListener;

    /**
     * The keys must match those read in onCreate; the list travels as a Serializable ArrayList.
     */
    public static MedalMoreFragment newInstance(int fuid, int userType, String url, int medalNumber, ArrayList<MedalListBean> moreMedalList, int medalType) {
        MedalMoreFragment fragment = new MedalMoreFragment();
        Bundle args = new Bundle();
        args.putInt("id", fuid);
        args.putInt("type", userType);
        args.putInt("medal_num", medalNumber);
        args.putInt("mType", medalType);
        args.putString("level_url", url);
        args.putSerializable("list", moreMedalList);
        fragment.setArguments(args);
        return fragment;
    }


    /**
     * Sends action 52 with the medal id and its current is_use value unchanged, for userId, with a
     * fixed room number. The response goes to handleMedalResult with request true, so a success
     * triggers a refresh.
     */
    private void updateMedalUse(MedalListBean medalBean) {
        RequestParams params = new RequestParams();
        params.put("admin_pid", medalBean.getMedal_id());
        params.put("status", medalBean.getIs_use());
        params.put("action", 52);
        params.put("uid", userId);
        params.put("roomid", 7000000);
        String url = HttpRequest.sign("serv_interact_shall.php", 0);
        VehiclePropsParser parser = new VehiclePropsParser();
        HttpRequest request = new HttpRequest(url, params, parser, appContext);
        request.sendAsync(new OnRequestFinishListener() {
            @Override
            public void onRequestFinish(HttpRequest request, Object responseObj) {
                HashMap<Object, Object> hashMap = (HashMap<Object, Object>) responseObj;
                handleMedalResult(hashMap,true);
            }
        });
    }

    /**
     * notifyDataSetChanged runs before the new list is assigned, and the actual rebinding happens
     * through setData at the end. userType 1 reads the anchor keys and 0 reads the user keys; any
     * other type rebinds the previous values.
     */
    private void handlePropResult(HashMap<Object,Object> hashMap){
        if (hashMap != null) {
            int statusCode = (int) hashMap.get(ApiPaths.statusCodeKey);
            String statusMessage = (String) hashMap.get(ApiPaths.messageKey);
            if (statusCode == ApiPaths.lastStatus) {
                medalAdapter.notifyDataSetChanged();
                if (userType == 1) {
                    medalList = (ArrayList<MedalListBean>) hashMap.get("anchor_medal");
                    levelUrl = ((String) hashMap.get("anchor_level_url"));
                    medalNumber = ((int) hashMap.get("anchor_medal_num"));
                } else if (userType == 0) {
                    medalList = ((ArrayList<MedalListBean>) hashMap.get("user_medal"));
                    levelUrl = ((String) hashMap.get("user_level_url"));
                    medalNumber = ((int) hashMap.get("user_medal_num"));
                }
                // The refreshed level icon goes through ImageLoader2, so it skips the 15dp
                // resizing that MedalImageListener does.
                ImageLoader2.loadImageWithViewContext(levelUrl, levelIcon);
                medalNumberText.setText(medalNumber + this.getResources().getString(R.string.medal_more_numtext));
                medalAdapter.setData(medalList);
            } else {
                Utils.showToast(appContext,statusMessage);
            }
        }
    }

    /**
     * On success the local list is emptied first. With request true, the server message is shown
     * and a fresh list is fetched. A failure only shows the message, and a null map is ignored.
     */
    private void handleMedalResult(HashMap<Object,Object> hashMap,Boolean request){
        if (hashMap != null) {
            int statusCode = (int) hashMap.get(ApiPaths.statusCodeKey);
            String statusMessage = (String) hashMap.get(ApiPaths.messageKey);
            if (statusCode == ApiPaths.lastStatus) {
                if(medalList != null){
                    medalList.clear();
                }
                if(request){
                    Utils.showToast(appContext,statusMessage);
                    requestMedalList();
                }
            } else {
                Utils.showToast(appContext,statusMessage);
            }
        }
    }

    /**
     * Fetches the first page, startindex 0 with at most 20 records of type 2 for userId, parsed by
     * MedalPropsParser.
     */
    private void requestMedalList(){
        RequestParams params = new RequestParams();
        params.put("anchor_uid", userId);
        params.put("type", 2);
        params.put("startindex", 0);
        params.put("recordnum", 20);
        String url = HttpRequest.sign("serv_getprop_shall.php", 0);
        MedalPropsParser parser = new MedalPropsParser();
        HttpRequest request = new HttpRequest(url, params, parser, appContext);
        request.sendAsync(new OnRequestFinishListener() {
            @Override
            public void onRequestFinish(HttpRequest request, Object responseObj) {
                HashMap<Object, Object> hashMap = (HashMap<Object, Object>) responseObj;
                handlePropResult(hashMap);
            }
        });
    }


    @Override
    protected View createView() {
        // Inflated with the application context rather than the activity.
        return View.inflate(appContext, R.layout.fragment_card_medal_more, null);
    }

    @Override
    protected void initViews() {
        levelIcon = (ImageView) findView(R.id.iv_medal_more_level);
        levelText = (TextView) findView(R.id.tv_medal_more_level);
        medalNumberText = (TextView) findView(R.id.tv_medal_num_text);
        medalCountLabel = (TextView) findView(R.id.tv_medal_num);
        listLayout = (LinearLayout) findView(R.id.ll_user_medal);
        medalListView = (ListView) findView(R.id.lv_glory_user);
        // userType 0 labels the header as user level; any other value uses the star level label.
        if(userType == 0){
            levelText.setText(this.getResources().getString(R.string.medal_more_user_level));
        }else{
            levelText.setText(this.getResources().getString(R.string.medal_more_star_level));
        }
        // The list section is visible only for medalType 1.
        if(medalType == 1){
            listLayout.setVisibility(View.VISIBLE);
        }else{
            listLayout.setVisibility(View.GONE);
        }
        medalNumberText.setText(medalNumber+this.getResources().getString(R.string.medal_more_numtext));
        // The first level icon uses the Volley-based loader so that MedalImageListener can size
        // it.
        imageLoader.displayImage(levelUrl, levelIcon, new MedalImageListener(levelIcon));
        medalCountLabel.setText(this.getResources().getString(R.string.medal_more_num));
        clickListener = new MedalClickListener();
        // The adapter gets the shared click listener, so its use buttons lead to updateMedalUse.
        medalAdapter = new MedalListAdapter(this.getTaskHost(),medalType,clickListener);
        medalListView.setAdapter(medalAdapter);
        medalAdapter.setData(medalList);
    }

    @Override
    public void loadData() {

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        hostActivity = (BaseActivity) getActivity();
        appContext = hostActivity.getApplicationContext();
        // The arguments must be present; the medal list is read back by deserialization.
        userId = getArguments().getInt("id");
        userType = getArguments().getInt("type");
        medalType = getArguments().getInt("mType");
        levelUrl = getArguments().getString("level_url");
        medalNumber = getArguments().getInt("medal_num");
        medalList = (ArrayList<MedalListBean>) getArguments().getSerializable("list");
        imageLoader = ImageLoader.getInstance(appContext);
    }

    /**
     * Fits the loaded bitmap to 15dp high while keeping its aspect ratio; a load error leaves the
     * view unchanged.
     */
    private class MedalImageListener implements ImageLoader.ImageListener {
        private ImageView iconView;
        private LinearLayout.LayoutParams layoutParams;

        public MedalImageListener(ImageView view) {
            iconView = view;
            layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,LinearLayout.LayoutParams.WRAP_CONTENT);
        }

        @Override
        public void onErrorResponse(VolleyError volleyError) {
        }

        @Override
        public void onResponse(ImageLoader.ImageContainer imageContainer, boolean b) {
            if (imageContainer != null && imageContainer.getBitmap() != null) {
                // 按图片宽高比缩放到 15dp 高
                layoutParams.height = DensityUtils.dip2px(hostActivity, 15);
                // Integer math in dp: a 60x20 bitmap gives 15 * 60 / 20 = 45dp wide before
                // conversion to pixels.
                layoutParams.width = DensityUtils.dip2px(hostActivity, 15 * imageContainer.getBitmap().getWidth() / imageContainer.getBitmap().getHeight());
                layoutParams.leftMargin = DensityUtils.dip2px(hostActivity,4);
                iconView.setLayoutParams(layoutParams);
                iconView.setImageBitmap(imageContainer.getBitmap());
            }
        }
    }

    /**
     * Only the two use buttons act, and each button's tag must hold its row's MedalListBean.
     */
    private class MedalClickListener implements View.OnClickListener{

        @Override
        public void onClick(View v) {
            switch (v.getId()){
                case R.id.user_card_motoring_use1:
                case R.id.user_card_motoring_use2:
                    MedalListBean bean = (MedalListBean) v.getTag();
                    updateMedalUse(bean);
                    break;
            }
        }
    }
}
