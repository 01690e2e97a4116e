package com.alsania.view;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;

import com.bradavio.ui.R;

/**
 * Dialog with transparent background
 */
public class TransparentDialogHelper extends DialogHelper{
    private Dialog dialog;
    private DialogInterface.OnCancelListener cancelListener;
    private DialogInterface.OnDismissListener dismissListener;
	private boolean touchOutsideCancelable = true;
	private boolean cancelable = false;
    private View contentView;
	
    @Override
    public Dialog showDialog(Context context, View contentView, float widthPct, int win_Gravity) {
        return showDialog(context, contentView, widthPct, win_Gravity, -100, -100, 0);
    }

    @Override
    public Dialog showDialog(Context context, View contentView, float widthPct, int win_Gravity, int animations) {
        return showDialog(context, contentView, widthPct, win_Gravity, -100, -100, animations);
    }

    @Override
    public Dialog showDialog(Context context, View contentView, float widthPct, int win_Gravity, int windowWidth, int windowHeight, int animations) {
    	this.contentView = contentView;
    	dialog = new Dialog(context, R.style.dialog_transparent);
    	dialog.setCancelable(cancelable);
    	if (cancelListener != null)
    		dialog.setOnCancelListener(cancelListener);
    	if (dismissListener != null)
    		dialog.setOnDismissListener(dismissListener);
    	contentView.setMinimumWidth((int) (widthPct * dialog.getWindow().getWindowManager().getDefaultDisplay().getWidth()));
    	dialog.setContentView(contentView);
    	dialog.getWindow().setGravity(win_Gravity);
    	if (animations != 0)
    		dialog.getWindow().setWindowAnimations(animations);
    	if (windowHeight != -100 && windowWidth != -100)
    		dialog.getWindow().setLayout(windowWidth, windowHeight);
    	dialog.setCanceledOnTouchOutside(touchOutsideCancelable);
        try {
            dialog.show();
        }
        catch (Exception e){

        }
    	return dialog;
	}
    
    /**设置dismiss监听*/
    @Override
    public void setOnDismissListener(DialogInterface.OnDismissListener mOnDismissListener){
    	this.dismissListener = mOnDismissListener;
    	if (dialog != null)
    		dialog.setOnDismissListener(mOnDismissListener);
    }
    
    /**点击空白处是否关闭dialog*/
    @Override
    public void setTouchOutsideCancelable(boolean mTouchOutsideCancelable){
    	this.touchOutsideCancelable = mTouchOutsideCancelable;
    }
    
    @Override
    public boolean isShowing(){
    	return dialog != null && dialog.isShowing();
    }
    
    /**设置能否被返回键取消*/
    @Override
    public void setCancelable(boolean mCancelable){
    	this.cancelable = mCancelable;
    }
    
    @Override
    public void cancelIfAttached() {
        if (dialog != null && dialog.isShowing()) {
            dialog.cancel();
        }
    }
    
    @Override
    public void dismissIfAttached(){
    	if(dialog != null && dialog.isShowing()){
			dialog.dismiss();
		}
    }

    @Override
    public View getContentView() {
        return contentView;
    }
}
