/*
 * Lists red packet results, one row per result, each showing the nickname and the amount followed
 * by the 秀币 unit. A marker appears on rows whose result reports isMax().
 */
package com.alsania.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.alsania.show.bean.RedPacketResultBean;
import com.bradavio.ui.R;

import java.util.ArrayList;

public class RedPacketRankAdapter extends BaseAdapter
{

	private Context context;
	
	private LayoutInflater inflater;
	
	private ArrayList<RedPacketResultBean> results;
	
	/**
	 * Cached by setResults; getCount returns this value instead of reading the list.
	 */
	private int count = 0;
	
	public RedPacketRankAdapter(Context context)
	{
		this.context = context;
		inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	/**
	 * A null or empty list gives a count of 0. The size is read only here, so later changes to the
	 * list are not counted until this method is called again. It also does not notify the list
	 * view itself.
	 */
	public void setResults(ArrayList<RedPacketResultBean> coll)
	{
		results = coll;
		if (coll != null && coll.size() > 0)
		{
			count = coll.size();
		}
		else
		{
			count = 0;
		}
	}

	@Override
	public int getCount()
	{
		return count;
	}

	@Override
	public Object getItem(int position)
	{
		// Returns the position rather than the result bean.
		return position;
	}

	@Override
	public long getItemId(int position)
	{
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		RedPacketRankHolder holder;
		View v = convertView;
		if (v == null)
		{
			holder = new RedPacketRankHolder();
			v = inflater.inflate(R.layout.redpacket_rank_item, null);
			holder.nameView = (TextView) v.findViewById(R.id.red_packet_rank_name);
			holder.goodView = (TextView) v.findViewById(R.id.red_packet_rank_good);
			holder.moneyView = (TextView) v.findViewById(R.id.red_packet_rank_money);
			v.setTag(holder);
		}
		else
		{
			holder = (RedPacketRankHolder) v.getTag();
		}
		RedPacketResultBean bean = results.get(position);
		// The marker's visibility is set in both branches because rows are recycled.
		if (bean.isMax())
		{
			holder.goodView.setVisibility(View.VISIBLE);
		}
		else
		{
			holder.goodView.setVisibility(View.GONE);
		}
		holder.nameView.setText(bean.getNickname());
		holder.moneyView.setText(bean.getAmount() + "秀币");
		return v;
	}

	private class RedPacketRankHolder
	{
		TextView nameView;
		TextView goodView;
		TextView moneyView;
	}
}
