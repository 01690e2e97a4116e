/*
 * A GridView that lets go of touches in a band at its top as tall as the gift tab strip and
 * handles all other touches as usual.
 */
package com.alsania.show.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.GridView;

import com.alsania.ui.ShowSelfApp;
import com.bradavio.ui.R;

public class RoomGiftGridView extends GridView {

    /**
     * Read once, in pixels, from the application resources when the class loads, and shared by
     * every instance.
     */
    private static final int tabHeight = (int) ShowSelfApp.getAppContext().getResources().getDimension(R.dimen.room_gift_tab_height);

    public RoomGiftGridView(Context context) {
        super(context);
    }

    public RoomGiftGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    // Touches within the tab strip area are left to the views above the grid.
    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (ev.getY() <= tabHeight) return false;

        return super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // Returning false leaves touches in that band unconsumed, so they pass to the views
        // beneath the grid.
        if (ev.getY() <= tabHeight) return false;

        return super.onTouchEvent(ev);
    }
}
