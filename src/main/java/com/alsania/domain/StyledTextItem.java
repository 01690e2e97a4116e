/*
 * Pairs a plain string with an Android SpannableStringBuilder; each is set separately, and nothing
 * here keeps the two in step.
 */
package com.alsania.domain;

import android.text.SpannableStringBuilder;

public class StyledTextItem {
	private String text;

	private SpannableStringBuilder spannedText;

	public String getText() {
		return text;
	}

	public void setSpannedText(SpannableStringBuilder spannedText) {
		this.spannedText = spannedText;
	}

	public void setText(String text) {
		this.text = text;
	}

	public SpannableStringBuilder getSpannedText() {
		return spannedText;
	}
}
