/*
 * Builds a two-level gift picker. Each outer page is one group from the LinkedHashMap, in its
 * iteration order and titled by its key, and holds an inner ViewPager run by GiftPagerAdapter3
 * with a row of radio-button dots as its page indicator. rebuildPages copies the groups into
 * parallel title and item lists at construction. Inner pagers are kept in pagers from
 * instantiateItem until destroyItem, so notifyDataSetChanged can pass the change on to each inner
 * adapter.
 */
package com.alsania.show.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.alsania.message.AdClickListener;
import com.alsania.show.bean.GiftBean;
import com.alsania.show.utils.GiftDialogController;
import com.alsania.utils.DensityUtils;
import com.bradavio.ui.R;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

public class GiftPagerAdapter extends PagerAdapter {

    private ArrayList<String> pageTitles = new ArrayList<>();

    /**
     * Inner pagers currently attached; added in instantiateItem and removed in destroyItem.
     */
    private ArrayList<ViewPager> pagers = new ArrayList<>();

    private ArrayList<ArrayList<GiftBean>> pageItems = new ArrayList<>();

    private AdClickListener listener;

    /**
     * Shared by every indicator button: a 5dp square with a 10dp left margin.
     */
    private RadioGroup.LayoutParams itemParams;

    private LinkedHashMap<String, ArrayList<GiftBean>> groups;

    private View.OnTouchListener touchListener;

    public GiftPagerAdapter(LinkedHashMap<String, ArrayList<GiftBean>> groups, AdClickListener listener) {
        this.groups = groups;
        rebuildPages();
        itemParams = new RadioGroup.LayoutParams(DensityUtils.dp2px(5), DensityUtils.dp2px(5));
        itemParams.leftMargin = DensityUtils.dp2px(10);
        this.listener = listener;
    }

    /**
     * Applied in instantiateItem, so it reaches only pages created after this call.
     */
    public void setTouchListener(View.OnTouchListener touchListener) {
        this.touchListener = touchListener;
    }

    /**
     * Keeps pageTitles and pageItems parallel: index i of each refers to the same group.
     */
    private void rebuildPages() {
        pageTitles.clear();
        pageItems.clear();
        Iterator itr = groups.entrySet().iterator();
        while (itr.hasNext()) {
            Map.Entry<String, ArrayList<GiftBean>> elem = (Map.Entry<String, ArrayList<GiftBean>>) itr.next();
            pageTitles.add(elem.getKey());
            pageItems.add(elem.getValue());
        }
    }

    private void buildIndicators(Context context, RadioGroup radioGroup, int count) {
        radioGroup.removeAllViews();
        // A single inner page gets no dots; otherwise the first dot starts checked to match page
        // 0.
        if (count > 1) {
            RadioButton button;
            for (int i = 0; i < count; i++) {
                button = new RadioButton(context);
                // A drawable with a null bitmap hides the radio circle, leaving only the
                // background dot.
                button.setButtonDrawable(new BitmapDrawable(context.getResources(), (Bitmap) null));
                button.setBackgroundResource(R.drawable.show_gift_radio);
                button.setLayoutParams(itemParams);
                radioGroup.addView(button);
            }
            ((RadioButton) radioGroup.getChildAt(0)).setChecked(true);
        }
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
        // Finds the inner pager inside the removed layout so it can be dropped from pagers.
        pagers.remove(((View) object).findViewById(R.id.view_pager));
    }

    @Override
    public int getCount() {
        return pageItems.size();
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        View layout = LayoutInflater.from(container.getContext()).inflate(
                R.layout.show_gift_first_layer_pager_item, null);
        ViewPager pager = (ViewPager) layout.findViewById(R.id.view_pager);
        pager.setAdapter(new GiftPagerAdapter3(container.getContext(), pageItems.get(position),
                pageTitles.get(position), listener));
        pager.setOnTouchListener(touchListener);
        pager.setOffscreenPageLimit(pageItems.size());
        RadioGroup radioGroup = (RadioGroup) layout.findViewById(R.id.radio_group);
        pager.addOnPageChangeListener(new PageSelectListener(radioGroup));
        // Ceiling division: with ITEMS_PER_GRID of 8 and 17 gifts, (17 + 7) / 8 = 3 inner pages
        // and 3 dots.
        int count = (pageItems.get(position).size() + GiftDialogController.ITEMS_PER_GRID - 1)
                / GiftDialogController.ITEMS_PER_GRID;
        buildIndicators(container.getContext(), radioGroup, count);
        // The pager's tag also holds its radio group.
        pager.setTag(radioGroup);
        pagers.add(pager);
        container.addView(layout);
        return layout;
    }

    @Override
    public boolean isViewFromObject(View arg0, Object arg1) {
        return arg0 == arg1;
    }

    @Override
    public void notifyDataSetChanged() {
        // Refreshes the outer pager first, then each attached inner adapter.
        super.notifyDataSetChanged();
        for (int i = 0; i < pagers.size(); i++) {
            PagerAdapter adapter = pagers.get(i).getAdapter();
            if (adapter != null)
                adapter.notifyDataSetChanged();
        }
    }

    private class PageSelectListener extends ViewPager.SimpleOnPageChangeListener {

        private RadioGroup group;

        public PageSelectListener(RadioGroup group) {
            this.group = group;
        }

        @Override
        public void onPageSelected(int position) {
            // With no dots (a single page) nothing is checked; the modulo keeps the index inside
            // the dot count.
            if (group.getChildCount() > 0) {
                ((RadioButton) group.getChildAt(position % group.getChildCount()))
                        .setChecked(true);
            }
        }

    }
}
