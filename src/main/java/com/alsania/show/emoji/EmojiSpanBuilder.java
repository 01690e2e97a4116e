/*
 * Matches emoji keys the same way EmojiParser does but maps them to static PNG assets. It decodes
 * each image with Drawable.createFromStream and sizes the image span to 24dp or 16dp. Its static
 * map, pattern and key array are separate from EmojiParser's and are filled on the first
 * constructor call. Keys are used exactly as they appear in the resource arrays, with no backslash
 * collapsing.
 */
package com.alsania.show.emoji;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;

import com.alsania.utils.CenteredImageSpan;
import com.alsania.utils.DensityUtils;

import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class EmojiSpanBuilder {
	
	protected Context context;
	protected static Pattern emojiPattern;	
	protected static HashMap<String, String> emojiMap = new HashMap<>();
	public EmojiSpanBuilder(Context ctx){
		this.context=ctx;
		initEmojis();
	}
	private static String[] allEmojiKeys;
	private void initEmojis(){
		if(allEmojiKeys==null) {
			for(int i=0;i<EmojiResources.commonEmojiNames.length;i++){
				// Pairs each name with the PNG path at the same index, so the two arrays must line
				// up.
				emojiMap.put(EmojiResources.commonEmojiNames[i], EmojiResources.commonPngPaths[i]);
			}
			for(int i=0;i<EmojiResources.aristocratEmojiNames.length;i++){
				emojiMap.put(EmojiResources.aristocratEmojiNames[i], EmojiResources.aristocratPngPaths[i]);
			}
			for(int i=0;i<EmojiResources.vipEmojiNames.length;i++){
				emojiMap.put(EmojiResources.vipEmojiNames[i], EmojiResources.vipPngPaths[i]);
			}
			 allEmojiKeys = new String[EmojiResources.commonEmojiNames.length + EmojiResources.aristocratPngPaths.length + EmojiResources.vipEmojiNames.length];
			 System.arraycopy(EmojiResources.commonEmojiNames, 0, allEmojiKeys, 0, EmojiResources.commonEmojiNames.length);
			 System.arraycopy(EmojiResources.aristocratEmojiNames, 0, allEmojiKeys, EmojiResources.commonEmojiNames.length, EmojiResources.aristocratEmojiNames.length);
			 System.arraycopy(EmojiResources.vipEmojiNames, 0, allEmojiKeys, EmojiResources.commonEmojiNames.length + EmojiResources.aristocratEmojiNames.length, EmojiResources.vipEmojiNames.length);			 
			buildPattern();
		}
	}
	private void buildPattern() {

		// build one pattern for all emoji keys
		StringBuilder sb = new StringBuilder(allEmojiKeys.length * 3);
		sb.append('(');
		for (String key : allEmojiKeys) {
			sb.append(Pattern.quote(key));
			sb.append('|');
		}
		sb.replace(sb.length() - 1, sb.length(), ")");
		emojiPattern = Pattern.compile(sb.toString());
	}
	
	/**
	 * Returns null for null or empty msg; otherwise returns a copy of msg with an image span over
	 * each emoji whose asset loaded, and any emoji whose load failed is left as text.
	 */
	public SpannableStringBuilder buildSpannable(CharSequence msg, boolean big) {

		if (msg != null && !msg.toString().equals("")) {
			CharSequence text = msg;
			SpannableStringBuilder ssb = new SpannableStringBuilder(text);
			Matcher matcher = emojiPattern.matcher(text);
			while (matcher.find()) {
				InputStream as = null;
				try {
					as = context.getResources().getAssets()
							.open(emojiMap.get(matcher.group()));
					Drawable d = Drawable.createFromStream(as, null);			
					int size=0;
					if(big){
						size=DensityUtils.dip2px(24.0f);
					}else{
						size=DensityUtils.dip2px(16.0f);
					}
					// With big false on a 2x screen, size is 32px, so a 20x20 image gets 32x32
					// bounds.
					d.setBounds(0, 0, size * (d.getIntrinsicWidth()) / d.getIntrinsicHeight(), size);
					CenteredImageSpan span = new CenteredImageSpan(d);
					ssb.setSpan(span, matcher.start(), matcher.end(),
							Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
				} catch (IOException e) {
					e.printStackTrace();
				}finally{					
					// Closes the stream after both success and failure, so each match opens and
					// releases its own asset.
					if(as!=null){
						try {
							as.close();
						} catch (IOException e) {
							e.printStackTrace();
						}
					}
				}
			}
			return ssb;
		}
		return null;
	}

	/**
	 * Returns the PNG asset path for a key, or null when the key is unknown.
	 */
	public String getEmojiPath(String key){
		return emojiMap.get(key);
	}
}
