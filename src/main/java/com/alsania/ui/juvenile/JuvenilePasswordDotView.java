/*
 * Draws one dot of a password indicator: a circle of 5dp radius at the view's center, painted in
 * the filled color when selected and in the transparent empty color otherwise. select and deselect
 * change the paint color and request a redraw. The selected flag makes a repeated call to either
 * one do nothing.
 */
package com.alsania.ui.juvenile;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.alsania.ui.R;
import com.alsania.utils.DensityUtils;

public class JuvenilePasswordDotView extends View {

    private int emptyColor;
    private int filledColor;
    private Paint paint;
    private int radius;
    private boolean selected = false;

    public JuvenilePasswordDotView(Context context) {
        this(context, null);
    }

    public JuvenilePasswordDotView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public JuvenilePasswordDotView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        emptyColor = getResources().getColor(R.color.transparent);
        filledColor = Color.parseColor("#333333");
        radius = DensityUtils.dpToPx(5.0F);
        paint = new Paint();
        paint.setAntiAlias(true);
        paint.setDither(true);
        paint.setColor(emptyColor);
    }

    public void select(){
        if(!selected){
            paint.setColor(filledColor);
            // postInvalidate lets these calls come from any thread, and the color is set first so
            // the redraw uses the new color.
            postInvalidate();
            selected = true;
        }
    }

    public void deselect(){
        if(selected){
            paint.setColor(emptyColor);
            postInvalidate();
            selected = false;
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // The center uses integer division, so an odd size rounds down: a width of 21 gives x 10.
        // The circle is clipped if the view is smaller than twice the radius.
        canvas.drawCircle(getMeasuredWidth()/2, getMeasuredHeight()/2, radius, paint);
    }
}
