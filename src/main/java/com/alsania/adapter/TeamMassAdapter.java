/*
 * Lists team gatherings, one row per entry, each showing a one-based rank, a formatted time, an
 * avatar, and a line naming the host and room. Every row is bound fresh on each getView call.
 * Tapping a row opens that row's room stream. Avatars pass through AvatarImageListener, which
 * draws them as rounded bitmaps.
 */
package com.alsania.adapter;

import android.content.Context;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.alsania.image.ImageLoader;
import com.alsania.image.ActivityLauncher;
import com.alsania.show.bean.TeamMassListBean;
import com.alsania.utils.DateFormatter;
import com.alsania.utils.Utils;
import com.bradavio.ui.R;

import java.util.List;

public class TeamMassAdapter extends BaseAdapter {
	
	private List<TeamMassListBean> massList;
	private Context context;
	ImageLoader imageLoader;
	
	public TeamMassAdapter(Context context , List<TeamMassListBean> list) {
		this.context = context;
		this.massList = list;
		imageLoader = ImageLoader.getInstance(context);
	}
	
	/**
	 * Replaces the list and redraws all rows.
	 */
	public void setMassList(List<TeamMassListBean> list){
		this.massList = list;
		this.notifyDataSetChanged();
	}
	
	@Override
	public int getCount() {
		// A null list and an empty list both yield zero rows.
		if(massList != null && massList.size() > 0)
			return massList.size();
		return 0;
	}

	@Override
	public Object getItem(int position) {
		return massList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		MassViewHolder holder;
		if(convertView == null) {
			holder = new MassViewHolder();
			convertView = LayoutInflater.from(context).inflate(R.layout.team_mass_item, parent ,false);
			holder.massIcon = (ImageView) convertView.findViewById(R.id.iv_team_mass_icon);
			holder.rank = (TextView) convertView.findViewById(R.id.tv_team_mass_rank);
			holder.time = (TextView) convertView.findViewById(R.id.tv_team_mass_time);
			holder.text = (TextView) convertView.findViewById(R.id.tv_team_mass_text);
			holder.fgOne = (ImageView) convertView.findViewById(R.id.team_mass_fg1);
			holder.fgTwo = (ImageView) convertView.findViewById(R.id.team_mass_fg2);
			convertView.setTag(holder);
		} else {
			holder = (MassViewHolder) convertView.getTag();
		}
		final TeamMassListBean bean = massList.get(position);
		// The rank is one-based, so the first row shows 1; concatenating with the empty string
		// turns the number into text.
		holder.rank.setText(""+(position + 1));
		holder.time.setText(DateFormatter.format(bean.getMassData()));
		
		// The nickname and room id are wrapped in a colored font tag between two string resources,
		// and Html.fromHtml renders the result as styled text.
		String text = context.getResources().getString(R.string.army_assemble_at) + "<font color=\"#e53b77\">" + bean.getNickName()+"("+bean.getRoomID()+")</font>" + context.getResources().getString(R.string.army_assemble_room);
		holder.text.setText(Html.fromHtml(text));
		imageLoader.displayImage(bean.getAvatar(), holder.massIcon,new AvatarImageListener(holder.massIcon));
		// Only the last row shows the second separator image; every other row shows the first.
		if(position == massList.size() -1) {
			holder.fgOne.setVisibility(View.GONE);
			holder.fgTwo.setVisibility(View.VISIBLE);
		} else {
			holder.fgOne.setVisibility(View.VISIBLE);
			holder.fgTwo.setVisibility(View.GONE);
		}
		// The listener is set on every bind because the row may be recycled; the final bean
		// captured here makes the click open this row's room, not a previous one.
		convertView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				ActivityLauncher.openRoomStream(context, bean.getRoomID());
			}
		});
		return convertView;
	}
	
	private class MassViewHolder {
		ImageView massIcon;
		TextView rank;
		TextView time;
		TextView text;
		ImageView fgOne;
		ImageView fgTwo;
		
	}
	
	/**
	 * Replaces the loaded image with a rounded copy of the bitmap. Errors are ignored, leaving the
	 * view showing whatever it had before.
	 */
	public class AvatarImageListener implements ImageLoader.ImageListener{
        private ImageView imageView;

        public AvatarImageListener(ImageView view){
            this.imageView = view;
        }

        @Override
        public void onResponse(ImageLoader.ImageContainer response, boolean isImmediate) {
			imageView.setImageBitmap(Utils.getRoundedBitmap(response.getBitmap(), 0.0F));
        }

        @Override  
        public void onErrorResponse(VolleyError error) {
        }

    }

}
