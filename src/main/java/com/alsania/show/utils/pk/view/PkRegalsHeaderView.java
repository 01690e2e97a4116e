/*
 * Shows a single top contributor: nickname, contribution amount, avatar and credit-level badge,
 * with a divider whose background and width depend on whether winMax is 1.
 */
package com.alsania.show.utils.pk.view;

import android.content.Context;
import android.view.LayoutInflater;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.DataBindingUtil;

import com.alsania.image.ImageLoader;
import com.alsania.domain.PkRegalInfo;
import com.alsania.ui.binding.AvatarItemBaseBinding;
import com.alsania.utils.DebugLog;
import com.alsania.utils.DensityUtils;
import com.alsania.utils.FixedHeightImageListener;
import com.alsania.utils.ScaledImageListener;
import com.alsania.utils.Utils;
import com.bradavio.ui.R;

public class PkRegalsHeaderView extends ConstraintLayout {
    private AvatarItemBaseBinding binding;
    private ImageLoader imageLoader;

    public PkRegalsHeaderView(Context context) {
        super(context);
        imageLoader = ImageLoader.getInstance(context);
        binding = DataBindingUtil.inflate(LayoutInflater.from(context), R.layout.pk_regals_dialog_header, this, true);
    }

    /**
     * A null argument leaves the view unchanged. A winMax of 1 selects the MVP background at
     * 162.5dp wide, and any other value selects the champion background at 91.5dp.
     */
    public void setData(final PkRegalInfo data) {
        if (data != null) {
            if (data.getWinMax() == 1) {
                binding.dividerView.setBackgroundResource(R.drawable.room_pk_regal_bg_winner_mvp);
                binding.dividerView.getLayoutParams().width = DensityUtils.dpToPx(162.5f);
            } else {
                binding.dividerView.getLayoutParams().width = DensityUtils.dpToPx(91.5f);
                binding.dividerView.setBackgroundResource(R.drawable.room_pk_regal_bg_champion);
            }

            // The nickname goes into timeText and the amount into nameText; for example, money
            // 1200 shows as "1200贡献值".
            binding.timeText.setText(data.getNickname());
            binding.nameText.setText(data.getMoney() + "贡献值");
            imageLoader.displayImage(data.getAvatar(),
                    binding.iconImage, new ScaledImageListener(binding.iconImage));
            String url = Utils.getCreditLevelUrl(data.getCreditLevel());
            DebugLog.logError("PkRegalsDialogHeader", url);
            // The badge is loaded at a fixed height of 13dp, and its URL is built from the credit
            // level.
            imageLoader.displayImage(url,
                    binding.badgeImage, new FixedHeightImageListener(binding.badgeImage, DensityUtils.dpToPx(13f)));
        }
    }
}
