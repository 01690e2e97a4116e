package com.alsania.show.emoji;

import android.content.Context;

import com.alsania.ui.ShowSelfApp;

/**
 * Shows the emoji codes of a profile text (the intro on the cards and the profile editor) as
 * emoji images.
 */
public class ConstellationHelper {
    private static ConstellationHelper instance;
    private EmojiSpanBuilder spanBuilder;

    private ConstellationHelper(Context context) {
        spanBuilder = new EmojiSpanBuilder(context);
    }

    public static synchronized ConstellationHelper getInstance() {
        if (instance == null) {
            instance = new ConstellationHelper(ShowSelfApp.getAppContext());
        }
        return instance;
    }

    /**
     * Null or empty text gives an empty text.
     */
    public CharSequence parseEmoji(String text) {
        CharSequence result = spanBuilder.buildSpannable(text, false);
        return result == null ? "" : result;
    }
}
