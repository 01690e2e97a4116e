/*
 * Builds the body of a PK contribution-ranking dialog: a titled list fed by a PkRegalsModel, with
 * pull-to-refresh and scroll-to-end loading both driving that model. The model reports back
 * through the inner PkRegalsCallback, which swaps between an empty-state header and a load-more
 * footer as the list becomes empty or non-empty, refreshes the adapter, updates the footer state
 * and stops the refresh indicator. The adapter is built over the list returned by getRegals and is
 * redrawn through notifyDataSetChanged. Opening the dialog is reported to the tracker from the
 * constructor.
 */
package com.alsania.show.utils.pk.view;

import android.annotation.SuppressLint;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.DataBindingUtil;

import com.alsania.analytics.EventBuilder;
import com.alsania.analytics.EventType;
import com.alsania.analytics.Tracker;
import com.alsania.show.utils.ScrollLoadListener;
import com.alsania.show.utils.pk.adapter.PkRegalsAdapter;
import com.alsania.show.utils.pk.model.LoadCallback;
import com.alsania.show.utils.pk.model.PkRegalsModel;
import com.alsania.ui.BaseActivity;
import com.alsania.ui.binding.ListRefreshBaseBinding;
import com.alsania.utils.DensityUtils;
import com.alsania.utils.drawable.PaintDrawableHelper;
import com.alsania.view.DialogHelper;
import com.alsania.view.LoadMoreView;
import com.alsania.view.PullToRefreshAnchorView;
import com.bradavio.ui.R;

@SuppressLint("ViewConstructor")
public class PkRegalsDialogView extends ConstraintLayout {
    private PkRegalsModel dataSource;
    private ListRefreshBaseBinding binding;
    private PkRegalsAdapter adapter;
    private boolean selfSide;
    private LoadMoreView footer;
    private View footerView;
    private PkRegalsEmptyView emptyView;
    private boolean hasData;
    private DialogHelper dialog;
    private BaseActivity activity;
    private int pkType;

    /**
     * selfSide must be assigned before initViews, because the title text and the empty view both
     * read it; dialog is assigned only afterwards, which is why onCloseClicked checks it for null.
     */
    public PkRegalsDialogView(BaseActivity activity, DialogHelper dialog, int pkId, int pkType, int roomId, int initialState,
                              boolean selfSide, int totalCount, int mainPkType) {
        super(activity);
        this.activity = activity;
        this.selfSide = selfSide;
        // The field keeps mainPkType, not the pkType argument; setupList passes it to the empty
        // view, which hides its send-gift content when the value is 2.
        this.pkType = mainPkType;
        initViews(pkId, pkType, roomId, totalCount);

        this.dialog = dialog;
        reportOpen(pkId, pkType, roomId, initialState);
    }

    /**
     * hasData records which decoration is attached (true means the footer, false means the empty
     * header), so returning early when it already matches keeps the same header or footer from
     * being added twice. Example: hasData is false and the list now holds 3 items, so the empty
     * header is removed and the footer is added.
     */
    private void updateHeaderFooter() {
        // 检查列表没有更新的情况。
        boolean haveContent = !dataSource.getRegals().isEmpty();
        if (hasData == haveContent) {
            return;
        }

        hasData = haveContent;

        if (dataSource.getRegals().isEmpty()) {
            binding.listView.addHeaderView(emptyView);
            binding.listView.removeFooterView(footerView);
        } else {
            binding.listView.removeHeaderView(emptyView);
            binding.listView.addFooterView(footerView);
        }
    }

    private void initViews(int pkId, int pkType, int roomId, int totalCount) {
        binding = DataBindingUtil.inflate(LayoutInflater.from(activity), R.layout.room_pk_regals_dialog_layout, this, true);
        binding.titleView.setBackground(PaintDrawableHelper.createPaintDrawable(Color.WHITE, DensityUtils.dpToPx(10f)));
        binding.titleView.setText(selfSide ? "我方本场PK贡献榜" : "对方本场PK贡献榜");
        setupList(pkId, pkType, roomId, totalCount);
        binding.refreshView.setOnHeaderRefreshListener(this::onRefresh);
        binding.listView.setOnScrollListener(new ScrollLoadListener(this::onLoadMore));
        // The first load runs only after setupList has created the model and adapter and the
        // listeners are wired, because its callbacks use them.
        dataSource.refresh();
    }

    private void onCloseClicked(View v) {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismissIfAttached();
        }
    }

    private void onRefresh(PullToRefreshAnchorView view) {
        dataSource.refresh();
    }

    private void onLoadMore() {
        dataSource.loadMore();
    }

    /**
     * The initial decoration follows totalCount so that hasData matches what is attached before
     * any callback runs: a totalCount of 0 attaches the empty header with hasData false, and a
     * later non-empty load swaps it for the footer.
     */
    private void setupList(int pkId, int pkType, int roomId, int totalCount) {
        // 空数据的时候显示的控件。
        emptyView = new PkRegalsEmptyView(activity, this.selfSide, pkId, pkType, roomId, this.pkType);
        // Tapping send-gift in the empty view also closes this dialog.
        emptyView.setOnSendGiftBtnClickListener(this::onCloseClicked);

        // 底部的加载更多。
        footer = new LoadMoreView(activity);
        footerView = footer.createView();

        // 排行榜的数据源。
        dataSource = new PkRegalsModel(activity, new PkRegalsCallback(), pkId, roomId);

        // 排行榜的控件。
        adapter = new PkRegalsAdapter(activity, dataSource.getRegals());
        binding.listView.setAdapter(adapter);

        hasData = totalCount > 0;

        if (totalCount == 0) {
            binding.listView.addHeaderView(emptyView);
        } else {
            binding.listView.addFooterView(footerView);
        }
    }

    /**
     * Model callbacks: onLoadStarted resyncs the header and footer with the current list before
     * redrawing, the state value is handed unchanged to the load-more footer, and onLoadFinished
     * ends the pull-to-refresh animation.
     */
    private class PkRegalsCallback implements LoadCallback {
        @Override
        public void onLoadStarted() {
            updateHeaderFooter();
            adapter.notifyDataSetChanged();
        }

        @Override
        public void onLoadStateChanged(int isFinished) {
            footer.setFooterState(isFinished);
        }

        @Override
        public void onLoadFinished() {
            binding.refreshView.stopHeaderRefresh();
        }
    }

    /**
     * Logs a view event with the room id, the PK id and the per-call pkType argument.
     */
    private void reportOpen(int pkId, int pkType, int roomId, int initialState) {
        Tracker.getInstance().track(EventBuilder.create()
                .withCategory("Room")
                .withPage("PK")
                .withAction("OnekeySendgift")
                .withType(EventType.View)
                .withParam("roomId", roomId)
                .withParam("Pkid", pkId)
                .withParam("Pktype", pkType)
                .build());
    }
}
