/*
 * Clips a web view to a rounded rectangle with 8dp corners, set up from both constructors. The
 * radius is turned into pixels once; for example, 8 × density 2.75 gives 22 px. The outline uses
 * the view's width and height at the time it is built.
 */
package com.alsania.view;

import android.content.Context;
import android.graphics.Outline;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewOutlineProvider;

/**
 * 圆角的网页横幅 (房间海报位)：按 8dp 圆角裁剪
 */
public class CircleWebView extends X5WebView {

    public CircleWebView(Context context) {
        super(context);
        clipCorners();
    }

    public CircleWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        clipCorners();
    }

    private void clipCorners() {
        final float radius = 8 * getResources().getDisplayMetrics().density;
        setOutlineProvider(new ViewOutlineProvider() {
            @Override
            public void getOutline(View view, Outline outline) {
                outline.setRoundRect(0, 0, view.getWidth(), view.getHeight(), radius);
            }
        });
        setClipToOutline(true);
    }
}
