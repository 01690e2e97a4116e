/*
 * Public-field record for an animated emoji: its url, name, Bitmap frames, a free tag object and
 * its styled text.
 */
package com.alsania.domain.span;

import android.graphics.Bitmap;
import android.text.SpannableStringBuilder;

import java.util.ArrayList;

public class AnimatedEmoji {
	public String url;
	public String name;
	public ArrayList<Bitmap> frames;
	public Object tag;
	public SpannableStringBuilder styledText;
}
