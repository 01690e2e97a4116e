/*
 * Binds ChatItem entries as text-and-icon chips through BaseQuickAdapter's convert hook. Each chip
 * gets a white rounded background once. It also gets a left margin that spaces every item except
 * the first.
 */
package com.alsania.show.adapter;

import android.graphics.Color;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.alsania.image.ImageLoader;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.alsania.show.event.ChatItem;
import com.alsania.ui.ShowSelfApp;
import com.alsania.utils.DensityUtils;
import com.alsania.utils.drawable.PaintDrawableHelper;
import com.bradavio.ui.R;

import java.util.List;

public class QuickChatAdapter extends BaseQuickAdapter<ChatItem, BaseViewHolder> {
    private ImageLoader imageLoader;

    public QuickChatAdapter(int layoutResId, List<ChatItem> data) {
        super(layoutResId, data);
        // Uses the application context for the loader rather than any view's context.
        imageLoader = ImageLoader.getInstance(ShowSelfApp.getAppContext());
    }

    @Override
    protected void convert(BaseViewHolder helper, ChatItem item) {
        TextView textView = (TextView) helper.itemView.findViewById(R.id.tv_text);
        if (helper.itemView.getLayoutParams() != null) {
            if (helper.itemView.getBackground() == null) {
                // The corner radius is half the layout height, so a 40px-high chip gets a 20px
                // radius and fully round ends. The background is built once per view and kept when
                // the view is recycled.
                helper.itemView.setBackground(PaintDrawableHelper.createPaintDrawable(Color.WHITE, helper.itemView.getLayoutParams().height / 2));
            }
            ((ViewGroup.MarginLayoutParams) helper.itemView.getLayoutParams()).leftMargin = DensityUtils.dp(
                    helper.getAdapterPosition() == 0 ? 0 : 10);
        }
        textView.setText(item.getText());
        ImageView iconView = (ImageView) helper.itemView.findViewById(R.id.iv_icon);
        imageLoader.displayImage(item.getIconUrl(), iconView);
    }
}
