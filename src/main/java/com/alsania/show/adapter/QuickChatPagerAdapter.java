package com.alsania.show.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.PagerAdapter;

import com.alsania.show.event.TemplateGroup;
import com.alsania.show.listener.ChatListener;
import com.alsania.utils.DensityUtils;
import com.bradavio.ui.R;

import java.util.ArrayList;

/**
 * Shows each TemplateGroup as a pager page holding a vertical RecyclerView of its phrases through
 * a TextItemAdapter. A tap is forwarded to the ChatListener with the tapped view's tag as the text
 * and the page's group title as the second argument. The constructor copies the given groups, so
 * later changes to the caller's list do not affect the pages.
 */
public class QuickChatPagerAdapter extends PagerAdapter {
    private ArrayList<TemplateGroup> items = new ArrayList<>();
    private Context context;
    private ChatListener listener;

    public void setListener(ChatListener listener) {
        this.listener = listener;
    }

    public QuickChatPagerAdapter(Context context, ArrayList<TemplateGroup> items) {
        this.context = context;
        this.items.clear();
        // A null list throws here.
        this.items.addAll(items);
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        RecyclerView recyclerView = new RecyclerView(context);
        recyclerView.setOverScrollMode(RecyclerView.OVER_SCROLL_NEVER);
        recyclerView.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false));
        // Each page fills the pager and gets 20dp of horizontal padding.
        container.addView(recyclerView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        recyclerView.setPadding(DensityUtils.dp2px(20.0F), 0, DensityUtils.dp2px(20.0F), 0);
        final TextItemAdapter adapter = new TextItemAdapter(R.layout.quick_chat_more_item, items.get(position).getItems());
        // The title is captured per page so each click reports the group it came from.
        final String title = items.get(position).getTitle();
        adapter.setClickListener(v -> dispatchClick(title, v));
        recyclerView.setAdapter(adapter);
        return recyclerView;
    }

    private void dispatchClick(String tag, View view) {
        // The listener is read at click time, so setting it after pages exist still works, and
        // taps are dropped while it is null.
        if (listener != null) {
            // The tapped view's tag is cast to String and passed as the selected text.
            listener.onTextSelected((String) view.getTag(), tag);
        }
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }
}
