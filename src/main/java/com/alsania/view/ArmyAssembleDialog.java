/*
 * Builds the content view for a dialog inviting the user to join an assembly in a room. It shows
 * the sender's name and the target room's name and id. Cancel only asks the DialogHelper callback
 * to dismiss, while confirm dismisses and then opens that room's stream. createView must run
 * before any click, because it inflates the layout, binds the views and registers this object as
 * the buttons' listener.
 */
package com.alsania.view;

import android.content.Context;
import android.text.Html;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.alsania.image.ActivityLauncher;
import com.bradavio.ui.R;

public class ArmyAssembleDialog implements View.OnClickListener {

	private Context context;
	private DialogHelper callback;
	private int roomId;
	private String fromName;
	private String roomName;

	private View dialogView;
	private TextView fromText;
	private TextView toText;
	private Button cancelButton;
	private Button confirmButton;
	
	public ArmyAssembleDialog(Context context, DialogHelper callback, int roomId, String fromName, String roomName) {
		super();
		this.context = context;
		this.callback = callback;
		this.roomId = roomId;
		this.fromName = fromName;
		this.roomName = roomName;
	}
	
	/**
	 * Returns a newly inflated view each time it is called and rebinds the fields to it. The
	 * caller places that view in the dialog the callback controls.
	 */
	public View createView() {
		dialogView = View.inflate(context, R.layout.army_assemble_dialog, null);
		fromText = (TextView) dialogView.findViewById(R.id.tv_army_assemble_from);
		toText = (TextView) dialogView.findViewById(R.id.tv_army_assemble_to);
		cancelButton = (Button) dialogView.findViewById(R.id.btn_army_assemble_cancel);
		confirmButton = (Button) dialogView.findViewById(R.id.btn_army_assemble_confirm);

		cancelButton.setOnClickListener(this);
		confirmButton.setOnClickListener(this);
		
		fillText();
		
		return dialogView;
	}
	
	private void fillText() {
		String fromString = String.format(context.getString(R.string.army_assemble_from), fromName);
		fromText.setText(fromString);
		// Built as HTML so that the room name and id show bold and coloured after the label. For
		// example, name "Lobby" and id 42 show as "Lobby 42".
		String roomText = "集结房间：<b><font color = \"#f84965\">" + roomName + " " + roomId + "</b>";
		toText.setText(Html.fromHtml(roomText));
	}
	
	@Override
	public void onClick(View view) {
		// Both buttons dismiss first, and only confirm goes on to open the room with the stored
		// id. Clicks from any other view are ignored.
		switch (view.getId()) {
		case R.id.btn_army_assemble_cancel:
			callback.dismissIfAttached();
			break;
		case R.id.btn_army_assemble_confirm:
			callback.dismissIfAttached();
			ActivityLauncher.openRoomStream(context, roomId);
			break;
		default:
			break;
		}
	}
}
