/*
 * Callback that receives a clicked view together with the advertisement's details and display
 * settings.
 */
package com.alsania.message;

import android.view.View;

public interface AdClickListener {
    void onAdAction(View view, String hyperLink, String adTitle, int duration, 
                   String imagePath, int type, int parentId, String authCode, 
                   String roomId, boolean needVerify, int adId, String imageUrl);
}
