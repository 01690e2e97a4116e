/*
 * Builds a rank list's top-three header in code: a horizontal row of three equal-width slots above
 * a hidden vertical list for sub-ranks. Both setRankData variants ignore their category arguments
 * and call show, which closes any open sub-rank list and rebuilds the slots in ORDER. Each slot
 * holds an avatar, the 1-based place with the nickname, and the rank value. Tapping the avatar
 * opens a live room or a user card depending on role type. Tapping the value toggles that entry's
 * sub-rank list, and expanded records which entry is open.
 */
package com.alsania.view.anchor;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alsania.domain.RankData;
import com.alsania.domain.RankUserInfo;
import com.alsania.image.ActivityLauncher;
import com.alsania.image.ImageLoader;
import com.alsania.ui.login.LoginListDialogActivity;

import java.util.List;

/**
 * 榜单的前三名 (第二、第一、第三名并排)。点头像：主播 (roleType 1) 进直播间，用户
 * (roleType 2) 打开名片；点榜值展开/收起该名的分榜 (subRanks)。
 */
public class AnchorListHeader extends LinearLayout {

    /**
     * List indexes in display order: second place on the left, first in the middle, third on the
     * right.
     */
    private static final int[] ORDER = {1, 0, 2};

    private final LinearLayout topRow;
    private final LinearLayout subRankList;
    private List<RankData> rankData;
    /**
     * Index of the entry whose sub-ranks are shown; -1 when none are.
     */
    private int expanded = -1;

    public AnchorListHeader(Context context) {
        super(context);
        setOrientation(VERTICAL);
        topRow = new LinearLayout(context);
        topRow.setOrientation(HORIZONTAL);
        // Slots are aligned at the bottom, so the larger first-place avatar stands taller than the
        // other two.
        topRow.setGravity(Gravity.BOTTOM);
        int padding = dp(12);
        topRow.setPadding(padding, padding, padding, padding);
        addView(topRow, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        subRankList = new LinearLayout(context);
        subRankList.setOrientation(VERTICAL);
        subRankList.setVisibility(GONE);
        addView(subRankList, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    }

    /**
     * category is not used; both setters produce the same header.
     */
    public void setRankData(List<RankData> items, int category) {
        show(items);
    }

    public void setRankDataWithSubtype(List<RankData> items, int category, int subcategory) {
        show(items);
    }

    /** 收起展开的分榜 */
    public void collapseSubRank() {
        expanded = -1;
        subRankList.removeAllViews();
        subRankList.setVisibility(GONE);
    }

    private void show(List<RankData> items) {
        rankData = items;
        collapseSubRank();
        topRow.removeAllViews();
        // For null data the row is left empty; the sub-rank list is already closed at this point.
        if (items == null) {
            return;
        }
        for (int index : ORDER) {
            // Places beyond the list size get -1 and become empty slots that still take up a third
            // of the width; for example, with two items ORDER 1, 0, 2 yields slots for index 1,
            // index 0 and an empty one.
            topRow.addView(createSlot(index < items.size() ? index : -1),
                    new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        }
    }

    private View createSlot(final int index) {
        LinearLayout slot = new LinearLayout(getContext());
        slot.setOrientation(VERTICAL);
        slot.setGravity(Gravity.CENTER_HORIZONTAL);
        // Empty slot: a blank column that keeps the layout of the other two.
        if (index < 0) {
            return slot;
        }
        final RankUserInfo user = rankData.get(index).getMyRank();
        // First place gets a 72 dp avatar, the others 56 dp.
        int size = dp(index == 0 ? 72 : 56);
        ImageView avatar = new ImageView(getContext());
        avatar.setScaleType(ImageView.ScaleType.CENTER_CROP);
        ImageLoader.getInstance(getContext()).displayImage(user.getAvatar(), avatar);
        avatar.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                open(user);
            }
        });
        slot.addView(avatar, new LayoutParams(size, size));
        slot.addView(text((index + 1) + " " + user.getNickname(), 13, Color.parseColor("#333333")));
        TextView value = text(user.getRankValue(), 12, Color.parseColor("#ff5a8c"));
        value.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                toggleSubRank(index);
            }
        });
        slot.addView(value);
        return slot;
    }

    private void toggleSubRank(int index) {
        // A second tap on the value that is already open closes it.
        if (expanded == index) {
            collapseSubRank();
            return;
        }
        // Closing first keeps at most one list open; if the tapped entry has no sub-ranks, nothing
        // stays open and expanded stays -1.
        collapseSubRank();
        List<RankUserInfo> subRanks = rankData.get(index).getSubRanks();
        if (subRanks == null || subRanks.isEmpty()) {
            return;
        }
        expanded = index;
        for (RankUserInfo sub : subRanks) {
            LinearLayout row = new LinearLayout(getContext());
            row.setOrientation(HORIZONTAL);
            row.setPadding(dp(16), dp(6), dp(16), dp(6));
            TextView name = text(sub.getNickname(), 13, Color.parseColor("#333333"));
            row.addView(name, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
            row.addView(text(sub.getRankValue(), 12, Color.parseColor("#999999")));
            subRankList.addView(row);
        }
        subRankList.setVisibility(VISIBLE);
    }

    private void open(RankUserInfo user) {
        // The activity is needed only for the login check; with a non-activity context that check
        // is skipped.
        Activity activity = getContext() instanceof Activity ? (Activity) getContext() : null;
        if (user.getRoleType() == 1) {
            ActivityLauncher.openPullStream(getContext(), user.getRoomId(), user.getMediaUrlAndroid());
        } else if (user.getRoleType() == 2) {
            // When a login prompt is shown, the user card is not opened. Role types other than 1
            // and 2 do nothing on tap.
            if (activity != null && LoginListDialogActivity.showLoginIfNeeded(activity)) {
                return;
            }
            ActivityLauncher.openUserCard(getContext(), user.getUid());
        }
    }

    private TextView text(String value, int sp, int color) {
        TextView view = new TextView(getContext());
        view.setText(value);
        view.setTextSize(TypedValue.COMPLEX_UNIT_SP, sp);
        view.setTextColor(color);
        view.setGravity(Gravity.CENTER);
        view.setMaxLines(1);
        return view;
    }

    private int dp(float value) {
        // Converts dp to pixels with the display density and truncates; for example, 12 dp at
        // density 3 gives 36 px.
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, getResources().getDisplayMetrics());
    }
}
