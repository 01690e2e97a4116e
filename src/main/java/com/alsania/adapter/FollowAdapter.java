/*
 * Fills a user list, one row per ShowInfo, with a round avatar, nickname, a gender-coloured age
 * badge, star sign, intro, a formatted time, and optional follow and chat buttons. Each row's
 * views carry the ShowInfo as a keyed tag; the follow button also carries the row position. One
 * shared click listener reads those tags to open a chat, open a user card, or pass a follow action
 * and the row position back to the owning FollowListFragment.
 */
package com.alsania.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.alsania.image.ImageLoader;
import com.alsania.analytics.EventBuilder;
import com.alsania.analytics.EventType;
import com.alsania.analytics.Tracker;
import com.alsania.domain.ShowInfo;
import com.alsania.domain.db.MessageUserInfo;
import com.alsania.ui.CardActivity;
import com.alsania.ui.fragment.FollowListFragment;
import com.alsania.ui.notificationbox.ChatActivity;
import com.alsania.utils.Utils;
import com.bradavio.ui.R;

import java.util.List;

/**
 * 个人中心的跟随列表适配器
 */
@SuppressWarnings({
		"deprecation", "rawtypes", "unchecked"
})
public class FollowAdapter extends BaseAdapter
{
	private Context context;

	ImageLoader imageLoader;

	// The caller's list is held by reference, so getCount, getView and the click listener all read
	// its current contents.
	private List<ShowInfo> items;

	private FollowListFragment fragment;

	// When false, getView leaves the follow and chat buttons' visibility, backgrounds, tags and
	// listeners as the inflated or recycled view already had them.
	private boolean showButtons;

	public FollowAdapter(Context context, List<ShowInfo> items, FollowListFragment fragment, boolean showButtons)
	{
		this.context = context;
		this.items = items;
		this.fragment = fragment;
		this.showButtons = showButtons;
		imageLoader = ImageLoader.getInstance(context);
	}

	@Override
	public int getCount()
	{
		return items.size();
	}

	@Override
	public Object getItem(int position)
	{
		return items.get(position);
	}

	@Override
	public long getItemId(int arg0)
	{
		// The row position doubles as the id, so ids do not stay stable when the list changes.
		return arg0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		RelationHolder holder;
		View view = convertView;
		// Each row is inflated once and its children are cached in a RelationHolder stored as the
		// view tag. Recycled rows reuse that holder, so every value shown must be set again on
		// each bind.
		if (view == null)
		{
			holder = new RelationHolder();
			view = View.inflate(context, R.layout.relation_lv_prase_item, null);
			holder.avatarView = (ImageView) view.findViewById(R.id.iv_relation_prase_avatar);
			holder.nicknameView = (TextView) view.findViewById(R.id.tv_relation_prase_nickname);
			holder.genderAgeView = (TextView) view.findViewById(R.id.tv_relation_prase_gender_age);
			holder.starView = (TextView) view.findViewById(R.id.tv_relation_prase_star);
			holder.feedView = (TextView) view.findViewById(R.id.tv_relation_prase_shuoshuo);
			holder.timeView = (TextView) view.findViewById(R.id.tv_relation_prase_time);
			holder.followButton = (Button) view.findViewById(R.id.iv_both_follow);
			holder.chatButton = (Button) view.findViewById(R.id.btn_chatting);

			view.setTag(holder);
		}
		else
		{
			holder = (RelationHolder) view.getTag();
		}
		ShowInfo itemInfo = items.get(position);

		// Once the bitmap arrives, the listener replaces the avatar with a rounded version of it.
		imageLoader.displayImage(itemInfo.getAvatar(), holder.avatarView, new AvatarImageListener(holder.avatarView));

		// The click listener in this class never reads this key; avatar clicks rely on the
		// ShowInfo tag set at the end of getView.
		holder.avatarView.setTag(R.id.audio_play, itemInfo.getUid());// 查看用户资讯

		holder.avatarView.setOnClickListener(itemClickListener);

		if (showButtons)
		{
			holder.followButton.setVisibility(View.VISIBLE);

			// Relation 0 or 1 shows the not-followed image, 2 the followed image and 3 the friend
			// image. Any other value keeps the background of a recycled row. The click listener
			// uses the same 0/1 split to pick the action.
			if (itemInfo.getRelation() == 0 || itemInfo.getRelation() == 1)
			{
				holder.followButton.setBackgroundResource(R.drawable.usercard_no_focus_on);
			}
			else if (itemInfo.getRelation() == 2)
			{
				holder.followButton.setBackgroundResource(R.drawable.usercard_focused_on);
			}
			else if (itemInfo.getRelation() == 3)
			{
				holder.followButton.setBackgroundResource(R.drawable.friend_relation_image);
			}
			holder.followButton.setOnClickListener(itemClickListener);

			// The position tag tells the fragment which row to update. Only the follow button gets
			// it, so the listener reads position 0 for the chat button and the avatar.
			holder.followButton.setTag(R.id.iv_both_follow, position);
			holder.followButton.setTag(R.id.btn_chatting, itemInfo);

			holder.chatButton.setVisibility(View.VISIBLE);
			holder.chatButton.setBackgroundResource(R.drawable.usercard_visitant_chat);
			holder.chatButton.setTag(R.id.btn_chatting, itemInfo);
			holder.chatButton.setOnClickListener(itemClickListener);
		}
		// Gender 1 selects the male badge. Any other value, 0 included, selects the female badge.
		// Both show the age computed from the birthday.
		if (itemInfo.getGender() == 1)
		{
			holder.genderAgeView.setBackgroundResource(R.drawable.male_age_bg);
			holder.genderAgeView.setText(Utils.getAge(itemInfo.getBirthday()) + "");
		}
		else
		{
			holder.genderAgeView.setBackgroundResource(R.drawable.female_age_bg);
			holder.genderAgeView.setText(Utils.getAge(itemInfo.getBirthday()) + "");
		}
		holder.nicknameView.setText(itemInfo.getNickname());
		holder.starView.setText(Utils.getConstellation(itemInfo.getBirthday()));
		holder.feedView.setText(itemInfo.getIntro());
		holder.timeView.setText(Utils.formatTime(itemInfo.getDateline()));
		// This ShowInfo tag is what lets avatar clicks pass the listener's null check.
		holder.avatarView.setTag(R.id.btn_chatting, itemInfo);// 查看用户资讯
		return view;
	}

	// Cached child views of one row, so findViewById runs only when a row is first inflated.
	private class RelationHolder
	{
		ImageView avatarView;
		TextView nicknameView;
		TextView genderAgeView;
		TextView starView;
		TextView feedView;
		TextView timeView;
		Button followButton;
		Button chatButton;
	}

	public class AvatarImageListener implements ImageLoader.ImageListener
	{
		private ImageView imageView;

		public AvatarImageListener(ImageView imageView)
		{
			this.imageView = imageView;
		}

		/**
		 * Load errors are ignored and the image view is left unchanged.
		 */
		public void onErrorResponse(VolleyError error)
		{
		}

		@Override
		public void onResponse(ImageLoader.ImageContainer response, boolean isImmediate)
		{
			// The received bitmap is passed through Utils.toRoundBitmap before it is set on the
			// view this listener was created for.
			Bitmap mb = response.getBitmap();
			imageView.setImageBitmap(Utils.toRoundBitmap(mb, 0.0f));
		}
	}

	// The avatar, follow and chat views share this listener. It tells them apart by view id and
	// reads row data from keyed tags rather than from a captured position.
	private View.OnClickListener itemClickListener = new View.OnClickListener()
	{
		@Override
		public void onClick(View v)
		{
			int position = v.getTag(R.id.iv_both_follow) == null ? 0 : ((Integer) v.getTag(R.id.iv_both_follow)).intValue();
			ShowInfo item = null;
			// A view without a ShowInfo tag does nothing when clicked.
			item = v.getTag(R.id.btn_chatting) == null ? null : (ShowInfo) v.getTag(R.id.btn_chatting);
			if (item == null)
			{
				return;
			}
			int action = 0;
			Intent it = null;
			int id = v.getId();
			// Chat opens ChatActivity with a MessageUserInfo built from the item, passed as the
			// "userInfo" extra.
			if (id == R.id.btn_chatting)
			{
				it = new Intent(context, ChatActivity.class);
				MessageUserInfo userInfo = new MessageUserInfo();
				userInfo.setScore(item.getUid());
				userInfo.setSignature(item.getAvatar());
				userInfo.setAvatar(item.getNickname());
				userInfo.setFanCount(item.getGender());
				it.putExtra("userInfo", userInfo);
				context.startActivity(it);
			}
			else if (id == R.id.iv_both_follow)
			{
				// Example: relation 1 gives action 1, while relation 2 or 3 gives action 2. The
				// fragment receives the action, the user id and the row position.
				if (item.getRelation() == 0 || item.getRelation() == 1)
				{
					action = 1;
				}
				else
				{
					action = 2;
				}

				fragment.requestFriendAction(action, item.getUid(), position);
			}
			else if (id == R.id.iv_relation_prase_avatar)
			{
				// Avatar clicks log a click event under category Me and page Fans with the uid,
				// then open CardActivity with that uid as "id".
				Tracker.getInstance().track(EventBuilder.create().withCategory("Me").withPage("Fans")
						.withAction("User").withType(EventType.Click).withParam("uid", item.getUid()).build());

				it = new Intent(context, CardActivity.class);
				it.putExtra("id", item.getUid());
				context.startActivity(it);
			}
		}
	};
}
