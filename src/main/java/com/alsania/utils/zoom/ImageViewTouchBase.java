package com.alsania.utils.zoom;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.alsania.utils.zoom.graphics.FastBitmapDrawable;

/**
 * ImageView showing a bitmap as a FastBitmapDrawable, laid out by its DisplayType.
 */
public class ImageViewTouchBase extends ImageView {

    public enum DisplayType {
        /** the image's own size */
        NONE,
        /** scaled to fit the view */
        FIT_TO_SCREEN,
        /** scaled down only if bigger than the view */
        FIT_IF_BIGGER
    }

    private DisplayType displayType = DisplayType.FIT_IF_BIGGER;

    public ImageViewTouchBase(Context context, AttributeSet attrs) {
        super(context, attrs);
        applyDisplayType();
    }

    public void setDisplayType(DisplayType type) {
        displayType = type;
        applyDisplayType();
    }

    public DisplayType getDisplayType() {
        return displayType;
    }

    private void applyDisplayType() {
        switch (displayType) {
            case FIT_TO_SCREEN:
                setScaleType(ScaleType.FIT_CENTER);
                break;
            case FIT_IF_BIGGER:
                setScaleType(ScaleType.CENTER_INSIDE);
                break;
            default:
                setScaleType(ScaleType.CENTER);
                break;
        }
    }

    @Override
    public void setImageBitmap(Bitmap bitmap) {
        setImageDrawable(bitmap == null ? null : new FastBitmapDrawable(getResources(), bitmap));
    }
}
