/*
 * Splits the full prop list into pages of eight and gives each page a GridView with its own
 * MagicPropAdapter. It tracks the adapters of live pages so that clearSelection can zero every
 * item's level and refresh them.
 */
package com.media.beauty.magic;

import android.content.Context;
import android.os.Parcelable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;

import androidx.viewpager.widget.PagerAdapter;

import com.media.beauty.BeautyItem;
import com.bradavio.ui.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 魔法道具适配器
 */
public class MagicPropPagerAdapter extends PagerAdapter {

	private String type;
	private LayoutInflater inflater;
	private ArrayList<BeautyItem> props;
	private Context context;

	/**
	 * Ceiling of the item count over eight, e.g. 17 items give 3 pages, and 0 items give none.
	 */
	private int pageCount;
	/**
	 * Each page is a subList view of props, so pages share their items with props.
	 */
	private HashMap<Integer, List<BeautyItem>> pages = new HashMap<Integer, List<BeautyItem>>();	
	private List<MagicPropAdapter> gridAdapters = new ArrayList();
	public MagicPropPagerAdapter(Context context, ArrayList<BeautyItem> props, String type) {
		init(context,props,type);
	}

	private void init(Context context, ArrayList<BeautyItem> props, String type) {
		this.type = type;
		this.props = props;
		this.context = context;
		this.inflater = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		pageCount = props.size() % 8 == 0 ? props.size() / 8 : props.size() / 8 + 1;

		for (int i = 0; i < pageCount; i++) {
			int end = (i + 1) * 8;
			// The last page takes the remainder: with 17 items, page 2 spans indices 16 up to 17.
			end = i == pageCount - 1 ? props.size() : end;
			List<BeautyItem> list = this.props.subList(i * 8, end);
			pages.put(i, list);
		}
	}

	public void clearSelection(){
		for(BeautyItem item : props){
			item.level = 0;
		}
		for(MagicPropAdapter adapter : gridAdapters){
			adapter.notifyDataSetChanged();
		}
	}
	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView((View) object);
		// The object is the GridView returned by instantiateItem, so its adapter leaves the
		// tracked list.
		gridAdapters.remove(((GridView) object).getAdapter());
	}

	@Override
	public int getCount() {
		return pageCount;
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		GridView gridView = (GridView) inflater.inflate(R.layout.show_magic_prop_grid, null);
		List<BeautyItem> list = pages.get(position);
		// A page that is rebuilt starts with no item selected.
		for(int i = 0; i < list.size(); i ++){
			list.get(i).level = 0;
		}
		MagicPropAdapter adapter = new MagicPropAdapter(list, type, context,gridView );
		gridView.setAdapter(adapter);
		// Each live page's adapter is tracked; destroyItem drops it when the page is torn down,
		// so rebuilt grids are tracked again.
		if(gridAdapters.size() < pageCount)
			gridAdapters.add(adapter);
		// The back link lets a tap on one page clear the selection on the others.
		adapter.setPagerAdapter(this);
		container.addView(gridView);
		return gridView;
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		// Each page object is its own view.
		return view == object;
	}

	@Override
	public Parcelable saveState() {
		return null;
	}

}
