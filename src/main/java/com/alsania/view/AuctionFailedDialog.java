/*
 * Shows a read-only summary of an auction that ended without a deal. createView inflates the
 * portrait or landscape layout, finds the widgets and calls bindData, which shows the price, fixed
 * failure texts, and the bidder and target avatars and names. The only action offered is closing
 * through the DialogHelper.
 */
package com.alsania.view;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.alsania.image.ImageLoader;
import com.alsania.domain.AuctionInfo;
import com.alsania.utils.Utils;
import com.bradavio.ui.R;

public class AuctionFailedDialog implements View.OnClickListener {

	private View view;
	private CustomNumberView priceView;
	private ImageView closeButton;
	private TextView timeText;
	private ImageView auctorAvatar;
	private ImageView targetAvatar;
	private TextView auctorName;
	private TextView targetName;
	private TextView priceTitleText;

	private final int giftId = 410;
	private AuctionInfo auctionData;
	private boolean landscape;

	private Context context;
	private DialogHelper callback;

	public AuctionFailedDialog(Context context, DialogHelper callback,
			AuctionInfo auctionInfo, boolean landscape) {
		this.context = context;
		this.callback = callback;
		this.auctionData = auctionInfo;
		this.landscape = landscape;
	}

	/**
	 * The price shown is the starting price when state is 0 and the last cost otherwise, matching
	 * how the bid form reads the same snapshot.
	 */
	private void bindData() {
		priceView.setNumberBackground(R.drawable.crown_minus_price_gray_bg);
		priceView.setTextSize(24);

		if (auctionData.getState() == 0) {
			priceView.displayNumber(auctionData.getMinCost(), 15);
		} else {
			priceView.displayNumber(auctionData.getCost(), 15);
		}

		timeText.setText(context.getString(R.string.show_auction_failed));
		priceTitleText.setText(context.getString(R.string.show_deal_failed));

		// An empty bidder avatar shows default names for both sides and loads no images.
		if (TextUtils.isEmpty(auctionData.getAuctorAvatar())) {
			targetName.setText(R.string.auctor_default_name);
			auctorName.setText(R.string.auctor_default_name);
		} else {
			ImageLoader.getInstance(context)
					.displayShowImage(auctionData.getAuctorAvatar(),
							auctorAvatar, new AvatarImageListener(auctorAvatar));
			ImageLoader.getInstance(context)
					.displayShowImage(auctionData.getTargetAvatar(),
							targetAvatar, new AvatarImageListener(targetAvatar));
			targetName.setText(auctionData.getTargetNickname());
			auctorName.setText(auctionData.getAuctorNickname());
		}

		// Close is the only control given a listener, so closing is the only action.
		closeButton.setOnClickListener(this);
	}

	/**
	 * Must run before any widget field is used, because bindData reads them; returns the inflated
	 * root for the caller to host.
	 */
	public View createView() {
		if (!landscape)
			view = View.inflate(context, R.layout.show_auction_failed_dialog,
					null);
		else
			view = View.inflate(context,
					R.layout.show_auction_failed_dialog_land, null);

		priceView = (CustomNumberView) view
				.findViewById(R.id.show_auction_price);
		closeButton = (ImageView) view.findViewById(R.id.iv_auction_close);
		timeText = (TextView) view.findViewById(R.id.tv_auction_time);
		auctorAvatar = (ImageView) view.findViewById(R.id.iv_auctor_avatar);
		targetAvatar = (ImageView) view.findViewById(R.id.iv_target_avatar);
		auctorName = (TextView) view.findViewById(R.id.tv_auctor_name);
		targetName = (TextView) view.findViewById(R.id.tv_target_name);
		priceTitleText = (TextView) view
				.findViewById(R.id.show_auction_price_title);

		bindData();

		return view;
	}

	@Override
	public void onClick(View view) {
		// Taps flagged by Utils.isFastClick are dropped before the close is handled.
		if (Utils.isFastClick()) {
			return;
		}

		switch (view.getId()) {
		case R.id.iv_auction_close:
			callback.dismissIfAttached();
			break;

		default:
			break;
		}
	}

	/**
	 * Image callback that rounds the loaded avatar before setting it; errors leave the view
	 * unchanged.
	 */
	public class AvatarImageListener implements ImageLoader.ImageListener {

		private ImageView imageView;

		public AvatarImageListener(ImageView imageView) {
			this.imageView = imageView;
		}

		@Override
		public void onErrorResponse(VolleyError arg0) {
		}

		@Override
		public void onResponse(ImageLoader.ImageContainer imageContainer,
				boolean b) {
			imageView.setImageBitmap(Utils.toRoundBitmap(imageContainer.getBitmap(), 0));
		}

	}

}
