/*
 * Fills a horizontal row with one avatar ImageView per PraiseEntry, loads each picture through
 * ImageLoader2, and reports taps with the tapped view and its index in the list.
 */
package com.alsania.dynamicspace.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.alsania.domain.PraiseEntry;
import com.alsania.image.ImageLoader2;
import com.alsania.utils.DensityUtils;

import java.util.List;

/**
 * 动态下点赞人的头像条，点头像回调其位置
 */
public class PraiseListView extends LinearLayout {

    public interface OnItemClickListener {
        void itemClick(View itemView, int itemPosition);
    }

    private OnItemClickListener onItemClickListener;

    public PraiseListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    public void setData(List<PraiseEntry> praises) {
        // Each call rebuilds from scratch; a null list leaves the row empty.
        removeAllViews();
        if (praises == null) {
            return;
        }
        // Every avatar is a 24dp square followed by a 4dp gap, converted to pixels.
        int size = DensityUtils.dp2px(24);
        for (int i = 0; i < praises.size(); i++) {
            ImageView avatar = new ImageView(getContext());
            LayoutParams params = new LayoutParams(size, size);
            params.rightMargin = DensityUtils.dp2px(4);
            addView(avatar, params);
            ImageLoader2.loadImageIntoView(getContext(), praises.get(i).getAvatar(), avatar);
            // A final copy of the loop index for the listener, so each avatar reports its own
            // position.
            final int position = i;
            avatar.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (onItemClickListener != null) {
                        onItemClickListener.itemClick(v, position);
                    }
                }
            });
        }
    }
}
