/*
 * Loads and saves a room notice text. init reads roomId, sends a GET to the notice path built from
 * it and puts the returned data.str into the input. onClick either finishes or, for save, sends
 * the trimmed text with roomId to the same path; statuscode 0 closes the screen, any other code
 * shows the server message.
 */
package com.alsania.ui.show;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.alsania.http.HttpRequest;
import com.alsania.http.RequestParams;
import com.alsania.http.ResponseParser;
import com.alsania.net.ServerApi;
import com.alsania.ui.BaseActivity;
import com.alsania.utils.Utils;
import com.bradavio.ui.R;

import org.json.JSONObject;

/**
 * 主播编辑语音房公告。由公告弹窗的编辑按钮打开，带入 roomId；
 * 读取与保存都走 v2/yrooms/audio/%d/notice。
 */
public class RoomNoticeActivity extends BaseActivity {
    private int roomId;
    private EditText noticeInput;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_room_notice);
        init();
    }

    @Override
    public void init() {
        // A missing extra gives roomId 0, which still goes into the path, e.g.
        // v2/yrooms/audio/0/notice.
        roomId = getIntent().getIntExtra("roomId", 0);
        noticeInput = (EditText) findViewById(R.id.et_room_notice);
        TextView save = (TextView) findViewById(R.id.tv_room_notice_save);
        findViewById(R.id.iv_room_notice_back).setOnClickListener(this);
        save.setOnClickListener(this);
        String url = ServerApi.getInstance().buildUrl(String.format("v2/yrooms/audio/%d/notice", roomId));
        new HttpRequest(url, new RequestParams(), new ResponseParser(1), this).get((request, object) -> {
            // Results that are not a JSONObject are ignored, and nothing is written once the
            // activity is finishing.
            if (object instanceof JSONObject && !isFinishing()) {
                JSONObject data = ((JSONObject) object).optJSONObject("data");
                // A response without a data object leaves the input as it was.
                if (data != null) {
                    noticeInput.setText(data.optString("str"));
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.iv_room_notice_back) {
            finish();
        } else if (v.getId() == R.id.tv_room_notice_save) {
            // The text is trimmed before the check, so whitespace-only input counts as empty and
            // only shows a toast.
            String notice = noticeInput.getText().toString().trim();
            if (TextUtils.isEmpty(notice)) {
                Utils.showToast(R.string.toast_text_please_input_sth);
                return;
            }
            RequestParams params = new RequestParams();
            // roomId is sent in the path and again as a request parameter.
            params.put("roomId", roomId);
            params.put("str", notice);
            String url = ServerApi.getInstance().buildUrl(String.format("v2/yrooms/audio/%d/notice", roomId));
            new HttpRequest(url, params, new ResponseParser(1), this).sendAsync((request, object) -> {
                if (object instanceof JSONObject && !isFinishing()) {
                    JSONObject response = (JSONObject) object;
                    // Only statuscode 0 counts as saved and closes the screen; any other code
                    // keeps the screen open with the server's message.
                    if (response.optInt("statuscode") == 0) {
                        finish();
                    } else {
                        Utils.showToast(response.optString("message"));
                    }
                }
            });
        }
    }

    @Override
    public void refresh(Object... param) {
    }
}
