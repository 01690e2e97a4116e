/*
 * Inflates one achievement row and fills it from a level JSONObject, showing the distance to the
 * next level only on the user's own card and only when that distance is positive.
 */
package com.alsania.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alsania.image.ImageLoader2;
import com.bradavio.ui.R;

import org.json.JSONObject;

/**
 * 用户卡片成就栏的一行（财富等级或明星等级）：图标、标题、等级图标和等级名称；自己的卡片
 * 另显示距下一级还差多少。
 */
public class UserCardAchievementSubItem extends RelativeLayout {
    private ImageView iconImage;
    private TextView titleText;
    private ImageView levelImage;
    private TextView levelText;
    private TextView nextText;

    public UserCardAchievementSubItem(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(context).inflate(R.layout.user_card_achievement_sub_item, this, true);
        iconImage = (ImageView) findViewById(R.id.iv_achievement_sub_icon);
        titleText = (TextView) findViewById(R.id.tv_achievement_sub_title);
        levelImage = (ImageView) findViewById(R.id.iv_achievement_sub_level);
        levelText = (TextView) findViewById(R.id.tv_achievement_sub_level);
        nextText = (TextView) findViewById(R.id.tv_achievement_sub_next);
    }

    /**
     * info holds level_name, level_url and, for the next level, next_value (what is still
     * missing); type 1 is the star level and 2 the wealth level.
     */
    public void bind(String title, int iconRes, JSONObject info, int type, boolean isSelf) {
        // Every value is read with opt methods, so a missing key never throws.
        titleText.setText(title);
        iconImage.setImageResource(iconRes);
        // A missing level_name shows empty text rather than failing.
        levelText.setText(info.optString("level_name"));
        ImageLoader2.loadImageIntoView(getContext(), info.optString("level_url"), levelImage);
        // optLong yields 0 when next_value is absent or not a number, which hides the hint below.
        long next = info.optLong("next_value");
        if (isSelf && next > 0) {
            nextText.setVisibility(View.VISIBLE);
            // Only type 1 picks the star text; any other type uses the wealth text, with next
            // passed as the format argument.
            nextText.setText(getContext().getString(type == 1 ? R.string.user_achieve_next_star
                    : R.string.user_achieve_next_wealth, next));
        } else {
            nextText.setVisibility(View.GONE);
        }
    }
}
