/*
 * Shows quick chat phrases as a vertical list of rows. updateItems passes a flat list of phrases
 * to the adapter's splitIntoRows and keeps the resulting rows in the list the adapter was built
 * with. A tap on a phrase sends the tapped view's tag to the listener.
 */
package com.alsania.show.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alsania.show.adapter.QuickChatMoreAdapter;
import com.alsania.show.listener.ChatListener;
import com.bradavio.ui.R;

import java.util.ArrayList;

public class RoomInputQuickChatMoreView extends RecyclerView {

    private ArrayList<ArrayList<String>> items = new ArrayList<>();

    private QuickChatMoreAdapter adapter;
    private ChatListener listener;

    public RoomInputQuickChatMoreView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setupViews();
    }

    private void setupViews() {
        // The adapter's leftMargin is used as padding on both the left and the right, which keeps
        // the rows centred.
        setPadding(
                QuickChatMoreAdapter.leftMargin,
                0,
                QuickChatMoreAdapter.leftMargin,
                0
        );

        adapter = new QuickChatMoreAdapter(R.layout.room_input_quick_chat_more_item, items);
        adapter.setItemClickListener(this::onItemClick);

        setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false));
        setAdapter(adapter);
    }

    private void onItemClick(View view) {
        // This relies on the adapter tagging each clickable view with its phrase, because any tag
        // that is not a String throws ClassCastException here.
        if (listener != null) listener.onFlagChanged((String) view.getTag(), true);
    }

    public void updateItems(ArrayList<String> chatItems) {
        items.clear();
        if (chatItems != null && chatItems.size() > 0) {
            // Null or empty input leaves no rows, and the adapter is still refreshed below.
            items.addAll(adapter.splitIntoRows(chatItems));
        }

        adapter.notifyDataSetChanged();
    }

    public void setListener(ChatListener listener) {
        this.listener = listener;
    }

}
