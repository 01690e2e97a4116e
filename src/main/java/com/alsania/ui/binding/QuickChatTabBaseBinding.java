package com.alsania.ui.binding;

import android.view.View;

import androidx.databinding.ViewDataBinding;
import androidx.viewpager.widget.ViewPager;

import com.alsania.show.view.QuickChatPagerSlideTab;

/**
 * Base binding pairing a QuickChatPagerSlideTab with its ViewPager.
 */
public abstract class QuickChatTabBaseBinding extends ViewDataBinding{
    public final QuickChatPagerSlideTab tabBar;
    public final ViewPager viewPager;
    /**
     * The tab bar comes first, then the pager.
     */
    protected QuickChatTabBaseBinding(androidx.databinding.DataBindingComponent component, View root, int localFieldCount,
                              QuickChatPagerSlideTab tabBar, ViewPager viewPager) {
        super(component, root, localFieldCount);
        this.tabBar = tabBar;
        this.viewPager = viewPager;
    }
}
