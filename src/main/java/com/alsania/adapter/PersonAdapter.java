/*
 * Shows people in a grid built from list rows, three to a row, each cell with an avatar, a rank
 * number and an optional state badge. The constructor sizes the cells from the screen width once.
 * getCount turns the item count into a row count, and getView maps row n to items 3n, 3n+1 and
 * 3n+2, hiding any cell past the end. Tapping a cell opens CardActivity for the user id stored in
 * that cell's tag.
 */
package com.alsania.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout.LayoutParams;
import android.widget.TextView;

import com.alsania.image.ImageLoader;
import com.alsania.domain.PersonInfo;
import com.alsania.provider.ImageUrlProvider;
import com.alsania.ui.CardActivity;
import com.bradavio.ui.R;

import java.util.List;

public class PersonAdapter extends BaseAdapter
{
	private Context context;

	private List<PersonInfo> items;

	/**
	 * The inflater is fetched once in the constructor and used for every new row.
	 */
	private LayoutInflater inflater;

	/**
	 * firstParams is for the left cell and otherParams for the middle and right cells; they differ
	 * only by the left margin.
	 */
	LayoutParams firstParams;
	LayoutParams otherParams;

	ImageLoader imageLoader;

	/**
	 * Badge URLs are resolved once in the constructor and reused for every cell.
	 */
	String url103;
	String url104;

	ImageUrlProvider provider;

	CardClickListener clickListener;

	public PersonAdapter(Context context, List<PersonInfo> items)
	{
		this.context = context;
		this.items = items;
		imageLoader = ImageLoader.getInstance(context);
		inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
		int margin = context.getResources().getDimensionPixelOffset(R.dimen.album_margin);
		// Cell side = (screen width − 2 × margin) / 3. Example: a 1080 px screen with a 15 px
		// margin gives (1080 − 30) / 3 = 350, and three cells plus two left margins fill 3 × 350 +
		// 30 = 1080. Cells are square because width and height are set to the same value.
		int width = (wm.getDefaultDisplay().getWidth() - margin * 2) / 3;
		firstParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		firstParams.width = width;
		firstParams.height = width;
		firstParams.topMargin = margin;
		otherParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		otherParams.width = width;
		otherParams.height = width;
		otherParams.topMargin = margin;
		otherParams.leftMargin = margin;
		provider = ImageUrlProvider.getInstance();
		clickListener = new CardClickListener();
		url103 = provider.getImageUrl(130, 0, 0, "103");
		url104 = provider.getImageUrl(130, 0, 0, "104");
	}

	/**
	 * Swaps the list reference and refreshes the view. null is accepted and gives zero rows.
	 */
	public void setItems(List<PersonInfo> mlist)
	{
		items = mlist;
		notifyDataSetChanged();
	}

	@Override
	public int getCount()
	{
		if (items == null || items.size() <= 0)
		{
			return 0;
		}
		else
		{
			// True when the count divides by three; otherwise one extra row holds the remainder.
			// Example: 7 items give 7 / 3 = 2 full rows plus 1, so 3 rows.
			boolean isEven = items.size() % 3 == 0;
			if (isEven)
			{
				return items.size() / 3;
			}
			else
			{
				return items.size() / 3 + 1;
			}
		}
	}

	@Override
	public Object getItem(int arg0)
	{
		// Returns the row index itself, not a PersonInfo.
		return arg0;
	}

	@Override
	public long getItemId(int arg0)
	{
		return arg0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		RedGridHolder holder;
		View v = convertView;
		// Layout params are applied only when a row is first inflated; all rows share the same two
		// param objects.
		if (v == null)
		{
			holder = new RedGridHolder();
			v = inflater.inflate(R.layout.red_grid_item, null);
			holder.frame1 = (FrameLayout) v.findViewById(R.id.rl_home_gvitem_rank_avator1);
			holder.avatar1 = (ImageView) v.findViewById(R.id.iv_home_gvitem_rank_avator1);
			holder.state1 = (ImageView) v.findViewById(R.id.iv_home_gvitem_red_state1);
			holder.rank1 = (TextView) v.findViewById(R.id.tv_home_gvitem_rank_number1);

			holder.frame2 = (FrameLayout) v.findViewById(R.id.rl_home_gvitem_rank_avator2);
			holder.avatar2 = (ImageView) v.findViewById(R.id.iv_home_gvitem_rank_avator2);
			holder.state2 = (ImageView) v.findViewById(R.id.iv_home_gvitem_red_state2);
			holder.rank2 = (TextView) v.findViewById(R.id.tv_home_gvitem_rank_number2);

			holder.frame3 = (FrameLayout) v.findViewById(R.id.rl_home_gvitem_rank_avator3);
			holder.avatar3 = (ImageView) v.findViewById(R.id.iv_home_gvitem_rank_avator3);
			holder.state3 = (ImageView) v.findViewById(R.id.iv_home_gvitem_red_state3);
			holder.rank3 = (TextView) v.findViewById(R.id.tv_home_gvitem_rank_number3);
			holder.frame1.setLayoutParams(firstParams);
			holder.frame2.setLayoutParams(otherParams);
			holder.frame3.setLayoutParams(otherParams);
			v.setTag(holder);
		}
		else
		{
			holder = (RedGridHolder) v.getTag();
		}
		// Example: row 2 covers items 6, 7 and 8. With 7 items only the first cell shows, and the
		// second and third cells are set GONE.
		int temp1 = position * 3;
		if (temp1 < items.size())
		{
			PersonInfo info = items.get(temp1);
			imageLoader.displayImage(info.getAvatar(), holder.avatar1);
			holder.rank1.setText(info.getRankNumber());
			holder.frame1.setVisibility(View.VISIBLE);
			// Only types 103 and 104 load a badge; other types clear the state image.
			if (info.getStateType() == 103)
			{
				imageLoader.displayImage(url103, holder.state1);
			}
			else if (info.getStateType() == 104)
			{
				imageLoader.displayImage(url104, holder.state1);
			}
			else
			{
				holder.state1.setImageDrawable(null);
			}
			// CardClickListener reads the user id back from this tag. A hidden cell keeps its
			// older tag, but as GONE it cannot be tapped.
			holder.frame1.setTag(info.getUserId());
			holder.frame1.setOnClickListener(clickListener);
		}
		else
		{
			holder.frame1.setVisibility(View.GONE);
		}
		int temp2 = temp1 + 1;
		if (temp2 < items.size())
		{
			PersonInfo info = items.get(temp2);
			imageLoader.displayImage(info.getAvatar(), holder.avatar2);
			holder.rank2.setText(info.getRankNumber());
			holder.frame2.setVisibility(View.VISIBLE);
			if (info.getStateType() == 103)
			{
				imageLoader.displayImage(url103, holder.state2);
			}
			else if (info.getStateType() == 104)
			{
				imageLoader.displayImage(url104, holder.state2);
			}
			else
			{
				holder.state2.setImageDrawable(null);
			}
			holder.frame2.setTag(info.getUserId());
			holder.frame2.setOnClickListener(clickListener);
		}
		else
		{
			holder.frame2.setVisibility(View.GONE);
		}
		int temp3 = temp1 + 2;
		if (temp3 < items.size())
		{
			PersonInfo info = items.get(temp3);
			imageLoader.displayImage(info.getAvatar(), holder.avatar3);
			holder.rank3.setText(info.getRankNumber());
			holder.frame3.setVisibility(View.VISIBLE);
			if (info.getStateType() == 103)
			{
				imageLoader.displayImage(url103, holder.state3);
			}
			else if (info.getStateType() == 104)
			{
				imageLoader.displayImage(url104, holder.state3);
			}
			else
			{
				holder.state3.setImageDrawable(null);
			}
			holder.frame3.setTag(info.getUserId());
			holder.frame3.setOnClickListener(clickListener);
		}
		else
		{
			holder.frame3.setVisibility(View.GONE);
		}
		return v;
	}

	private class CardClickListener implements View.OnClickListener
	{

		@Override
		public void onClick(View v)
		{
			// The tag is unboxed as an Integer, so this listener expects views that getView has
			// tagged with a user id.
			int userId = (Integer) v.getTag();
			Intent it = new Intent(context, CardActivity.class);
			it.putExtra("id", userId);
			context.startActivity(it);
		}
	}

	/**
	 * Cached children of one row, in three groups for the left, middle and right cells.
	 */
	private class RedGridHolder
	{
		FrameLayout frame1;
		ImageView avatar1;
		ImageView state1;
		TextView rank1;

		FrameLayout frame2;
		ImageView avatar2;
		ImageView state2;
		TextView rank2;

		FrameLayout frame3;
		ImageView avatar3;
		ImageView state3;
		TextView rank3;
	}
}
