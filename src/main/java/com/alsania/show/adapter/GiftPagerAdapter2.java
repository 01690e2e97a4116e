/*
 * Pages a list of ShowProp items, eight per page, into a ViewPager. Each page is a GridView
 * inflated from a layout and filled by a PropAdapter. The split is done once in the constructor.
 * Each page's adapter receives the WardVehicleDialog and the compact flag, so a tap on a prop
 * opens its dialog.
 */
package com.alsania.show.adapter;

import android.content.Context;
import android.os.Parcelable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;

import androidx.viewpager.widget.PagerAdapter;

import com.alsania.show.bean.ShowProp;
import com.alsania.show.utils.WardVehicleDialog;
import com.bradavio.ui.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class GiftPagerAdapter2 extends PagerAdapter {
    private HashMap<Integer, List<ShowProp>> pagedProps = new HashMap<>();
    private Context context;
    private LayoutInflater inflater;
    private int pageCount;
    /**
     * Must be non-null. Pages are subList views over this list, so it must not be structurally
     * changed after construction.
     */
    private ArrayList<ShowProp> props;
    private boolean compact;
    WardVehicleDialog listener;

    public GiftPagerAdapter2(Context context, ArrayList<ShowProp> props, WardVehicleDialog listener, boolean compact) {
        this.props = props;
        this.context = context;
        this.listener = listener;
        inflater = (LayoutInflater) this.context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.compact = compact;

        // Rounds up: 8 props give 1 page, 9 give 2 pages holding 8 and 1, and 0 give no pages.
        pageCount = this.props.size() % 8 == 0 ? this.props.size() / 8 : this.props.size() / 8 + 1;
        for (int i = 0; i < pageCount; i++) {
            List<ShowProp> pageItems = this.props.subList(i * 8, (i + 1) * 8 > this.props.size() ? this.props.size() : (i + 1) * 8);
            pagedProps.put(i, pageItems);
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
        // Inflated with no parent; ViewPager supplies layout params when the grid is added to the
        // container.
        GridView gridView = (GridView) inflater
                .inflate(R.layout.show_gift_grid, null);
        gridView.setAdapter(new PropAdapter(pagedProps.get(position), context, listener,compact));

        container.addView(gridView);
        return gridView;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public Parcelable saveState() {
        // No state is saved; pages are recreated from the list when needed.
        return null;
    }
}
