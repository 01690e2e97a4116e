package com.alsania.adapter;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.alsania.image.ImageLoader;
import com.alsania.domain.City;
import com.alsania.domain.ShowInfo;
import com.alsania.domain.db.MessageUserInfo;
import com.alsania.image.ActivityLauncher;
import com.alsania.provider.RegionProvider;
import com.alsania.ui.BaseActivity;
import com.alsania.ui.CardActivity;
import com.alsania.ui.notificationbox.VisitorNotificationActivity;
import com.alsania.utils.AppConfig2;
import com.alsania.utils.Utils;
import com.bradavio.ui.R;

import java.util.List;

public class FriendNotificationAdapter extends BaseAdapter {
	/**
	 * Held by reference, so changes made by the caller show after notifyDataSetChanged; a null
	 * list gives zero rows.
	 */
	private List<ShowInfo> dataList;
	/**
	 * Chosen at construction and never changed; 2 selects the visitor-style buttons and any other
	 * value the show button.
	 */
	private int mode;
	/**
	 * Only read in mode 2; when false, getView returns before the action and chat buttons are set
	 * up.
	 */
	private boolean showAction;
	private BaseActivity context;
	LayoutInflater inflater;
	ImageLoader imageLoader;

	public FriendNotificationAdapter(BaseActivity context,
			List<ShowInfo> dataList, int mode) {
		this.context = context;
		this.dataList = dataList;
		this.mode = mode;
		imageLoader = ImageLoader.getInstance(context);
		inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	public void setShowAction(boolean showAction) {
		this.showAction = showAction;
	}

	@Override
	public int getCount() {
		return dataList == null ? 0 : dataList.size();
	}

	@Override
	public Object getItem(int position) {
		// Returns the position itself, not the ShowInfo at that position.
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// Inflates and caches the child views only for a new row; recycled rows reuse the
		// ViewHolder stored in the tag.
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.friend_list_cell,
					null);
			holder = new ViewHolder();
			holder.avatar = (ImageView) convertView
					.findViewById(R.id.iv_friend_notification);
			holder.name = (TextView) convertView
					.findViewById(R.id.tv_friend_notification_name);
			holder.ageGender = (TextView) convertView
					.findViewById(R.id.tv_friend_notification_age_gender);
			holder.constellation = (TextView) convertView
					.findViewById(R.id.tv_friend_notification_constellation);
			holder.intro = (TextView) convertView
					.findViewById(R.id.tv_friend_notification_intro);
			holder.dateline = (TextView) convertView
					.findViewById(R.id.tv_friend_notification_dateline);
			holder.city = (TextView) convertView
					.findViewById(R.id.tv_friend_notification_city);
			holder.actionButton = (Button) convertView
					.findViewById(R.id.btn_action);
			holder.showButton = (Button) convertView
					.findViewById(R.id.btn_show);
			holder.chatButton= (Button) convertView
					.findViewById(R.id.btn_chatting);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		ShowInfo item = dataList.get(position);
		this.imageLoader.displayImage(item.getAvatar(), holder.avatar,
				new AvatarImageListener(holder.avatar));
		// The avatar is clickable too; the shared listener finds the item here and opens the
		// user's card.
		holder.avatar.setTag(R.id.arrow, item);
		holder.avatar.setOnClickListener(onButtonClickListener);
		holder.name.setText(item.getNickname());
		if (item.getGender() == AppConfig2.FEMALE_GENDER) {
			holder.ageGender.setBackgroundResource(R.drawable.female_age_bg);
		} else {
			holder.ageGender.setBackgroundResource(R.drawable.male_age_bg);
		}
		holder.ageGender.setText("" + Utils.getAge(item.getBirthday()));
		if (!TextUtils.isEmpty(item.getLocation())) {
			// The location is split on "-" and the second part is parsed as a city id; for example
			// "12-345" looks up city 345.
			String[] locationArray = item.getLocation().split("-");
			int cityId = Integer.parseInt(locationArray[1]);
			City city = RegionProvider.getCity(cityId);
			holder.city.setText(city.getName());
			holder.city.setBackgroundResource(R.drawable.usercard_city_bg);
		} else {
			// Clears the text and background so a recycled row does not keep the previous item's
			// city.
			holder.city.setText("");
			holder.city.setBackgroundResource(0);
		}
		holder.constellation.setText(Utils.getConstellation(item.getBirthday()));
		holder.constellation.setGravity(Gravity.CENTER);
		holder.constellation.setBackgroundResource(R.drawable.usercard_constellation_bg);
		holder.dateline.setText(Utils.formatTime(item.getDateline()));
		holder.intro.setText(item.getIntro());
		// The show button is hidden first in both branches because a recycled row may still show
		// it.
		if (mode == 2) {
			holder.showButton.setVisibility(View.GONE);
			if (!showAction) {
				return convertView;
			}
			holder.actionButton.setVisibility(View.VISIBLE);
			// Relations 0 and 1 share one drawable, and 2 and 3 each get their own; any other
			// value keeps the row's earlier background.
			if(item.getRelation()==0||item.getRelation()==1){
			    holder.actionButton.setBackgroundResource(R.drawable.usercard_no_focus_on);
			}else if(item.getRelation()==2){
			    holder.actionButton.setBackgroundResource(R.drawable.usercard_focused_on);
			}else if(item.getRelation()==3){
			    holder.actionButton.setBackgroundResource(R.drawable.friend_relation_image);
			}
			holder.actionButton.setTag(R.id.arrow, item);
			// The position is stored under a second tag key so the listener can pass it on as the
			// row index.
			holder.actionButton.setTag(R.id.btn_action, position);
			holder.actionButton.setOnClickListener(onButtonClickListener);
			holder.chatButton.setVisibility(View.VISIBLE);
			holder.chatButton.setBackgroundResource(R.drawable.usercard_visitant_chat);
			holder.chatButton.setTag(R.id.arrow,item);
			holder.chatButton.setOnClickListener(onButtonClickListener);
		} else {
			holder.showButton.setVisibility(View.GONE);
			// A room id of 0 means there is nothing to open, so the show button stays hidden.
			if (item.getRoomId() == 0) {
				return convertView;
			}
			holder.showButton.setVisibility(View.VISIBLE);
			holder.showButton.setTag(R.id.arrow, item);
			holder.showButton.setOnClickListener(onButtonClickListener);
		}
		return convertView;
	}
	
	private class ViewHolder {
		private ImageView avatar;
		private TextView name;
		private TextView ageGender;
		private TextView constellation;
		private TextView intro;
		private TextView dateline;
		private TextView city;
		private Button showButton;
		private Button actionButton;
		private Button chatButton;
	}
	
	/**
	 * Shared by all rows; the item comes from the clicked view's tag, so a recycled view always
	 * acts on the item it was last bound to.
	 */
	private View.OnClickListener onButtonClickListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			ShowInfo item = (ShowInfo) v.getTag(R.id.arrow);
			// Only the action button carries a position tag; other views fall back to index 0.
			int index = v.getTag(R.id.btn_action) == null ? 0 : (Integer) v
					.getTag(R.id.btn_action);
			if (item == null) {
				return;
			}
			switch (v.getId()) {
			case R.id.btn_show:
				ActivityLauncher.openPullStream(context,
						item.getRoomId(), item.getMediaUrlAndroid());
				break;
			case R.id.btn_action:
				if(mode!=2){
					MessageUserInfo user=new MessageUserInfo();
					user.setScore(item.getUid());//uid
					user.setSignature(item.getAvatar());
					user.setAvatar(item.getNickname());
					user.setFanCount(item.getGender());
					ActivityLauncher.openChat(context, user);
				}else{
					// Relations 0 and 1 send action 1, and every other relation sends action 2.
					int action = 2;
					if (item.getRelation() == 0
							|| item.getRelation() == 1) {
						action = 1;
					}
					// The friend action is forwarded only when the hosting activity is a
					// VisitorNotificationActivity; in any other activity the click does nothing.
					if (context instanceof VisitorNotificationActivity) {
						((VisitorNotificationActivity) context)
								.sendFriendAction(action, item.getUid(),
										index);
					}
				}
				break;
				case R.id.btn_chatting:
					MessageUserInfo user=new MessageUserInfo();
					user.setScore(item.getUid());
					user.setSignature(item.getAvatar());
					user.setAvatar(item.getNickname());
					user.setFanCount(item.getGender());
					user.setFollowers(item.getRelation());
					ActivityLauncher.openChat(context, user);
					break;
			case R.id.iv_friend_notification:
				Intent i = new Intent(context,
						CardActivity.class);
				// The card activity receives the user's uid under the "id" extra.
				i.putExtra("id", item.getUid());
				context.startActivity(i);
				break;
			default:
				break;
			}
		}
	};

	/**
	 * Draws the loaded avatar as a rounded bitmap; load errors are ignored, so the view keeps
	 * whatever it showed before.
	 */
	public class AvatarImageListener implements ImageLoader.ImageListener {
		private ImageView imageView;

		public AvatarImageListener(ImageView imageView) {
			this.imageView = imageView;
		}

		@Override
		public void onErrorResponse(VolleyError error) {

		}

		@Override
		public void onResponse(ImageLoader.ImageContainer container, boolean isImmediate) {
			this.imageView.setImageBitmap(Utils.toRoundBitmap(
					container.getBitmap(), 0));
		}
	}
}
