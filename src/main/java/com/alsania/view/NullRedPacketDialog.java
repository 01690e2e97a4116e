/*
 * Builds the content view shown in place of a result when the open request in OpenRedPacketDialog
 * returns status -2000. It shows the sender's nickname and avatar, rounded by
 * NullPacketAvatarListener, along with a close button. The returned view is shown through the same
 * DialogHelper that this class later asks to dismiss.
 */
package com.alsania.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.alsania.image.ImageLoader;
import com.alsania.utils.Utils;
import com.bradavio.ui.R;

public class NullRedPacketDialog implements View.OnClickListener {

	private View rootView;
	private ImageView nickIcon;
	private ImageView closeButton;
	private TextView nicknameText;
	private Context context;
	private DialogHelper dialogManager;
	private String nickname;
	private String avatarUrl;

	public NullRedPacketDialog(Context context, DialogHelper dialogManager, String nickname, String avatarUrl) {
		this.context = context;
		this.dialogManager = dialogManager;
		this.nickname = nickname;
		this.avatarUrl = avatarUrl;
	}

	private void fillViews() {
		ImageLoader.getInstance(context).displayImage(avatarUrl, nickIcon, new NullPacketAvatarListener(nickIcon));
		nicknameText.setText(nickname);
	}

	/**
	 * Inflates and binds the layout, wires the close button, then fills the widgets. The caller
	 * must show the returned view, and fillViews depends on the lookups done here.
	 */
	public View createView() {
		rootView = View.inflate(context, R.layout.show_null_red_packet_dialog, null);
		nickIcon = (ImageView) rootView.findViewById(R.id.show_open_red_packet_nick_icon);
		closeButton = (ImageView) rootView.findViewById(R.id.show_send_red_packet_close);
		closeButton.setOnClickListener(this);
		nicknameText = (TextView) rootView.findViewById(R.id.show_open_red_packet_nickname);
		fillViews();
		return rootView;
	}


	@Override
	public void onClick(View v) {
		// Quick repeated taps are ignored. Of the ids checked, only the close button leads to a
		// dismissal.
		if (Utils.isFastDoubleClick())
			return;
		int id = v.getId();
		if (id == R.id.show_open_red_packet) {

		} else if (id == R.id.show_send_red_packet_close)

		{
			dialogManager.dismissIfAttached();
		}
	}

	/**
	 * Rounds each loaded avatar before setting it on the ImageView passed in. A load error leaves
	 * that view unchanged.
	 */
	public class NullPacketAvatarListener implements ImageLoader.ImageListener {

		private ImageView imageView;

		public NullPacketAvatarListener(ImageView imageView) {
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
