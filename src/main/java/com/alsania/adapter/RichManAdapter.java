/*
 * Lists SimpleInfo entries for a PK ranking. An index of 1 to 4 selects one of four badge images
 * and matching backgrounds; description is loaded as the avatar, iconUrl is shown as the nickname,
 * and level and count fill the two numeric fields. setData copies the entries into the adapter's
 * own list together with selectedId. Tapping a row opens the room stream whose id is the entry's
 * amount, unless selectedId is 0 or equals that amount.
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

import com.alsania.image.ImageLoader;
import com.alsania.domain.SimpleInfo;
import com.alsania.image.ActivityLauncher;
import com.alsania.utils.ScaledImageListener;
import com.bradavio.ui.R;

import java.util.ArrayList;

public class RichManAdapter extends BaseAdapter {

	private Context context;

	private ArrayList<SimpleInfo> items;

	/**
	 * Compared with each entry's amount at tap time; 0 disables navigation from every row.
	 */
	private int selectedId;

	public RichManAdapter(Context context) {
		this.context = context;
		this.items = new ArrayList<SimpleInfo>();
	}

	/**
	 * A null items list throws from addAll. selectedId is stored before the refresh, so rows bound
	 * afterwards compare against the new value.
	 */
	public void setData(ArrayList<SimpleInfo> items,int selectedId) {
		this.selectedId = selectedId;
		this.items.clear();
		this.items.addAll(items);
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public Object getItem(int arg0) {
		// Returns the SimpleInfo itself, while getItemId returns just the position.
		return items.get(arg0);
	}

	@Override
	public long getItemId(int arg0) {
		return arg0;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		RichManHolder holder = null;
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.pk_rich_man_anchor_item, null);
			holder = new RichManHolder(convertView);
			convertView.setTag(holder);
		} else {
			holder = (RichManHolder) convertView.getTag();
		}
		// each of the four slots has its own badge and progress background
		if (items.get(position).index == 1) {
			holder.champion.setImageResource(R.drawable.pk_rich_man_chenyu_avatar);
			holder.assets.setBackgroundResource(R.drawable.pk_rich_man_chenyu_progress);
			holder.coinAmount.setBackgroundResource(R.drawable.pk_rich_man_chenyu_progress);
		} else if(items.get(position).index == 2){
			holder.champion.setImageResource(R.drawable.pk_rich_man_luoyan_avatar);
			holder.assets.setBackgroundResource(R.drawable.pk_rich_man_luoyan_progress);
			holder.coinAmount.setBackgroundResource(R.drawable.pk_rich_man_luoyan_progress);
		}else if(items.get(position).index == 3){
			holder.champion.setImageResource(R.drawable.pk_rich_man_biyue_avatar);
			holder.assets.setBackgroundResource(R.drawable.pk_rich_man_biyue_progress);
			holder.coinAmount.setBackgroundResource(R.drawable.pk_rich_man_biyue_progress);
		}else if(items.get(position).index == 4){
			holder.champion.setImageResource(R.drawable.pk_rich_man_xiuhua_avatar);
			holder.assets.setBackgroundResource(R.drawable.pk_rich_man_xiuhua_progress);
			holder.coinAmount.setBackgroundResource(R.drawable.pk_rich_man_xiuhua_progress);
		}
		// An index outside 1 to 4 changes neither the badge nor the backgrounds, so a recycled row
		// keeps the ones from the entry it showed before.
		ImageLoader.getInstance(context).displayImage(items.get(position).description, holder.avatar, new ScaledImageListener(holder.avatar));
		// The fields are used as stored: description supplies the avatar URL above and iconUrl the
		// nickname text.
		holder.nickname.setText(items.get(position).iconUrl);
		// Empty-string concatenation turns the numbers into text; a bare int given to setText
		// would be read as a resource id.
		holder.assets.setText(""+items.get(position).level);
		holder.coinAmount.setText(""+items.get(position).count);
		// Reset to visible before hiding it on the last row, because views are recycled.
		holder.divider.setVisibility(View.VISIBLE);
		if (position == items.size() - 1) {
			holder.divider.setVisibility(View.GONE);
		}
		holder.root.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (selectedId != 0) {
                    // Example: with selectedId 5, an entry with amount 9 opens room 9, while one
                    // with amount 5 does nothing.
                    if (items.get(position).amount != selectedId) {
                        ActivityLauncher.openRoomStream(context, items.get(position).amount);
                    }
                }
            }
        });
		return convertView;
	}

	/**
	 * Finds each row's views once, when the row is inflated.
	 */
	class RichManHolder {

		ImageView avatar,champion;
		TextView nickname,assets,coinAmount;
		View divider;
		RelativeLayout root;
		public RichManHolder(View view) {
			root = (RelativeLayout) view.findViewById(R.id.rl_pk_rich_man);
			avatar = (ImageView) view.findViewById(R.id.iv_avatar);
			champion = (ImageView) view.findViewById(R.id.iv_pk_champion);
			nickname = (TextView) view.findViewById(R.id.tv_nickname);
			assets = (TextView) view.findViewById(R.id.tv_assets);
			coinAmount = (TextView) view.findViewById(R.id.tv_coinAmount);
			divider = view.findViewById(R.id.view_divider);
		}
	}

}
