/*
 * Builds an emoji panel: it inflates a layout holding a ViewPager and an indicator row, loads
 * emoji entries through EmojiHelper, and pages them at 24 per page with one small radio-button dot
 * per page. Page changes check the matching dot, and toEmojiText converts text to spannable emoji
 * through the same helper.
 */
package com.alsania.view;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.text.SpannableStringBuilder;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;

import androidx.viewpager.widget.ViewPager;

import com.alsania.message.EmojiHelper;
import com.alsania.show.adapter.EmojiGridAdapter;
import com.alsania.show.adapter.EmojiPagerAdapter;
import com.alsania.show.bean.EmojiBean;
import com.alsania.utils.DensityUtils;
import com.bradavio.ui.R;

import java.util.ArrayList;

/**
 * 表情view
 */
public class EmojiView extends RelativeLayout {

	private EmojiHelper emojiManager;
	private Context context;
	private ViewPager viewPager;//表情控件
	private int pageCount;//总的页数
	private LinearLayout radioGroup;
	
	public EmojiView(Context context, AttributeSet attrs) {
		super(context, attrs);
		// The layout must be inflated first, because setupEmojiPager looks up the pager and the
		// indicator row by id.
		inflateLayout();
		setupEmojiPager();
	}

	private void inflateLayout() {
		LayoutInflater.from(getContext()).inflate(R.layout.chat_emoji_layout, this);
	}
	
	private void addPageIndicators(int pageCount) {
		// A single page gets no dots.
		if (pageCount > 1) {
			RadioButton rb;
			RadioGroup.LayoutParams params = null;
			for (int i = 0; i < pageCount; i++) {
				rb = new RadioButton(context);
				rb.setButtonDrawable(new BitmapDrawable());
				rb.setBackgroundResource(R.drawable.show_gift_radio);
				// One LayoutParams of 7 dp square with a 7 dp left margin is created on the first
				// pass and shared by every dot.
				if (params == null) {
					params = new RadioGroup.LayoutParams(DensityUtils.dp2px(
							this.context, 7), DensityUtils.dp2px(this.context, 7));
					params.leftMargin = DensityUtils.dp2px(this.context, 7);
				}

				rb.setLayoutParams(params);
				radioGroup.addView(rb);
			}
			((RadioButton) (radioGroup.getChildAt(0))).setChecked(true);
		}
	}

	//表情切换监听器
	class EmojiPageListener implements ViewPager.OnPageChangeListener {

		@Override
		public void onPageScrolled(int position, float positionOffset,
				int positionOffsetPixels) {

		}

		/**
		 * The position is taken modulo the page count to pick which dot to check.
		 */
		@Override
		public void onPageSelected(int position) {			
			((RadioButton) radioGroup.getChildAt(position % pageCount)).setChecked(true);
		}

		@Override
		public void onPageScrollStateChanged(int state) {

		}
	}

	private void setupEmojiPager() {
		// context must be set here before addPageIndicators, which builds the dots with it.
		context= getContext();
		viewPager=(ViewPager) findViewById(R.id.vp_show_emoji_scroll);
		radioGroup = (LinearLayout) findViewById(R.id.emoji_radioGroup);
		emojiManager = new EmojiHelper(context);
		// With no emoji tag or an empty list, the pager gets no adapter and no dots are added.
		if(emojiManager.getEmojiTag()!=null){
			ArrayList<EmojiBean> bean=emojiManager.getEmojiTag().getEmojiBean();
			if (bean != null && bean.size() > 0) {
				// 每页显示24个表情
				pageCount = (bean.size() + 24 - 1) / 24;
				
				// The page count is a ceiling division, e.g. 50 emojis give (50 + 23) / 24 = 3
				// pages.
				addPageIndicators(pageCount);
				viewPager.setAdapter(new EmojiPagerAdapter(context, bean,
						emojiManager.getEmojiTag(), EmojiGridAdapter.EmojiScene.ServiceCenterChat));
				viewPager.setOnPageChangeListener(new EmojiPageListener());
			}
			
		}
	}
	
	
	/**
	 * Uses the helper created during construction, so it works only after setupEmojiPager has run.
	 */
	public SpannableStringBuilder toEmojiText(CharSequence chars,boolean isheizi){
		return emojiManager.toSpannable(chars,isheizi);
	}
	
}
