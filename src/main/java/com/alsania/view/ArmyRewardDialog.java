/*
 * Shows a paged grid of army rewards that a granting user can send to one member. The constructor
 * builds RewardPagerAdapter, which splits the reward list into pages of eight. createView wires
 * the pager, the close and send buttons, and one indicator dot per page. Tapping a grid cell
 * copies giftId, giftType and expireTime into this dialog's fields. The send button then posts
 * them with the army and both user ids through sendGift, and onResult handles the reply.
 */
package com.alsania.view;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.os.Parcelable;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.alsania.image.ImageLoader;
import com.alsania.http.HttpRequest;
import com.alsania.http.OnRequestFinishListener;
import com.alsania.http.RequestParams;
import com.alsania.http.ResponseParser;
import com.alsania.net.ApiPaths;
import com.alsania.show.bean.ArmyRewardBean;
import com.alsania.utils.DensityUtils;
import com.alsania.utils.Utils;
import com.bradavio.ui.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class ArmyRewardDialog implements View.OnClickListener {
	private int expireTime;
	/**
	 * Blocks overlapping send requests; it is cleared when onResult runs.
	 */
	private boolean sending = false;
	private RadioGroup indicatorGroup;
	private ViewPager pager;
	private ImageView closeButton;
	private Button sendButton;
	private TextView sendToText;
	private View view;
	private RewardPagerAdapter pagerAdapter;
	private Context context;
	private DialogHelper dialogHost;
	private ArrayList<ArmyRewardBean> rewards;
	private int reciveUid;
	private int grantUid;
	private int armyGroupId;
	/**
	 * Together with giftType and expireTime, this holds the selection written by
	 * GiftItemClickListener; 0 means nothing is chosen, and onClick then refuses to send.
	 */
	private int giftId;
	private int giftType;
	private String targetName;

	public ArmyRewardDialog(Context context, DialogHelper dialogHost,
			ArrayList<ArmyRewardBean> rewards, String targetName,
			int reciveUid, int grantUid, int armyGroupId) {
		this.context = context;
		this.dialogHost = dialogHost;
		this.rewards = rewards;
		this.targetName = targetName;
		this.armyGroupId = armyGroupId;
		this.grantUid = grantUid;
		this.reciveUid = reciveUid;
		pagerAdapter = new RewardPagerAdapter(this.context, this.rewards);
		giftId = 0;
	}

	/**
	 * Keeps the dots in step with the pager: the selected page index picks the radio button at the
	 * same position, so the indicators must be added in page order.
	 */
	class RewardPageChangeListener implements ViewPager.OnPageChangeListener {
		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {
		}

		@Override
		public void onPageSelected(int arg0) {
			RadioButton button = (RadioButton) indicatorGroup.getChildAt(arg0);
			button.setChecked(true);
		}

		@Override
		public void onPageScrollStateChanged(int arg0) {
		}

	}

	/**
	 * Adds nothing for zero or one page, so a single page shows no dots. Otherwise it adds one
	 * fixed-size dot per page, all sharing the same layout params, and checks the first dot to
	 * match the pager's starting page.
	 */
	private void buildIndicators(int pageCount) {
		RadioGroup.LayoutParams params = new RadioGroup.LayoutParams(
				DensityUtils.dp2px(context, 8), DensityUtils.dp2px(context, 5));
		params.leftMargin = DensityUtils.dp2px(context, 8);
		if (pageCount > 1) {
			for (int i = 0; i < pageCount; i++) {
				RadioButton radioButton = new RadioButton(context);
				radioButton.setButtonDrawable(new BitmapDrawable());
				radioButton.setBackgroundResource(R.drawable.show_gift_radio);
				radioButton.setLayoutParams(params);
				indicatorGroup.addView(radioButton);
			}
			((RadioButton) indicatorGroup.getChildAt(0)).setChecked(true);
		}
	}

	public class RewardPagerAdapter extends PagerAdapter {
		private SparseArray<List<ArmyRewardBean>> pages = new SparseArray<List<ArmyRewardBean>>();
		private Context context;
		private int pageCount = 0;
		private LayoutInflater inflater;
		private ArrayList<ArmyRewardBean> rewards;

		public RewardPagerAdapter(Context context,
								  ArrayList<ArmyRewardBean> rewards) {
			this.rewards = rewards;
			this.context = context;
			inflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			// The page count is the ceiling of size over eight: 17 rewards give 17/8 + 1 = 3
			// pages, 16 give exactly 2, and a null or empty list gives 0.
			if (this.rewards != null) {
				int itemCount = this.rewards.size();
				pageCount = itemCount % 8 == 0 ? itemCount / 8 : itemCount / 8 + 1;
			}
			// Each page is a subList of the shared list covering 8i up to 8(i+1), and the last
			// page ends at the list size; for 17 rewards the third page is subList(16, 17).
			for (int i = 0; i < pageCount; i++) {
				int end = 8 * (i + 1);
				if (i == pageCount - 1) {
					end = this.rewards.size();
				}
				pages.put(i, this.rewards.subList(i * 8, end));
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
			GridView gridView = (GridView) inflater.inflate(
					R.layout.show_gift_grid, null);
			List<ArmyRewardBean> gifts = pages.get(position);
			gridView.setAdapter(new RewardGiftAdapter(gifts,
					context, gridView));
			container.addView(gridView);
			return gridView;
		}

		@Override
		public boolean isViewFromObject(View arg0, Object arg1) {
			return arg0 == arg1;
		}

		@Override
		public Parcelable saveState() {
			return null;
		}
	}

	public class RewardGiftAdapter extends BaseAdapter {
		private List<ArmyRewardBean> rewards;
		private Context context;
		private LayoutInflater inflater;
		private GridView gridView;
		private ImageLoader imageLoader;

		public RewardGiftAdapter(List<ArmyRewardBean> rewards,
								 Context context, GridView gridView) {
			this.rewards = rewards;
			this.context = context;
			this.gridView = gridView;
			inflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			imageLoader = ImageLoader.getInstance(context);
		}

		@Override
		public int getCount() {
			return rewards == null ? 0 : rewards.size();
		}

		@Override
		public Object getItem(int position) {
			return rewards.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				GiftViewHolder viewHolder = new GiftViewHolder();
				convertView = inflater.inflate(R.layout.army_reward_item, null);
				viewHolder.giftImage = (ImageView) convertView
						.findViewById(R.id.iv_gift_item);
				viewHolder.nameText = (TextView) convertView
						.findViewById(R.id.tv_gift_item_name);
				viewHolder.countText = (TextView) convertView
						.findViewById(R.id.tv_show_gift_count);
				viewHolder.remainText = (TextView) convertView
						.findViewById(R.id.tv_prop_item_remain);
				viewHolder.priceText = (TextView) convertView
						.findViewById(R.id.tv_gift_item_price);
				viewHolder.giftLayout = (LinearLayout) convertView
						.findViewById(R.id.ll_show_gift);
				viewHolder.giftLayout.setBackgroundDrawable(Utils.createStateDrawable(R.drawable.show_gift_selected,
						R.color.transparent));
				convertView.setTag(viewHolder);
			}
			GiftViewHolder viewHolder = (GiftViewHolder) convertView.getTag();
			ArmyRewardBean gift = rewards.get(position);
			imageLoader.displayImage(gift.getPic_url(),
					viewHolder.giftImage);
			viewHolder.nameText.setText(gift.getName());
			viewHolder.priceText.setVisibility(View.GONE);
			viewHolder.remainText.setVisibility(View.VISIBLE);
			viewHolder.priceText = (TextView) convertView
					.findViewById(R.id.tv_gift_item_price);
			viewHolder.remainText.setText(String
					.format(context.getString(R.string.gift_remain),
							gift.getExpireTime()));
			// The count badge is made visible only for a positive gift number.
			if (gift.getGiftNum() > 0) {
				viewHolder.countText.setVisibility(View.VISIBLE);
				viewHolder.countText.setText(gift.getGiftNum() + "");
			}
			viewHolder.giftLayout.setOnClickListener(new GiftItemClickListener());
			viewHolder.giftLayout.setTag(gift);
			return convertView;
		}

		class GiftItemClickListener implements View.OnClickListener {
			@Override
			public void onClick(View v) {
				if (Utils.isFastClick()) {
					return;
				}
				for (int i = 0; i < gridView.getChildCount(); i++) {
					View gridItem = gridView.getChildAt(i);
					gridItem.findViewById(R.id.ll_show_gift).setSelected(false);
				}
				v.setSelected(true);
				ArmyRewardBean gift = (ArmyRewardBean) v.getTag();
				giftId = gift.getId();
				giftType = gift.getGiftType();
				expireTime = gift.getExpireTime();
			}
		}

		private class GiftViewHolder {
			TextView priceText;
			LinearLayout giftLayout;
			ImageView giftImage;
			TextView nameText;
			TextView countText;
			TextView remainText;

		}
	};

	/**
	 * Posts the current selection; expireTime goes under the giftDate key.
	 */
	private void sendGift() {
		if (sending) {
			return;
		}
		sending = true;
		RequestParams params = new RequestParams();
		params.put("armyGroupId", armyGroupId);
		params.put("grantUid", grantUid);
		params.put("reciveUid", reciveUid);
		params.put("giftId", giftId);
		params.put("giftType", giftType);
		params.put("giftDate", expireTime);
		String url = HttpRequest.sign("armyservice/custarmygroupreward/updatecustarmyrewardsentgift.do", 1);
		ResponseParser parser = new ResponseParser(2);
		HttpRequest httpRequest = new HttpRequest(url, params, parser, context);
		httpRequest.sendAsync(new OnRequestFinishListener() {
			@Override
			public void onRequestFinish(HttpRequest httpRequest, Object data) {
				HashMap<Object, Object> result = (HashMap<Object, Object>) data;
				onResult(result);
			}
		});

	}

	public View createView() {
		view = View.inflate(context, R.layout.army_reward_dialog, null);
		sendToText = (TextView) view.findViewById(R.id.tv_army_reward_send_to);
		sendToText.setText(targetName);
		sendButton = (Button) view.findViewById(R.id.btn_army_reward_send);
		closeButton = (ImageView) view.findViewById(R.id.iv_army_reward_close);
		pager = (ViewPager) view.findViewById(R.id.vp_army_reward);
		indicatorGroup = (RadioGroup) view.findViewById(R.id.radioGroup);
		closeButton.setOnClickListener(this);
		sendButton.setOnClickListener(this);
		// Repeats the adapter's ceiling division so the dot count matches getCount.
		int pageCount = 0;
		if (rewards != null) {
			int size = rewards.size();
			pageCount = size % 8 == 0 ? size / 8 : size / 8 + 1;
		}
		buildIndicators(pageCount);
		pager.setAdapter(pagerAdapter);
		pager.setOnPageChangeListener(new RewardPageChangeListener());
		return view;
	}

	/**
	 * Success means a status equal to ApiPaths.lastStatus; it closes the dialog and then shows the
	 * toast. Any other status keeps the dialog open and shows the server message. A null result
	 * only clears sending.
	 */
	protected void onResult(HashMap<Object, Object> result) {
		sending = false;
		if (result == null) {
			return;
		}
		String message = (String) result.get(ApiPaths.messageKey);
		int status = (Integer) result.get(ApiPaths.statusCodeKey);
		if (status == ApiPaths.lastStatus) {
			dialogHost.dismissIfAttached();
			Utils.showToast(context, R.string.army_reward_send_succeed);
		} else {
			Utils.showToast(context, message);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.iv_army_reward_close:
				dialogHost.dismissIfAttached();
				break;
			case R.id.btn_army_reward_send:
				// With no reward selected, no request is sent and a toast asks for a selection.
				if (giftId == 0) {
					Toast.makeText(context, R.string.gift_unselected, Toast.LENGTH_SHORT)
							.show();
					break;
				}
				sendGift();
				break;
			default:
				break;
		}
	}
}
