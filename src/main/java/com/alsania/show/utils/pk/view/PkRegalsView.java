/*
 * Shows the top three contributors of each PK side in fixed slots, with a Lottie intro animation.
 * The constructor hides the view and gives each of the six slots its side and rank once.
 * showRegals and reshowRegals make the view visible, bind both lists and play the intro, and
 * updateRegals only rebinds. hideRegals sets the view back to GONE and resets every slot.
 * fillItems maps list entries to slots in order and binds null to any slot beyond the end of the
 * list.
 */
package com.alsania.show.utils.pk.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.DataBindingUtil;

import com.alsania.domain.pk.PkRegalBean;
import com.alsania.ui.binding.PkRegalBaseBinding;
import com.bradavio.ui.R;

import java.util.ArrayList;

public class PkRegalsView extends ConstraintLayout {

    private PkRegalBaseBinding binding;

    /**
     * Three slots per side; the array index is the rank passed to setSide.
     */
    private PkRegalItemView[] allyItems = new PkRegalItemView[3];
    private PkRegalItemView[] enemyItems = new PkRegalItemView[3];

    public PkRegalsView(Context context, AttributeSet attrs) {
        super(context, attrs);
        binding = (PkRegalBaseBinding) DataBindingUtil.inflate(LayoutInflater.from(context), R.layout.room_pk_regals_layout, this, true);
        setVisibility(View.GONE);
        initItems();
    }

    /**
     * 填充数据
     */
    private void fillItems(PkRegalItemView[] items, ArrayList<PkRegalBean> regals) {
        // A null list counts as empty, so every slot on that side gets a null bean.
        int nonNullSize = regals != null ? regals.size() : 0;
        for (int i = 0; i < items.length; i++) {
            PkRegalItemView item = items[i];
            PkRegalBean regal = i < nonNullSize ? regals.get(i) : null;// 不够就填充空的
            item.bind(regal, nonNullSize);
        }
    }

    private void initItems() {
        allyItems[0] = binding.allyRegal1;
        allyItems[1] = binding.allyRegal2;
        allyItems[2] = binding.allyRegal3;
        for (int i = 0; i < allyItems.length; i++) {
            allyItems[i].setSide(true, i);
        }
        enemyItems[0] = binding.enemyRegal1;
        enemyItems[1] = binding.enemyRegal2;
        enemyItems[2] = binding.enemyRegal3;
        for (int i = 0; i < allyItems.length; i++) {
            enemyItems[i].setSide(false, i);
        }
    }


    public void playIntroAnimation() {
        binding.lottieRegals.setAnimation("lottie/room_pk_regals.json");
        binding.lottieRegals.playAnimation();
    }

    /**
     * 显示并播放动画
     */
    public void showRegals(ArrayList<PkRegalBean> allyRegals, ArrayList<PkRegalBean> enemyRegals) {
        // showRegals and reshowRegals run the same three steps.
        setVisibility(View.VISIBLE);
        bindRegals(allyRegals, enemyRegals);
        playIntroAnimation();
    }

    public void hideRegals() {
        // Resetting clears avatars and MVP badges, so the next show starts from plain numbered
        // slots.
        setVisibility(View.GONE);
        //分别重置两边的view
        for (PkRegalItemView allyItem : allyItems) {
            allyItem.resetView();
        }
        for (PkRegalItemView enemyItem : enemyItems) {
            enemyItem.resetView();
        }
    }

    /**
     * 更新数据
     */
    public void updateRegals(ArrayList<PkRegalBean> allyRegals, ArrayList<PkRegalBean> enemyRegals) {
        // Rebinds without changing visibility or replaying the intro.
        bindRegals(allyRegals, enemyRegals);
    }

    /**
     * 重新显示
     */
    public void reshowRegals(ArrayList<PkRegalBean> allyRegals, ArrayList<PkRegalBean> enemyRegals) {
        setVisibility(View.VISIBLE);
        bindRegals(allyRegals, enemyRegals);
        playIntroAnimation();

    }

    /**
     * 绑定数据到控件上
     */
    public void bindRegals(ArrayList<PkRegalBean> allyRegals, ArrayList<PkRegalBean> enemyRegals) {
        fillItems(allyItems, allyRegals);
        fillItems(enemyItems, enemyRegals);
    }

    /**
     * One listener serves all six slots and can tell them apart by each slot's side tag and keyed
     * position tag.
     */
    public void setOnItemClickListener(OnClickListener listener) {
        for (PkRegalItemView allyItem : allyItems) {
            allyItem.setOnItemClickListener(listener);
        }
        for (PkRegalItemView enemyItem : enemyItems) {
            enemyItem.setOnItemClickListener(listener);
        }
    }
}
