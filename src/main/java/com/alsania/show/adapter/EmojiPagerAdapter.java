/*
 * Splits an emoji list into fixed-size pages at construction and shows each page as a GridView
 * backed by its own EmojiGridAdapter. Common emojis get 24 per page in 8 columns, and the rest get
 * 9 per page in 3 columns. Pages are subList views of the given list, so that list must not be
 * structurally modified after construction.
 */
package com.alsania.show.adapter;

import android.content.Context;
import android.os.Parcelable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;

import androidx.viewpager.widget.PagerAdapter;

import com.alsania.show.bean.EmojiBean;
import com.alsania.show.bean.EmojiTagBean;
import com.bradavio.ui.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class EmojiPagerAdapter extends PagerAdapter {

    private ArrayList<EmojiBean> emojis;
    private int pageCount;
    private Context context;
    private LayoutInflater inflater;
    private EmojiTagBean emojiTag;

    /**
     * Maps a page index to the sublist of emojis shown on that page.
     */
    private HashMap<Integer, List<EmojiBean>> pageMap = new HashMap<>();
    private EmojiGridAdapter.EmojiScene callback;

    public EmojiPagerAdapter(Context context, ArrayList<EmojiBean> emojis,
                             final EmojiTagBean emojiTag, EmojiGridAdapter.EmojiScene callback) {
        this.callback = callback;
        this.emojiTag = emojiTag;
        this.emojis = emojis;
        this.context = context;
        inflater = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        int COUNT = 0;
        if (emojiTag.isCommonEmoji()) {
            COUNT = 24;
        } else {
            COUNT = 9;
        }
        // Ceiling division. For example, 50 common emojis give 50 / 24 + 1 = 3 pages, while an
        // empty list gives 0 pages and no entries in pageMap.
        pageCount = (this.emojis.size() % COUNT == 0) ? this.emojis.size() / COUNT : this.emojis.size() / COUNT + 1;
        for (int index = 0; index < pageCount; index++) {
            int limit = (index + 1) * COUNT;
            // The last page ends at the list size. For 50 emojis, page 2 covers indices 48 to 50.
            if (index == pageCount - 1) {
                limit = this.emojis.size();
            }
            List<EmojiBean> list = this.emojis.subList(index * COUNT, limit);
            pageMap.put(index, list);
        }
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    @Override
    public int getCount() {
        return pageCount;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // A new grid and adapter are built for each page instantiation; destroyItem just detaches
        // the grid.
        GridView view = (GridView) inflater.inflate(R.layout.show_special_emoji_grid, null);
        int columns;
        if (emojiTag.isCommonEmoji()) {
            columns = 8;
        } else {
            columns = 3;
        }
        view.setNumColumns(columns);
        view.setAdapter(new EmojiGridAdapter(pageMap.get(position), emojiTag, context, callback));
        container.addView(view);
        return view;
    }

    @Override
    public boolean isViewFromObject(View arg0, Object arg1) {
        return arg0 == arg1;
    }

    /**
     * Returning null means no pager state is kept across a restore.
     */
    @Override
    public Parcelable saveState() {
        return null;
    }
}
