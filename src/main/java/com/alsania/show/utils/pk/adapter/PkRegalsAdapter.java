/*
 * Feeds a ListView with PK contribution entries: the entry at position 0 is drawn by a
 * PkRegalsHeaderView and every later entry by a data-bound row built from
 * room_pk_regal_dialog_item. getView picks the branch with getItemViewType, creates or reuses the
 * view, then hands the entry to setData or to bindItem. bindItem fills the rank, nickname, amount,
 * avatar and credit-level icon. The list is held by reference, so entries the caller adds to it
 * show once the list is redrawn.
 */
package com.alsania.show.utils.pk.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import androidx.databinding.DataBindingUtil;

import com.alsania.image.ImageLoader;
import com.alsania.domain.PkRegalInfo;
import com.alsania.show.utils.pk.view.PkRegalsHeaderView;
import com.alsania.ui.binding.RankItemBindingBase;
import com.alsania.utils.DebugLog;
import com.alsania.utils.DensityUtils;
import com.alsania.utils.FixedHeightImageListener;
import com.alsania.utils.ScaledImageListener;
import com.alsania.utils.Utils;
import com.bradavio.ui.R;

import java.util.List;

public class PkRegalsAdapter extends BaseAdapter {

    protected Context context;
    protected List<PkRegalInfo> items;
    private ImageLoader imageLoader;

    public PkRegalsAdapter(Context context, List<PkRegalInfo> items) {
        this.context = context;
        this.items = items;
        imageLoader = ImageLoader.getInstance(context);
    }

    public int getCount() {
        return items.size();
    }

    public Object getItem(int i) {
        return i;
    }

    public long getItemId(int i) {
        return i;
    }

    public View getView(int i, View view, ViewGroup viewGroup) {
        RankItemBindingBase rankItemBindingBase;
        // Position 0 takes the header branch. Because getViewTypeCount reports two types, a
        // recycled view passed in is of the same type as the position, so the cast below matches.
        if (getItemViewType(i) == 0) {
            if (view == null) {
                view = new PkRegalsHeaderView(context);
            }
            PkRegalsHeaderView pkRegalsHeaderView = (PkRegalsHeaderView) view;
            PkRegalInfo info = items.get(i);
            pkRegalsHeaderView.setData(info);
        } else {
            if (view == null) {
                rankItemBindingBase = (RankItemBindingBase) DataBindingUtil.inflate(LayoutInflater.from(context), R.layout.room_pk_regal_dialog_item, (ViewGroup) null, false);
                view = rankItemBindingBase.getRoot();
            } else {
                // A recycled row already carries its binding, so bind returns it instead of
                // inflating a new row.
                rankItemBindingBase = (RankItemBindingBase) DataBindingUtil.bind(view);
            }
            PkRegalInfo info = items.get(i);
            bindItem(rankItemBindingBase, info, view, i);
        }
        return view;
    }

    public int getViewTypeCount() {
        return 2;
    }

    public int getItemViewType(int i) {
        return i == 0 ? 0 : 1;
    }

    public void bindItem(RankItemBindingBase rankItemBinding, PkRegalInfo contributeInfo, View cell, int i) {
        // The rank is the position plus one, and the header counts as position 0, so the first
        // plain row at position 1 shows "2".
        rankItemBinding.tvRank.setText((i + 1) + "");
        rankItemBinding.tvNickname.setText(contributeInfo.getNickname());
        rankItemBinding.tvContribution.setText(contributeInfo.getMoney() + "");
        imageLoader.displayImage(contributeInfo.getAvatar(), rankItemBinding.ivAvatar, new ScaledImageListener(rankItemBinding.ivAvatar));
        String creditIconUrl = Utils.getCreditLevelUrl(contributeInfo.getCreditLevel());
        DebugLog.logError("PkRegalsAdapter", creditIconUrl);
        // The credit icon is scaled to a fixed 13dp height, while the avatar uses
        // ScaledImageListener.
        imageLoader.displayImage(creditIconUrl, rankItemBinding.ivCreditLevel, new FixedHeightImageListener(rankItemBinding.ivCreditLevel, DensityUtils.dp2px(13.0f)));
    }

}
