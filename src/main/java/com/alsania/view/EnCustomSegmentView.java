/*
 * Horizontal segmented control: setData builds one equal-width TextView per title, tagged with its
 * index, with left, middle or right background images whose selected variant shows through a
 * StateListDrawable. A single selectedIndex field tracks the highlighted segment. Clicking,
 * setCurrentSelectIndex and setTitleSelected all move the selection by clearing the old segment
 * and marking the new one, each found by tag, and only a click notifies the listener.
 */
package com.alsania.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.StateListDrawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alsania.ui.ShowSelfApp;
import com.alsania.utils.AppConfig;
import com.alsania.utils.DensityUtils;
import com.bradavio.ui.R;

/**
 * 自定义分段控件
 */
public class EnCustomSegmentView extends LinearLayout {
	private OnSegmentSelectListener listener;
	private String[] titles;
	private int selectedIndex;

	public EnCustomSegmentView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(HORIZONTAL);
	}

	/**
	 * Index 1 means a middle segment and 2 the last one; any other value, including 0, gets the
	 * left-edge images.
	 */
	private StateListDrawable getSegmentDrawable(int segmentIndex) {
		int deselectImage;
		int selectImage;
		switch (segmentIndex) {
			case 1:
				selectImage = R.drawable.top_item_middle_select;
				deselectImage = R.drawable.top_item_middle_deselect;
				break;
			case 2:
				selectImage = R.drawable.top_item_right_select;
				deselectImage = R.drawable.top_item_right_deselect;
				break;
			default:// 第一个分段
				selectImage = R.drawable.top_item_left_select;
				deselectImage = R.drawable.top_item_left_deselect;
				break;
		}

		return createStateDrawable(selectImage, deselectImage);
	}

	private StateListDrawable createStateDrawable(int selectImage, int deselectImage) {
		StateListDrawable drawable = new StateListDrawable();
		// StateListDrawable uses the first entry whose states match, so the empty state set must
		// come last as the fallback for the deselected look.
		drawable.addState(new int[]{android.R.attr.state_pressed}, getResources().getDrawable(selectImage));
		drawable.addState(new int[]{android.R.attr.state_focused}, getResources().getDrawable(selectImage));
		drawable.addState(new int[]{android.R.attr.state_selected}, getResources().getDrawable(selectImage));
		drawable.addState(new int[]{}, getResources().getDrawable(deselectImage));
		return drawable;
	}

	/**
	 * 设置显示的项目文字
	 */
	public void setData(String[] data, OnSegmentSelectListener listener, int selectindex) {
		// A null array or fewer than two titles leaves the current children, titles and listener
		// unchanged.
		if (data == null || data.length < 2) {
			return;
		}
		this.titles = data;
		this.listener = listener;
		this.removeAllViews();

		int hpadding = 0;
		// Four or more segments get tight 2 dp side padding so titles fit; fewer get 15 dp.
		if (titles.length >= 4) {
			hpadding = DensityUtils.dp2px(getContext(), 2);
		}else{
			hpadding =DensityUtils.dp2px(getContext(), 15);
		}
		int vpadding = DensityUtils.dp2px(getContext(), 6);
		// Width 0 with weight 1 splits the row equally, and -2 is WRAP_CONTENT height; this one
		// params object is shared by all children.
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(0,
				 -2);
		params.weight=1.0f;
		for (int i = 0; i < titles.length; i++) {
			StateListDrawable drawable = null;
			// With two titles the second is the last and gets the right-edge images, so no middle
			// segment appears.
			if (i == 0) {
				drawable = getSegmentDrawable(0);
			} else if (i == titles.length - 1) {// 最后一个
				drawable = getSegmentDrawable(2);
			} else {
				drawable = getSegmentDrawable(1);
			}

			TextView child = new TextView(getContext());
			child.setTextColor(AppConfig.colorPrimary);// 设置字色
			// The Integer tag is how findViewWithTag locates a segment later.
			child.setTag(i);
			child.setGravity(Gravity.CENTER);
			child.setOnClickListener(tabClickListener);// 点击切换选中项
			child.setBackgroundDrawable(drawable);
			child.setText(this.titles[i]);
			// Text size is 14 dp converted to pixels with the application context.
			child.setTextSize(TypedValue.COMPLEX_UNIT_PX,DensityUtils.dp2px(ShowSelfApp.getInstance().getApplicationContext(),14));
			child.setSingleLine(true);
			child.setSelected(false);
			child.setPadding(hpadding, vpadding, hpadding, vpadding);
			this.addView(child, i, params);
		}

		// An out-of-range start index falls back to the first segment, e.g. 3 titles with index 5
		// select segment 0.
		if (selectindex < 0 || selectindex >= titles.length) {
			selectindex = 0;
		}
		selectedIndex = selectindex;
		// 选中
		TextView select = (TextView) findViewWithTag(selectedIndex);
		select.setSelected(true);
		select.setTextColor(Color.WHITE);
	}

	private OnClickListener tabClickListener = new OnClickListener() {

		@Override
		public void onClick(View v) {
			int index = (Integer) v.getTag();
			// Tapping the segment already selected does nothing and does not notify the listener.
			if (index == selectedIndex) {
				return;
			}

			TextView text = (TextView) findViewWithTag(selectedIndex);
			text.setSelected(false);// 取消之前的选中效果
			text.setTextColor(AppConfig.colorPrimary);

			TextView selectchild = (TextView) findViewWithTag(index);
			selectchild.setSelected(true);
			selectchild.setTextColor(Color.WHITE);
			selectedIndex = index;

			if (listener != null) {
				listener.onSegmentSelected(selectedIndex);
			}
		}
	};

	/**
	 * Same selection change as a click but without a listener callback; index must be a tag
	 * created by setData.
	 */
	public void setCurrentSelectIndex(int index) {
		if (index == selectedIndex) {
			return;
		}

		TextView text = (TextView) findViewWithTag(selectedIndex);
		text.setSelected(false);// 取消之前的选中效果
		text.setTextColor(AppConfig.colorPrimary);

		TextView selectchild = (TextView) findViewWithTag(index);
		selectchild.setSelected(true);
		selectchild.setTextColor(Color.WHITE);
		selectedIndex = index;
	}

	/**
	 * 分段选择的监听
	 */
	public interface OnSegmentSelectListener {
		void onSegmentSelected(int index);
	}

	/**
	 * Performs the same change as setCurrentSelectIndex and likewise does not notify the listener.
	 */
	public void setTitleSelected(int index){
		if (index == selectedIndex) {
			return;
		}

		TextView text = (TextView) findViewWithTag(selectedIndex);
		text.setSelected(false);// 取消之前的选中效果
		text.setTextColor(AppConfig.colorPrimary);

		TextView selectchild = (TextView) findViewWithTag(index);
		selectchild.setSelected(true);
		selectchild.setTextColor(Color.WHITE);
		selectedIndex = index;
	}
}
