package com.alsania.view;

import android.app.Activity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.bradavio.ui.R;

public class LoadMoreView {
	private Activity activity;
	private View footerView;
	private ProgressBar progressBar;
	private TextView statusText;
	private LinearLayout noMoreLayout;
	private LinearLayout contentLayout;

	public LoadMoreView(Activity activity) {
		this.activity = activity;
	}

	public View createView() {
		footerView = activity.getLayoutInflater().inflate(R.layout.loadingmore,
				null);
		progressBar = (ProgressBar) footerView
				.findViewById(R.id.pb_loading_more);
		statusText = (TextView) footerView.findViewById(R.id.tv_loading_more);
		contentLayout = (LinearLayout) footerView
				.findViewById(R.id.linearLayout1);
		noMoreLayout = (LinearLayout) footerView
				.findViewById(R.id.ll_search_no_more);
		// 隐藏多余的控件
		progressBar.setVisibility(View.GONE);
		statusText.setVisibility(View.GONE);
		noMoreLayout.setVisibility(View.GONE);
		return footerView;
	}

	public void setFooterState(int state) {
		switch (state) {
		case 0: // 正常状态
			progressBar.setVisibility(View.GONE);
			statusText.setVisibility(View.GONE);
			contentLayout.setVisibility(View.VISIBLE);
			noMoreLayout.setVisibility(View.GONE);
			break;
		case 1: // 更多状态
			progressBar.setVisibility(View.VISIBLE);
			statusText.setVisibility(View.VISIBLE);
			contentLayout.setVisibility(View.VISIBLE);
			noMoreLayout.setVisibility(View.GONE);
			statusText.setText(R.string.now_upload);
			break;
		case 2: // 更多显示没有状态
			progressBar.setVisibility(View.GONE);
			statusText.setVisibility(View.VISIBLE);
			contentLayout.setVisibility(View.VISIBLE);
			noMoreLayout.setVisibility(View.GONE);
			statusText.setText(R.string.not_have_more);
			break;
		case 3:
			progressBar.setVisibility(View.GONE);
			statusText.setVisibility(View.VISIBLE);
			contentLayout.setVisibility(View.VISIBLE);
			noMoreLayout.setVisibility(View.GONE);
			statusText.setText("更多主播正在补妆中....");
			break;
		case 4:
			contentLayout.setVisibility(View.GONE);
			noMoreLayout.setVisibility(View.VISIBLE);
			break;
		}
	}

}
