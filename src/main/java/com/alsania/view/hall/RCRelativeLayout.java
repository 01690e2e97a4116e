/*
 * A RelativeLayout whose outline is a rounded rectangle of the current radius, with clipping to
 * that outline on, so children are cut at the corners. setRadius re-requests the outline.
 */
package com.alsania.view.hall;

import android.content.Context;
import android.graphics.Outline;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewOutlineProvider;
import android.widget.RelativeLayout;

/**
 * 圆角的 RelativeLayout：子视图按圆角裁剪
 */
public class RCRelativeLayout extends RelativeLayout {
    private float radius;

    public RCRelativeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOutlineProvider(new ViewOutlineProvider() {
            @Override
            public void getOutline(View view, Outline outline) {
                // The radius is read each time the outline is built, so the value from setRadius
                // applies; at 0 the corners are square.
                outline.setRoundRect(0, 0, view.getWidth(), view.getHeight(), radius);
            }
        });
        setClipToOutline(true);
    }

    public void setRadius(float radius) {
        this.radius = radius;
        invalidateOutline();
    }
}
