/*
 * Pages GiftBean items into a ViewPager, ITEMS_PER_GRID per page. Each page is a GridView backed
 * by a GiftItemAdapter that knows its page index. Live grids are tracked in gridViews and tagged
 * with their position, so notifyDataSetChanged can resplit the list and push each grid its new
 * slice. Because getItemPosition returns POSITION_NONE, ViewPager rebuilds every page on each
 * change. The list passed in is kept by reference, so edits to it show up after
 * notifyDataSetChanged.
 */
package com.alsania.show.adapter;

import android.content.Context;
import android.os.Parcelable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;

import androidx.viewpager.widget.PagerAdapter;

import com.alsania.message.AdClickListener;
import com.alsania.show.bean.GiftBean;
import com.alsania.show.utils.GiftDialogController;
import com.bradavio.ui.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class GiftPagerAdapter3 extends PagerAdapter {
    private HashMap<Integer, List<GiftBean>> pagedGifts = new HashMap<>();
    /**
     * Holds the grids currently attached; instantiateItem adds to it and destroyItem removes from
     * it.
     */
    private List<GridView> gridViews = new ArrayList<>();
    private Context context;
    private LayoutInflater inflater;
    private int pageCount;
    //礼物来源
    private String sourceTag;
    private ArrayList<GiftBean> gifts;
    private AdClickListener clickListener;

    public GiftPagerAdapter3(Context context, ArrayList<GiftBean> gifts, String sourceTag, AdClickListener clickListener) {
        this.context = context;
        inflater = (LayoutInflater) this.context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.sourceTag = sourceTag;
        this.gifts = gifts;
        this.clickListener = clickListener;
        splitGifts();
    }

    private void splitGifts() {
        // Ceiling division, so a partial last page still counts as a page; an empty list gives 0
        // pages.
        pageCount = (gifts.size() + GiftDialogController.ITEMS_PER_GRID - 1) / GiftDialogController.ITEMS_PER_GRID;
        pagedGifts.clear();
        for (int i = 0; i < pageCount; i++) {
            // The last page ends at gifts.size(); every other page ends after a full
            // ITEMS_PER_GRID items.
            List<GiftBean> pageItems = gifts.subList(GiftDialogController.ITEMS_PER_GRID * i, i == pageCount - 1 ? gifts.size() : (i + 1) * GiftDialogController.ITEMS_PER_GRID);
            pagedGifts.put(i, pageItems);
        }
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
        gridViews.remove(object);
    }

    @Override
    public int getCount() {
        return pageCount;
    }

    @Override
    public int getItemPosition(Object object) {
            /*这是ViewPager适配器的特点,有两个值 POSITION_NONE，POSITION_UNCHANGED，默认就是POSITION_UNCHANGED,
            	表示数据没变化不用更新.notifyDatachange的时候重新调用instantiateItem */
        return POSITION_NONE;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {

        GridView gridView = (GridView) inflater
                .inflate(R.layout.show_new_gift_grid, null);
        // Clipping is off so that children, such as a scaled and raised selected icon, can draw
        // outside their bounds.
        gridView.setClipChildren(false);
        gridView.setClipToPadding(false);
        gridView.setAdapter(new GiftItemAdapter(context, R.layout.show_gift_grid_item, pagedGifts.get(position), position, sourceTag, clickListener));

        container.addView(gridView);
        // This position tag is the key used later to look up the grid's new slice.
        gridView.setTag(position);
        gridViews.add(gridView);
        return gridView;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public void notifyDataSetChanged() {
        // Resplits first, so getCount is current when the superclass notifies ViewPager.
        splitGifts();
        super.notifyDataSetChanged();
        for (GridView gridView : gridViews) {
            for (int i = 0; i < gridView.getChildCount(); i++) {
                GiftItemAdapter adapter = (GiftItemAdapter) gridView.getAdapter();
                // Re-fetches each live grid's slice by the grid's tagged position.
                adapter.setGifts(pagedGifts.get(gridView.getTag()));
            }
        }
    }

    @Override
    public Parcelable saveState() {
        return null;
    }
}
