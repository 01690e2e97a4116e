/*
 * Shows another user's detailed profile. newInstance stores the user id, onCreate reads it, and
 * initViews binds the text views and then calls requestDetail. The request posts the id with type
 * DETAIL to the signed profile path. handleDetailResult accepts only the lastStatus code with a
 * non-null profile, and bindProfile writes each field into its view. setUserId swaps the id and
 * repeats the request.
 */
package com.alsania.ui.usercard;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.alsania.army.BaseFragment;
import com.alsania.domain.ProfileInfoParser;
import com.alsania.domain.UserProfile2;
import com.alsania.http.HttpRequest;
import com.alsania.http.OnRequestFinishListener;
import com.alsania.http.RequestParams;
import com.alsania.net.ApiPaths;
import com.alsania.show.emoji.ConstellationHelper;
import com.alsania.ui.BaseActivity;
import com.alsania.ui.R;
import com.alsania.utils.Utils;

import java.util.HashMap;

public class OtherUserDataFragment extends BaseFragment {


    private BaseActivity hostActivity;
    private Context appContext;

    private int userId;

    private UserProfile2 profile;

    private TextView nicknameText;
    private TextView idText;
    private TextView cityText;
    private TextView shuoshuoText;

    private TextView maritalStatusText;
    private TextView heightText;
    private TextView weightText;
    private TextView measurementsText;
    private TextView bloodTypeText;
    private TextView hobbyText;
    private TextView vocationText;
    private TextView companyText;
    private TextView monthlyPayText;
    private TextView schoolText;


    public static OtherUserDataFragment newInstance(int fuid) {
        OtherUserDataFragment fragment = new OtherUserDataFragment();
        Bundle args = new Bundle();
        args.putInt("id", fuid);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * A null map, any other status or a missing profile leaves the views unchanged, and no message
     * is shown.
     */
    private void handleDetailResult(HashMap<Object, Object> hashMap) {
        if (hashMap != null) {
            int status = (int) hashMap.get(ApiPaths.statusCodeKey);
            if (status == ApiPaths.lastStatus) {
                profile = (UserProfile2) hashMap.get("profileInfo");
                if (profile != null) {
                    bindProfile();
                }
            }
        }
    }

    private void requestDetail() {
        RequestParams params = new RequestParams();
        params.put("fuid", userId);
        params.put("type", "DETAIL");
        String url = HttpRequest.sign(ApiPaths.getProfilePath, 0);
        ProfileInfoParser parser = new ProfileInfoParser();
        // The host activity, not the application context, is passed as the request context.
        HttpRequest request = new HttpRequest(url, params, parser, hostActivity);
        request.sendAsync(new OnRequestFinishListener() {
            @Override
            public void onRequestFinish(HttpRequest request, Object responseObj) {
                HashMap<Object, Object> hashMap = (HashMap<Object, Object>) responseObj;
                handleDetailResult(hashMap);
            }
        });
    }

    private void bindProfile() {
        nicknameText.setText(profile.getNickname());
        idText.setText(profile.getRefereeShowId());
        // When Utils.getLocationName returns null for the location, the full location string is
        // shown instead.
        String cityName = Utils.getLocationName(profile.getLocation());
        if (cityName == null)
            cityText.setText(profile.getLocationFullStr());
        else
            cityText.setText(cityName);
        // The intro passes through parseEmoji before it is shown.
        shuoshuoText.setText(ConstellationHelper.getInstance().parseEmoji(profile.getIntro()));
        maritalStatusText.setText(profile.getAffectiveStatus());
        // Zero counts as unset and shows blank; otherwise the unit is appended, so 170 shows
        // "170cm" and a weight of 55 shows "55kg".
        heightText.setText(profile.getHeight() == 0 ? "" : (profile.getHeight() + "cm"));
        weightText.setText(profile.getWeight() == 0 ? "" : (profile.getWeight() + "kg"));
        measurementsText.setText(profile.getMeasurements());
        bloodTypeText.setText(profile.getBloodType());
        hobbyText.setText(profile.getInterest());
        vocationText.setText(profile.getOccupation());
        maritalStatusText.setText(profile.getAffectiveStatus());
        companyText.setText(profile.getCompany());
        monthlyPayText.setText(profile.getSalary());
        schoolText.setText(profile.getGraduateSchool());
    }


    @Override
    protected View createView() {
        return View.inflate(appContext, R.layout.fragment_card_other_data, null);
    }

    @Override
    protected void initViews() {
        nicknameText = (TextView) findView(R.id.tv_nickname);
        idText = (TextView) findView(R.id.tv_id);
        cityText = (TextView) findView(R.id.tv_city);
        shuoshuoText = (TextView) findView(R.id.tv_shuoshuo);

        maritalStatusText = (TextView) findView(R.id.tv_marital_status);
        heightText = (TextView) findView(R.id.tv_height);
        weightText = (TextView) findView(R.id.tv_weight);
        measurementsText = (TextView) findView(R.id.tv_sanwei);
        bloodTypeText = (TextView) findView(R.id.tv_blood_type);
        hobbyText = (TextView) findView(R.id.tv_hobby);
        vocationText = (TextView) findView(R.id.tv_vocation);
        companyText = (TextView) findView(R.id.tv_company);
        monthlyPayText = (TextView) findView(R.id.tv_monthly_pay);
        schoolText = (TextView) findView(R.id.tv_school);
        // The request starts only after the views are bound, because bindProfile writes into them
        // when the response arrives.
        requestDetail();
    }

    /**
     * Replaces the id and fetches again; the fields change only when the new response is bound.
     */
    public void setUserId(int userId) {
        this.userId = userId;
        requestDetail();
    }

    @Override
    public void loadData() {

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        hostActivity = (BaseActivity) getActivity();
        appContext = hostActivity.getApplicationContext();
        // "id" is expected in the arguments; if it is absent, it reads as 0.
        userId = getArguments().getInt("id");
    }
}
