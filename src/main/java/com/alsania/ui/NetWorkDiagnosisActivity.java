/*
 * Runs a network trace, showing progress and result text, and uses a URL list fetched from the
 * server when one is available. init reads the title and sets up the views. On a connected network
 * it fetches test.json under ServerConfig.picsUrl; handleUrlResponse then starts a TraceTask with
 * the returned URLs or falls back to startTrace, which passes no URL list. The running TraceTask
 * is kept in a field, so onDestroy can call its onDestory.
 */
package com.alsania.ui;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.privetro.LDNetDiagnoService.LDNetUtil;
import com.alsania.Task.TraceTask;
import com.alsania.http.HttpRequest;
import com.alsania.http.OnRequestFinishListener;
import com.alsania.http.RequestParams;
import com.alsania.http.ResponseParser;
import com.alsania.net.ServerConfig;
import com.alsania.utils.StatusBarUtils;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NetWorkDiagnosisActivity extends BaseActivity {
	private TextView titleView;
	private Button backButton;
	private TextView resultView;
	private TextView infoView;
	private TextView copyView;
	private String title;

	/**
	 * Holds the most recently started trace; it stays null until a trace starts, which on the
	 * fetch path is only after the response arrives.
	 */
	private TraceTask traceTask;

	private void startTrace() {
		infoView.setVisibility(View.VISIBLE);
		// Passing null for the URL list is the fallback used whenever no server list could be
		// obtained.
		traceTask = new TraceTask(this, null,resultView, infoView,copyView);
		traceTask.doTask();
	}

	private void requestTestUrls() {
		RequestParams params = new RequestParams();
		ResponseParser parser = new ResponseParser(1);
		HttpRequest postRequest = new HttpRequest(ServerConfig.picsUrl + "/test.json",params, parser, this);
		// The listener hands any response to handleUrlResponse; a response that is not a
		// JSONObject leads to the default trace.
		postRequest.get(new OnRequestFinishListener() {
			@Override
			public void onRequestFinish(HttpRequest request, Object response) {
				handleUrlResponse(response);
			}
		});
	}

	protected void handleUrlResponse(Object response) {
		if (response instanceof JSONObject) {
			JSONObject object = (JSONObject) response;
			// optInt returns 0 when the key is missing, so a response without statuscode takes the
			// success branch and goes on to read data.
			int statuscode = object.optInt("statuscode");
			switch (statuscode) {
				case 0:
					JSONObject dataObject = object.optJSONObject("data");
					if (dataObject != null) {
						JSONArray array = dataObject.optJSONArray("urls");
						ArrayList<String> urls = new ArrayList<String>();
						// When data exists but urls is missing, empty, or has no readable entries,
						// a default trace starts instead.
						if (array != null) {
							for (int i = 0; i < array.length(); i++) {
								try {
									// An entry that getString rejects is logged and skipped; the
									// remaining entries are still collected.
									urls.add(array.getString(i));
								} catch (JSONException e) {
									e.printStackTrace();
								}
							}
							if (urls.size() > 0) {
								infoView.setVisibility(View.VISIBLE);
								traceTask = new TraceTask(this, urls, resultView,
										infoView, copyView);
								traceTask.doTask();
							} else {
								startTrace();
							}
						} else {
							startTrace();
						}
					} else {
						startTrace();
					}
					break;

				// Any non-zero status falls back to the default trace.
				default:
					startTrace();
					break;
			}
		} else {
			startTrace();
		}
	}

	@Override
	public void init() {

		title = this.getIntent().getStringExtra("title");

		titleView = (TextView) findViewById(R.id.tv_nav_title);
		copyView = (TextView) findViewById(R.id.tv_nav_right);
		copyView.setText(R.string.menu_copy);//复制
		resultView = (TextView) findViewById(R.id.tv_result);
		infoView = (TextView) findViewById(R.id.tv_cope_newwork_info);
		infoView.setText(R.string.process_of_testing);
		infoView.setTextColor(getResources().getColor(R.color.BlackColor));
		infoView.setBackgroundResource(R.drawable.shape_cope_network_info_checking);
		titleView.setText(title);
		titleView.setSelected(true);
		backButton = (Button) findViewById(R.id.btn_nav_left);
		backButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});

		// The URL list is fetched only when the network is connected; otherwise a default trace starts at once.
		if(LDNetUtil.isNetworkConnected(this)){
			requestTestUrls();
		}else{
			startTrace();
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		StatusBarUtils.setColor(this, 0xFFFFFFFF);
		StatusBarUtils.setLightMode(this, false);
		setContentView(R.layout.network_diagnoseis);
		init();

	}

	/**
	 * Left empty; results here arrive through the HTTP listener rather than refresh.
	 */
	@Override
	public void refresh(Object... params) {

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Skipped when no trace has started yet, for example if the activity closes before the URL
		// response arrives.
		if(traceTask != null){
			traceTask.onDestory();
		}
	}

}
