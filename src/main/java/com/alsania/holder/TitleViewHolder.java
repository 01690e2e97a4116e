/*
 * Shows a single text heading in a list row. The constructor finds the title view once, and bind
 * only replaces its text, so a recycled row just gets new text.
 */
package com.alsania.holder;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bradavio.ui.R;

public class TitleViewHolder extends RecyclerView.ViewHolder {
    private TextView titleView;

    public TitleViewHolder(View itemView) {
        super(itemView);
        titleView = (TextView) itemView.findViewById(R.id.tv_title);
    }

    public void bind(String title) {
        titleView.setText(title);
    }
}
