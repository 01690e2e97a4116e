/*
 * Screen for reporting a photo. The user types a reason, which is sent as task 10021 with the
 * photo id and a report type. The type defaults to "reportimage" unless the intent supplied
 * "type". addTask shows a progress dialog after queuing the task, and refresh dismisses it.
 * Refresh then either toasts success and closes, or shows the server's message. A submitting flag
 * drops repeat presses until the reply arrives.
 */
package com.alsania.ui.photo2;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.alsania.net.ApiPaths;
import com.alsania.service.RequestCenter;
import com.alsania.service.ServiceTask;
import com.alsania.ui.BaseActivity;
import com.alsania.ui.R;
import com.alsania.utils.Utils;

import java.util.HashMap;

public class ReportPhotoActivity extends BaseActivity {
	
	private Button btnNavLeft;	//返回按钮
	private TextView tvTitle;	//标题
	private Button btnNavRight;	//发送
	private EditText etContent;	//举报内容
	/**
	 * Null unless the intent carries "type". When set, it replaces reportType when the report is
	 * sent.
	 */
	private String type = null;	//举报类型
	private int pid;

	private boolean submitting = false;
	/**
	 * Default value sent as "type" when the intent gave none.
	 */
	private String reportType = "reportimage";
	private int currentType;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.report_photo_act);
		Bundle bundle = getIntent().getExtras();
		if(bundle != null) {
			if(bundle.containsKey("pid")) {
				pid = bundle.getInt("pid");
			}
			if(bundle.containsKey("type")) {
				type = bundle.getString("type");
			}
			if (bundle.containsKey("currentType")){
				currentType = bundle.getInt("currentType");
			}
		}

		init();
	}
	
	@Override
	public void addTask(ServiceTask task, Context activity) {
		super.addTask(task, activity);
		// Every task sent from this screen shows a progress dialog, which refresh dismisses.
		Utils.showProgressDialog(this);
	}

	@Override
	public void init() {
		//返回与发送
		btnNavLeft = (Button) findViewById(R.id.btn_nav_left);
		tvTitle = (TextView) findViewById(R.id.tv_nav_title);
		btnNavRight = (Button) findViewById(R.id.btn_nav_right);
		tvTitle.setText(R.string.report_reason);
		btnNavRight.setText(R.string.chat_send_button);
		btnNavRight.setVisibility(View.VISIBLE);
		
		btnNavLeft.setOnClickListener(clickListener);
		btnNavRight.setOnClickListener(clickListener);
		etContent = (EditText) findViewById(R.id.et_report_photo_content);
	}

	private View.OnClickListener clickListener = new View.OnClickListener() {
		@Override
        public void onClick(View v) {
			switch (v.getId()) {
			case R.id.btn_nav_left:
				finish();
				break;
			case R.id.btn_nav_right:
				submitReport();
				break;
			}
		}
	};
	
	private void submitReport() {
		String content = etContent.getText().toString().trim();
		// The text is trimmed first, so input made only of spaces counts as empty and is rejected
		// with a toast.
		if(content == null || content.equals("")) {
			Utils.showToast(this, R.string.content_cannot_benull);
			return;
		}

		// Presses during a pending submission are ignored. refresh clears the flag.
		if(!submitting) {
			submitting = true;
			HashMap<Object, Object> params = new HashMap<Object, Object>();
			params.put("pid", pid);
			params.put("note", content);
			if (type != null) {
				reportType = type;
			}

			params.put("type", reportType);
			addTask(new ServiceTask(10021, params), this);
		}
	}
	

    @Override
    protected void onStop() {
    	super.onStop();
    }
    
    @Override
    protected void onResume() {
    	super.onResume();
    }
	
	@Override
	public void refresh(Object... params) {
		// The flag and the dialog are reset before the data is examined, so both happen even when
		// the reply map is null.
		submitting = false;
		Utils.dismissProgressDialog(this);
		int serviceCode = (Integer) params[0];
		HashMap<Object, Object> data = (HashMap<Object, Object>) params[1];
		if(data != null) {
			switch (serviceCode) {
			case 10021:
				// Status 0 means success: the screen toasts and closes. Any other status shows the
				// server's message and keeps the text for another try.
				if((Integer) data.get(ApiPaths.statusCodeKey) == 0) {
					Utils.showToast(this, R.string.report_send_success);
					finish();
				} else {
					String message = (String) data.get(ApiPaths.messageKey);
					Utils.showToast(this, message);
				}
				break;
			}
		}
		// Runs after every reply, whatever its code or data.
		RequestCenter.unregisterUi(this);
	}
}
