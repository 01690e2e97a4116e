/*
 * Holds an item view as it is, for rows that need no view lookups or data binding.
 */
package com.alsania.holder;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

public class SimpleViewHolder extends RecyclerView.ViewHolder {

    public SimpleViewHolder(View itemView) {
        super(itemView);
    }
}
