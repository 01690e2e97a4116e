/*
 * A TextView whose only addition fills the affinity_followed_days string with a day count; for
 * example, setFollowedDays(12) formats it with 12.
 */
package com.alsania.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

import com.bradavio.ui.R;

/**
 * 亲密度弹窗里“已关注 N 天”
 */
@SuppressLint("AppCompatCustomView")
public class CusFollowedDaysView extends TextView {

    public CusFollowedDaysView(Context context) {
        super(context);
    }

    public CusFollowedDaysView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setFollowedDays(int days) {
        setText(getResources().getString(R.string.affinity_followed_days, days));
    }
}
