/*
 * A draggable view meant to live in a window managed by WindowManager. Touch down records where
 * inside the view the finger landed, and each move places the window's top-left corner at the
 * finger's screen position minus that offset, clamped to the display. setWmParams must be called
 * before the first move, and the view must already be attached through this WindowManager.
 */
package com.alsania.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.WindowManager;
import android.widget.LinearLayout;

import com.alsania.utils.Utils;

/**
 * 可动的悬浮框
 */
public class FloatView extends LinearLayout {

    // 触摸点在控件内的偏移量
    private float touchOffsetX;
    private float touchOffsetY;

    // 触摸点屏幕坐标
    private float touchRawX;
    private float touchRawY;

    // 悬浮窗口管理器
    private WindowManager windowManager;

    // 布局窗口
    private WindowManager.LayoutParams windowParams;

    public FloatView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initWindowManager();
    }

    public FloatView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initWindowManager();
    }

    /** 初始化窗口管理器 */
    private void initWindowManager() {
        // 获取应用的Context
        WindowManager mWindowManager = (WindowManager) getContext().getApplicationContext()
                .getSystemService(Context.WINDOW_SERVICE);
        windowManager = mWindowManager;
    }

    /** 更新悬浮条在窗口中的位置 */
    private void updatePosition() {
        // These are the largest x and y that keep the whole view on the display.
        int width = windowManager.getDefaultDisplay().getWidth() - getWidth();
        int height = windowManager.getDefaultDisplay().getHeight() - getHeight();

        int showX = (int) (touchRawX - touchOffsetX);
        int showY = (int) (touchRawY - touchOffsetY);

        // Top-left gravity makes x and y measure from the display's top-left corner.
        windowParams.gravity = Gravity.LEFT | Gravity.TOP;

        if (showX < 0){
            showX = 0;
        }

        if (showY < 0){
            showY = 0;
        }

        // Clamp example: display 1080 wide, view 200, finger at 1050 with offset 20 gives 1030,
        // which is limited to 880.
        if (showX > width){
            showX = width;
        }

        if (showY > height){
            showY = height;
        }

        windowParams.x = showX;
        windowParams.y = showY;
        windowManager.updateViewLayout(this, windowParams);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // 获取相对屏幕的坐标，即以屏幕左上角为原点，纵坐标减去状态栏高度
        touchRawX = event.getRawX();
        // The status bar height is subtracted so y matches window coordinates below the status
        // bar.
        touchRawY = event.getRawY() - Utils.getStatusBarHeight();

        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                touchOffsetX = event.getX();
                touchOffsetY = event.getY();
                break;

            case MotionEvent.ACTION_UP:
                break;

            case MotionEvent.ACTION_MOVE:
                updatePosition();
                break;

            default:
                break;
        }

        // Consuming every event keeps move events coming for the whole drag.
        return true;
    }

    public void setWmParams(WindowManager.LayoutParams wmParams) {
        windowParams = wmParams;
    }
}
