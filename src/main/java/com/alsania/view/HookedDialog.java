/*
 * Dialog that notifies its owning ArmyMainFragment: show() calls showCoverDialog before
 * displaying, and dismiss() calls resetTitleIcon and dismissCoverDialog before closing.
 */
package com.alsania.view;

import android.app.Dialog;
import android.content.Context;

import com.alsania.army.ArmyMainFragment;

/**
 * 显示和消失时通知所属的Fragment
 */
public class HookedDialog extends Dialog {
    private ArmyMainFragment fragment;
    public HookedDialog(Context context, ArmyMainFragment fragment, int theme) {
        super(context, theme);
        this.fragment = fragment;
    }

    @Override
    public void dismiss() {
        fragment.resetTitleIcon();
        fragment.dismissCoverDialog();
        super.dismiss();
    }

    @Override
    public void show() {
    	fragment.showCoverDialog();
        super.show();
    }
    
}
