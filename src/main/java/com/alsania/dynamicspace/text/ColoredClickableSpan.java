package com.alsania.dynamicspace.text;

import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.view.View;

import com.alsania.ui.ShowSelfApp;
import com.bradavio.ui.R;

/**
 * ClickableSpan with a fixed text color, no underline and no shadow.
 *
 */

public abstract class ColoredClickableSpan extends ClickableSpan implements View.OnClickListener{

    /*Default text color resource*/
    private int defaultColorRes = R.color.praise_item_default;
    /**
     * Resolved once per span instance from the application resources.
     */
    private int textColor = ShowSelfApp.getInstance().getResources().getColor(defaultColorRes);

    @Override
    public void updateDrawState(TextPaint ds) {
        super.updateDrawState(ds);
        ds.setColor(textColor);
        ds.setUnderlineText(false);
        // Applied after the base class, so these settings override its link color and underline.
        ds.clearShadowLayer();
    }
}
