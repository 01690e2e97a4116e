/*
 * Shows watch-time progress toward a free chest, or a ready message, inside a PullStreamActivity.
 * Tapping the banner sets the activity's newbieChestBannerClosed flag. showHint and updateProgress
 * check that flag first, so after one tap they leave the banner hidden. setOnShowDialogListener
 * attaches an outside click listener to one child view.
 */
package com.alsania.show.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.DataBindingUtil;

import com.alsania.ui.binding.GiftPanelBindingBase;
import com.alsania.ui.show.PullStreamActivity;
import com.bradavio.ui.R;

public class RoomNewbieChestBannerView extends ConstraintLayout {

    private PullStreamActivity activity;
    private GiftPanelBindingBase binding;

    public RoomNewbieChestBannerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The cast throws ClassCastException if this view is inflated in any other context.
        activity = (PullStreamActivity) context;
        binding = (GiftPanelBindingBase) DataBindingUtil.inflate(LayoutInflater.from(context),
                R.layout.room_newbie_chest_banner_view, this, true);

        setupListeners();
    }

    private void onBannerClick(View view) {
        activity.newbieChestBannerClosed = true;
        setVisibility(View.GONE);
    }

    private void setupListeners() {
        binding.viewSecond.setOnClickListener(this::onBannerClick);
        setVisibility(View.GONE);
    }

    public void showHint() {
        // Once the banner has been closed by a tap, later hints are ignored.
        if (activity.newbieChestBannerClosed) return;

        setVisibility(View.VISIBLE);
        binding.viewFifth.setVisibility(View.GONE);
        binding.textFirst.setText("可以开宝箱啦^_^");
        binding.textSecond.setText("");
    }

    public void updateProgress(int value, int total) {
        if (activity.newbieChestBannerClosed) return;

        setVisibility(View.VISIBLE);
        binding.textFirst.setText("观看" + total + "S免费开宝箱");
        binding.textSecond.setText(value + "S");
        int sixthWidth = binding.viewSixth.getLayoutParams().width;
        // The fill width is value's share of total applied to the track's declared width; for
        // example, 15 of 30 on a 200 pixel track gives 100.
        int width = value * sixthWidth / total;
        binding.viewFifth.getLayoutParams().width = width;
        // A value of zero would leave an empty fill, so the fill is hidden instead.
        if (value == 0) {
            binding.viewFifth.setVisibility(View.GONE);
        } else {
            binding.viewFifth.setVisibility(View.VISIBLE);
        }
    }

    public void hide() {
        setVisibility(View.GONE);
    }

    public void setOnShowDialogListener(OnClickListener listener) {
        binding.viewFirst.setOnClickListener(listener);
    }
}
