/*
 * Builds the content view for a notice that an assembly succeeded. It shows a note formatted with
 * the sender's name, plus the room name and id in bold coloured HTML. Its single button only asks
 * the DialogHelper callback to dismiss. createView must run before any click arrives, because it
 * inflates the layout, binds the views and registers this object as the button's listener.
 */
package com.alsania.view;

import android.content.Context;
import android.text.Html;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.bradavio.ui.R;

public class ArmySucceedDialog implements View.OnClickListener {

	private Context context;
	private DialogHelper callback;
	private int roomId;
	private String fromName;
	private String roomName;

	private View dialogView;
	private TextView noteText;
	private TextView toText;
	private Button confirmButton;
	
	public ArmySucceedDialog(Context context, DialogHelper callback, int roomId, String fromName, String roomName) {
		super();
		this.context = context;
		this.callback = callback;
		this.roomId = roomId;
		this.fromName = fromName;
		this.roomName = roomName;
	}
	
	public View createView() {
		dialogView = View.inflate(context, R.layout.army_assemble_succeed_dialog, null);
		noteText = (TextView) dialogView.findViewById(R.id.tv_army_assemble_succeed_note);
		toText = (TextView) dialogView.findViewById(R.id.tv_army_assemble_to);
		confirmButton = (Button) dialogView.findViewById(R.id.btn_army_assemble_confirm);
		
		confirmButton.setOnClickListener(this);
		
		fillText();
		
		return dialogView;
	}
	
	private void fillText() {
		// The string resource is used as a format pattern whose placeholder receives fromName.
		// Here roomId is only displayed and is not used for navigation.
		String noteString = String.format(context.getString(R.string.army_assemble_succeed_note), fromName);
		noteText.setText(noteString);
		String roomText = "集结房间：<b><font color = \"#f84965\">" + roomName + " " + roomId + "</b>";
		toText.setText(Html.fromHtml(roomText));
	}
	
	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.btn_army_assemble_confirm:
			callback.dismissIfAttached();
			break;
		default:
			break;
		}
	}
}
