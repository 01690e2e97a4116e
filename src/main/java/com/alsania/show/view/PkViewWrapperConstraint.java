package com.alsania.show.view;

import android.view.View;

import androidx.constraintlayout.widget.ConstraintLayout;

/**
 * 让属性动画改变 ConstraintLayout 子视图的横向权重 (属性名 "weight")，PK 进度条用它移动分界
 */
public class PkViewWrapperConstraint {
    private final View target;

    public PkViewWrapperConstraint(View target) {
        this.target = target;
    }

    public float getWeight() {
        return ((ConstraintLayout.LayoutParams) target.getLayoutParams()).horizontalWeight;
    }

    public void setWeight(float weight) {
        ConstraintLayout.LayoutParams params = (ConstraintLayout.LayoutParams) target.getLayoutParams();
        params.horizontalWeight = weight;
        target.setLayoutParams(params);
    }
}
