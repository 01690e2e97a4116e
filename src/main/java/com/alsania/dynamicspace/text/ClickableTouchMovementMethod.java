/*
 * Gives a TextView press feedback on its ClickableSpans. A press marks the span under the finger
 * with a selection and a background span, a release fires that span's click and clears both, and a
 * cancel clears them without clicking. activeSpans and highlightSpan carry state from the down
 * event to the later ones. Each event is then passed to Touch.onTouchEvent, whose result is
 * returned.
 */
package com.alsania.dynamicspace.text;

import android.text.Layout;
import android.text.Selection;
import android.text.Spannable;
import android.text.method.BaseMovementMethod;
import android.text.method.Touch;
import android.text.style.BackgroundColorSpan;
import android.text.style.ClickableSpan;
import android.view.MotionEvent;
import android.widget.TextView;

import com.alsania.ui.ShowSelfApp;
import com.bradavio.ui.R;

/**
 * 处理TextView中ClickableSpan的点击，按下时给被点中的span加上高亮背景
 *
 */

public class ClickableTouchMovementMethod extends BaseMovementMethod {

    public final String TAG = ClickableTouchMovementMethod.class.getSimpleName();
    private ClickableSpan[] activeSpans;
    private BackgroundColorSpan highlightSpan;
    private boolean clickHandled = true;
    private int transparentColor;
    private int highlightColor;

    public ClickableTouchMovementMethod() {
        this.transparentColor = ShowSelfApp.getInstance().getResources().getColor(R.color.transparent);
        this.highlightColor = ShowSelfApp.getInstance().getResources().getColor(R.color.default_clickable_color);
    }

    /**
     * Uses the given highlight color, while the transparent color still comes from resources.
     */
    public ClickableTouchMovementMethod(int color) {
        this.highlightColor = color;
        this.transparentColor = ShowSelfApp.getInstance().getResources().getColor(R.color.transparent);
    }

    public ClickableTouchMovementMethod(int highlightColor, int transparentColor){
        this.transparentColor = transparentColor;
        this.highlightColor = highlightColor;
    }

    private void setClickHandled(boolean handle){
        this.clickHandled = handle;
    }

    @Override
    public boolean onTouchEvent(TextView widget, Spannable buffer, MotionEvent event) {
        int act = event.getAction();

        if (act == MotionEvent.ACTION_DOWN){
            int x = (int) event.getX();
            int y = (int) event.getY();
            // Converts view coordinates into layout coordinates by removing padding and adding
            // scroll. A touch at x 50 with 10 of left padding and no scroll maps to 40.
            x -= widget.getTotalPaddingLeft();
            y -= widget.getTotalPaddingTop();
            x += widget.getScrollX();
            y += widget.getScrollY();
            Layout layout = widget.getLayout();
            int line = layout.getLineForVertical(y);
            int off = layout.getOffsetForHorizontal(line, x);
            // Spans are looked up at a single character offset, so only spans covering that
            // character count, and the first one found is used.
            activeSpans = buffer.getSpans(off, off, ClickableSpan.class);

            if (activeSpans.length > 0) {
                setClickHandled(false);
                Selection.setSelection(buffer, buffer.getSpanStart(activeSpans[0]), buffer.getSpanEnd(activeSpans[0]));
                highlightSpan = new BackgroundColorSpan(highlightColor);
                buffer.setSpan(highlightSpan, buffer.getSpanStart(activeSpans[0]),
                        buffer.getSpanEnd(activeSpans[0]), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

            } else {
                setClickHandled(true);
            }
        } else if (act == MotionEvent.ACTION_UP) {
            // The click fires on release, not on press, and only for a span found at the last
            // press.
            if (activeSpans.length > 0) {
                activeSpans[0].onClick(widget);
                if (highlightSpan != null) {
                    buffer.removeSpan(highlightSpan);
                }
            }
            Selection.removeSelection(buffer);
            widget.setBackgroundResource(R.color.transparent);
        }else if (act != MotionEvent.ACTION_MOVE){
            if (highlightSpan != null) {
                buffer.removeSpan(highlightSpan);
            }
            widget.setBackgroundResource(R.color.transparent);
        }
        return Touch.onTouchEvent(widget, buffer, event);
    }
}
