package com.alsania.view;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Build;
import android.view.View;
import android.view.WindowManager;

import com.alsania.utils.Utils;
import com.bradavio.ui.R;

public class DialogHelper {
    private Dialog dialog;
    private DialogInterface.OnCancelListener cancelListener;
    private boolean touchOutsideCancelable = true;
    private boolean cancelable = false;
    private View contentView;

    private void applyFullscreenFlag() {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
            return;
        }
        dialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
    }

    public Dialog showDialog(Context context, View contentView, float widthPct, int win_Gravity) {
        return showDialog(context, contentView, widthPct, win_Gravity, -100, -100, 0);
    }

    public Dialog showDialog(Context context, View contentView, float widthPct, int win_Gravity, int animations) {
        return showDialog(context, contentView, widthPct, win_Gravity, -100, -100, animations);
    }

    public Dialog showDialog(Context context, View contentView, float widthPct, int win_Gravity, int windowWidth, int windowHeight, int animations) {
        return showDialogWithKeyListener(context, contentView, widthPct, win_Gravity, windowWidth, windowHeight, animations, null);
    }

    public Dialog showDialog(Context context, View contentView, float widthPct, int win_Gravity, int windowWidth, int windowHeight, int animations, int themeId) {
        if ((context == null) || (contentView == null)) {
            return null;
        } else {
            this.contentView = contentView;
            this.dialog = new Dialog(context, themeId);
            applyFullscreenFlag();
            this.dialog.setCancelable(cancelable);
            if (cancelListener != null) {
                this.dialog.setOnCancelListener(cancelListener);
            }
            contentView.setMinimumWidth((int) (widthPct * dialog.getWindow().getWindowManager().getDefaultDisplay().getWidth()));
            this.dialog.setContentView(contentView);
            this.dialog.getWindow().setGravity(win_Gravity);
            if (animations != 0) {
                this.dialog.getWindow().setWindowAnimations(animations);
            }
            if ((windowHeight != -100) && (windowWidth != -100)) {
                this.dialog.getWindow().setLayout(windowWidth, windowHeight);
            }
            this.dialog.setCanceledOnTouchOutside(touchOutsideCancelable);
            this.dialog.show();
            return this.dialog;
        }
    }

    /**
     * 设置dismiss监听
     */
    public void setOnDismissListener(DialogInterface.OnDismissListener onDismissListener) {
        if (this.dialog != null) {
            this.dialog.setOnDismissListener(onDismissListener);
        }
    }

    /**
     * 点击空白处是否关闭dialog
     */
    public void setTouchOutsideCancelable(boolean mTouchOutsideCancelable) {
        touchOutsideCancelable = mTouchOutsideCancelable;
    }

    public boolean isShowing() {
        return (dialog != null) && dialog.isShowing();
    }

    public Dialog showDialogNoDim(Context context, View contentView, float widthPct, int win_Gravity, int windowWidth, int windowHeight, int animations, int themeId) {
        if ((context == null) || (contentView == null)) {
            return null;
        } else {
            this.contentView = contentView;
            this.dialog = new Dialog(context, themeId);
            applyFullscreenFlag();
            this.dialog.setCancelable(cancelable);
            if (cancelListener != null) {
                this.dialog.setOnCancelListener(cancelListener);
            }
            contentView.setMinimumWidth((int) (widthPct * dialog.getWindow().getWindowManager().getDefaultDisplay().getWidth()));
            this.dialog.setContentView(contentView);
            this.dialog.getWindow().setGravity(win_Gravity);
            this.dialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
            if (animations != 0) {
                this.dialog.getWindow().setWindowAnimations(animations);
            }
            if ((windowHeight != -100) && (windowWidth != -100)) {
                this.dialog.getWindow().setLayout(windowWidth, windowHeight);
            }
            this.dialog.setCanceledOnTouchOutside(touchOutsideCancelable);
            this.dialog.show();
            return this.dialog;
        }
    }

    public Dialog showDialogWithKeyListener(Context context, View contentView, float widthPct, int win_Gravity, int windowWidth, int windowHeight, int animations, DialogInterface.OnKeyListener onKeyListener) {
        if ((context == null) || (contentView == null)) {
            return null;
        } else {
            this.contentView = contentView;
            this.dialog = new Dialog(context, R.style.dialog);
            this.dialog.setCancelable(cancelable);
            if (cancelListener != null) {
                this.dialog.setOnCancelListener(cancelListener);
            }
            contentView.setMinimumWidth((int) (widthPct * dialog.getWindow().getWindowManager().getDefaultDisplay().getWidth()));
            applyFullscreenFlag();
            this.dialog.setContentView(contentView);
            this.dialog.getWindow().setGravity(win_Gravity);
            if (animations != 0) {
                this.dialog.getWindow().setWindowAnimations(animations);
            }
            if ((windowHeight != -100) && (windowWidth != -100)) {
                this.dialog.getWindow().setLayout(windowWidth, windowHeight);
            }
            this.dialog.setCanceledOnTouchOutside(touchOutsideCancelable);
            if (onKeyListener != null) {
                this.dialog.setOnKeyListener(onKeyListener);
            }
            this.dialog.show();
            return this.dialog;
        }
    }

    public Dialog showDialogNoDimWithKeyListener(Context context, View contentView, float widthPct, int win_Gravity, int windowWidth, int windowHeight, int animations, DialogInterface.OnKeyListener onKeyListener) {
        if ((context == null) || (contentView == null)) {
            return null;
        } else {
            this.contentView = contentView;
            this.dialog = new Dialog(context, R.style.dialog);
            this.dialog.setCancelable(cancelable);
            if (cancelListener != null) {
                this.dialog.setOnCancelListener(cancelListener);
            }
            contentView.setMinimumWidth((int) (widthPct * dialog.getWindow().getWindowManager().getDefaultDisplay().getWidth()));
            applyFullscreenFlag();
            this.dialog.setContentView(contentView);
            this.dialog.getWindow().setGravity(win_Gravity);
            this.dialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
            if (animations != 0) {
                this.dialog.getWindow().setWindowAnimations(animations);
            }
            if ((windowHeight != -100) && (windowWidth != -100)) {
                this.dialog.getWindow().setLayout(windowWidth, windowHeight);
            }
            this.dialog.setCanceledOnTouchOutside(touchOutsideCancelable);
            if (onKeyListener != null) {
                this.dialog.setOnKeyListener(onKeyListener);
            }
            this.dialog.show();
            return this.dialog;
        }
    }

    public void dismissIfAttached() {
        if ((dialog != null) && dialog.isShowing() && Utils.isContextValid(dialog.getContext())) {
            dialog.dismiss();
        }
    }

    public void setCancelable(boolean mCancelable) {
        cancelable = mCancelable;
    }

    public void cancelIfAttached() {
        if ((dialog != null) && dialog.isShowing() && Utils.isContextValid(dialog.getContext())) {
            dialog.cancel();
        }
    }

    public View getContentView() {
        return contentView;
    }

}
