/*
 * Lets a user edit an army group's announcement and submit it. The group id comes from the
 * "armyGroupId" intent extra and the user id from the saved login. A submit click first checks
 * that the text is not empty, then submitAnnouncement sends the text, group id and user id
 * asynchronously to the updateCustArmyGroupInfoAnnouncement.do endpoint. onSubmitResult shows a
 * toast, and on success it clears the input and closes the screen. The submitting flag ignores
 * further submits until that result arrives.
 */
package com.alsania.ui;

import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.alsania.domain.StatusMapRequest;
import com.alsania.domain.UserInfo;
import com.alsania.http.HttpRequest;
import com.alsania.http.OnRequestFinishListener;
import com.alsania.http.RequestParams;
import com.alsania.net.ApiPaths;
import com.alsania.net.ServerApi;
import com.alsania.utils.PrefsHelper;
import com.alsania.utils.Utils;

import java.util.HashMap;

public class ArmyAnnouncementActivity extends BaseActivity implements OnClickListener {
    /**
     * Passes each message's what, obj and arg1 to refresh.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (handler == null) {
                return;
            }
            int action = msg.what;
            refresh(msg.what, msg.obj, msg.arg1);
        }
    };
    private TextView titleTitle;
    private EditText announcement;// 公告内容
    private Button submit;
    private UserInfo currentUser;
    private int armyGroupId;
    private int uid;
    /**
     * True from submitAnnouncement until onSubmitResult; taps made meanwhile are ignored.
     */
    private boolean submitting;
    /**
     * The text captured at click time; submitAnnouncement sends this value.
     */
    private String anount;

    @Override
    public void init() {
        Intent intent = getIntent();
        int id = intent.getIntExtra("armyGroupId", 0);
        // A missing or 0 extra leaves armyGroupId at its default 0.
        if (id != 0) {
            armyGroupId = id;
        }
        currentUser = PrefsHelper.loadLoginUser(getApplicationContext());
        uid = currentUser.getUserId();
        titleTitle = (TextView) findViewById(R.id.textView_army_title_left);
        announcement = (EditText) findViewById(R.id.editText_army_announcement);
        submit = (Button) findViewById(R.id.button_army_announcement);
        submit.setOnClickListener(this);
        titleTitle.setOnClickListener(this);
    }

    @Override
    public void refresh(Object... obj) {
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_army_announcement);
        submitting = false;
        init();
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.textView_army_title_left:// 返回
                finish();
                break;
            case R.id.button_army_announcement:// 提交
                String string = announcement.getText().toString();
                // Only an empty field is rejected, with the army_create_noannount toast and no
                // request.
                if (!TextUtils.isEmpty(string)) {
                    anount = string;
                    submitAnnouncement();
                } else {
                    Utils.showToast(this, getResources().getString(R.string.army_create_noannount));
                }
                break;
        }

    }

    /**
     * 提交修改公告内容。
     * */
    private void submitAnnouncement() {
        if (submitting) {
            return;
        }
        submitting = true;
        Utils.showProgressDialog(this);
        RequestParams parms = new RequestParams();
        parms.put("armyAnnouncement", anount);
        parms.put("armyGroupId", armyGroupId);
        parms.put("uid", uid);
        String url = ServerApi.getInstance().buildUrl("armyservice/armygroupinfo/updateCustArmyGroupInfoAnnouncement.do");
        // The listener casts the response to a HashMap, so the response handler passed here has to
        // produce one.
        HttpRequest request = new HttpRequest(url, parms, new StatusMapRequest(), this);
        request.sendAsync(new OnRequestFinishListener() {

            @Override
            public void onRequestFinish(HttpRequest httpRequest, Object responseJson) {
                HashMap<Object, Object> map = (HashMap<Object, Object>) responseJson;
                onSubmitResult(map);

            }
        });
    }

    /**
     * 处理提交公告修改结果
     * */
    private void onSubmitResult(HashMap<Object, Object> data) {
        // Reset before the null check, so a missing response still closes the dialog and allows
        // another submit.
        submitting = false;
        Utils.dismissProgressDialog(this);
        if (data != null) {
            int status = (int) data.get(ApiPaths.statusCodeKey);
            String message = (String) data.get(ApiPaths.messageKey);
            // On success a toast is shown, the input cleared and the screen closed; otherwise the
            // server message is shown and the screen stays open for a retry.
            if (status == ApiPaths.lastStatus) {
                Resources resources = getResources();
                Utils.showToast(this, resources.getString(R.string.army_team_update_success_tip));
                announcement.setText("");//提交成功之后清空输入框
                finish();

            } else {
                Utils.showToast(this, message);
            }
        }
    }

}
