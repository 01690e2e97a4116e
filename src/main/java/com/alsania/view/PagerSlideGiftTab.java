/*
 * Horizontal tab strip for gift categories that inflates one bound layout per GiftTabBean, shows a
 * dot on some tabs, and draws a filled rectangle indicator that follows a ViewPager. bindViewPager
 * stores the pager and data, registers the page listener and builds the tabs. The listener's
 * scroll callback stores the position and fraction, scrolls the strip and redraws, and page
 * selection calls selectTab. Tab clicks and setSelectedPosition go through onTabClick, which
 * selects the tab and notifies the TabClickListener but does not move the pager. Selecting a tab
 * with a visible dot hides the dot and passes the tab's name and shelf dateline to
 * PrefsHelper.markGiftTabShelf.
 */
package com.alsania.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.databinding.DataBindingUtil;
import androidx.viewpager.widget.ViewPager;

import com.alsania.show.bean.GiftTabBean;
import com.alsania.ui.binding.TabDotBaseBinding;
import com.alsania.utils.DensityUtils;
import com.alsania.utils.drawable.PaintDrawableHelper;
import com.alsania.utils.PrefsHelper;
import com.alsania.utils.Utils;
import com.bradavio.ui.R;

import java.util.ArrayList;

/**
 * 礼物label
 *
 */
public class PagerSlideGiftTab extends HorizontalScrollView {
    private LinearLayout tabContainer;    // 标签所在的容器
    private ArrayList<GiftTabBean> tabs;    // 标签数据源
    private ViewPager viewPager;        // ViewPager
    /**
     * Base padding on each side of a tab label; buildTabs may widen tabPadding beyond it.
     */
    private static final int defaultTabPadding = DensityUtils.dp(15);
    /**
     * Left and right margin of each tab label, and also the gap left before the scrolled-to tab in
     * scrollToTab.
     */
    private int tabPadding = defaultTabPadding;
    private Paint paint;    // 用于指示带跟随的效果
    /**
     * -1 means no tab is selected yet, so selectTab skips restyling a previous tab.
     */
    private int selectedIndex = -1;    // 当前选中
    private int currentPosition;    // 当前位置
    private float positionOffset;    // 当前移动到页面的百分比，用于计算两个tab之间的分割线移动位置
    private TabClickListener tabClickListener;    // tab切换时的监听器
    private GiftPageChangeListener pageChangeListener;
    private RectF indicatorRect;
    /**
     * Indicator sizes in pixels: onDraw centres the width under a tab and raises the bar by the
     * bottom margin.
     */
    private int indicatorWidth = DensityUtils.dp(getContext(), 18);
    private int indicatorHeight = DensityUtils.dp(getContext(), 2);
    private int indicatorBottomMargin = DensityUtils.dp(getContext(), 6);
    /**
     * Sizes in sp, passed to TextView.setTextSize.
     */
    private int normalTextSize = 13, selectedTextSize = 14;
    private int normalTextColor = getResources().getColor(R.color.hall_header_text_grey);
    private int selectedTextColor = Color.parseColor("#FF415D");

    public PagerSlideGiftTab(Context context) {
        // Passes a null AttributeSet so strips created in code get the same setup.
        this(context, null);
    }

    public PagerSlideGiftTab(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PagerSlideGiftTab(final Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setFillViewport(true);
        // Clears the will-not-draw flag so onDraw paints the indicator.
        setWillNotDraw(false);
        setOverScrollMode(View.OVER_SCROLL_NEVER);
        initTabContainer(context);
        initPaint();
        pageChangeListener = new GiftPageChangeListener();
    }

    /**
     * 初始化画笔和指示器矩形
     */
    private void initPaint() {
        paint = new Paint();
        paint.setAntiAlias(true);
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(Color.parseColor("#FF415D"));
        indicatorRect = new RectF();
    }

    /**
     * 滚动到选中的tab
     */
    private void scrollToTab(int position, int offset) {
        int tabCount = tabContainer.getChildCount();
        int newScrollX = 0;
        if (tabCount == 0) {
            return;
        }

        // Brings the tab before position to the left edge plus the swipe offset, then moves back
        // by tabPadding; at position 0 with no swipe the strip stays at 0.
        if (position >= 1) {
            newScrollX = tabContainer.getChildAt(position - 1).getLeft() + offset;
        }
        if (position > 0 || offset > 0) {
            newScrollX -= tabPadding;
        }
        scrollTo(newScrollX, 0);
    }

    /**
     * 初始化标签容器
     */
    private void initTabContainer(Context context) {
        tabContainer = new LinearLayout(context);
        tabContainer.setOrientation(LinearLayout.HORIZONTAL);
        tabContainer.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        addView(tabContainer);
    }

    /**
     * Expects a tab root that holds tv_tab_name; a selected tab gets the selected colour, the
     * larger size and fake bold.
     */
    private void updateTabStyle(View view, boolean isSelect) {
        TextView tabName = (TextView) view.findViewById(R.id.tv_tab_name);
        tabName.setTextColor(isSelect ? selectedTextColor : normalTextColor);
        tabName.setTextSize(isSelect ? selectedTextSize : normalTextSize);
        tabName.getPaint().setFakeBoldText(isSelect);
    }

    /**
     * 根据标签个数构造标签
     */
    private void buildTabs() {
        tabContainer.removeAllViews();
        if(tabs.size() > 0) {
            //防止标签间间距过大
            Paint fontSpace = new Paint();
            // Measures the names at 13dp, which matches the 13sp label size only at the default
            // font scale.
            fontSpace.setTextSize(DensityUtils.dp(13));

            int totalWidth = 0;
            for(GiftTabBean tab : tabs) {
                totalWidth += fontSpace.measureText(tab.getTabName());
            }
            // If all names plus default padding fit the screen, padding is widened to spread the
            // spare width; e.g. screen 1080, names 480 and 4 tabs give (1080-480)/8 = 75 per side.
            if(totalWidth + defaultTabPadding * 2 * tabs.size() < Utils.getScreenWidth()) {
                tabPadding = (Utils.getScreenWidth() - totalWidth) / (2 * tabs.size());
            }
        }
        long currentTime = System.currentTimeMillis()/1000;
        for (int i = 0; i < tabs.size(); i++) {
            LayoutInflater inflater = LayoutInflater.from(getContext());
            // attachToParent true adds each tab to tabContainer in order, so a child's index
            // equals the bean's index in tabs.
            TabDotBaseBinding binding = DataBindingUtil.inflate(inflater, R.layout.fragment_room_input_item_gift_tab, tabContainer, true);
            ((ViewGroup.MarginLayoutParams) binding.tabName.getLayoutParams()).leftMargin = tabPadding;
            ((ViewGroup.MarginLayoutParams) binding.tabName.getLayoutParams()).rightMargin = tabPadding;
            // The dot's background is built from a colour string and half the dot's layout width.
            Drawable recoverDrawable = PaintDrawableHelper.createPaintDrawable("#fa5251", binding.dotView.getLayoutParams().width / 2);
            binding.dotView.setBackground(recoverDrawable);
            GiftTabBean tab = tabs.get(i);
            binding.tabName.setText(tab.getTabName());
            // A tab counts as new when its dateline is under 259200 behind the current time in
            // seconds and PrefsHelper.checkGiftTabShelf also returns true.
            boolean isNewTab = currentTime - tab.getShelfDateline() < 259200
                    && PrefsHelper.checkGiftTabShelf(tab.getTabName(), tab.getShelfDateline());
            binding.dotView.setVisibility(isNewTab ? View.VISIBLE : View.GONE);
            // The bean is stored on the dot so selectTab can read its name and dateline when it
            // hides the dot.
            binding.dotView.setTag(tab);
            // Each listener holds its own index.
            binding.getRoot().setOnClickListener(new GiftTabClickListener(i));
        }
    }

    /**
     * 点击标签
     */
    private void onTabClick(int position) {
        // Clicking the current tab again does nothing and does not notify the listener.
        if (selectedIndex == position) {
            return;
        }

        selectTab(position);
        if (tabClickListener != null) {
            tabClickListener.onTabClicked(position);
        }
    }

    /**
     * 选择某个位置的标签
     */
    public void selectTab(int position) {
        if (selectedIndex != -1) {
            updateTabStyle(tabContainer.getChildAt(selectedIndex), false);
        }
        // Needs a child at position; a visible dot is hidden, and its bean is reported to
        // PrefsHelper only this once.
        View dotView = tabContainer.getChildAt(position).findViewById(R.id.v_dot);
        if(dotView.getVisibility() == View.VISIBLE) {
            dotView.setVisibility(View.GONE);
            GiftTabBean bean = (GiftTabBean) dotView.getTag();
            PrefsHelper.markGiftTabShelf(bean.getTabName(), bean.getShelfDateline());
        }
        updateTabStyle(tabContainer.getChildAt(position), true);
        selectedIndex = position;
        // Redraws the indicator, which onDraw places from selectedIndex when the last tab is
        // selected.
        invalidate();
    }

    /**
     * 设置标签联动的ViewPager
     */

    public void bindViewPager(ViewPager pager, ArrayList<GiftTabBean> data) {
        viewPager = pager;
        // Adds without removing, so binding again registers the same listener a second time.
        viewPager.addOnPageChangeListener(pageChangeListener);
        // tabs must be non-null, because buildTabs reads its size.
        tabs = data;
        // No tab is styled as selected until selectTab runs.
        buildTabs();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (isInEditMode() || tabContainer.getChildCount() == 0) {
            return;
        }
        View currentTab ;
        float left;
        // When the last tab is selected, the bar stays centred under it and the swipe values are
        // ignored.
        if(selectedIndex == tabContainer.getChildCount() - 1) {
            currentTab = tabContainer.getChildAt(selectedIndex);
            left = currentTab.getLeft() + currentTab.getMeasuredWidth() / 2 - indicatorWidth/2;
        } else {
            currentTab = tabContainer.getChildAt(currentPosition);
            // Blends only while currentPosition is below the tab count minus two; e.g. with 5
            // tabs, positions 0 to 2 slide toward the next tab and position 3 stays on its own
            // centre.
            if (positionOffset > 0f && currentPosition >= 0 && currentPosition < tabContainer.getChildCount() - 2) {
                View nextTab = tabContainer.getChildAt(currentPosition + 1);
                float nextTabLeft = nextTab.getLeft();
                // Blends the two tab centres by the fraction; e.g. centres 90 and 210 at 0.5 give
                // 150, then half the width is subtracted.
                left = (positionOffset * nextTabLeft + (1f - positionOffset) * currentTab.getLeft() +
                        positionOffset * nextTab.getMeasuredWidth() / 2 + (1f - positionOffset) * currentTab.getMeasuredWidth() / 2 - indicatorWidth/2);
            } else {
                left = currentTab.getLeft()+currentTab.getMeasuredWidth() / 2 - indicatorWidth/2 ;
            }
        }
        indicatorRect.left = left;
        indicatorRect.right = left + indicatorWidth;
        // The bar is indicatorHeight tall and its bottom sits indicatorBottomMargin above the
        // strip's bottom.
        indicatorRect.top = getMeasuredHeight() - indicatorHeight - indicatorBottomMargin;
        indicatorRect.bottom = getMeasuredHeight() - indicatorBottomMargin;
        canvas.drawRect(indicatorRect, paint);
    }

    private class GiftPageChangeListener implements ViewPager.OnPageChangeListener {
        @Override
        public void onPageScrollStateChanged(int state) {
        }

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            if (tabContainer.getChildCount() <= 0) {
                return;
            }
            currentPosition = position;
            PagerSlideGiftTab.this.positionOffset = positionOffset;
            // The share of the current tab's width matching the swipe fraction, truncated to an
            // int.
            int offset = (int) (positionOffset * tabContainer.getChildAt(position).getWidth());
            scrollToTab(position, offset);
            postInvalidate();
        }

        @Override
        public void onPageSelected(int position) {
            // Calls selectTab directly, so it restyles tabs and clears dots but never calls the
            // TabClickListener.
            selectTab(position);
        }
    }

    /**
     * Called only from onTabClick, after the tab has been selected.
     */
    public interface TabClickListener {
        void onTabClicked(int position);
    }

    private class GiftTabClickListener implements OnClickListener {
        int position;

        GiftTabClickListener(int position) {
            this.position = position;
        }

        @Override
        public void onClick(View view) {
            onTabClick(position);
        }
    }

    public void setOnTabClickListener(TabClickListener listener) {
        tabClickListener = listener;
    }

    /**
     * 外部点击方式选中标签
     */
    public void setSelectedPosition(int position) {
        // Out-of-range positions are ignored; a valid one acts like a click, including the
        // listener call.
        if(position >= 0 && position < tabContainer.getChildCount()) {
            onTabClick(position);
        }
    }

    /**
     * 设置正常文本的颜色
     */
    public void setTextColor(int color) {
        normalTextColor = color;
        int count = tabContainer.getChildCount();
        for(int i = 0; i < count; i++) {
            // The selected tab keeps selectedTextColor.
            if(i != selectedIndex) {
                ((TextView) tabContainer.getChildAt(i).findViewById(R.id.tv_tab_name)).setTextColor(color);
            }
        }
    }
    public void setTextSize(int size) {
        // Only stored; tabs take the new size the next time updateTabStyle styles them.
        normalTextSize = size;
    }

}
