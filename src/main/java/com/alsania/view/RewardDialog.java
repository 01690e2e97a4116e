/*
 * Keeps one process-wide dialog that shows sign-in rewards. getInstance builds it once from the
 * first context it receives, setRewardSlots fills the day text and the two grids, and show
 * displays it as an overlay window. The close button dismisses it, and later getInstance calls
 * return the same dialog whatever context they pass.
 */
package com.alsania.view;

import android.app.Dialog;
import android.content.Context;
import android.os.Build;
import android.provider.Settings;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.GridView;
import android.widget.TextView;

import com.alsania.adapter.RewardGiftAdapter;
import com.alsania.domain.GiftItem;
import com.bradavio.ui.R;

import java.util.ArrayList;

/**
 * 签到奖励弹窗：连续签到天数、当天的奖励和额外奖励（全局只有一个）
 */
public class RewardDialog {
	/**
	 * Built on the first getInstance call and reused afterward.
	 */
	private static RewardDialog instance;
	private Context context;
	private Dialog dialog;
	private TextView dayText;
	private GridView rewardGrid;
	private TextView extraTitle;
	private GridView extraGrid;

	private RewardDialog(Context context) {
		this.context = context;
		dialog = new Dialog(context, R.style.dialog);
		View view = LayoutInflater.from(context).inflate(R.layout.reward_dialog, null);
		dayText = (TextView) view.findViewById(R.id.tv_reward_day);
		rewardGrid = (GridView) view.findViewById(R.id.gv_rewards);
		extraTitle = (TextView) view.findViewById(R.id.tv_extra_rewards);
		extraGrid = (GridView) view.findViewById(R.id.gv_extra_rewards);
		view.findViewById(R.id.iv_reward_close).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
		dialog.setContentView(view);
	}

	/**
	 * The context given on later calls is ignored.
	 */
	public static RewardDialog getInstance(Context context) {
		if (instance == null) {
			instance = new RewardDialog(context);
		}
		return instance;
	}

	/**
	 * 设置奖励：day为连续签到天数，extraRewards为空时不显示额外奖励
	 */
	public void setRewardSlots(int day, ArrayList<GiftItem> rewards, ArrayList<GiftItem> extraRewards) {
		dayText.setText(context.getString(R.string.reward_dialog_day, day));
		// A null or empty reward list clears the grid's adapter; the grid itself stays visible.
		rewardGrid.setAdapter(rewards == null || rewards.isEmpty() ? null : new RewardGiftAdapter(rewards, context));
		boolean hasExtra = extraRewards != null && !extraRewards.isEmpty();
		// The extra grid and its title are hidden or shown together.
		extraTitle.setVisibility(hasExtra ? View.VISIBLE : View.GONE);
		extraGrid.setVisibility(hasExtra ? View.VISIBLE : View.GONE);
		extraGrid.setAdapter(hasExtra ? new RewardGiftAdapter(extraRewards, context) : null);
	}

	public void show(boolean cancelable, boolean canceledOnTouchOutside) {
		// The cancel flags are set before the permission check, so they stick even when nothing is
		// shown.
		dialog.setCancelable(cancelable);
		dialog.setCanceledOnTouchOutside(canceledOnTouchOutside);
		// From API 23 on, an overlay window needs the draw-over-apps permission; without it, the
		// method returns without showing anything.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && !Settings.canDrawOverlays(context)) {
			return;
		}
		// From API 26 on, only TYPE_APPLICATION_OVERLAY is accepted for such windows; older
		// versions use TYPE_SYSTEM_ALERT.
		dialog.getWindow().setType(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O
				? WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY : WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
		dialog.show();
	}

	public boolean isShowing() {
		return dialog.isShowing();
	}

	public void dismiss() {
		dialog.dismiss();
	}
}
