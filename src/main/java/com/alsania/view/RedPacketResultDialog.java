/*
 * Builds the content view that shows what the user received from a red packet: the sender's
 * rounded avatar, a title built from the sender name, and the first entry's amount. isPassword
 * picks between two heading strings. OpenRedPacketDialog builds this view from a successful open
 * reply and shows it through the DialogHelper they share, which the close button dismisses.
 */
package com.alsania.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.alsania.image.ImageLoader;
import com.alsania.show.bean.RedPacketResultBean;
import com.alsania.utils.Utils;
import com.bradavio.ui.R;

import java.util.ArrayList;

public class RedPacketResultDialog implements View.OnClickListener {

	private View rootView;
	private ImageView closeButton;
	private ImageView senderAvatar;
	private TextView amountText;
	private TextView titleText;
	private Context context;
	private DialogHelper dialogManager;
	private String senderName;
	private String avatarUrl;
	private ArrayList<RedPacketResultBean> results;
	private boolean isPassword;

	/**
	 * list is kept as given and must hold at least one entry, since fillViews reads index 0.
	 */
	public RedPacketResultDialog(Context context, DialogHelper dialogManager, String senderName, String avatarUrl,
								 ArrayList<RedPacketResultBean> list, boolean isPassword) {
		this.context = context;
		this.dialogManager = dialogManager;
		this.senderName = senderName;
		this.avatarUrl = avatarUrl;
		this.results = list;
		this.isPassword = isPassword;
	}

	private void fillViews() {
		ImageLoader.getInstance(context).displayImage(avatarUrl, senderAvatar, new ResultAvatarListener(senderAvatar));
		titleText.setText(senderName + "的红包");
		// Only the first RedPacketResultBean is shown. Its amount becomes text through string
		// concatenation, so 88 becomes "88".
		amountText.setText(results.get(0).getAmount() + "");
	}

	public View createView() {
		rootView = View.inflate(context, R.layout.show_result_red_packet_dialog, null);
		TextView textTitle = (TextView) rootView.findViewById(R.id.tv_show_red_result_title);
		// The heading is chosen by isPassword before the other widgets are looked up.
		textTitle.setText(isPassword ? R.string.tex_red_pswd_result_title : R.string.tex_red_result_title);
		closeButton = (ImageView) rootView.findViewById(R.id.show_send_red_packet_close);
		senderAvatar = (ImageView) rootView.findViewById(R.id.show_send_red_packet_icon);
		amountText = (TextView) rootView.findViewById(R.id.show_send_red_packet_money);
		titleText = (TextView) rootView.findViewById(R.id.show_send_red_packet_tv1);
		closeButton.setOnClickListener(this);
		fillViews();
		return rootView;
	}


	@Override
	public void onClick(View v) {
		if (Utils.isFastDoubleClick())
			return;
		int id = v.getId();
		if (id == R.id.show_send_red_packet_close) {
			// isShowing is checked first, so a tap after the dialog is already gone does nothing.
			if (dialogManager != null && dialogManager.isShowing()) {
				dialogManager.dismissIfAttached();
			}
		}
	}

	/**
	 * Rounds each loaded bitmap with Utils.toRoundBitmap before setting it on its ImageView. A
	 * load error leaves the inflated image in place.
	 */
	public class ResultAvatarListener implements ImageLoader.ImageListener {

		private ImageView imageView;

		public ResultAvatarListener(ImageView imageView) {
			this.imageView = imageView;
		}

		@Override
		public void onErrorResponse(VolleyError volleyError) {

		}

		@Override
		public void onResponse(ImageLoader.ImageContainer imageContainer, boolean isImmediate) {
			Bitmap bitmap = Utils.toRoundBitmap(imageContainer.getBitmap(), 0.0F);
			imageView.setImageBitmap(bitmap);
		}
	}
}
