/*
 * Inflates the room theme item layout and attaches it as children of this RelativeLayout, then
 * keeps the context and the shared image loader from ImageLoader.getInstance.
 */
package com.alsania.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.RelativeLayout;

import com.alsania.image.ImageLoader;
import com.bradavio.ui.R;

public class RoomThemeItem extends RelativeLayout {

    private Context context;
    private ImageLoader imageLoader;

    private int[] layoutIds = {R.id.room_theme_rl1, R.id.room_theme_rl2, R.id.room_theme_rl3};

    public RoomThemeItem(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RoomThemeItem(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        // Passing true attaches the inflated views under this layout, so findViewById on this view
        // can reach them.
        LayoutInflater.from(context).inflate(R.layout.room_theme_item, this, true);
        this.context = context;
        imageLoader = ImageLoader.getInstance(context);
    }
}
