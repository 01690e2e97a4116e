/*
 * Renders a horizontal strip of quick-chat tags, each a TextView with a rounded background and the
 * text color given at construction.
 */
package com.alsania.show.adapter;

import android.view.ViewGroup;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.alsania.utils.DensityUtils;
import com.alsania.utils.drawable.PaintDrawableHelper;
import com.bradavio.ui.R;

import java.util.List;

public class QuickChatTagAdapter extends BaseQuickAdapter<String, BaseViewHolder> {

    private int backgroundColor;
    private int textColor;

    public QuickChatTagAdapter(int layoutResId, List<String> data, int backgroundColor, int textColor) {
        super(layoutResId, data);
        this.backgroundColor = backgroundColor;
        this.textColor = textColor;
    }

    @Override
    protected void convert(BaseViewHolder h, String item) {
        TextView textView = (TextView) h.itemView.findViewById(R.id.tv_text);
        // Background and color are applied only once per view and then survive recycling. Their
        // radius is half the layout height, so the item layout needs a fixed height.
        if (textView.getBackground() == null) {
            textView.setBackground(PaintDrawableHelper.createPaintDrawable(
                    backgroundColor, textView.getLayoutParams().height / 2));
            textView.setTextColor(textColor);
        }
        ((ViewGroup.MarginLayoutParams) textView.getLayoutParams()).leftMargin =
                DensityUtils.dp2px(h.getAdapterPosition() == 0 ? 0.0F : 10.0F);
        // The left margin is reset on every bind because a recycled holder can move between the
        // first slot (0dp) and later slots (10dp).
        textView.setText(item);
    }
}
