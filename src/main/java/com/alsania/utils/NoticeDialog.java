/*
 * Builds a dialog with a title, message, optional sub-message and up to two buttons from a freshly
 * inflated layout on each show call, hides every part whose text is empty, and passes the view to
 * DialogHelper. A tap on either button first dismisses the dialog and then reports to the
 * listener: true for the left button, false for the right.
 */
package com.alsania.utils;

import android.annotation.SuppressLint;
import android.content.Context;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alsania.view.DialogHelper;
import com.bradavio.ui.R;

public class NoticeDialog implements View.OnClickListener {

	private Button leftButton;
	private Button rightButton;
	private View buttonDivider;
	private View horizontalLine;
	private TextView messageView;
	private TextView titleView;
	private TextView subMessageView;
	private DialogHelper dialog;
	private Context context;
	private OnUserActionListener listener;

	public NoticeDialog(Context context, OnUserActionListener listener) {
		this.context = context;
		this.listener = listener;
		this.dialog = new DialogHelper();
	}

	/**
	 * isCanceled sets back-key cancelling and touch-outside cancelling together; the other
	 * constructor leaves DialogHelper's own settings.
	 */
	public NoticeDialog(Context context, OnUserActionListener listener,
			boolean isCanceled) {
		this.context = context;
		this.listener = listener;
		this.dialog = new DialogHelper();
		this.dialog.setCancelable(isCanceled);
		this.dialog.setTouchOutsideCancelable(isCanceled);
	}

	/**
	 * Passes an empty left label, so only the right button is shown, and a tap on it reports
	 * false.
	 */
	public void show(String title, String message, String subMessage,
			String nagotiveButton, int naLeftColor) {
		showWithButtons(title, message, subMessage, null, 0, nagotiveButton,
				naLeftColor);
	}

	public void showWithButtons(String title, String message, String subMessage,
			String positiveButton, int positiveColor, String nagotiveButton,
			int naLeftColor) {
		// The views are looked up again on every call, so the fields always refer to the newest
		// dialog's layout.
		@SuppressLint("InflateParams")
		View view = View.inflate(context, R.layout.custom_notice_dialog,
				null);
		messageView = (TextView) view.findViewById(R.id.tv_custom_notice_dialog_note);
		titleView = (TextView) view.findViewById(R.id.tv_custom_notice_dialog_title);
		subMessageView = (TextView) view
				.findViewById(R.id.tv_custom_notice_dialog_note2);
		leftButton = (Button) view.findViewById(R.id.btn_custom_notice_dialog_left);
		rightButton = (Button) view.findViewById(R.id.btn_custom_notice_dialog_right);
		buttonDivider = view.findViewById(R.id.btn_line);
		horizontalLine = view.findViewById(R.id.horizontal_line);
		if (TextUtils.isEmpty(title)){
			titleView.setVisibility(View.GONE);
		}else{
			titleView.setText(title);
		}

		messageView.setText(message);
		if (!TextUtils.isEmpty(subMessage)) {
			// With a sub-message present, the horizontal line gets a 13 dp top margin, converted
			// to pixels by DensityUtils.
			RelativeLayout.LayoutParams layoutParams=(RelativeLayout.LayoutParams) horizontalLine.getLayoutParams();
			layoutParams.topMargin= DensityUtils.dpToPx(13.0f);
			subMessageView.setVisibility(View.VISIBLE);
			subMessageView.setText(subMessage);

		} else {

			subMessageView.setVisibility(View.GONE);
		}
		if (TextUtils.isEmpty(positiveButton)) {
			leftButton.setVisibility(View.GONE);
		} else {
			leftButton.setVisibility(View.VISIBLE);
			leftButton.setText(positiveButton);
			leftButton.setTextColor(positiveColor);
			leftButton.setOnClickListener(this);
		}
		if (TextUtils.isEmpty(nagotiveButton)) {
			rightButton.setVisibility(View.GONE);
		} else {
			rightButton.setVisibility(View.VISIBLE);
			buttonDivider.setVisibility(View.VISIBLE);
			rightButton.setText(nagotiveButton);
			rightButton.setTextColor(naLeftColor);
			rightButton.setOnClickListener(this);
		}
		// Runs after both button branches and overrides the divider state they set: the divider
		// between the buttons shows only when both labels are non-empty.
		if (TextUtils.isEmpty(positiveButton)
				|| TextUtils.isEmpty(nagotiveButton)) {
			buttonDivider.setVisibility(View.GONE);
		} else {
			buttonDivider.setVisibility(View.VISIBLE);
		}

		dialog.showDialog(context, view, 1.0f, Gravity.CENTER,
				ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT, R.style.anim_sclae_inout_style);

	}

	public boolean isShowing() {
		return dialog != null && dialog.isShowing();
	}

	public DialogHelper getDialog() {
		return dialog;
	}

	@Override
	public void onClick(View view) {
		boolean isOK = false;
		// Any view other than the left button, including the right one, leaves isOK false.
		switch (view.getId()) {
		case R.id.btn_custom_notice_dialog_left:
			isOK = true;
			break;
		case R.id.btn_custom_notice_dialog_right:

			break;
		default:
			break;
		}
		// The dialog is dismissed before the listener runs, so it is already closing when the
		// result is reported.
		dialog.dismissIfAttached();
		if (listener != null) {
			listener.userAction(isOK);
		}
	}
}
