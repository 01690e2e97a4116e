/*
 * Lets the user write a note of at most 50 characters and submit it either as a reply to the
 * applicant in a FriendApply or as a new message. onCreate copies the ids, nickname and optional
 * FriendApply from the intent extras before init binds the views, because the submit methods read
 * those fields. The right nav button calls sendReply when a FriendApply was passed and
 * sendLeaveMessage otherwise. Both send a 10042 ServiceTask, and refresh receives the result,
 * shows it in a toast and, on success, finishes with result code 888.
 */
package com.alsania.ui.activity;

import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.alsania.domain.FriendApply;
import com.alsania.net.ApiPaths;
import com.alsania.service.RequestCenter;
import com.alsania.service.ServiceTask;
import com.alsania.ui.BaseActivity;
import com.alsania.ui.R;
import com.alsania.utils.PrefsHelper;
import com.alsania.utils.Utils;

import java.util.HashMap;

/**
 * 功能描述：留言
 */
public class LeaveMessageActivity extends BaseActivity{
	private Button leftButton;
	private Button rightButton;
	private TextView titleView;
	private ImageView clearView;
	private TextView textNumView;
	private EditText contentEdit;
	private String title;

	private int aid;
	/**
	 * This limit is used both by the live counter and by the submit checks.
	 */
	private int maxLength = 50;
	private int fuid;
	private int buid;
	private String bnickname;
	private FriendApply messageInfo;

	/**
	 * sendLeaveMessage sets this when it sends and refresh clears it, so repeated taps cannot send
	 * a second message while one is pending. sendReply does not use it.
	 */
	private boolean submitting = false;

	@Override
	public void init() {
		leftButton = (Button) findViewById(R.id.btn_nav_left);
		titleView = (TextView) findViewById(R.id.tv_nav_title);
		rightButton = (Button) findViewById(R.id.btn_nav_right);
		rightButton.setBackgroundDrawable(null);

        // Overwrites any title taken from the extras in onCreate, so the bar and the success toast
        // always use the reply string.
        title = getString(R.string.reply);
        leftButton.setBackgroundResource(R.drawable.naviback_imageitem_image_selecter);
        titleView.setText(title);
        rightButton.setText(R.string.finish);
		rightButton.setVisibility(View.VISIBLE);

		leftButton.setOnClickListener(navClickListener);
		rightButton.setOnClickListener(navClickListener);

		contentEdit = (EditText) findViewById(R.id.et_share_photo_content);
		textNumView = (TextView) findViewById(R.id.tv_share_photo_textnum);
		clearView = (ImageView) findViewById(R.id.iv_share_photo_clear);

		contentEdit.addTextChangedListener(textWatcher);
		// The counter starts at the full allowance and counts down as text is typed.
		textNumView.setText(String.valueOf(maxLength));
		clearView.setVisibility(View.GONE);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        setContentView(R.layout.share_photo_act);
		Bundle bundle = this.getIntent().getExtras();
        // Precondition: the activity is started with an extras bundle. Keys that are absent leave
        // the fields at 0 or null.
        if (bundle.containsKey("title"))
            title = bundle.getString("title");
		if (bundle.containsKey("aid"))
			aid = bundle.getInt("aid");
		if (bundle.containsKey("fuid"))
			fuid = bundle.getInt("fuid");
		if (bundle.containsKey("buid"))
			buid = bundle.getInt("buid");
		if (bundle.containsKey("bnickname"))
			bnickname = bundle.getString("bnickname");
		if (bundle.containsKey("messageInfo")) {
			// A FriendApply here switches the submit button to sendReply.
			messageInfo = (FriendApply) bundle.getSerializable("messageInfo");
            title = getString(R.string.reply);
		}
		init();
	}

	private View.OnClickListener navClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.btn_nav_right:
				// Ignores taps that Utils.isFastClick reports as too quick.
				if (Utils.isFastClick())
					return;
				if (messageInfo != null)
					sendReply();
				else
					sendLeaveMessage();
				// 点击完成按钮
				break;
			case R.id.btn_nav_left:
				finish();
				break;
			default:
				break;
			}
		}
	};
	private TextWatcher textWatcher = new TextWatcher() {

		@Override
		public void afterTextChanged(Editable s) {

		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {

		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
			// Counts the raw text, untrimmed, while the submit checks trim first. For example, 52
			// characters ending in 3 spaces show -2 in red, yet they pass the 50-character check
			// as 49.
			int editNum = contentEdit.getText().toString().length();
			if (editNum <= maxLength) {
				textNumView.setTextColor(Color.BLACK);
				textNumView.setText(String.valueOf(maxLength - editNum));
			} else {
				textNumView.setTextColor(Color.RED);
				textNumView.setText(String.valueOf(maxLength - editNum));
			}
		}
	};

    /**
     * 发送回复消息
     */
    private void sendReply(){
        // Empty text after trimming, or text longer than maxLength, shows a toast and sends
        // nothing; sendLeaveMessage uses the same checks.
        String content=contentEdit.getText().toString().trim();
        if(content.length()<=0){
            Utils.showToast(this,R.string.content_cannot_benull);
            return;
        }
        if(content.length()>maxLength){
            Utils.showToast(this,R.string.content_toomuch);
            return;
        }
        HashMap<Object,Object> params=new HashMap<>();
        params.put("fuid",fuid);
        params.put("aid",aid);
        params.put("auid",PrefsHelper.getInstance(this).getUserId());
        params.put("anickname",PrefsHelper.getInstance(this).getNickname());
        // The recipient comes from the FriendApply's applicant, not from the buid and bnickname
        // extras.
        params.put("buid",messageInfo.getApplicantUid());
        params.put("bnickname",messageInfo.getApplicantNickname());
        params.put("note",content);
        // Uses the same task code as a new message, so refresh handles both results alike.
        ServiceTask task=new ServiceTask(10042,params);
        addTask(task,this);
    }

    /**
     * 发送留言
     */
    private void sendLeaveMessage(){
        HashMap<Object, Object> params;
        String content=contentEdit.getText().toString().trim();
        if(content.length()<=0){
            Utils.showToast(this,R.string.content_cannot_benull);
            return;
        }
        if(content.length()>maxLength){
            Utils.showToast(this,R.string.content_toomuch);
            return;
        }

        if (!submitting) {
			submitting = true;
            params = new HashMap<Object, Object>();
            params.put("aid", aid);
            params.put("fuid", fuid);
            params.put("buid", buid);
            params.put("bnickname", bnickname);
            params.put("auid",PrefsHelper.getInstance(this).getUserId());
            params.put("anickname",PrefsHelper.getInstance(this).getNickname());
            params.put("note", content);
			ServiceTask task = new ServiceTask(10042,params);
			addTask(task, this);
		}
    }

    @Override
    public void refresh(Object... params) {
        // Cleared first, so the next submit is possible whatever came back.
        submitting=false;
        // params[0] is the task code and params[1] the result map; only code 10042 is acted on.
        int what = (Integer) params[0];
        HashMap<String, Object> result = (HashMap<String, Object>) params[1];
        if (result != null) {
            switch (what) {
                case 10042:
                    // Status 0 means success. Any other status shows the server's message text
                    // instead.
                    int statusCode = (Integer) result.get(ApiPaths.statusCodeKey);
                    if (statusCode==0){
                        Utils.showToastText(this,String.format("%s"+getString(R.string.success),title));
                        // Result code 888 tells the calling screen that the note was sent.
                        setResult(888);
                        finish();
                    }else {
                        String statusStr=(String)result.get(ApiPaths.messageKey);
                        Utils.showToastText(this,statusStr);
                    }
                    break;
            }
        }
        // Unregisters after every result, including a null one.
        RequestCenter.unregisterUi(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }
    
}
