/*
 * Shows strings as TextView rows, each with a gradient background, margins that depend on its
 * position and a shared click listener. Each row's text is also stored as its tag.
 */
package com.alsania.show.adapter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.alsania.utils.DensityUtils;
import com.alsania.utils.drawable.GradientHelper;

import java.util.List;

public class TextItemAdapter extends BaseQuickAdapter<String, BaseViewHolder> {

    private View.OnClickListener clickListener;

    public TextItemAdapter(int success_by_music_tag, List<String> stringList) {
        super(success_by_music_tag, stringList);
    }

    public void setClickListener(View.OnClickListener listener) {
        this.clickListener = listener;
    }

    @Override
    protected void convert(BaseViewHolder helper, String s) {
        TextView itemView = (TextView) helper.itemView;
        int pos = helper.getAdapterPosition();

        ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) itemView.getLayoutParams();
        // With three items, row 0 has a top margin of 0, rows 1 and 2 have 15dp, and only row 2
        // gets a 5dp bottom margin.
        layoutParams.topMargin = DensityUtils.dp(pos == 0 ? 0 : 15);
        layoutParams.bottomMargin = DensityUtils.dp(pos == getData().size() - 1 ? 5 : 0);

        itemView.setText(s);
        if (itemView.getBackground() == null) {
            itemView.setBackground(GradientHelper.createGradientDrawable(12.0F, "", "", 1.0f));
        }
        // Uses the listener from setClickListener at bind time. The listener can read the string
        // back from the view's tag.
        itemView.setOnClickListener(clickListener);
        itemView.setTag(s);
    }
}
