/*
 * Backs a selection list that shows one of four lists at a time, chosen by type: plain strings, or
 * provinces, cities or zones shown by name. getCount, getItem and getView all branch on the same
 * type field. Each row has an arrow whose visibility follows arrowMode and a divider that is
 * hidden under the last row.
 */
package com.alsania.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alsania.domain.City;
import com.alsania.domain.Province;
import com.alsania.domain.Zone;
import com.bradavio.ui.R;

import java.util.List;

/**
 * 个人资料选择项的适配器
 * 
 */
public class ProfileSelectAdapter extends BaseAdapter
{
	private Context context;
	/**
	 * 设置箭头模式 0表示有，1表示没有
	 */
	private int arrowMode;

	private List<String> stringItems;
	private List<Province> provinceItems;
	private List<City> cityItems;
	private List<Zone> zoneItems;
	/**
	 * 1表示String的，2表示省份的，3表示城市的，4表示区域的
	 */
	private int type;

	/**
	 * All four lists are kept, but only the one matching the current type is read, so that one
	 * must be non-null when the list is shown. The inflater is also set up here.
	 */
	public ProfileSelectAdapter(Context context, List<String> stringItems, List<Province> provinceItems, List<City> cityItems, List<Zone> zoneItems)
	{
		this.context = context;
		this.stringItems = stringItems;
		this.provinceItems = provinceItems;
		this.cityItems = cityItems;
		this.zoneItems = zoneItems;
		inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	public void setArrowMode(int mode)
	{
		arrowMode = mode;
	}

	/**
	 * Changing the type does not refresh the view. A type outside 1 to 4, including the default 0,
	 * gives an empty list.
	 */
	public void setType(int type)
	{
		this.type = type;
	}

	@Override
	public int getCount()
	{
		if (type == 1)
		{
			return stringItems.size();
		}
		else
		if (type == 2)
		{
			return provinceItems.size();
		}
		else
		if (type == 3)
		{
			return cityItems.size();
		}
		else
		if (type == 4)
		{
			return zoneItems.size();
		}
		return 0;
	}

	@Override
	public Object getItem(int arg0)
	{
		// For an unknown type, a new placeholder Object is returned.
		Object obj = new Object();
		if (type == 1)
		{
			obj = stringItems.get(arg0);
		}
		else
		if (type == 2)
		{
			obj = provinceItems.get(arg0);
		}
		else
		if (type == 3)
		{
			obj = cityItems.get(arg0);
		}
		else
		if (type == 4)
		{
			obj = zoneItems.get(arg0);
		}
		return obj;

	}

	@Override
	public long getItemId(int arg0)
	{
		return arg0;
	}

	LayoutInflater inflater;

	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		ProfileSelectHolder holder;
		View v = convertView;
		if (v == null)
		{
			holder = new ProfileSelectHolder();
			v = inflater.inflate(R.layout.profile_select_tab_item, parent, false);
			holder.titleView = (TextView) v.findViewById(R.id.tv_profile_select_title);
			holder.dividerView = (TextView) v.findViewById(R.id.tv_profile_divider_line);
			holder.nextIcon = (ImageView) v.findViewById(R.id.iv_profile_select_next);
			holder.itemLayout = (RelativeLayout) v.findViewById(R.id.rl_profile_select_item);
			v.setTag(holder);
		}
		else
		{
			holder = (ProfileSelectHolder) v.getTag();
		}
		// Modes other than 0 and 1 leave the arrow as the recycled view had it.
		if (arrowMode == 0)
		{
			holder.nextIcon.setVisibility(View.VISIBLE);
		}
		else
		if (arrowMode == 1)
		{
			holder.nextIcon.setVisibility(View.GONE);
		}
		// The divider is reset to visible first, because a recycled row may have been the last
		// one; only the final row hides it.
		holder.dividerView.setVisibility(View.VISIBLE);
		if (position == getCount() - 1)
		{
			holder.dividerView.setVisibility(View.GONE);
		}
		if (type == 1)
		{
			holder.titleView.setText(stringItems.get(position));
		}
		else
		if (type == 2)
		{
			holder.titleView.setText(provinceItems.get(position).getName());
		}
		else
		if (type == 3)
		{
			holder.titleView.setText(cityItems.get(position).getName());
		}
		else
		if (type == 4)
		{
			holder.titleView.setText(zoneItems.get(position).getName());
		}
		return v;
	}

	private class ProfileSelectHolder
	{
		TextView titleView;
		TextView dividerView;
		ImageView nextIcon;
		RelativeLayout itemLayout;
	}

}
