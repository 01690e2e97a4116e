/*
 * Shows a level as a row of digit images, one ImageView per decimal digit, each sized from
 * digitHeight in dp. setNumber rebuilds the row from scratch every time it is called.
 */
package com.alsania.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.alsania.utils.DensityUtils;
import com.bradavio.ui.R;

/**
 * 战队等级：每位数字一张图 (同 ArmyBadgeView)
 */
public class CustomArmyLvlView extends LinearLayout {
	/**
	 * Indexed by digit value, from 0 to 9.
	 */
	private int[] img = new int[] {
		R.drawable.showself_team_teamlevel_num_0,
		R.drawable.showself_team_teamlevel_num_1,
		R.drawable.showself_team_teamlevel_num_2,
		R.drawable.showself_team_teamlevel_num_3,
		R.drawable.showself_team_teamlevel_num_4,
		R.drawable.showself_team_teamlevel_num_5,
		R.drawable.showself_team_teamlevel_num_6,
		R.drawable.showself_team_teamlevel_num_7,
		R.drawable.showself_team_teamlevel_num_8,
		R.drawable.showself_team_teamlevel_num_9,
	};
	/** 数字的高度 (dp)，宽高比同 ArmyBadgeView 的 7.5:10.5 */
	private float digitHeight = 10.5f;

	public CustomArmyLvlView(Context context) {
		super(context);
		setOrientation(HORIZONTAL);
	}

	public CustomArmyLvlView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(HORIZONTAL);
	}

	/*
	 * 设置数字高度 (dp)，下次 setNumber 起生效
	 * */
	public void setHeight(int dp) {
		digitHeight = dp;
	}

	/*
	 * 设置等级，负数不显示
	 * */
	public void setNumber(int level) {
		// Old digits are removed first, so a negative level leaves the row empty.
		removeAllViews();
		if (level < 0) {
			return;
		}
		String num = String.valueOf(level);
		int height = DensityUtils.dip2px(getContext(), digitHeight);
		// Width keeps the 7.5:10.5 ratio. At the default 10.5dp height each digit is 7.5dp wide,
		// and at 14dp it is 10dp.
		int width = DensityUtils.dip2px(getContext(), digitHeight * 7.5f / 10.5f);
		for (int i = 0; i < num.length(); i++) {
			ImageView iv = new ImageView(getContext());
			// Subtracting '0' turns each character into its index, so 42 gives the 4 image and
			// then the 2 image. Negative levels return earlier, so no '-' reaches this line.
			iv.setBackgroundResource(img[num.charAt(i) - '0']);
			addView(iv, new LinearLayout.LayoutParams(width, height));
		}
	}
}
