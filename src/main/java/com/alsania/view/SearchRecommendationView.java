/*
 * Shows one recommended room card bound from a ShowRoomInfo: avatar, optional corner badge, member
 * count, level icon and name. The constructor inflates the layout through data binding, sizes the
 * badge and sets the count's typeface. bind then fills the card or blanks it, and installs the
 * caller's click listener.
 */
package com.alsania.view;

import android.content.Context;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;

import androidx.databinding.DataBindingUtil;

import com.alsania.image.ImageLoader;
import com.alsania.image.ImageLoader2;
import com.alsania.image.ResourceConstants;
import com.alsania.show.bean.ShowRoomInfo;
import com.alsania.ui.binding.RoomListItemBaseBinding;
import com.alsania.utils.DefaultHeightImageListener;
import com.alsania.utils.DensityUtils;
import com.bradavio.ui.R;

import java.text.DecimalFormat;

public class SearchRecommendationView extends RelativeLayout {
	private Context context;

	private ImageLoader imageLoader;

	private RoomListItemBaseBinding binding;

	public SearchRecommendationView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		imageLoader = ImageLoader.getInstance(context);
		binding = (RoomListItemBaseBinding) DataBindingUtil.inflate(LayoutInflater.from(context),
				R.layout.layout_search_recommend_view, this, true);
		// The badge is square, 180/750 of the screen width; a 1080px screen gives 1080 * 180 / 750
		// = 259px.
		int iconSize = this.context.getResources().getDisplayMetrics().widthPixels * 180 / 750;
		binding.badgeImage.getLayoutParams().width = iconSize;
		binding.badgeImage.getLayoutParams().height = iconSize;

		Typeface typeFace = Typeface.createFromAsset(context.getAssets(), "fonts/OSWALDREGULAR.TTF");
		binding.nicknameText.setTypeface(typeFace);
	}

	public void bind(ShowRoomInfo showRoomInfo, OnClickListener onclickListener) {
		if(showRoomInfo == null) {
			// A null room leaves the card's space taken but blank and not clickable.
			setVisibility(INVISIBLE);
			setOnClickListener(null);
		} else {
			setVisibility(View.VISIBLE);
			ImageLoader2.loadImageWithOptions(context, showRoomInfo.avatar, DensityUtils.dp2px(10f), R.drawable.hall_default_bg, R.drawable.hall_default_bg, binding.levelImage);

			// The badge is hidden when no corner-mark image URL is found for the id.
			String url = ResourceConstants.getCornMark(showRoomInfo.cornerMarkId);
			if (!TextUtils.isEmpty(url)) {
				imageLoader.displayImage(url, binding.badgeImage);
				binding.badgeImage.setVisibility(View.VISIBLE);
			} else {
				binding.badgeImage.setVisibility(View.GONE);
			}
			int memberNum = ResourceConstants.toInteger((Object) showRoomInfo.member_num);
			// Counts of 10000 and up are shown in units of ten thousand with one decimal: 12345
			// becomes 1.2345, formatted as 1.2, followed by the unit character.
			if (memberNum >= 10000) {
				DecimalFormat decimalFormat = new DecimalFormat(".0");
				float t = memberNum / 10000f;
				String st = decimalFormat.format(t);
				binding.nicknameText.setText(st + "万");
			} else {
				binding.nicknameText.setText(showRoomInfo.member_num);
			}
			imageLoader.displayImage(showRoomInfo.level_url, binding.stateImage, new DefaultHeightImageListener(binding.stateImage, DensityUtils.dp2px(13f)));
			binding.contentText.setText(showRoomInfo.nickname);
			// The room is kept as the tag so a shared click listener can tell which card was
			// tapped.
			setTag(showRoomInfo);
			setOnClickListener(onclickListener);
		}
	}
}
