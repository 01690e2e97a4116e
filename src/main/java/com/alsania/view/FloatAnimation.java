/*
 * Moves the view along a parabola by setting the translation for each frame. x and y move linearly
 * from start to end, while height × 4t(1−t) is added to y.
 */
package com.alsania.view;

import android.view.animation.Animation;
import android.view.animation.Transformation;

/**
 * 抛物线位移动画：从 (fromX, fromY) 移到 (toX, toY)，途中按 height 偏出一段弧线
 * （height 为负时向上拱起，正时向下）。
 */
public class FloatAnimation extends Animation {
    private final float fromX;
    private final float fromY;
    private final float toX;
    private final float toY;
    private final float height;

    public FloatAnimation(long duration, float fromX, float fromY, float toX, float toY, float height) {
        this.fromX = fromX;
        this.fromY = fromY;
        this.toX = toX;
        this.toY = toY;
        this.height = height;
        setDuration(duration);
    }

    @Override
    protected void applyTransformation(float interpolatedTime, Transformation t) {
        // Example: from (0,0) to (100,0) with height −50, halfway gives (50, −50) and a quarter of
        // the way gives (25, −37.5).
        float x = fromX + (toX - fromX) * interpolatedTime;
        // 4*t*(1-t) 在中点取 1，两端为 0
        float y = fromY + (toY - fromY) * interpolatedTime
                + height * 4 * interpolatedTime * (1 - interpolatedTime);
        // setTranslate replaces the matrix, so each frame's offset is absolute, not added to the
        // previous frame.
        t.getMatrix().setTranslate(x, y);
    }
}
