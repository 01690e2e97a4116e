/*
 * Turns chat text into spannables where each known emoji key becomes an animated GIF image span
 * loaded from assets, and the text between emojis gets a color and an optional size. The first
 * constructor call fills the static key-to-GIF-path map and one alternation regex from the three
 * name lists in EmojiResources. These static fields are shared by every instance and by
 * SimpleEmojiSpanner. appendColoredEmojiText first asks parseSelfEmojiIndexes which vip emoji
 * offsets carry a "selfEmoji" frame number, then walks the same matches, using
 * StoppingEmojiDrawable for those offsets and AssetAnimatedDrawable for all others.
 */
package com.alsania.show.emoji;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;

import com.alsania.utils.CenteredImageSpan;
import com.alsania.utils.DensityUtils;
import com.alsania.utils.span.AssetAnimatedDrawable;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONObject;

public class EmojiParser {
	
	/**
	 * Used only to reach the AssetManager when emoji drawables are built.
	 */
	protected Context context;
	/**
	 * One alternation of every quoted key, set by buildPattern; it stays null until initEmojis has
	 * run once.
	 */
	protected static Pattern emojiPattern;
	private static String[] unescapedEmojiKeys; //用于显示时过滤后的表情key, 去掉表情里面的\\符号
	/**
	 * Doubles as the "already initialized" flag in initEmojis, since it is set only after the maps
	 * are filled.
	 */
	private static String[] allEmojiKeys;
	/**
	 * Maps an emoji key to its GIF asset path. Later puts overwrite earlier ones, so a key that
	 * appears in several lists takes the vip path first, then the aristocrat path, then the common
	 * path.
	 */
	protected static HashMap<String, String> emojiMap = new HashMap<>();
	
	public EmojiParser(Context ctx){
		this.context=ctx;
		initEmojis();
	}
	
	/**
	 * Runs its body only while allEmojiKeys is null, so every instance after the first reuses the
	 * static map and pattern. Names are paired with GIF paths by index, so each name array must be
	 * no longer than its path array, or the put loop throws ArrayIndexOutOfBoundsException.
	 */
	private void initEmojis(){
		if(allEmojiKeys==null) {
			unescapedEmojiKeys = new String[EmojiResources.commonEmojiNames.length];
			for (int i = 0; i < EmojiResources.commonEmojiNames.length; i++) {
				// Collapses each doubled backslash to one, so the characters a\\b become a\b
				// before the key is stored and matched.
				unescapedEmojiKeys[i] = EmojiResources.commonEmojiNames[i].replace("\\\\", "\\");
			}
			for (int i = 0; i < unescapedEmojiKeys.length; i++) {
				emojiMap.put(unescapedEmojiKeys[i], EmojiResources.commonGifPaths[i]);
			}
			for (int i = 0; i < EmojiResources.aristocratEmojiNames.length; i++) {
				emojiMap.put(EmojiResources.aristocratEmojiNames[i], EmojiResources.aristocratGifPaths[i]);
			}
			for (int i = 0; i < EmojiResources.vipEmojiNames.length; i++) {
				emojiMap.put(EmojiResources.vipEmojiNames[i], EmojiResources.vipGifPaths[i]);
			}
			 // Keys are laid out as common, then aristocrat, then vip; that order becomes the
			 // order of the alternatives in the pattern.
			 allEmojiKeys = new String[EmojiResources.commonEmojiNames.length + EmojiResources.aristocratPngPaths.length + EmojiResources.vipEmojiNames.length];
			 System.arraycopy(unescapedEmojiKeys, 0, allEmojiKeys, 0, EmojiResources.commonEmojiNames.length);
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
			// A null slot in allEmojiKeys is skipped so that it adds no alternative.
			if(key==null)
				continue;
			sb.append(Pattern.quote(key));
			sb.append('|');
		}
		sb.replace(sb.length() - 1, sb.length(), ")");
		emojiPattern = Pattern.compile(sb.toString());
	}

    /**
     * Maps a vip emoji's start offset in msg to a frame number from jbject's "selfEmoji" array.
     * The n-th vip match is paired with the n-th value, and non-vip matches use up no value.
     * Example: vip matches at offsets 2 and 9 with [3,5] give {2=3, 9=5}, and a third vip match
     * gets no entry. jbject must be non-null.
     */
    public HashMap<Integer, Integer> parseSelfEmojiIndexes(SpannableStringBuilder msg, JSONObject jbject) {
		JSONArray indexArray = jbject.optJSONArray("selfEmoji");
		List<Integer> selfEmojiIndexes = new ArrayList<>();
		if(indexArray != null) {
			for (int i = 0; i < indexArray.length(); i++) {
				// optInt yields 0 for an entry that is not a number.
				selfEmojiIndexes.add(indexArray.optInt(i));
			}
		}
		HashMap<Integer, Integer> indexMap = new HashMap<>();
		Matcher matcher = emojiPattern.matcher(msg);
		int index = 0;
		while (matcher.find()) {
			if(!EmojiResources.isVipEmoji(matcher.group()))
				continue;
			// Stops once every value in "selfEmoji" has been used, so a missing or empty array
			// maps nothing.
			if(index >= selfEmojiIndexes.size())
				break;
			indexMap.put(matcher.start(), selfEmojiIndexes.get(index));
			index ++;
			if(index >= selfEmojiIndexes.size())
				break;
		}
        return indexMap;
    }

	/**
	 * Appends msg to builder. Text between emojis gets the color and the dip size (a size of 0 is
	 * none given), and each emoji becomes a 24dp image span. Null or empty msg appends nothing.
	 */
	public void appendColoredEmojiText(String msg,SpannableStringBuilder builder, String color, int size, JSONObject jbject){
		if (msg != null && !msg.equals("")) {
			String text = msg;
			SpannableStringBuilder ssb = new SpannableStringBuilder(text);
			HashMap<Integer, Integer> indexMap = parseSelfEmojiIndexes(ssb, jbject);
			Matcher matcher = emojiPattern.matcher(text);
			int end = 0;
			while (matcher.find()) {
				// Only a non-empty gap since the previous emoji is styled; two adjacent emojis
				// give start == end and no span. color must be a string that Color.parseColor
				// accepts, or it throws IllegalArgumentException.
				if(matcher.start() > end){
					ForegroundColorSpan foregroundSpan = new ForegroundColorSpan(Color.parseColor(color));
					ssb.setSpan(foregroundSpan, end, matcher.start(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
					if (size > 0) {
						AbsoluteSizeSpan absoluteSizeSpan = new AbsoluteSizeSpan(size, true);
						ssb.setSpan(absoluteSizeSpan, end, matcher.start(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
					}
				}
				try {
					Drawable d = null;
					// Only a vip emoji given a "selfEmoji" value stops on a frame; any other plays on.
					if(indexMap.containsKey(matcher.start())){
						d = new StoppingEmojiDrawable(
								context.getAssets(), emojiMap.get(matcher.group()), indexMap.get(matcher.start()));
					}else{
						d = new AssetAnimatedDrawable(
								context.getAssets(), emojiMap.get(matcher.group()));
					}
					// The height is fixed at 24dp and the width keeps the aspect ratio: a 40x20
					// image with 24dp = 72px gets a width of 144.
					int spanSize =DensityUtils.dip2px(24.0f);
					d.setBounds(0, 0, spanSize * (d.getIntrinsicWidth())
							/ d.getIntrinsicHeight(), spanSize);
					CenteredImageSpan span = new CenteredImageSpan(d);
					ssb.setSpan(span, matcher.start(), matcher.end(),
							Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
				} catch (IOException e) {
					// When a load fails, the key stays as raw text, and since gap spans stop at
					// matcher.start() it gets no color either.
					e.printStackTrace();
				}
				// end moves past the emoji whether or not its drawable loaded.
				end = matcher.end();
			}
			// Styles the tail after the last emoji, or the whole text when no emoji matched.
			if(end < text.length()){
				ForegroundColorSpan foregroundSpan = new ForegroundColorSpan(Color.parseColor(color));
				ssb.setSpan(foregroundSpan, end, text.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
				if (size > 0) {
					AbsoluteSizeSpan absoluteSizeSpan = new AbsoluteSizeSpan(size, true);
					ssb.setSpan(absoluteSizeSpan, end, text.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
				}
			}
			builder.append(ssb);
		}
	}
	
	/**
	 * Returns false for null or empty input. If the pattern is missing, it clears allEmojiKeys so
	 * that initEmojis rebuilds everything.
	 */
	public boolean containsEmoji(CharSequence msg){
		if (msg == null || msg.toString().equals(""))
			return false;
		if(emojiPattern==null) {
			allEmojiKeys = null;
			initEmojis();
		}
		Matcher matcher = emojiPattern.matcher(msg);
		if(matcher.find()){
			return true;
		}
		return false;
	}
    /**
     * Replaces every two backslashes followed by "0" with one backslash followed by "0"; null or
     * empty input is returned unchanged.
     */
    public String   restoreEscapes(String source) {
        if (!TextUtils.isEmpty(source)) {
            return source.replace("\\\\0","\\0");
        } else {
            return source;
        }
    }
}
