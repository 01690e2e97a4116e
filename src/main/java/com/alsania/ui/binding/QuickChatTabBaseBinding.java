/*
 * Holds public final references to a PagerSlidTab and a ViewPager for one layout;
 * QuickChatTabBinding sets both through the constructor and passes 0 as localFieldCount.
 */
package com.alsania.ui.binding;

import android.view.View;

import androidx.databinding.ViewDataBinding;
import androidx.viewpager.widget.ViewPager;

import com.alsania.view.PagerSlidTab;

/**
 * Base binding pairing a PagerSlidTab with its ViewPager.
 */
public abstract class QuickChatTabBaseBinding extends ViewDataBinding{
    public final PagerSlidTab tabBar;
    public final ViewPager viewPager;
    /**
     * Forwards component, root and localFieldCount to ViewDataBinding before storing the two
     * views.
     */
    protected QuickChatTabBaseBinding(androidx.databinding.DataBindingComponent component, View root, int localFieldCount,
                              PagerSlidTab tabBar, ViewPager viewPager) {
        super(component, root, localFieldCount);
        this.tabBar = tabBar;
        this.viewPager = viewPager;
    }
}
