/*
 * Reuses the static pattern and GIF map inherited from EmojiParser to replace every emoji key with
 * a 24dp animated image span, with no text color, size or stop frame. Returns null for null or
 * empty input.
 */
package com.alsania.show.emoji;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;

import com.alsania.utils.CenteredImageSpan;
import com.alsania.utils.DensityUtils;
import com.alsania.utils.span.AssetAnimatedDrawable;

import java.io.IOException;
import java.util.regex.Matcher;

public class SimpleEmojiSpanner extends EmojiParser {

	public SimpleEmojiSpanner(Context ctx) {
		super(ctx);
	}

	public SpannableStringBuilder buildSpannable(String msg) {

		if (msg != null && !msg.equals("")) {
			String text = msg;
			SpannableStringBuilder ssb = new SpannableStringBuilder(text);
			Matcher matcher = emojiPattern.matcher(text);
			// A key whose asset fails to open is left as plain text, and matching continues with
			// the next key.
			while (matcher.find()) {
				try {
					Drawable d = new AssetAnimatedDrawable(
							context.getAssets(), emojiMap.get(matcher.group()));
					int size =DensityUtils.dip2px(24.0f);
					d.setBounds(0, 0, size * (d.getIntrinsicWidth())
							/ d.getIntrinsicHeight(), size);
					CenteredImageSpan span = new CenteredImageSpan(d);
					ssb.setSpan(span, matcher.start(), matcher.end(),
							Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			return ssb;
		}
		return null;
	}

}
