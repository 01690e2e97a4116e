/*
 * ImageSpan that draws its drawable centred on the text's vertical midline instead of sitting on
 * the baseline.
 */
package com.alsania.utils.span;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.text.style.ImageSpan;

public class GifSpan extends ImageSpan {

	private static final char[] ELLIPSIS = {'\u2026'};
	private static final char[] TWO_DOT_LEADER = {'\u2025'};
	private boolean dirty = false;
	private Paint.FontMetricsInt fontMetrics;
	private int height = 0;

	public GifSpan(Drawable b) {
		super(b);
	}

	/**
	 * 获得当前的Drawable.
	 */
	private Drawable getCurrentDrawable() {
		Drawable d = getDrawable();
		if (height == 0) {
		}
		return d;
	}

	@Override
	public void draw(Canvas canvas, CharSequence text, int start, int end, float x, int top, int y, int bottom, Paint paint) {
		Drawable d = getCurrentDrawable();
		// 保存画布
		canvas.save();
		final Paint.FontMetricsInt fmPaint = paint.getFontMetricsInt();
		// 换位置
		canvas.translate(x, y + (fmPaint.descent + fmPaint.ascent)/2 - d.getBounds().bottom/2);
		d.draw(canvas);
		// 恢复画布
		canvas.restore();
	}

	@Override
	public int getSize(Paint paint, CharSequence text, int start, int end, Paint.FontMetricsInt fm) {
		if (fm != null) {
			fontMetrics = fm;
			height = fontMetrics.descent - fontMetrics.ascent;
		}
		// fm is left unchanged, so line height follows the text; the width is the right edge of
		// the drawable's bounds, which must be set beforehand.
		return getCurrentDrawable().getBounds().right;
	}
}
