/*
 * Builds a list footer view and switches it between loading, message and no-more layouts according
 * to an integer state. createView must be called before setState, because setState uses the views
 * that createView looks up.
 */
package com.alsania.show.utils.preview;

import android.app.Activity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.bradavio.ui.R;

/**
 * 控制请求更多底部控件
 *
 */
public class LoadingFooter {
    private Activity activity;
    private ProgressBar progressBar;
    private TextView tipText;
    private LinearLayout loadingView;
    private LinearLayout noMoreView;
    private View rootView;

    public LoadingFooter(Activity activity) {
        this.activity = activity;
    }

    public View createView() {
        // Inflated with a null parent, so the XML root's layout params are not applied until the
        // caller adds the view to a parent.
        rootView = activity.getLayoutInflater().inflate(R.layout.loadingmore, null);
        progressBar = (ProgressBar) rootView.findViewById(R.id.pb_loading_more);
        tipText = (TextView) rootView.findViewById(R.id.tv_loading_more);
        loadingView = (LinearLayout) rootView.findViewById(R.id.linearLayout1);
        noMoreView = (LinearLayout)rootView.findViewById(R.id.ll_search_no_more);
        // The spinner, the tip text and the no-more panel start hidden, leaving only the loading
        // container as laid out.
        progressBar.setVisibility(View.GONE);
        tipText.setVisibility(View.GONE);
        noMoreView.setVisibility(View.GONE);
        return rootView;
    }

    /**
     * States 0 to 3 keep the loading row visible and differ in the spinner and tip text. State 2
     * shows the tip with whatever text it last had, state 3 sets its own text, and state 4 swaps
     * to the no-more panel. Any other value changes nothing.
     */
    public void setState(int state) {
        switch (state) {
            case 0:
                progressBar.setVisibility(View.GONE);
                tipText.setVisibility(View.GONE);
                loadingView.setVisibility(View.VISIBLE);
                noMoreView.setVisibility(View.GONE);
                break;
            case 1:
                progressBar.setVisibility(View.VISIBLE);
                tipText.setVisibility(View.VISIBLE);
                loadingView.setVisibility(View.VISIBLE);
                noMoreView.setVisibility(View.GONE);
                tipText.setText(R.string.now_upload);
                break;
            case 2:
                progressBar.setVisibility(View.GONE);
                tipText.setVisibility(View.VISIBLE);
                loadingView.setVisibility(View.VISIBLE);
                noMoreView.setVisibility(View.GONE);
                break;
            case 3:
                progressBar.setVisibility(View.GONE);
                tipText.setVisibility(View.VISIBLE);
                loadingView.setVisibility(View.VISIBLE);
                noMoreView.setVisibility(View.GONE);
                tipText.setText("更多主播正在补妆中....");
                break;
            case 4:
                loadingView.setVisibility(View.GONE);
                noMoreView.setVisibility(View.VISIBLE);
                break;

        }
    }

}
