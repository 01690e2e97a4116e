/*
 * Hall room list whose first row is a HallHeader poster carousel and whose footer is a load-more
 * view. Each scroll recomputes percent, the share of the header scrolled away, sets the title-bar
 * background alpha to it, and posts EventBus events for the search box and tab colors. onScroll
 * also reports when the header becomes fully hidden or visible again, and asks for more rooms when
 * the last row is on screen. Scroll handling can be paused for a while with suppressScrollFor.
 * setUpList must be called before scrolling has any effect, since it installs the header, footer,
 * adapter and scroll listener.
 */
package com.alsania.view.hall;

import android.content.Context;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.alsania.domain.pair.FormatArgs;
import com.alsania.utils.ColorUtils;
import com.bradavio.ui.R;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONArray;

import java.util.HashMap;

/**
 * 大厅的房间列表：顶部是海报 (HallHeader)，底部是加载更多。随着海报滑出，标题栏背景
 * 渐显 (getPercent 为滑出的比例，0 到 1)，标题栏的搜索框与 tab 随之变色；海报完全滑出与回到顶部时通知一次，滑到底时要更多房间。
 */
public class CategoryRoomListView extends ListView implements AbsListView.OnScrollListener {

    public interface HeaderCallback {
        void onLoadMore();

        /** true：海报已滑出 (列表不在顶部) */
        void onHeaderStateChanged(boolean isGreen);
    }

    private final HallHeader header;
    private View titleBarBackground;
    private HeaderCallback callback;
    private float percent;
    private boolean headerOut;
    /**
     * Uptime in ms until which onScroll does nothing; 0 means no pause.
     */
    private long suppressUntil;

    public CategoryRoomListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        header = new HallHeader(context);
    }

    public void setUpList(View footer, ListAdapter adapter, View titleBarBackground, HeaderCallback callback) {
        this.titleBarBackground = titleBarBackground;
        this.callback = callback;
        // Header and footer are added before setAdapter, which older Android versions require for
        // ListView headers and footers.
        addHeaderView(header);
        addFooterView(footer);
        setAdapter(adapter);
        setOnScrollListener(this);
    }

    public void setOnPosterScrollListener(HallHeader.OnPosterScrollListener listener) {
        header.setOnPosterScrollListener(listener);
    }

    public void setHeaderData(JSONArray posters, HashMap<String, String> contextMap) {
        header.setPosters(posters, contextMap);
        header.start();
    }

    public void startHeaderPoster() {
        header.start();
    }

    public void stopHeaderPoster() {
        header.stop();
    }

    public void release() {
        header.release();
    }

    /** 在 ms 毫秒内不理会滚动 (列表正跳回顶部) */
    public void suppressScrollFor(long ms) {
        // Measured on the uptime clock, so changes to the wall clock do not shorten or lengthen
        // the pause.
        suppressUntil = SystemClock.uptimeMillis() + ms;
    }

    public float getPercent() {
        return percent;
    }

    /**
     * 按海报滑出的比例设置标题栏背景的透明度，并通知 RoomListFragment 换搜索框与 tab 的样式
     * (过半为浅色底、深色字，同其翻页时)
     */
    public void updateTitleAlpha() {
        // Once the header row is off the list, the first visible position is past it, so percent
        // is fully 1.
        if (getFirstVisiblePosition() > 0) {
            percent = 1f;
        } else if (header.getHeight() > 0) {
            // header.getTop() turns negative as the header scrolls up; with a height of 400 and a
            // top of -100, percent is 0.25, and the result is clamped to 0..1.
            percent = Math.min(1f, Math.max(0f, -header.getTop() / (float) header.getHeight()));
        } else {
            // 海报还没有高度：列表在顶部
            percent = 0f;
        }
        // Events are posted only when the alpha actually changes, so scroll callbacks at an
        // unchanged position post nothing.
        if (titleBarBackground != null && percent != titleBarBackground.getAlpha()) {
            titleBarBackground.setAlpha(percent);
            int white = getResources().getColor(R.color.WhiteColor);
            // The flag is true up to the halfway point. The last argument is the distance from
            // that midpoint scaled to 0..1, for example 0.25 or 0.75 gives 0.5 and 0.5 gives 0.
            EventBus.getDefault().post(new FormatArgs("LIVE_SHOW_FRAGMENT_CHANGE_TOP_IMG_BG", percent <= 0.5f));
            EventBus.getDefault().post(new FormatArgs("LIVE_SHOW_FRAGMENT_CHANGE_TEXT_COLOR",
                    ColorUtils.blendColor(white, getResources().getColor(R.color.color_light_black), percent),
                    ColorUtils.blendColor(white, getResources().getColor(R.color.hall_header_text_grey), percent),
                    percent <= 0.5f, Math.abs(percent * 2 - 1)));
        }
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // While paused, neither the title bar, the header state nor load-more is updated.
        if (SystemClock.uptimeMillis() < suppressUntil) {
            return;
        }
        updateTitleAlpha();
        // The header counts as out only when percent reaches exactly 1, and the callback fires
        // only on a change of that state.
        boolean out = percent >= 1f;
        if (out != headerOut) {
            headerOut = out;
            if (callback != null) {
                callback.onHeaderStateChanged(out);
            }
        }
        // This fires on every scroll callback while the last row is visible, so onLoadMore can
        // arrive several times in a row.
        if (callback != null && totalItemCount > 0 && firstVisibleItem + visibleItemCount >= totalItemCount) {
            callback.onLoadMore();
        }
    }
}
