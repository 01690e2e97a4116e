/*
 * Shows a horizontal strip of quick chat suggestions that the host fills through updateItems and
 * listens to through setListener. The constructor inflates the layout into this view, gives the
 * icon and the list container white rounded backgrounds, builds the adapter over the shared items
 * list and starts hidden. Taps on an item or on the list container go to the listener. Tapping the
 * icon hides the view and logs an analytics event.
 */
package com.alsania.show.view;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import androidx.databinding.DataBindingUtil;
import androidx.recyclerview.widget.LinearLayoutManager;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.alsania.analytics.EventBuilder;
import com.alsania.analytics.EventType;
import com.alsania.analytics.Tracker;
import com.alsania.show.adapter.QuickChatAdapter;
import com.alsania.show.event.ChatItem;
import com.alsania.show.listener.ChatListener;
import com.alsania.ui.binding.RoomInputQuickChatBaseBinding;
import com.alsania.utils.drawable.PaintDrawableHelper;
import com.bradavio.ui.R;

import java.util.ArrayList;

public class QuickChatView extends LinearLayout {

    /**
     * Handed to the adapter once in setupAdapter, then cleared and refilled in place so the
     * adapter always reads this same instance.
     */
    private ArrayList<ChatItem> items = new ArrayList<>();

    private BaseQuickAdapter adapter;
    private ChatListener listener;

    private RoomInputQuickChatBaseBinding binding;

    public QuickChatView(Context context, AttributeSet attrs) {
        super(context, attrs);
        binding = (RoomInputQuickChatBaseBinding) DataBindingUtil.inflate(LayoutInflater.from(context),
                R.layout.quick_chat_view, this, true);

        setupViews();
    }

    private void setupViews() {
        // The radius is half the height from the layout params, because nothing has been measured
        // yet in the constructor; a fixed height gives rounded ends.
        binding.iconImage.setBackground(PaintDrawableHelper.createPaintDrawable(
                Color.WHITE,
                binding.iconImage.getLayoutParams().height / 2
        ));
        binding.iconImage.setOnClickListener(this::onHideClick);

        binding.quickChatList.setBackground(PaintDrawableHelper.createPaintDrawable(
                Color.WHITE,
                binding.quickChatList.getLayoutParams().height / 2
        ));
        binding.quickChatList.setOnClickListener(this::onCloseClick);

        setupAdapter();

        // The view stays hidden until updateItems receives at least one item.
        setVisibility(View.GONE);
    }

    private void onCloseClick(View view) {
        if (listener != null) listener.onRefresh();
    }

    private void onItemClick(BaseQuickAdapter baseAdapter, View view, int position) {
        // The position indexes the shared items list, which matches the adapter's rows as long as
        // every change ends with notifyDataSetChanged.
        if (listener != null) listener.onTextSelected(items.get(position).getText(), null);
    }

    private void setupAdapter() {
        adapter = new QuickChatAdapter(R.layout.quick_chat_item, items);
        adapter.setOnItemClickListener(this::onItemClick);

        binding.quickChatRecyclerView.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false));
        binding.quickChatRecyclerView.setAdapter(adapter);
    }


    private void onHideClick(View view) {
        setVisibility(View.GONE);
        Tracker.getInstance().track(
                EventBuilder.create()
                        .withCategory("Chat")
                        .withPage("ChatPage")
                        .withAction("HideQuickChat")
                        .withType(EventType.Click)
                        .build()
        );
    }

    public void updateItems(ArrayList<ChatItem> chatItems, boolean showList) {
        items.clear();
        if (chatItems != null && chatItems.size() > 0) {
            items.addAll(chatItems);
            setVisibility(View.VISIBLE);
            // showList only controls the list container; the strip itself stays visible whenever
            // there are items.
            binding.quickChatList.setVisibility(showList ? View.VISIBLE : View.GONE);
        } else {
            setVisibility(View.GONE);
        }

        // This also runs for null or empty input, so stale rows are removed.
        adapter.notifyDataSetChanged();
    }

    public void setListener(ChatListener listener) {
        this.listener = listener;
    }

}
