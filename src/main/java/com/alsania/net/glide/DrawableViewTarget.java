/*
 * Glide target that sets the finished drawable as a view's background rather than as its image,
 * and ignores the transition.
 */
package com.alsania.net.glide;

import android.graphics.drawable.Drawable;
import android.os.Build;
import android.view.View;

/**
 * Glide target that sets the loaded drawable as the background of a view.
 */
public class DrawableViewTarget extends com.bumptech.glide.request.target.SimpleTarget<Drawable>{


    private View view;
    public DrawableViewTarget(View view){
        this.view=view;
    }

    @Override
    public void onResourceReady(Drawable drawable, com.bumptech.glide.request.transition.Transition<? super Drawable> transition) {

        // View.setBackground exists from API 16 (Jelly Bean); older devices fall back to the
        // deprecated setBackgroundDrawable.
        if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.JELLY_BEAN){
            view.setBackground(drawable);
        }else{
            view.setBackgroundDrawable(drawable);
        }
    }
}
