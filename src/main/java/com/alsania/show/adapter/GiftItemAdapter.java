/*
 * Binds GiftBean items into one gift grid page and reports taps to an AdClickListener. bindItem
 * fills in the name, price, image, count badge and tag icon, then treats state 1 as the selected
 * gift. For that gift it plays a bounce animation on the icon, enlarges the text through styleItem
 * and marks the background selected. Each bound view gets a GiftClickListener, which turns the
 * page index and in-page position into an index across all pages. setGifts swaps the list and
 * rebinds.
 */
package com.alsania.show.adapter;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.BounceInterpolator;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;

import com.alsania.image.ImageLoader2;
import com.alsania.message.AdClickListener;
import com.alsania.show.bean.GiftBean;
import com.alsania.show.utils.GiftDialogController;
import com.alsania.ui.binding.GiftItemBaseBinding;
import com.alsania.utils.DensityUtils;
import com.alsania.utils.DrawableHelper;
import com.alsania.utils.drawable.PaintDrawableHelper;
import com.alsania.utils.DrawableUtils2;
import com.alsania.utils.Utils;
import com.alsania.utils.VisibilityUtils;
import com.bradavio.ui.R;

import java.util.List;

public class GiftItemAdapter extends GiftBaseAdapter<GiftBean, GiftItemBaseBinding> {

    /**
     * Index of the page this adapter fills; it is combined with ITEMS_PER_GRID to compute a gift's
     * overall index.
     */
    private int pageIndex;
    private AdClickListener actionListener;
    /**
     * Gift source. When it is the empty string, a click passes the gift id and a true flag. It
     * must not be null, because onClick calls equals on it.
     */
    private String sourceTag;


    public GiftItemAdapter(Context context, int itemLayoutID, List<GiftBean> items, int pageIndex, String sourceTag, AdClickListener actionListener) {
        super(context, itemLayoutID, items);
        this.context = context;
        this.sourceTag = sourceTag;
        this.pageIndex = pageIndex;
        this.actionListener = actionListener;
    }

    /**
     * Selected items get larger text (11dp price, 12dp name), opaque white names and no gap above
     * the icon. Other items get 9dp and 10dp text and names at 0x99 alpha, about 60 percent. Both
     * branches set every value, so a recycled view never keeps the other state. bindItem calls
     * this after its tag icon logic, so the tag visibility set here is the final one.
     */
    private void styleItem(GiftItemBaseBinding binding, boolean isSelected) {
        if (isSelected) {
            ((ViewGroup.MarginLayoutParams) binding.giftIcon.getLayoutParams()).topMargin = 0;
            ((ViewGroup.MarginLayoutParams) binding.priceIcon.getLayoutParams()).bottomMargin = DensityUtils.dp(4);
            binding.priceIcon.getLayoutParams().height = DensityUtils.dp(11);

            binding.giftPrice.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 11);
            binding.giftName.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12);
            binding.giftName.setTextColor(Color.parseColor("#FFFFFF"));
        } else {
            ((ViewGroup.MarginLayoutParams) binding.giftIcon.getLayoutParams()).topMargin = DensityUtils.dp(5);
            ((ViewGroup.MarginLayoutParams) binding.priceIcon.getLayoutParams()).bottomMargin = 0;
            binding.priceIcon.getLayoutParams().height = DensityUtils.dp(9);

            binding.giftPrice.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 9);
            binding.giftName.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 10);
            binding.giftName.setTextColor(Color.parseColor("#99FFFFFF"));
        }
        binding.tagIcon.setVisibility(VisibilityUtils.toVisibility(!isSelected));
    }


    /**
     * Starts only when the view has no animation attached, so rebinding a selected item does not
     * restart it; bindItem clears the animation for unselected items. The icon grows to 1.4 times
     * around its centre over 100 ms and rises by a quarter of its own height over 500 ms, with a
     * bounce interpolator. Fill-after holds the end pose.
     */
    public void playBounce(View view) {
        if (view.getAnimation() == null) {
            AnimationSet as = new AnimationSet(view.getContext(), null);
            float scale = 1.4f;
            ScaleAnimation scaleAnimation = new ScaleAnimation(1.0f, scale, 1.0f, scale, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
            scaleAnimation.setDuration(100);// 放大缩小时间
            scaleAnimation.setFillAfter(true);

            as.addAnimation(scaleAnimation);
            TranslateAnimation translateAnimation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, -0.25f);
            translateAnimation.setDuration(500);
            translateAnimation.setFillAfter(true);
            as.addAnimation(translateAnimation);

            as.setInterpolator(new BounceInterpolator());
            as.setFillAfter(true);
            view.startAnimation(as);
        }
    }

    @Override
    public void bindItem(GiftItemBaseBinding binding, GiftBean item, View view, int position) {
        ((ViewGroup.MarginLayoutParams) binding.itemBg.getLayoutParams()).topMargin = position < 4 ? DensityUtils.dp(8) : 0;


        // The background is built only the first time a view is bound, so recycled views reuse it.
        if (binding.itemBg.getBackground() == null) {
            binding.itemBg.setBackground(
                    DrawableUtils2.combineDrawables(
                            DrawableHelper.createGradientDrawable(10.0f, "", "", 1.0f),
                            PaintDrawableHelper.createPaintDrawable("", 10.0f))
            );
        }


        binding.giftName.setText(item.getName());
        binding.giftPrice.setText(item.getPrice() + "");

        ImageLoader2.loadImageWithPlaceholder(context, item.getOriginalUrl(), R.drawable.defalt_big_image, R.drawable.defalt_big_image, binding.giftIcon);


        // The count badge appears only for a positive count; zero or a negative count hides it.
        if (item.getGiftNum() > 0) {
            binding.giftCount.setVisibility(View.VISIBLE);
            binding.giftCount.setText(item.getGiftNum() + "");
        } else {
            binding.giftCount.setVisibility(View.GONE);
        }

        // Loads the tag image for unselected items that have a view URL. Otherwise the image is
        // cleared, so a recycled view does not show a previous gift's tag.
        if (item.getState() != 1 && !TextUtils.isEmpty(item.getViewUrl())) {
            binding.tagIcon.setVisibility(View.VISIBLE);
            ImageLoader2.loadImageNoCache(context, item.getViewUrl(), binding.tagIcon);
        } else {
            binding.tagIcon.setVisibility(View.GONE);
            binding.tagIcon.setImageDrawable(null);
        }

        if (item.getState() == 1) {
            playBounce(binding.giftIcon);
        } else {
            binding.giftIcon.clearAnimation();
        }

        styleItem(binding, item.getState() == 1);
        binding.itemBg.setSelected(item.getState() == 1);

        view.setOnClickListener(new GiftClickListener(item, position));

    }


    public void setGifts(List<GiftBean> items) {
        super.setItems(items);
        notifyDataSetChanged();
    }

    class GiftClickListener implements View.OnClickListener {
        private GiftBean gift;
        private int position;

        public GiftClickListener(GiftBean gift, int position) {
            this.gift = gift;
            this.position = position;
        }

        @Override
        public void onClick(View v) {
            // A tap that comes too soon after the previous one is dropped.
            if (Utils.isFastClick()) return;

            String giftID = null;
            if (sourceTag.equals("")) {
                giftID = gift.getId();
            }

            // The gift id must parse as an int, or parseInt throws. The overall index is pageIndex
            // * ITEMS_PER_GRID + position; for example, page 2 position 3 gives 2 * ITEMS_PER_GRID
            // + 3.
            actionListener.onAdAction(v, gift.getName(), gift.getOriginalUrl(), Integer.parseInt(gift.getId()),
                    gift.getPrice(), gift.getBannerTemplateId(), gift.getGiftNum(), sourceTag, gift.getNote(),
                    sourceTag.equals(""), pageIndex * GiftDialogController.ITEMS_PER_GRID + position, giftID);
        }
    }
}
