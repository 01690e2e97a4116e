/*
 * Lays out quick-chat phrases as rows of pill-shaped TextViews, one row per RecyclerView item.
 * splitIntoRows measures each phrase with a Paint at the item text size and wraps the phrases into
 * rows that fit the screen width; each row list then becomes one adapter item. convert reuses,
 * adds or removes child TextViews to match the row, keeping up to ten removed children in a pool
 * that bindItemView draws on before creating new ones. The click listener is attached only when a
 * view is created, so setItemClickListener must come first.
 */
package com.alsania.show.adapter;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Paint;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.alsania.utils.DensityUtils;
import com.alsania.utils.Utils;
import com.alsania.utils.drawable.PaintDrawableHelper;
import com.bradavio.ui.R;

import java.util.ArrayList;
import java.util.List;

public class QuickChatMoreAdapter extends BaseQuickAdapter<ArrayList<String>, BaseViewHolder> {

    /**
     * These dimensions are read once, when the class loads, so Utils.getResources must already
     * work by then.
     */
    private static final int textSize = Utils.getResources().getDimensionPixelSize(R.dimen.room_input_quick_chat_more_item_text_size);
    private static final int padding = (int) Utils.getResources().getDimension(R.dimen.room_input_quick_chat_more_item_padding);
    public static final int leftMargin = (int) Utils.getResources().getDimension(R.dimen.room_input_quick_chat_more_item_left_margin);
    private static final int spacing = (int) Utils.getResources().getDimension(R.dimen.room_input_quick_chat_more_item_spacing);
    /**
     * Shared across all rows; convert caps it at 10 views.
     */
    private ArrayList<TextView> recycledViews = new ArrayList<>(10);
    private Paint paint;
    private android.view.View.OnClickListener itemClickListener;

    public QuickChatMoreAdapter(int layoutResId, List<ArrayList<String>> data) {
        super(layoutResId, data);
    }

    private int measureItemWidth(String text) {
        ensurePaint();
        // Item width is text width plus padding on both sides. For example, 100px of text with
        // 12px padding gives 124.
        return (int) paint.measureText(text) + 2 * padding;
    }

    private TextView createItemView(Context context, ViewGroup parent, String tag) {
        TextView textView = new TextView(context);
        textView.setGravity(Gravity.CENTER_VERTICAL);
        textView.setPadding(padding, 0, padding, 0);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
        textView.setTextColor(Color.parseColor("#333333"));
        textView.setSingleLine();
        textView.setEllipsize(TextUtils.TruncateAt.END);
        // Each item has a fixed 25dp height, and a corner radius of half that height gives fully
        // rounded ends.
        parent.addView(textView, new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, DensityUtils.dp2px(25.0F)));
        textView.setBackground(PaintDrawableHelper.createPaintDrawable(Color.WHITE, textView.getLayoutParams().height / 2));
        textView.setOnClickListener(itemClickListener);
        // Each view's tag holds its text, so the shared click listener can tell which phrase was
        // tapped.
        textView.setTag(tag);
        return textView;
    }

    private void bindItemView(Context context, String text, int position, ViewGroup parent) {
        TextView textView;
        // A child already at this index is reused in place.
        if (parent.getChildCount() > position) {
            textView = (TextView) parent.getChildAt(position);
        } else {
            if (recycledViews.size() > 0) {
                // A removed view keeps its LayoutParams, so re-adding it without params preserves
                // the 25dp height.
                textView = recycledViews.remove(0);
                // The pooled view keeps its click listener from when it was created; its tag is
                // set to the new text below.
                parent.addView(textView);
            } else {
                textView = createItemView(context, parent, text);
            }
        }
        ((ViewGroup.MarginLayoutParams) textView.getLayoutParams()).leftMargin = position == 0 ? 0 : spacing;
        textView.setText(text);
        textView.setTag(text);
    }

    private void ensurePaint() {
        if (paint == null) {
            paint = new Paint();
            paint.setTextSize(textSize);
        }
    }

    public ArrayList<ArrayList<String>> splitIntoRows(ArrayList<String> tags) {
        ArrayList<ArrayList<String>> lines = new ArrayList<>();
        if (tags != null) {
            ArrayList<String> firstRow = null;
            int rowCapacity = 0;
            if (tags.size() > 0) {
                firstRow = new ArrayList<>();
                lines.add(firstRow);
                // The row starts with twice leftMargin already used, reserving the outer margins
                // on both sides.
                rowCapacity = 2 * leftMargin;
            }
            for (int index = 0; index < tags.size(); index++) {
                String text = tags.get(index);
                // firstRow is non-null here because the loop runs only when tags is non-empty.
                if (firstRow.size() != 0) {
                    // For example, with a 1080px screen, a leftMargin of 30 and a spacing of 10, a
                    // row starts at 60. Items of width 400 and 300 bring it to 460 and then 770.
                    // Another item of 400 would make 1180, so it starts a new row at 60 + 400 =
                    // 460.
                    rowCapacity += (measureItemWidth(text) + spacing);
                    if (rowCapacity > Utils.getScreenWidth()) {
                        firstRow = new ArrayList<>();
                        lines.add(firstRow);
                        rowCapacity = 2 * leftMargin;
                        rowCapacity += measureItemWidth(text);
                    }
                } else {
                    // The first item of a row adds no spacing, so a phrase wider than the screen
                    // still sits alone in its own row.
                    rowCapacity += measureItemWidth(text);
                }
                firstRow.add(text);
            }
        }
        return lines;
    }

    public void setItemClickListener(android.view.View.OnClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    @Override
    protected void convert(BaseViewHolder baseViewHolder, ArrayList<String> texts) {
        ViewGroup line = (ViewGroup) baseViewHolder.itemView;
        // Only the first row gets 14dp of top padding and only the last row gets 14dp at the
        // bottom; other rows are separated by spacing.
        int paddingTop = baseViewHolder.getAdapterPosition() == 0 ? DensityUtils.dp2px(14.0F) : spacing;
        int paddingBottom = baseViewHolder.getAdapterPosition() == getData().size() - 1 ? DensityUtils.dp2px(14.0F) : 0;
        line.setPadding(0, paddingTop, 0, paddingBottom);
        // Extra children are removed from the end so the indices still to visit stay valid; beyond
        // ten pooled views they are dropped.
        for (int index = line.getChildCount() - 1; index > texts.size() - 1; index--) {
            TextView textView = (TextView) line.getChildAt(index);
            line.removeViewAt(index);
            if (recycledViews.size() < 10) {
                recycledViews.add(textView);
            }
        }
        for (int index = 0; index < texts.size(); index++) {
            Context context = line.getContext();
            bindItemView(context, texts.get(index), index, line);
        }
    }

}
