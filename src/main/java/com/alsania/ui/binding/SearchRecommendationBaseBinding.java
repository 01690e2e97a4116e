/*
 * Holds public final references to two SearchRecommendationView instances from one layout, set
 * once by SearchRecommendationBinding's constructor, which passes 0 as localFieldCount;
 * ViewDataBinding keeps the root and handles rebinding.
 */
package com.alsania.ui.binding;

import android.view.View;

import androidx.databinding.ViewDataBinding;

import com.alsania.view.SearchRecommendationView;

public abstract class SearchRecommendationBaseBinding extends ViewDataBinding{
    public final SearchRecommendationView firstRecommendationView;
    public final SearchRecommendationView secondRecommendationView;
    /**
     * Stores the first argument in firstRecommendationView and the second in
     * secondRecommendationView.
     */
    protected SearchRecommendationBaseBinding(androidx.databinding.DataBindingComponent component, View root, int localFieldCount,
                                              SearchRecommendationView firstRecommendationView, SearchRecommendationView secondRecommendationView) {
        super(component, root, localFieldCount);
        this.firstRecommendationView = firstRecommendationView;
        this.secondRecommendationView = secondRecommendationView;
    }
}
