/*
 * Builds one dialog row per ActionGroup, showing the group's image and its first ShareAction's
 * content and button text. Tapping the content toggles it between 3 and 20 visible lines,
 * collapsing the previously expanded row first, and keeps the current line count as a string in
 * the text view's tag. Tapping the button sends request 10073 with the group's fox id and hands
 * the group's actions to the context cast as ShowselfService. It then runs the first action unless
 * its type is 3, and for types 2 and 3 deletes the stored message and either dismisses the dialog
 * or hides the float.
 */
package com.alsania.adapter;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.alsania.image.ImageLoader;
import com.alsania.domain.ActionGroup;
import com.alsania.domain.ShareAction;
import com.alsania.domain.UserInfo;
import com.alsania.provider.ImageUrlProvider;
import com.alsania.service.RequestCenter;
import com.alsania.service.ServiceTask;
import com.alsania.ui.ShowselfService;
import com.alsania.utils.PrefsHelper;
import com.alsania.view.FoxFloatManager;
import com.bradavio.ui.R;

import java.util.HashMap;
import java.util.List;

public class FoxDialogAdapter extends BaseAdapter {

	private List<ActionGroup> items;
	private Context context;
	private FoxFloatManager callback;
	private Dialog dialog;
	/**
	 * Content view toggled most recently, shared across all rows so that expanding another row
	 * collapses it back to 3 lines.
	 */
	private TextView lastExpanded;
	ImageLoader imageLoader;

	public FoxDialogAdapter(Context context, List<ActionGroup> items,
			FoxFloatManager callback, Dialog dialog) {
		this.context = context;
		this.items = items;
		this.callback = callback;
		this.dialog = dialog;
		imageLoader = ImageLoader.getInstance(context);
	}

	@Override
	public int getCount() {
		// Null and empty lists both give 0.
		if (items != null && items.size() > 0) {
			return items.size();
		} else {
			return 0;
		}

	}

	@Override
	public Object getItem(int position) {
		return items.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A new row is inflated on every call; convertView is not reused.
		View view = View.inflate(context, R.layout.foxdialog_item, null);
		ImageView iv_foximage = (ImageView) view
				.findViewById(R.id.iv_message_icon);
		TextView tv_content = (TextView) view
				.findViewById(R.id.tv_message_content);
		Button btn_action = (Button) view.findViewById(R.id.btn_message_action);
		ActionGroup item = items.get(position);
		imageLoader.displayImage(item.getFoxImage(), iv_foximage);
		List<ShareAction> actions = item.getItems();
		// With no actions, the text and button keep their layout defaults.
		ShareAction first = null;
		if (actions != null && actions.size() > 0) {
			first = actions.get(0);
		}
		if (first != null) {
			tv_content.setText(first.getContent());
			btn_action.setText(first.getFirstButton());
		}
		// One listener class serves both views and switches on the clicked view's id; the content
		// listener gets a null group because that branch never reads it.
		FoxItemClickListener l = new FoxItemClickListener(null);
		tv_content.setOnClickListener(l);
		FoxItemClickListener btn_listener = new FoxItemClickListener(item);
		btn_action.setOnClickListener(btn_listener);
		return view;
	}

	private class FoxItemClickListener implements View.OnClickListener {

		private ActionGroup group;

		public FoxItemClickListener(ActionGroup group) {
			this.group = group;
		}

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.tv_message_content:
				// Tapping row B after row A shrinks A back to 3 lines and resets its tag before B
				// is toggled.
				if (lastExpanded != null && !lastExpanded.equals(v)) {
					lastExpanded.setMaxLines(3);
					lastExpanded.setTag("3");
				}
				TextView tv_content = (TextView) v;
				// A tag of "3" expands the view to 20 lines; any other value collapses it to 3,
				// and the new count is written back to the tag.
				String lines_tag = (String) tv_content.getTag();
				Integer lines = Integer.parseInt(lines_tag);
				if (lines == null || lines == 3) {
					int larger = 20;
					tv_content.setMaxLines(larger);
					lines_tag = larger + "";
				} else {
					int normal = 3;
					tv_content.setMaxLines(normal);
					lines_tag = normal + "";
				}
				tv_content.setTag(lines_tag);
				lastExpanded = tv_content;
				break;
			case R.id.btn_message_action:
				List<ShareAction> actions = group.getItems();
				HashMap<Object, Object> params = new HashMap<Object, Object>();
				// Request parameters are type 2, pushid 0 and the numeric fox id.
				params.put("type", 2);
				params.put("pushid", 0);
				// The fox id must be numeric; it is parsed as foxid here and passed as the chat
				// user below.
				params.put("foxid", Integer.parseInt(group.getFoxId()));
				RequestCenter.startRequestFromActivity(new ServiceTask(
						10073, params), context);
				if (actions != null && actions.size() > 0) {
					// The context must be a ShowselfService; the actions, chat user, dialog
					// callback and start index 0 are set before the first action runs.
					ShowselfService service = (ShowselfService) context;
					service.setActions(actions);
					service.setChatUser(group.getFoxId());
					service.setDialogListener(callback);
					service.setActionIndex(0);
					ShareAction action = actions.get(0);
					String tv = action.getActionType();
					int type = Integer.parseInt(tv);
					// Type 1 is executed only, type 2 is executed and then deleted, and type 3 is
					// only deleted.
					if (type != 3) {
						((ShowselfService) context).executeAction2(action);
					}
					if (type == 2 || type == 3) {
						ImageUrlProvider provider = ImageUrlProvider
								.getInstance();
						UserInfo userInfo = PrefsHelper
								.getUserInfo(context);
						// After deleting this fox id's message for the current user, any messages
						// still counted just close the dialog; with none left the callback hides
						// the fox float.
						provider.deleteMessage(group.getFoxId(),
								userInfo.getUserId());
						int count = provider.getMessageCount(userInfo
								.getUserId());
						if (count > 0) {
							dialog.dismiss();
						} else {
							callback.hideFox();
						}
					}
				}
				break;
			default:
				break;
			}
		}

	}

}
