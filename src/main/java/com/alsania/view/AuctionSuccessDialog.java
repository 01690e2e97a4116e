/*
 * Builds the content view of a dialog that announces a finished auction. createView inflates a
 * portrait or landscape layout, binds its widgets, and fills them from the AuctionInfo: a price,
 * the two parties' avatars and their nicknames. Avatars load through the shared ImageLoader and
 * arrive in AuctionAvatarListener, which rounds each bitmap before setting it. The close button
 * hands dismissal back to the DialogHelper passed in, so the caller owns showing the returned
 * view.
 */
package com.alsania.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.alsania.image.ImageLoader;
import com.alsania.domain.AuctionInfo;
import com.alsania.utils.Utils;
import com.bradavio.ui.R;

public class AuctionSuccessDialog implements View.OnClickListener {

	private final int dialogWidth = 410;

	private CustomNumberView priceView;
	private TextView resultTitle;
	private ImageView auctorAvatar;
	private ImageView targetAvatar;
	private TextView targetName;
	private TextView auctorName;
	private TextView priceTitle;
	private ImageView closeButton;
	private View rootView;
	private Context context;
	private DialogHelper dialogManager;
	private AuctionInfo auction;
	private boolean landscape;


	/**
	 * Only stores the collaborators. No widget exists until createView runs, so fillViews and
	 * onClick depend on that call coming first.
	 */
	public AuctionSuccessDialog(Context context, DialogHelper dialogManager, AuctionInfo auction, boolean landscape) {
		this.context = context;
		this.dialogManager = dialogManager;
		this.auction = auction;
		this.landscape = landscape;
	}

	/**
	 * The landscape flag picks between two layouts. Both must contain every id looked up below,
	 * because each findViewById result is used directly.
	 */
	public View createView() {
		if (!landscape)
			rootView = View.inflate(context, R.layout.show_auction_success_dialog, null);
		else
			rootView = View.inflate(context, R.layout.show_auction_success_dialog_land, null);
		priceView = (CustomNumberView) rootView.findViewById(R.id.show_auction_price);
		closeButton = (ImageView) rootView.findViewById(R.id.iv_auction_close);
		resultTitle = (TextView) rootView.findViewById(R.id.tv_auction_time);
		auctorAvatar = (ImageView) rootView.findViewById(R.id.iv_auctor_avatar);
		targetAvatar = (ImageView) rootView.findViewById(R.id.iv_target_avatar);
		auctorName = (TextView) rootView.findViewById(R.id.tv_auctor_name);
		targetName = (TextView) rootView.findViewById(R.id.tv_target_name);
		priceTitle = (TextView) rootView.findViewById(R.id.show_auction_price_title);
		fillViews();
		return rootView;
	}


	private void fillViews() {
		priceView.setNumberBackground(R.drawable.crown_price_sucdess_bg);
		priceView.setTextSize(24);
		// Auction state 0 shows getMinCost and any other state shows getCost; 15 is passed to
		// displayNumber unchanged.
		if (auction.getState() == 0)
			priceView.displayNumber(auction.getMinCost(), 15);
		else
			priceView.displayNumber(auction.getCost(), 15);
		resultTitle.setText(context.getString(R.string.auction_success));
		priceTitle.setText(context.getString(R.string.show_deal_price));
		// Only the auctor avatar decides this branch. When it is empty, both name fields get the
		// default string and neither avatar is requested, even if a target avatar is present.
		if (TextUtils.isEmpty(auction.getAuctorAvatar())) {
			targetName.setText(R.string.auctor_default_name);
			auctorName.setText(R.string.auctor_default_name);
		} else {
			ImageLoader.getInstance(context).displayShowImage(auction.getAuctorAvatar(), auctorAvatar, new AuctionAvatarListener(auctorAvatar));
			ImageLoader.getInstance(context).displayShowImage(auction.getTargetAvatar(), targetAvatar, new AuctionAvatarListener(targetAvatar));
			targetName.setText(auction.getTargetNickname());
			auctorName.setText(auction.getAuctorNickname());
		}
		closeButton.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// Taps in quick succession are dropped by Utils.isFastDoubleClick before the id is
		// checked.
		if (Utils.isFastDoubleClick())
			return;
		int id = v.getId();
		if (id == R.id.iv_auction_close) {
			dialogManager.dismissIfAttached();
		}
	}


	/**
	 * Holds the one ImageView it was built for, so each avatar request writes only to its own
	 * view. A load error leaves that view as inflated.
	 */
	public class AuctionAvatarListener implements ImageLoader.ImageListener {

		private ImageView imageView;

		public AuctionAvatarListener(ImageView imageView) {
			this.imageView = imageView;
		}

		@Override
		public void onErrorResponse(VolleyError volleyError) {

		}

		@Override
		public void onResponse(ImageLoader.ImageContainer imageContainer, boolean isImmediate) {
			// Every delivered bitmap is rounded with Utils.toRoundBitmap at 0.0F. isImmediate is
			// not checked, so a cached hit and a later network delivery take the same path.
			Bitmap bitmap = Utils.toRoundBitmap(imageContainer.getBitmap(), 0.0F);
			imageView.setImageBitmap(bitmap);
		}
	}
}
