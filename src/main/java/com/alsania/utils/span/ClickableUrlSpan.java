/*
 * Link span that, on click, either posts a profile dialog event on EventBus for user URLs or turns
 * any other URL into an Intent via SchemeIntentFactory and launches it. It is drawn without
 * underline.
 */
package com.alsania.utils.span;

import android.content.Context;
import android.content.Intent;
import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.view.View;

import com.alsania.domain.UserInfo;
import com.alsania.image.ActivityLauncher;
import com.alsania.show.event.ShowDialogEvent;
import com.alsania.ui.show.AudioShowActivity;
import com.alsania.utils.PrefsHelper;
import com.alsania.utils.SchemeIntentFactory;
import com.alsania.utils.Utils;

import org.greenrobot.eventbus.EventBus;

public class ClickableUrlSpan extends ClickableSpan implements View.OnClickListener {
	private Context context;
	private String url;

	public ClickableUrlSpan(Context context, String url) {
		super();
		this.context = context;
		this.url = url;
	}

	@Override
	public void onClick(View v) {
		if (url.startsWith("showself://user/")) {
			int userId = Utils.getUserIdFromUrl(url);
			// Ids that are zero or negative post nothing.
			if (userId > 0) {
				EventBus.getDefault().post(new ShowDialogEvent(ShowDialogEvent.ShowDialogType.SHOW_DIALOG, new ShowDialogEvent.ShowDialogParams(userId)));
			}
		} else {
			try {
				Intent intent = SchemeIntentFactory.buildIntent(url, context);
				if (intent != null) {
					if (intent.getBooleanExtra("isToAudioShowActivity", false)) {
						// The owner check runs only from an AudioShowActivity whose anchor is set;
						// from any other context the stream is opened.
						if (context instanceof AudioShowActivity && ((AudioShowActivity) context).anchor != null) {
							// 当前登录用户就是本房间主播时不跳转
							UserInfo userInfo = PrefsHelper.getLoginUser();
							if (((AudioShowActivity) context).anchor.getAnchor_uid() == userInfo.getUserId()) {
								return;
							}

						}

						ActivityLauncher.openPullStreamFromIntent(context, intent);
					} else {
						context.startActivity(intent);
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	public void updateDrawState(final TextPaint ds) {
		ds.setUnderlineText(false);
	}

}
