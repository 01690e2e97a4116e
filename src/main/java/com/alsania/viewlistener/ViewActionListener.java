/*
 * Callback that receives a View together with its VoiceLinkedUser data.
 */
package com.alsania.viewlistener;

import android.view.View;

import com.alsania.model.VoiceLinkedUser;

public interface ViewActionListener {
    void onAction(View v,VoiceLinkedUser data);
}
