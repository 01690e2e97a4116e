/*
 * Turns a list of resolved message fragments into one styled SpannableStringBuilder for display,
 * and offers two helpers that color two or three joined strings. Each fragment goes down one
 * branch. Image fragments become a GIF, plate or file bitmap span; armyStyle becomes a badge
 * bitmap; the value systeminfo_flag becomes a logo; anything else becomes colored text with emoji,
 * size and link spans. Every inline image takes two appended characters, a placeholder carrying
 * the image span and a space carrying the spacer span. The spacer span and GIF cache are static
 * and shared across calls, and the build methods and getSpacerSpan are synchronized on the class,
 * so the shown code touches them only under that lock.
 */
package com.alsania.image;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.ImageSpan;

import com.galvavik.themeservice.api.resolver.ResolvedMessage;
import com.alsania.show.emoji.EmojiParser;
import com.alsania.ui.ShowSelfApp;
import com.alsania.utils.BitmapUtils2;
import com.alsania.utils.CenteredImageSpan;
import com.alsania.utils.DensityUtils;
import com.alsania.utils.Utils;
import com.alsania.utils.span.AssetAnimatedDrawable;
import com.alsania.utils.span.ClickableUrlSpan;
import com.alsania.utils.span.GifSpan;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 消息富文本构建器。
 */
public class MessageSpanBuilder {

    /**
     * Built lazily by getSpacerSpan and then kept, so its size follows the Context of the first
     * call.
     */
    private static ImageSpan spacerSpan;

    /** 用于缓存的 Gif 动画drawable */
    private static Map<String, Drawable> gifDrawableCache = new HashMap<>();

    /**
     * 构建双色文本。
     */
    public static SpannableString buildTwoColorText(String text1, int color1, String text2, int color2) {
        // Example: "Lv" and "12" give "Lv12" with color1 on 0..2 and color2 on 2..4. A null text1
        // or text2 throws NullPointerException at length().
        int firstLength = text1.length();
        int secondStart = firstLength;
        int secondEnd = firstLength + text2.length();
        SpannableString content = new SpannableString(text1 + text2);
        content.setSpan(new ForegroundColorSpan(color1), 0, firstLength, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        content.setSpan(new ForegroundColorSpan(color2), secondStart, secondEnd, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        return content;
    }

    /**
     * 构建三色文本。
     */
    public static SpannableString buildThreeColorText(String text1, int color1, String text2,
                                                      int color2, String text3, int color3) {
        // Example: "a", "bc" and "d" give "abcd" with spans on 0..1, 1..3 and 3..4.
        int firstLength = text1.length();
        int secondStart = firstLength;
        int secondLength = text2.length();
        int thirdStart = firstLength + secondLength;
        int thirdEnd = thirdStart + text3.length();
        SpannableString content = new SpannableString(text1 + text2 + text3);
        content.setSpan(new ForegroundColorSpan(color1), 0, firstLength, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        content.setSpan(new ForegroundColorSpan(color2), secondStart, secondStart + secondLength, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        content.setSpan(new ForegroundColorSpan(color3), thirdStart, thirdEnd, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        return content;
    }

    /**
     * 根据已解析的消息片段构造 SpannableStringBuilder。
     */
    public synchronized static SpannableStringBuilder buildMessageSpans(
            List<ResolvedMessage.Fragment> itemInfoList,
            Context context, JSONObject extend) {
        // Unscaled form; both build methods hold the class lock, so concurrent builds run one at a
        // time.
        return buildMessageSpansScaled(itemInfoList, context, extend, 1.0f);
    }

    /**
     * 根据已解析的消息片段构造 SpannableStringBuilder，支持全局缩放。
     *
     * @param scaleFactor 缩放因子，>1 放大，<1 缩小；=1 等同于 buildMessageSpans
     */
    public synchronized static SpannableStringBuilder buildMessageSpansScaled(
            List<ResolvedMessage.Fragment> itemInfoList,
            Context context, JSONObject extend, float scaleFactor) {
        // Fragments are handled in order, and any fragment failing a check below is skipped and
        // adds nothing.
        SpannableStringBuilder messageBuilder = new SpannableStringBuilder("");
        for (int i = 0; i < itemInfoList.size(); i++) {
            ResolvedMessage.Fragment itemInfo = itemInfoList.get(i);
            if (itemInfo.getStyle() == null) {
                continue;
            }
            // The style must be a HashMap, or this cast throws ClassCastException.
            HashMap<String, Object> data_ = (HashMap<String, Object>) itemInfo.getStyle();
            String value = itemInfo.getValue();
            if (TextUtils.isEmpty(value)) {
                continue;
            }
            if (data_ == null) {
                continue;
            }
            String cssName = (String) data_.get("name");
            // Branch order matters: an Image fragment never reaches the armyStyle or text
            // branches, even when its style name matches.
            if ("Image".equals(itemInfo.getType().name())) {
                // Defaults are in dp (33 by 14), like the style values, and are converted by
                // dp2px further down.
                int width = data_.containsKey("width") ? (int) data_.get("width") : 33;
                int height = data_.containsKey("height") ? (int) data_.get("height") : 14;
                // 应用缩放因子到尺寸（以 dp 为单位传递给 DensityUtils 内部转换）
                width = (int) (width * scaleFactor);
                height = (int) (height * scaleFactor);
                Bitmap bitmap = null;
                // A value ending in ".gif" is treated as an animated asset name and never reaches
                // the bitmap decoding below.
                if (value.endsWith(".gif")) {
                    try {
                        Drawable gifDrawable;
                        // The cache is keyed by the exact value string and never evicted, so each
                        // distinct GIF keeps one Drawable for the life of the class.
                        if (gifDrawableCache.containsKey(value)) {
                            gifDrawable = gifDrawableCache.get(value);
                        } else {
                            gifDrawable = new AssetAnimatedDrawable(value);
                            gifDrawableCache.put(value, gifDrawable);
                        }
                        // Bounds are set on every use because the cached Drawable is shared and
                        // may last have been sized for another fragment or scale.
                        gifDrawable.setBounds(0, 0, DensityUtils.dp2px(context, width), DensityUtils.dp2px(context, height));
                        GifSpan gifSpan = new GifSpan(gifDrawable);
                        // The placeholder gets the image span and the trailing space the spacer.
                        // Example: with 5 characters built, the text grows to 7, the image
                        // covering 5..6 and the spacer 6..7.
                        messageBuilder.append("1 ");
                        messageBuilder.setSpan(gifSpan, messageBuilder.length() - 2, messageBuilder.length() - 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                        messageBuilder.setSpan(getSpacerSpan(context), messageBuilder.length() - 1, messageBuilder.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    continue;
                }
                // An Image style without a "name" entry is decoded as a plain image file.
                if (cssName != null && cssName.startsWith("plateStyle")) {
                    // The plate bitmap is drawn from the fragment's url with the value as its
                    // text, using the style's fontColor and the scaled dp sizes.
                    String url = itemInfo.getUrl();
                    String fontColor = (String) data_.get("fontColor");
                    if (!TextUtils.isEmpty(value))
                        bitmap = Utils.createPlateBitmap(url, value, width, height, fontColor);
                } else {
                    // decodeFile returns null for a missing or unreadable file, which leaves
                    // nothing appended.
                    bitmap = BitmapFactory.decodeFile(value);
                }
                if (bitmap != null) {
                    // Plate and file bitmaps are both scaled to the pixel size of the scaled dp
                    // dimensions.
                    Bitmap scaleBitmap = BitmapUtils2.scaleBitmap(bitmap, DensityUtils.dp2px(context, width), DensityUtils.dp2px(context, height));
                    CenteredImageSpan imageSpan = new CenteredImageSpan(context, scaleBitmap);
                    messageBuilder.append("1 ");
                    messageBuilder.setSpan(imageSpan, messageBuilder.length() - 2, messageBuilder.length() - 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    messageBuilder.setSpan(getSpacerSpan(context), messageBuilder.length() - 1, messageBuilder.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                }
            } else if ("armyStyle".equals(cssName)) {
                try {
                    // The fallback height is already converted to pixels, while a style height is
                    // used as given; either is then multiplied by scaleFactor before the badge is
                    // drawn.
                    int height = data_.containsKey("height") ? (int) data_.get("height") : DensityUtils.dp2px(context, 14);

                    // The value must be a JSON object; malformed JSON throws JSONException, caught
                    // below, and the fragment is dropped. Missing keys give empty strings or 0
                    // through the opt calls.
                    JSONObject jsonObject = new JSONObject(value);
                    Bitmap bitmap = Utils.createArmyBitmap(context, jsonObject.optString("armyName"),
                            jsonObject.optString("badgUrl"), jsonObject.optString("armyTitleUrl"),
                            jsonObject.optInt("armyLevel"), (int) (height * scaleFactor));
                    if (bitmap != null) {
                        CenteredImageSpan imageSpan1 = new CenteredImageSpan(context, bitmap);
                        messageBuilder.append("1 ");
                        messageBuilder.setSpan(imageSpan1, messageBuilder.length() - 2, messageBuilder.length() - 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                        messageBuilder.setSpan(getSpacerSpan(context), messageBuilder.length() - 1, messageBuilder.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            } else if (value.equals("systeminfo_flag")) {
                // 系统消息标识图片，不做尺寸换算
                Bitmap logoBitmap = Utils.getSystemInfoBitmap();
                // A null logo appends nothing.
                if (logoBitmap != null) {
                    CenteredImageSpan imageSpan = new CenteredImageSpan(context, logoBitmap);
                    messageBuilder.append("1 ");
                    messageBuilder.setSpan(imageSpan, messageBuilder.length() - 2, messageBuilder.length() - 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    messageBuilder.setSpan(getSpacerSpan(context), messageBuilder.length() - 1, messageBuilder.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                }
            } else {
                // Text falls back to white. fontSize 0 means no size is given, and no
                // AbsoluteSizeSpan is applied below.
                String fontColor = "#ffffff";
                int fontSize = 0;
                if (data_.containsKey("fontColor")) {
                    fontColor = (String) data_.get("fontColor");
                }
                if (data_.containsKey("fontSize")) {
                    // Example: fontSize 14 at scaleFactor 1.2 gives 16; a scaled size below 1
                    // becomes 0 and so gets no size span.
                    fontSize = (int) data_.get("fontSize");
                }
                // 应用缩放因子到字体大小
                fontSize = (int) (fontSize * scaleFactor);
                // A new EmojiParser is built for each text fragment, on the application context
                // rather than the passed one.
                EmojiParser emojiParser = new EmojiParser(ShowSelfApp.getAppContext());
                String decode = emojiParser.restoreEscapes(value);
                // Emoji text is appended, colored and sized by the parser along with extend. The
                // continue also skips the spacer check below, so emoji text never gets a spacer
                // before a following image.
                if (emojiParser.containsEmoji(decode)) {
                    emojiParser.appendColoredEmojiText(decode, messageBuilder, fontColor, fontSize, extend);
                    continue;
                } else {
                    messageBuilder.append(decode);
                    // fontColor must parse with Color.parseColor, which throws
                    // IllegalArgumentException on an unknown format and is not caught here. The
                    // range starts at the builder length minus the text just appended.
                    messageBuilder.setSpan(new ForegroundColorSpan(Color.parseColor(fontColor)),
                            messageBuilder.length() - decode.length(), messageBuilder.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    // The true flag makes the size a dip value.
                    if (fontSize > 0) {
                        messageBuilder.setSpan(new AbsoluteSizeSpan(fontSize, true), messageBuilder.length() - decode.length(),
                                messageBuilder.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    }
                    // Only Url fragments with a non-empty url become clickable, and the link
                    // covers the same range as the color.
                    if ("Url".equals(itemInfo.getType().name())) {
                        String url = itemInfo.getUrl();
                        if (!TextUtils.isEmpty(url)) {
                            messageBuilder.setSpan(new ClickableUrlSpan(context, url),
                                    messageBuilder.length() - decode.length(), messageBuilder.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                        }
                    }
                }
                // Only the next fragment's type is checked, so the spacer is added even if that
                // image later fails to load and appends nothing.
                if (itemInfoList.size() > i + 1 && "Image".equals(itemInfoList.get(i + 1).getType().name())) {
                    messageBuilder.append(" ");
                    messageBuilder.setSpan(getSpacerSpan(context), messageBuilder.length() - 1, messageBuilder.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                }
            }
        }
        return messageBuilder;
    }

    /**
     * The first call fixes the bitmap width from its Context; later calls return the same
     * ImageSpan whatever Context they pass.
     */
    private synchronized static ImageSpan getSpacerSpan(Context context) {
        if (spacerSpan == null) {
            Bitmap bitmap = Bitmap.createBitmap(DensityUtils.dp2px(context, 4), 1, Bitmap.Config.ALPHA_8);
            spacerSpan = new ImageSpan(bitmap);
        }
        return spacerSpan;
    }
}
