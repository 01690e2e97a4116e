/*
 * Shows a team badge inflated from army_badge_layout: a name label, a badge image loaded from a
 * URL or a default drawable, a row of digit images for the level, and an optional title image.
 * setBadge rebuilds the digit row on every call, and setArmyTitle shows or hides the title image
 * depending on whether a URL is given.
 */
package com.alsania.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alsania.image.ImageLoader;
import com.alsania.utils.DensityUtils;
import com.bradavio.ui.R;

public class ArmyBadgeView extends RelativeLayout {
	private int index = 0;
	private Context context;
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
	
	public ArmyBadgeView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		// Inflated with no parent, so the layout root is added with this RelativeLayout's default
		// layout params.
		View v = inflate(context, R.layout.army_badge_layout, null);
		this.addView(v);
	}

	public ArmyBadgeView(Context context) {
		super(context);
		this.context = context;
		View v = inflate(context, R.layout.army_badge_layout, null);
		this.addView(v);
	}

	public ArmyBadgeView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.context = context;
		View v = inflate(context, R.layout.army_badge_layout, null);
		this.addView(v);
	}
	/*
	 * 初始化数字图标
	 * */
	private void addImgIcon(int drawable, LinearLayout ll) {
		// Each digit is a fixed 7.5 x 10.5 dp image, appended in order to the row.
		ImageView iv = new ImageView(context);
		LinearLayout.LayoutParams lp= new LinearLayout.LayoutParams(DensityUtils.dip2px(context, 7.5f), DensityUtils.dip2px(context, 10.5f));
		iv.setBackgroundResource(drawable);
		ll.addView(iv, lp);
	}
	/*
	 * 设置徽章内容
	 * levelNum 战队等级
	 * groupName 战队名称
	 * groupBadge 战队类别的图标URL
	 * */
	public void setBadge(int levelNum, String groupName, String groupBadge) {
		String num = String.valueOf(levelNum);
		LinearLayout ll_num = (LinearLayout) this.findViewById(R.id.ll_team_group_badge_number);
		TextView tv = (TextView) this.findViewById(R.id.tv_team_group_badge);
		ImageView iv = (ImageView) this.findViewById(R.id.iv_team_group_badge);
		tv.setText(groupName);
		
		
		if(null == groupBadge) {
			iv.setImageResource(R.drawable.army_no_badge_bg);
		} else {
			ImageLoader.getInstance(context).displayImage(groupBadge, iv);
		}
		// Clearing first makes a repeat call replace the old digits instead of appending to them.
		ll_num.removeAllViews();
		// A negative level gets no digits at all, since the minus sign has no matching image.
		if(levelNum >= 0) {
			for(int i = 0; i < num.length(); i++) {
				// The char widens to its code, and subtracting the code of '0' gives the digit;
				// level 42 yields 4 then 2, so img[4] and img[2] are added from left to right.
				index = Integer.valueOf(num.charAt(i)) - (int)'0';
				if(index < img.length) {
					addImgIcon(img[index], ll_num);
				}
			}
		}
	}
	/*
	 * 设置战队标题图标，有的话显示，没有的话隐藏
	 * Title 图标url地址
	 * */
	public void setArmyTitle(String Title) {
		ImageView iv_team_group_title = (ImageView) this.findViewById(R.id.iv_team_group_title);
		int visibilite = View.VISIBLE;
		if(null != Title) {
			ImageLoader.getInstance(context).displayImage(Title, iv_team_group_title);
		} else {
			visibilite = View.GONE;
		}
		iv_team_group_title.setVisibility(visibilite);
	}
}
