/*
 * Compact form of the team badge, built from army_badge_audience_list_layout with smaller 5 x 7 dp
 * digit images. setBadge fills the name, badge image and level digits the same way as
 * ArmyBadgeView, except that a missing badge URL sets a background drawable. setArmyTitle also
 * widens the badge block to 55 dp when a title image is shown and narrows it to 35 dp when the
 * title is hidden. setBgParams resizes the info block to a fixed aspect ratio and sets the label
 * size.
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

public class ArmyBadgeViewSmall extends RelativeLayout {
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
	
	public ArmyBadgeViewSmall(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		View v = inflate(context, R.layout.army_badge_audience_list_layout, null);
		this.addView(v);
	}

	public ArmyBadgeViewSmall(Context context) {
		super(context);
		this.context = context;
		View v = inflate(context, R.layout.army_badge_audience_list_layout, null);
		this.addView(v);
	}

	public ArmyBadgeViewSmall(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.context = context;
		View v = inflate(context, R.layout.army_badge_audience_list_layout, null);
		this.addView(v);
	}
	/*
	 * 初始化数字图标
	 * */
	private void addImgIcon(int drawable, LinearLayout ll) {
		ImageView iv = new ImageView(context);
		LinearLayout.LayoutParams lp= new LinearLayout.LayoutParams(DensityUtils.dip2px(context, 5.0f), DensityUtils.dip2px(context, 7.0f));
		iv.setBackgroundResource(drawable);
		ll.addView(iv, lp);
	}

	public void setBadge(int levelNum, String groupName, String groupBadge) {
		String num = String.valueOf(levelNum);
		LinearLayout ll_num = (LinearLayout) this.findViewById(R.id.ll_team_group_badge_number);
		TextView tv = (TextView) this.findViewById(R.id.tv_team_group_badge);
		ImageView iv = (ImageView) this.findViewById(R.id.iv_team_group_badge);
		tv.setText(groupName);
		
		
		if(null == groupBadge) {
			// With no URL the fallback goes on the view's background; the image content itself is
			// not changed here.
			iv.setBackgroundResource(R.drawable.army_no_badge_bg);
		} else {
			ImageLoader.getInstance(context).displayImage(groupBadge, iv);
		}
		ll_num.removeAllViews();
		if(levelNum >= 0) {
			for(int i = 0; i < num.length(); i++) {
				// Each character's code minus that of '0' gives the digit, so level 7 adds only
				// img[7] and level 10 adds img[1] then img[0].
				index =Integer.valueOf( num.charAt(i)) - (int)'0';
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
			RelativeLayout rl_team_group_badge = (RelativeLayout) this.findViewById(R.id.rl_team_group_badge);
			// The cast needs the parent of rl_team_group_badge to be a RelativeLayout; the width
			// is set in px converted from dp.
			LayoutParams lp = (LayoutParams) rl_team_group_badge.getLayoutParams();
			lp.width = DensityUtils.dip2px(context, 55f);
			rl_team_group_badge.setLayoutParams(lp);
		} else {
			visibilite = View.GONE;
			RelativeLayout rl_team_group_badge = (RelativeLayout) this.findViewById(R.id.rl_team_group_badge);
			LayoutParams lp = (LayoutParams) rl_team_group_badge.getLayoutParams();
			lp.width = DensityUtils.dip2px(context, 35f);
			rl_team_group_badge.setLayoutParams(lp);
		}
		iv_team_group_title.setVisibility(visibilite);
	}

	/**
	 * height arrives in dp and is overwritten with its px value; width keeps a 45:21 ratio with
	 * integer division, so a 42 px height gives 42 * 45 / 21 = 90 px.
	 */
	public void setBgParams(int height){
		height = DensityUtils.dip2px(context, height);
		int width = (height * 45 / 21);
		RelativeLayout r = (RelativeLayout) findViewById(R.id.rlv_army_info);
		LayoutParams layoutParams = (LayoutParams) r.getLayoutParams();
		layoutParams.height = height;
		layoutParams.width = width;
		r.setLayoutParams(layoutParams);
		TextView tv_team_group_badge = (TextView) findViewById(R.id.tv_team_group_badge);
		// setTextSize with a plain number uses sp units, so the label is 11 sp after every resize.
		tv_team_group_badge.setTextSize(11);
	}

}
