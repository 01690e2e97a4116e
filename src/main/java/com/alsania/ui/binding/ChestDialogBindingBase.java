/*
 * Declares the chest dialog's views as public final fields of a ViewDataBinding, so code that
 * inflates the dialog reaches each view directly instead of searching the view tree. A subclass
 * supplies every view through the one protected constructor. That constructor first hands the root
 * and field count to ViewDataBinding and then stores the views, which cannot change afterwards.
 */
package com.alsania.ui.binding;

import android.view.View;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.alsania.show.view.RoomNewbieDialogChestItem;

public abstract class ChestDialogBindingBase extends ViewDataBinding {

    public final View btnCloseRules;
    public final View btnOpenChest;
    public final ConstraintLayout chestContainer;
    /**
     * There are five chest item views of the same custom type, named first to fifth. The
     * constructor takes them in alphabetical order (fifth, first, fourth, second, third), so a
     * caller passing them by position must follow that order.
     */
    public final RoomNewbieDialogChestItem chestItemFifth;
    public final RoomNewbieDialogChestItem chestItemFirst;
    public final RoomNewbieDialogChestItem chestItemFourth;
    public final RoomNewbieDialogChestItem chestItemSecond;
    public final RoomNewbieDialogChestItem chestItemThird;
    public final View firstRowItemsLocator;
    public final View giftTagFirst;
    public final View giftTagThird;
    public final ConstraintLayout rulesContainer;
    public final View secondRowItemsLocator;
    public final View vBg;
    public final View vRules;
    public final View vRulesFg;


    /**
     * localFieldCount is the number of observable fields ViewDataBinding tracks, and
     * ChestDialogBinding passes 0. Each view argument is stored as given, so a null argument
     * leaves that field null.
     */
    protected ChestDialogBindingBase(DataBindingComponent bindingComponent, View root, int localFieldCount
        , View btnCloseRules, View btnOpenChest, ConstraintLayout chestContainer
        , RoomNewbieDialogChestItem chestItemFifth, RoomNewbieDialogChestItem chestItemFirst, RoomNewbieDialogChestItem chestItemFourth
        , RoomNewbieDialogChestItem chestItemSecond, RoomNewbieDialogChestItem chestItemThird, View firstRowItemsLocator
        , View giftTagFirst, View giftTagThird, ConstraintLayout rulesContainer
        , View secondRowItemsLocator, View vBg, View vRules, View vRulesFg) {
        super(bindingComponent, root, localFieldCount);
        this.btnCloseRules = btnCloseRules;
        this.btnOpenChest = btnOpenChest;
        this.chestContainer = chestContainer;
        this.chestItemFifth = chestItemFifth;
        this.chestItemFirst = chestItemFirst;
        this.chestItemFourth = chestItemFourth;
        this.chestItemSecond = chestItemSecond;
        this.chestItemThird = chestItemThird;
        this.firstRowItemsLocator = firstRowItemsLocator;
        this.giftTagFirst = giftTagFirst;
        this.giftTagThird = giftTagThird;
        this.rulesContainer = rulesContainer;
        this.secondRowItemsLocator = secondRowItemsLocator;
        this.vBg = vBg;
        this.vRules = vRules;
        this.vRulesFg = vRulesFg;
    }

}
