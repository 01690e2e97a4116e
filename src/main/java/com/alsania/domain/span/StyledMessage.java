/*
 * Public-field record of a message's plain and styled text, type and timestamp.
 */
package com.alsania.domain.span;

import android.text.SpannableStringBuilder;

public class StyledMessage {
    public SpannableStringBuilder styledText;
    public long timestamp;
    public int type;
    public String text;
}
