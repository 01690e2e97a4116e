/*
 * Splits a list of treasure-box items into pages of eight and shows each page in a ViewPager as a
 * four-column RecyclerView grid. The constructor copies the items and builds the page map once.
 * instantiateItem then builds a fresh grid for a position, and destroyItem removes it, so no page
 * views are kept between uses. The item layout and horizontal spacing depend on
 * TreasureBoxHelper.instanceCounter, which is read each time a page is created.
 */
package com.alsania.show.adapter;

import android.content.Context;
import android.os.Parcelable;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.PagerAdapter;

import com.alsania.show.bean.room.box.BoxItemBean;
import com.alsania.show.utils.TreasureBoxDialog;
import com.alsania.show.utils.TreasureBoxHelper;
import com.alsania.show.view.GridSpaceDecoration;
import com.alsania.utils.DensityUtils;
import com.bradavio.ui.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class ChestPagerAdapter extends PagerAdapter {
    private List<BoxItemBean> boxes = new ArrayList<>();
    /**
     * Maps each page index to a subList view of boxes; these views stay valid only while boxes is
     * not structurally changed outside setBoxes.
     */
    private HashMap<Integer, List<BoxItemBean>> pages = new HashMap<>();
    TreasureBoxDialog.ChestItemClickListener clickListener;
    private Context context;
    private int pageCount;

    public ChestPagerAdapter(Context context, ArrayList<BoxItemBean> gifts, TreasureBoxDialog.ChestItemClickListener clickListener) {
        this.context = context;
        this.clickListener = clickListener;
        setBoxes(gifts);
    }

    private View createPage(int position) {
        RecyclerView rv = new RecyclerView(context);
        rv.setLayoutManager(new GridLayoutManager(this.context, 4));
        // Horizontal spacing is 12dp when instanceCounter is zero and 13dp otherwise; vertical
        // spacing is always 10dp.
        int v = DensityUtils.dp(TreasureBoxHelper.instanceCounter == 0 ? 12 : 13);
        int dp10 = DensityUtils.dp(10);
        rv.addItemDecoration(new GridSpaceDecoration(4, v, dp10));
        rv.setOverScrollMode(View.OVER_SCROLL_NEVER);
        rv.setAdapter(new BoxItemAdapter(TreasureBoxHelper.instanceCounter == 0 ? R.layout.chestbox_small_item : R.layout.chestbox_item, pages.get(position), clickListener));
        return rv;
    }

    private void setBoxes(ArrayList<BoxItemBean> val) {
        boxes.clear();
        if (val != null) {
            boxes.addAll(val);
        }

        // Ceiling division by eight: 17 items give (17+7)/8 = 3 pages holding 8, 8 and 1 items. An
        // empty or null list gives 0 pages.
        pageCount = (boxes.size() + 8 - 1) / 8;
        pages.clear();
        for (int i = 0; i < pageCount; i++) {
            List<BoxItemBean> pageItems = boxes.subList(i * 8, (i + 1) * 8 > boxes.size() ? boxes.size() : (i + 1) * 8);
            pages.put(i, pageItems);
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
        View recyclerView = createPage(position);
        container.addView(recyclerView);
        return recyclerView;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public Parcelable saveState() {
        // Returning null means ViewPager keeps no adapter state, so pages are rebuilt from the
        // list through instantiateItem.
        return null;
    }
}
