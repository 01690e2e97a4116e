/*
 * Wraps post text in a spannable string where each http or https address found by the pattern gets
 * a clickable span that opens it with ACTION_VIEW.
 */
package com.alsania.dynamicspace.util;

import android.content.Intent;
import android.net.Uri;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.view.View;

import com.alsania.dynamicspace.text.ColoredClickableSpan;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 动态正文：其中的网址显示成可点击的链接，点击用浏览器打开
 */
public class TextFormatter {
    private static final Pattern URL_PATTERN = Pattern.compile("(https?://[\\w\\-.~:/?#\\[\\]@!$&'()*+,;=%]+)");

    public static CharSequence format(String text) {
        if (text == null) {
            return "";
        }
        SpannableStringBuilder builder = new SpannableStringBuilder(text);
        Matcher matcher = URL_PATTERN.matcher(text);
        while (matcher.find()) {
            final String url = matcher.group();
            builder.setSpan(new ColoredClickableSpan() {
                @Override
                public void onClick(View widget) {
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                    // NEW_TASK lets the start succeed when the widget's context is not an
                    // Activity.
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    widget.getContext().startActivity(intent);
                }
            }, matcher.start(), matcher.end(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        return builder;
    }
}
