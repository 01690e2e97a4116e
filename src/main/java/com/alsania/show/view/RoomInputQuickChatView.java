/*
 * Shows the room's quick chat phrases as a horizontal row of tags. Colors are chosen once, at
 * construction, from the light mode setting. They are used for the close button and hint
 * backgrounds, for the hint text and for the tag adapter. updateItems refills the shared list,
 * shows the view only when there is at least one phrase, and refreshes the adapter. Tapping the
 * hint asks the listener to refresh, and tapping the close button hides the view and logs an event
 * with the room id.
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
import com.alsania.show.adapter.QuickChatTagAdapter;
import com.alsania.show.listener.ChatListener;
import com.alsania.ui.ShowSelfApp;
import com.alsania.ui.binding.QuickChatBinding;
import com.alsania.ui.show.AudioShowActivity;
import com.alsania.utils.PrefsHelper;
import com.alsania.utils.drawable.PaintDrawableHelper;
import com.bradavio.ui.R;

import java.util.ArrayList;

public class RoomInputQuickChatView extends LinearLayout {

    private ArrayList<String> items = new ArrayList<>();

    /**
     * Read once per instance, so a later change of the setting only affects views created after
     * the change.
     */
    private boolean isLightMode = PrefsHelper.isLightMode(ShowSelfApp.getAppContext());
    private int backgroundColor = Color.parseColor(isLightMode ? "#e671727a" : "#e6ffffff");
    private int textColor = Color.parseColor(isLightMode ? "#ffffff" : "#333333");

    /**
     * Stays 0 when the host context is not an AudioShowActivity, and is then sent as 0 with the
     * hide event.
     */
    private int roomId;
    private BaseQuickAdapter adapter;
    private ChatListener listener;

    private QuickChatBinding binding;

    public RoomInputQuickChatView(Context context, AttributeSet attrs) {
        super(context, attrs);
        if (context instanceof AudioShowActivity) {
            roomId = ((AudioShowActivity) context).getRoomId();
        }
        binding = (QuickChatBinding) DataBindingUtil.inflate(LayoutInflater.from(context),
                R.layout.room_intput_quick_chat_view, this, true);
        setupViews();
    }

    private void setupViews() {
        // The radius is half of the declared layout height, read before measuring, which gives the
        // button rounded ends.
        binding.closeImage.setBackground(PaintDrawableHelper.createPaintDrawable(
                backgroundColor,
                binding.closeImage.getLayoutParams().height / 2
        ));
        binding.closeImage.setImageResource(isLightMode ?
                R.drawable.room_input_quick_chat_close_icon_light_mode :
                R.drawable.room_input_quick_chat_close_icon_dark_mode
        );
        binding.closeImage.setOnClickListener(this::onHideClick);

        binding.hintText.setBackground(PaintDrawableHelper.createPaintDrawable(
                backgroundColor,
                binding.hintText.getLayoutParams().height / 2
        ));
        binding.hintText.setTextColor(textColor);
        binding.hintText.setOnClickListener(this::onCloseClick);

        setupAdapter();

        // The view stays hidden until updateItems receives a non-empty list.
        setVisibility(View.GONE);
    }

    private void onCloseClick(View view) {
        if (listener != null) listener.onRefresh();
    }

    private void onItemClick(BaseQuickAdapter baseAdapter, View view, int position) {
        // Passes false to onFlagChanged, where the more view passes true, so the listener can
        // tell which view the pick came from.
        if (listener != null) listener.onFlagChanged(items.get(position), false);
    }

    private void setupAdapter() {
        // The adapter gets the same background and text colors as the hint, so the tags match it
        // in both modes.
        adapter = new QuickChatTagAdapter(R.layout.room_input_quick_chat_item, items, backgroundColor, textColor);
        adapter.setOnItemClickListener(this::onItemClick);

        binding.quickChatList.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false));
        binding.quickChatList.setAdapter(adapter);
    }


    private void onHideClick(View view) {
        setVisibility(View.GONE);
        Tracker.getInstance().track(
                EventBuilder.create()
                        .withCategory("Chat")
                        .withPage("RoomHome")
                        .withAction("HideQuickChat")
                        .withType(EventType.Click)
                        .withParam("roomId", roomId)
                        .build()
        );
    }

    public void updateItems(ArrayList<String> chatItems) {
        items.clear();

        int visibility;
        if (chatItems != null && chatItems.size() > 0) {
            items.addAll(chatItems);
            visibility = View.VISIBLE;
        } else {
            visibility = View.GONE;
        }

        // Null and empty input both clear the list and hide the view.
        setVisibility(visibility);
        adapter.notifyDataSetChanged();
    }

    public void setListener(ChatListener listener) {
        this.listener = listener;
    }

}
