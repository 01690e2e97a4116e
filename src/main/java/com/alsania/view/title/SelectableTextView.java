/*
 * Switches a pager tab title between two text sizes and bold on selection. Sizes are in sp and
 * both default to 14. The unselected size applies at once. The selected size only takes effect at
 * the next onSelected.
 */
package com.alsania.view.title;

import android.content.Context;
import android.util.TypedValue;

import net.lucode.hackware.magicindicator.buildins.commonnavigator.titles.SimplePagerTitleView;

/**
 * 标签标题：选中时用选中颜色、选中字号并加粗，未选中时恢复普通颜色和字号。
 */
public class SelectableTextView extends SimplePagerTitleView {
    private float titleTextSize = 14;
    private float selectedTextSize = 14;

    public SelectableTextView(Context context) {
        super(context);
    }

    /**
     * 未选中时的字号（sp）
     */
    public void setTitleTextSize(float size) {
        titleTextSize = size;
        setTextSize(TypedValue.COMPLEX_UNIT_SP, size);
    }

    /**
     * 选中时的字号（sp）
     */
    public void setSelectedTextSize(float size) {
        // Stored only; the current text is not resized until the tab is next selected.
        selectedTextSize = size;
    }

    @Override
    public void onSelected(int index, int totalCount) {
        super.onSelected(index, totalCount);
        setTextSize(TypedValue.COMPLEX_UNIT_SP, selectedTextSize);
        // Bold is drawn by the paint, so the typeface itself is unchanged.
        getPaint().setFakeBoldText(true);
    }

    @Override
    public void onDeselected(int index, int totalCount) {
        super.onDeselected(index, totalCount);
        setTextSize(TypedValue.COMPLEX_UNIT_SP, titleTextSize);
        getPaint().setFakeBoldText(false);
    }
}
