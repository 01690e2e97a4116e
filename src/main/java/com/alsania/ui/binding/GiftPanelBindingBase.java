/*
 * Holds six plain views and two text views of the gift panel as public final fields. The protected
 * constructor assigns them once, after ViewDataBinding receives the root and the observed-field
 * count.
 */
package com.alsania.ui.binding;

import android.view.View;
import android.widget.TextView;

import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

public abstract class GiftPanelBindingBase extends ViewDataBinding {

    public final View viewFirst;
    public final View viewSecond;
    public final View viewThird;
    public final View viewFourth;
    public final View viewSixth;
    public final View viewFifth;
    public final TextView textFirst;
    public final TextView textSecond;


    /**
     * viewSixth comes before viewFifth in both the fields and these parameters, so a caller
     * passing by position must give the sixth view in the fifth place.
     */
    protected GiftPanelBindingBase(DataBindingComponent bindingComponent, View root, int localFieldCount
        , View viewFirst, View viewSecond, View viewThird, View viewFourth, View viewSixth
        , View viewFifth, TextView textFirst, TextView textSecond) {
        super(bindingComponent, root, localFieldCount);
        this.viewFirst = viewFirst;
        this.viewSecond = viewSecond;
        this.viewThird = viewThird;
        this.viewFourth = viewFourth;
        this.viewSixth = viewSixth;
        this.viewFifth = viewFifth;
        this.textFirst = textFirst;
        this.textSecond = textSecond;
    }

}
