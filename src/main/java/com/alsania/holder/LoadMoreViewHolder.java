/*
 * Shows the footer row of a paged list in one of three states picked by an integer: an end-of-list
 * message, nothing at all, or a progress spinner with loading text.
 */
package com.alsania.holder;

import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bradavio.ui.R;

public class LoadMoreViewHolder extends RecyclerView.ViewHolder {
    private ProgressBar progressBar;
    private TextView textView;

    public LoadMoreViewHolder(View itemView) {
        super(itemView);
        progressBar = (ProgressBar) itemView.findViewById(R.id.progress_bar);
        textView = (TextView) itemView.findViewById(R.id.text_view);
    }

    /**
     * State 0 shows only the not_have_more text, 1 hides both views, and 2 shows the spinner with
     * the now_upload text. Any other value changes nothing, so the row keeps whatever the previous
     * call set.
     */
    public void setState(int state) {
        switch (state) {
            case 0:
                progressBar.setVisibility(View.GONE);
                textView.setVisibility(View.VISIBLE);
                textView.setText(R.string.not_have_more);
                break;
            case 1:
                progressBar.setVisibility(View.GONE);
                textView.setVisibility(View.GONE);
                break;
            case 2:
                progressBar.setVisibility(View.VISIBLE);
                textView.setVisibility(View.VISIBLE);
                textView.setText(R.string.now_upload);
                break;
        }
    }
}
