/*
 * Draws one top-contributor slot: an avatar inside a ring styled by side, plus a rank badge.
 * setSide must run first, because it stores the side and rank that resetView and bind read for the
 * badge drawable and text. bind loads the avatar or clears it. It shows an MVP badge with no text
 * when winMax is 1 and the rank badge otherwise. It also stores the given position as a tag keyed
 * by the view id, for click handling.
 */
package com.alsania.show.utils.pk.view;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.DataBindingUtil;

import com.alsania.image.ImageLoader;
import com.alsania.domain.pk.PkRegalBean;
import com.alsania.ui.binding.ImageTextItemBindingBase;
import com.alsania.utils.DensityUtils;
import com.alsania.utils.ScaledImageListener;
import com.alsania.utils.drawable.GradientHelper;
import com.alsania.utils.drawable.PaintDrawableHelper;
import com.bradavio.ui.R;

public class PkRegalItemView extends ConstraintLayout {

    private ImageTextItemBindingBase binding;

    private ImageLoader imageLoader;

    /**
     * The zero-based slot index; the badge shows rank + 1.
     */
    private int rank;

    private boolean ally;

    public PkRegalItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        binding = (ImageTextItemBindingBase) DataBindingUtil.inflate(LayoutInflater.from(context), R.layout.room_pk_regal_item_layout, this, true);
        imageLoader = ImageLoader.getInstance(context);
    }

    private Drawable getRankDrawable() {
        return PaintDrawableHelper.createPaintDrawable(ally ? "" : "", 2.5F);
    }

    /**
     * 重置View
     */
    public void resetView() {
        // Clears the avatar and replaces any MVP badge with the plain numbered badge.
        binding.imageView.setImageDrawable(null);
        binding.textView.setBackground(getRankDrawable());
        binding.textView.setText((rank + 1) + "");
    }

    /**
     * 绑定数据
     */
    public void bind(PkRegalBean pkRegalBean, int position) {
        // A null bean only clears the avatar, and the badge keeps whatever it last showed.
        if (pkRegalBean == null) {
            binding.imageView.setImageDrawable(null);
        } else {
            imageLoader.displayImage(pkRegalBean.getAvatar(), binding.imageView, R.drawable.rank_item_head_icon_default, new ScaledImageListener(binding.imageView));
            // A winMax of 1 swaps the number for the MVP badge. resetView, or a later bind with
            // another value, restores the number.
            if (pkRegalBean.getWinMax() == 1) {
                binding.textView.setText(null);
                binding.textView.setBackgroundResource(R.drawable.room_pk_regal_bg_icon_mvp);
            } else {
                binding.textView.setText((rank + 1) + "");
                binding.textView.setBackground(getRankDrawable());
            }
        }
        // 设置点击数据
        setTag(getId(), position);
    }

    /**
     * 设置所属队伍和位置
     */
    public void setSide(boolean ally, int rank) {
        this.ally = ally;
        this.rank = rank;
        // The plain tag holds the side as a Boolean, kept apart from the keyed position tag set in
        // bind.
        setTag(ally);
        // 设置最外层
        binding.viewFirst.setBackgroundResource(ally ? R.drawable.room_pk_regal_bg_ally_avatar : R.drawable.room_pk_regal_bg_enemy_avatar);
        // 设置内部
        binding.viewSecond.setBackground(GradientHelper.createGradientDrawable(binding.viewSecond.getLayoutParams().width / 2, "", ally ? "" : "", DensityUtils.dp2px(1.0F)));
        // 设置排名
        binding.textView.setBackground(getRankDrawable());
        binding.textView.setText((rank + 1) + "");
    }


    /**
     * 设置监听器
     */
    public void setOnItemClickListener(OnClickListener listener) {
        // The listener covers the whole slot, and the handler can read the side and position back
        // from its tags.
        setOnClickListener(listener);
    }
}
