/*
 * Exposes the PK progress views as public final fields: three TextViews named for the two scores
 * and the timer, and five plain views (vOtherProgress, vOwnProgress, vPkType, vProgressBg and
 * vVsLocator). All of them are fixed by the protected constructor.
 */
package com.alsania.ui.binding;

import android.view.View;
import android.widget.TextView;

import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

public abstract class PkProgressBindingBase extends ViewDataBinding {

    public final TextView tvOtherScore;
    public final TextView tvOwnScore;
    public final TextView tvTimer;
    public final View vOtherProgress;
    public final View vOwnProgress;
    public final View vPkType;
    public final View vProgressBg;
    public final View vVsLocator;


    /**
     * Callers must pass the views in this alphabetical order. The five plain View parameters share
     * one type, so swapping two of them still compiles.
     */
    protected PkProgressBindingBase(DataBindingComponent bindingComponent, View root, int localFieldCount
        , TextView tvOtherScore, TextView tvOwnScore, TextView tvTimer, View vOtherProgress
        , View vOwnProgress, View vPkType, View vProgressBg, View vVsLocator) {
        super(bindingComponent, root, localFieldCount);
        this.tvOtherScore = tvOtherScore;
        this.tvOwnScore = tvOwnScore;
        this.tvTimer = tvTimer;
        this.vOtherProgress = vOtherProgress;
        this.vOwnProgress = vOwnProgress;
        this.vPkType = vPkType;
        this.vProgressBg = vProgressBg;
        this.vVsLocator = vVsLocator;
    }

}
