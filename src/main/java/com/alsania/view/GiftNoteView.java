/*
 * A tooltip bubble: one text view with a rounded dark background and a triangular tail. It is
 * positioned above an anchor view, fades in, and hides itself after 3 seconds. show measures the
 * text first, then builds the tail background and sets the margins from that measured size. A
 * shared Handler holds the pending auto-hide, which each show resets and cancelHide removes.
 */
package com.alsania.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Handler;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.DataBindingUtil;

import com.google.android.material.shape.MaterialShapeDrawable;
import com.google.android.material.shape.OffsetEdgeTreatment;
import com.google.android.material.shape.ShapeAppearanceModel;
import com.google.android.material.shape.TriangleEdgeTreatment;
import com.alsania.ui.binding.SingleTextBinding;
import com.alsania.utils.DensityUtils;
import com.bradavio.ui.R;

/**
 * 礼物说明的气泡弹窗
 */
public class GiftNoteView extends ConstraintLayout {
    private Context context;
    /**
     * Holds only the delayed auto-hide, so clearing all of its callbacks cancels that hide alone.
     */
    private Handler handler = new Handler();
    private SingleTextBinding binding;

    public GiftNoteView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        binding = DataBindingUtil.inflate(LayoutInflater.from(context), R.layout.room_gift_note_layout, this, true);
        // Turning off clipping lets children draw past their own bounds. The tail is built with
        // inside set to false, so it points outward below the bubble's bottom edge.
        this.setClipToPadding(false);
        this.setClipChildren(false);
        binding.textView.setVisibility(GONE);
    }

    /**
     * 更新气泡的背景
     * @param width 气泡的宽度
     * @param isDirectionLeft 气泡的指示方向是否靠左
     */
    private void updateArrowBackground(int width, boolean isDirectionLeft) {
        // The tail is 7dp tall. The offset starts at half the width minus 10dp, then subtracts
        // height / 0.866, and is passed to OffsetEdgeTreatment to shift the tail along the bottom
        // edge. At 2 px per dp with a width of 200 this gives 80 - 16.17, truncated to 63, and -63
        // for the left direction. width / 2 is integer division.
        int height = DensityUtils.dp2px(7.0F);
        float skewAngle = width / 2 - DensityUtils.dp2px(10.0F);
        int degrees = (int) (skewAngle - height / 0.866F);
        degrees = isDirectionLeft ? -degrees : degrees;
        ShapeAppearanceModel model = ShapeAppearanceModel.builder()   // 形状模型
                .setAllCornerSizes(DensityUtils.dp2px(10.0F)).setBottomEdge(  // 圆角设置
                        new OffsetEdgeTreatment(   // 边缘处理
                                new TriangleEdgeTreatment(height, false),   // 三角形处理
                                degrees
                        )
                ).build();
        MaterialShapeDrawable drawable = new MaterialShapeDrawable(model);
        drawable.setTint(Color.parseColor("#a8000000"));
        drawable.setPaintStyle(Paint.Style.FILL);
        binding.textView.setBackground(drawable);
    }

    /**
     * 将气泡重新定位
     *
     * @param anchorView      锚点View，跟随这个View进行定位
     * @param tipViewWH       气泡的宽度和高度 0-宽（width），1-高（height）
     * @param isDirectionLeft 气泡的尾巴朝向左侧
     */
    private void positionBubble(View anchorView, int[] tipViewWH, boolean isDirectionLeft) {
        int[] idView = new int[2];
        anchorView.getLocationInWindow(idView);
        // The bubble's bottom ends 22dp above the anchor's top.
        int top = idView[1] - tipViewWH[1] - DensityUtils.dp2px(22.0F);
        int left;
        if (isDirectionLeft) {
            // Left-pointing bubbles start 10dp inside the anchor's left edge. Otherwise the
            // bubble's right edge sits 10dp inside the anchor's right edge.
            left = idView[0] + DensityUtils.dp2px(10.0F);
        } else {
            left = idView[0] + anchorView.getWidth() - DensityUtils.dp2px(10.0F) - tipViewWH[0];
        }
        // Window coordinates are written straight into the margins. The bubble lines up with the
        // anchor only when this container's origin is the window origin.
        MarginLayoutParams tipLp = (MarginLayoutParams) binding.textView.getLayoutParams();
        tipLp.leftMargin = left;
        tipLp.topMargin = top;
    }

    private void onDelayedHide() {
        if (handler != null) {
            hide();
        }
    }

    /**
     * 隐藏气泡
     */
    public void hide() {
        // Does nothing if the bubble is not on screen. Otherwise it becomes GONE only once the
        // exit animation ends.
        if (binding.textView.isShown()) {
            Animation mAnimation = AnimationUtils.loadAnimation(context, R.anim.window_alpha_exit);
            binding.textView.startAnimation(mAnimation);
            mAnimation.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {

                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    binding.textView.setVisibility(GONE);
                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }
            });
        }
    }

    /**
     * 显示气泡
     * @param anchor 要跟随的锚点View
     * @param content 要显示的内容
     */
    public void show(View anchor, String content, int offset) {
        // Any bubble already showing is faded out first, so an empty content leaves nothing
        // visible.
        hide();
        if (TextUtils.isEmpty(content)) {
            return;
        }
        // offset 0 or 1 gives a left tail, and 2 or 3 gives a right tail; for example, offset 6
        // gives 2, so the tail points right. A negative offset yields a negative remainder and so
        // always points right.
        int idStep = offset % 4; // 每4个为1组
        boolean isDirectionLeft = idStep == 0 || idStep == 1;
        // 气泡指示的方向（1、2-左（start），3、4-右（end））
        int[] size = new int[2];
        binding.textView.setText(content);
        // Measuring with UNSPECIFIED gives the text's natural single-pass size. Both the
        // background and the position depend on it, so this must happen before either is built.
        binding.textView.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
        size[0] = binding.textView.getMeasuredWidth(); // 先获取宽
        size[1] = binding.textView.getMeasuredHeight();  //  在获取高
        updateArrowBackground(size[0], isDirectionLeft);
        positionBubble(anchor, size, isDirectionLeft);
        binding.textView.setVisibility(VISIBLE);
        Animation mAnimation = AnimationUtils.loadAnimation(context, R.anim.window_alpha_enter);
        binding.textView.startAnimation(mAnimation);
        // Clearing before posting means repeated show calls restart the 3-second timer instead of
        // stacking hides.
        handler.removeCallbacksAndMessages(null);
        handler.postDelayed(this::onDelayedHide, 3000L);
    }

    /**
     * Keeps the bubble up until hide is called explicitly.
     */
    public void cancelHide() {
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
        }
    }
}
