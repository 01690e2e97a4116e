/*
 * Holds direct references to the views of the gold-center PK layout, so callers can reach the
 * progress bar, fatal-moment view, contributor board, result view, opponent-room and PK-user rows
 * and the two score animations without looking them up. A subclass passes every view into the
 * single protected constructor. That constructor forwards the root view and local field count to
 * ViewDataBinding and stores each view in a public final field. Because the fields are final, a
 * binding always points at the views it was built with, and re-inflating the layout needs a new
 * binding.
 */
package com.alsania.ui.binding;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.alsania.show.utils.pk.view.PkFatalMomentView;
import com.alsania.show.utils.pk.view.PkProgressBarView;
import com.alsania.show.utils.pk.view.PkRegalsView;
import com.alsania.show.utils.pk.view.PkResultView;
import com.alsania.show.view.PKScoreAnimationView;

/**
 * 金币中心 PK 的布局 (room_gold_center_pk_layout)：进度条、致命时刻、贡献榜、结果、
 * 对方主播与本方加分动画
 */
public abstract class PkArrangeBinding extends ViewDataBinding {
    public final PkFatalMomentView pkKillView;
    public final ImageView ivPkUserAvatar;
    public final LinearLayout layoutOtherRoom;
    public final PkProgressBarView pkProgressView;
    public final PkRegalsView pkContributorView;
    public final PkResultView pkResultView;
    public final RelativeLayout layoutPkUser;
    /**
     * tvSelfAddScore and tvOtherAddScore share a type, as do the four TextViews, so only argument
     * order in the constructor keeps them apart, and a swap still compiles.
     */
    public final PKScoreAnimationView tvSelfAddScore;
    public final PKScoreAnimationView tvOtherAddScore;
    public final TextView tvOtherJumpIcon;
    public final TextView tvOtherNickname;
    public final TextView tvPkUserNickname;
    public final TextView tvReport;
    public final View vAnimHeightLocator;
    public final View vProgressBarLocator;
    public final View vVideoAreaLocator;
    public final View vPkUserArrow;

    /**
     * The parameters follow the field declarations one for one, so a new view needs a field, a
     * parameter and an assignment, each in the same position.
     */
    protected PkArrangeBinding(DataBindingComponent _bindingComponent, View _root, int _localFieldCount
        , PkFatalMomentView pkKillView
        , ImageView ivPkUserAvatar
        , LinearLayout layoutOtherRoom
        , PkProgressBarView pkProgressView
        , PkRegalsView pkContributorView
        , PkResultView pkResultView
        , RelativeLayout layoutPkUser
        , PKScoreAnimationView tvSelfAddScore
        , PKScoreAnimationView tvOtherAddScore
        , TextView tvOtherJumpIcon
        , TextView tvOtherNickname
        , TextView tvPkUserNickname
        , TextView tvReport
        , View vAnimHeightLocator
        , View vProgressBarLocator
        , View vVideoAreaLocator
        , View vPkUserArrow
        ) {
        super(_bindingComponent, _root, _localFieldCount);
        this.pkKillView = pkKillView;
        this.ivPkUserAvatar = ivPkUserAvatar;
        this.layoutOtherRoom = layoutOtherRoom;
        this.pkProgressView = pkProgressView;
        this.pkContributorView = pkContributorView;
        this.pkResultView = pkResultView;
        this.layoutPkUser = layoutPkUser;
        this.tvSelfAddScore = tvSelfAddScore;
        this.tvOtherAddScore = tvOtherAddScore;
        this.tvOtherJumpIcon = tvOtherJumpIcon;
        this.tvOtherNickname = tvOtherNickname;
        this.tvPkUserNickname = tvPkUserNickname;
        this.tvReport = tvReport;
        this.vAnimHeightLocator = vAnimHeightLocator;
        this.vProgressBarLocator = vProgressBarLocator;
        this.vVideoAreaLocator = vVideoAreaLocator;
        this.vPkUserArrow = vPkUserArrow;
    }

}
