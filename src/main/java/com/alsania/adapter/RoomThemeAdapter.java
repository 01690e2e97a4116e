/*
 * Flattens a list of room themes into list rows of four kinds: a theme title, a two-room row, a
 * single recommended-anchor card, and a poster carousel row. setThemes gives each theme a row
 * range (minListViewPosition, listViewItemCount) and sums them into the count; getItemViewType and
 * getThemeAt map a position back to its kind and theme; getView then builds or reuses the view for
 * that kind. setThemes only reserves the poster row if posters are already set, so setPosters has
 * to come first. setPosters marks the carousel dirty, so the next poster row getView rebuilds it
 * in buildPosterHeader.
 */
package com.alsania.adapter;

import android.app.Activity;
import android.graphics.drawable.BitmapDrawable;
import android.view.LayoutInflater;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.alsania.image.ImageLoader;
import com.alsania.image.ResourceConstants;
import com.alsania.show.bean.ShowRoomInfo;
import com.alsania.show.bean.ShowRoomThemeInfo;
import com.alsania.show.bean.VideoItem;
import com.alsania.utils.DensityUtils;
import com.alsania.show.view.ShowPosterScrollableViewPager;
import com.alsania.view.RoomThemeRecommendItem;
import com.alsania.view.RoomThemeTitleItem;
import com.alsania.view.hall.RoomThemeItemNew;
import com.bradavio.ui.R;

import java.util.ArrayList;
import java.util.LinkedList;

import org.apache.commons.lang.math.NumberUtils;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 直播间列表适配器
 */
public class RoomThemeAdapter extends BaseAdapter {
    /**
     * Theme list from the last setThemes call; the row fields on each entry are written there and
     * read by every position lookup.
     */
    private LinkedList<ShowRoomThemeInfo> themes;

    /**
     * Total list rows as computed by setThemes, including the poster row when one is reserved.
     */
    private int itemCount = 0;
    private Activity activity;

    private RoomThemeRecommendItem recommendItem = null;
    /**
     * List position of the poster carousel row, or -1 when no such row is reserved.
     */
    private int recommendPosition = -1;
    private PlayVideoListener playVideoListener;

    private View headerView;
    private ShowPosterScrollableViewPager viewPager;
    private ArrayList<View> posterViews;
    private RadioGroup dotGroup;
    private RadioGroup.LayoutParams dotLayoutParams;
    private View.OnClickListener posterClickListener;
    private JSONArray posters;
    /**
     * Set by setPosters and cleared at the end of buildPosterHeader, so a recycled carousel row is
     * rebuilt once after the posters change.
     */
    private boolean postersDirty = false;
    private ArrayList<VideoItem> videoItems;

    public interface PlayVideoListener {
        void onPlayVideo(TextureView textureView, ShowRoomInfo info, String url);
    }

    public void setPosterClickListener(View.OnClickListener listener) {
        this.posterClickListener = listener;
    }

    public void setPlayVideoListener(PlayVideoListener listener) {
        this.playVideoListener = listener;
    }

    public RoomThemeAdapter(Activity activity, ArrayList<VideoItem> videoItems) {
        this.activity = activity;
        this.videoItems = videoItems;
    }

    /**
     * Example: theme 0 has 5 rooms and takes rows 0-1 (title and card). Theme 1 has 3 rooms and
     * takes rows 2-4 (title and two rows). Theme 2 has 4 rooms and posters are set, so row 5 is
     * the carousel and the theme takes rows 6-8. The count is 9.
     */
    public void setThemes(LinkedList<ShowRoomThemeInfo> themes) {
        this.themes = themes;
        itemCount = 0;
        recommendPosition = -1;
        int i = 0;
        for (ShowRoomThemeInfo themeInfo : themes) {
            // A theme with a null or empty room list gets only its title row, and its
            // isRecommendAnchor is left as it was.
            int listViewItemCount = 1;
            if (themeInfo.roominfolist != null && themeInfo.roominfolist.size() > 0) {
                int size = themeInfo.roominfolist.size();
                // The first theme always takes exactly two rows, however many rooms it has: a
                // title and one card that is bound with the whole room list.
                if (i == 0) {
                    listViewItemCount = 2;//直播间列表中第一个加入
                    themeInfo.isRecommendAnchor = 1;
                } else if (i == 2) {//第三个则显示运营活动，为场景数据
                    if (posters != null && posters.length() > 0) {
                        recommendPosition = itemCount;//记录推荐位置
                        // Rounds up to full rows of two rooms, then adds the title: 5 rooms gives
                        // 2 + 1 + 1 = 4 rows.
                        listViewItemCount = size / 2 + (size % 2 == 0 ? 0 : 1) + 1;//直播间行数加标题
                        themeInfo.isRecommendAnchor = -1;
                        // Takes the carousel row ahead of this theme's title, so the title's
                        // position, set below, falls one row later.
                        itemCount++;//生成运营位置在下面还会相加一次
                    } else {
                        recommendPosition = -1;
                        listViewItemCount = size / 2 + (size % 2 == 0 ? 0 : 1) + 1;//直播间行数加标题
                        themeInfo.isRecommendAnchor = -1;
                    }
                } else {
                    listViewItemCount = size / 2 + (size % 2 == 0 ? 0 : 1) + 1;//多行
                    themeInfo.isRecommendAnchor = -1;
                }
            }
            themeInfo.listViewItemCount = listViewItemCount;
            themeInfo.minListViewPosition = itemCount;
            itemCount += listViewItemCount;
            i++;
        }
    }

    public void setPosters(JSONArray posters) {
        this.posters = posters;
        postersDirty = true;
    }

    @Override
    public int getCount() {
        return itemCount;
    }

    @Override
    public Object getItem(int position) {
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * 根据位置返回Item类型
     * <p>
     * 0：分类标题
     * 1：主播
     * 2：推荐主播
     * 3：运营位
     * <p>
     */
    @Override
    public int getItemViewType(int position) {
        // When recommendPosition is set it is at least 2, since themes 0 and 1 take at least one
        // row each, so the greater-than-zero test rules out only -1.
        if (recommendPosition > 0 && position == recommendPosition) {
            return 3;//运营位
        } else {
            for (ShowRoomThemeInfo info : themes) {
                // Position 1 is the card only when a theme is flagged as recommended, which only
                // the first theme can be after setThemes.
                if (position == 1 && info.isRecommendAnchor == 1) {
                    return 2;//推荐主播
                }
                if (position == info.minListViewPosition) {
                    return 0;// 分类标题
                }
            }
        }
        // Any position that is not a carousel row, the card or a theme's first row is a row of two
        // rooms.
        return 1;
    }

    /**
     * Linear scan over the theme ranges; the carousel row lies between two ranges, so it returns
     * null for that row.
     */
    private ShowRoomThemeInfo getThemeAt(int position) {
        for (ShowRoomThemeInfo info : themes) {
            int start = info.minListViewPosition;
            int end = info.minListViewPosition + info.listViewItemCount;
            if (position >= start && position < end) {
                return info;
            }
        }
        return null;
    }

    /**
     * Returns up to two rooms for a room row, or an empty list for a title or an out-of-range
     * position. Example: a theme starting at 2 with 3 rooms, at position 4, gives itemIndex 1, so
     * start is 2 and only room 2 exists.
     */
    private ArrayList<ShowRoomInfo> getRecommendRooms(int position, ShowRoomThemeInfo themeInfo) {
        ArrayList<ShowRoomInfo> list = new ArrayList<ShowRoomInfo>();
        if (position > themeInfo.minListViewPosition && position < themeInfo.minListViewPosition + themeInfo.listViewItemCount) {
            int start = 0;
            int itemIndex = position - themeInfo.minListViewPosition - 1;
            if (themeInfo.minListViewPosition == 0) {
                if (itemIndex == 0) {
                    start = 0;
                } else {
                    start = 2 + (itemIndex - 1) * 2;
                }
            } else {
                start = itemIndex * 2;
            }
            for (int i = 0; i < 2; i++) {
                int index = i + start;
                if (themeInfo.roominfolist.size() > index) {
                    ShowRoomInfo info = themeInfo.roominfolist.get(index);
                    list.add(info);
                }
            }
        }
        return list;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View myView = null;
        int type = getItemViewType(position);
        // Null for the carousel row, which only the type 3 branch handles.
        ShowRoomThemeInfo themeInfo = getThemeAt(position);
        if (type == 0) { // 标题
            if (convertView == null) {
                // The activity's own context: the title's "more" arrow starts RoomListActivity with it.
                myView = LayoutInflater.from(activity).inflate(R.layout.room_list_adapter_title,
                        parent, false);
            } else {
                myView = (RoomThemeTitleItem) convertView;
            }
            ((RoomThemeTitleItem) myView).setInfoValue(getThemeAt(position));
        } else if (type == 1) { // 正常主播
            RoomThemeItemNew showAdapter = null;
            if (convertView == null) {
                // Room rows are inflated with the base context and get the activity separately
                // through setActivity below.
                showAdapter = (RoomThemeItemNew) LayoutInflater.from(activity.getBaseContext()).inflate(
                        R.layout.room_list_adapter_anchor_new, parent, false);
                showAdapter.setFunctionType(1);
                // The listener is attached only to newly inflated rows; a recycled row keeps the
                // listener it was created with.
                showAdapter.setPlayVideoListener(playVideoListener);
            } else {
                showAdapter = (RoomThemeItemNew) convertView;
            }
            myView = showAdapter;
            showAdapter.setActivity(activity);
            ArrayList<ShowRoomInfo> list = getRecommendRooms(position, themeInfo);
            for (ShowRoomInfo info : list) {
                // A numeric level_url is replaced in place with the grade icon from
                // ResourceConstants, so the room objects held in themes keep the converted value.
                if (NumberUtils.isNumber(info.level_url)) {
                    info.level_url = ResourceConstants.getShallUserGradeIcon(Integer.parseInt(info.level_url));
                }
            }
            boolean isLastInRow = false;
            // True only for the last row of the theme's range, so bindRoomList can lay out the
            // theme's final row differently.
            if (themeInfo != null && position == themeInfo.minListViewPosition + themeInfo.listViewItemCount - 1) {
                isLastInRow = true;
            }
            showAdapter.setVideoItemList(videoItems);
            // Room spacing of 5dp, converted to pixels for this screen.
            showAdapter.bindRoomList(list, DensityUtils.dip2px(activity, 5.0F), 1, isLastInRow, position);
        } else if (type == 2) { // 该分类第1个主播
            if (convertView == null) {
                // The card opens the room with its view's context, so it is inflated with the activity.
                recommendItem = (RoomThemeRecommendItem) LayoutInflater.from(activity).inflate(
                        R.layout.room_list_adapter_recommendanchor, parent, false);
                recommendItem.setPlayVideoListener(playVideoListener);
            } else {
                recommendItem = (RoomThemeRecommendItem) convertView;
            }
            myView = recommendItem;
            recommendItem.setVideoItemList(videoItems);
            // Position 1 lies inside the first theme's range, so themeInfo is the first theme
            // here.
            recommendItem.bindRooms(themeInfo.roominfolist, themeInfo, position);
        } else if (type == 3) {
            // A dirty flag forces a rebuild even over a recycled view; the rebuild reuses the
            // single headerView either way.
            if (convertView == null || postersDirty) {
                myView = buildPosterHeader(parent);
            } else {
                myView = convertView;
            }
        }
        return myView;
    }


    @Override
    public int getViewTypeCount() {
        return 4;
    }


    /**
     * Builds the header once and repopulates it on later calls. Auto-scroll is stopped and the
     * pager's adapter is cleared before the poster pages and dots are replaced.
     */
    private View buildPosterHeader(ViewGroup parent) {
        if (headerView == null) {
            headerView = LayoutInflater.from(activity).inflate(R.layout.live_room_pager, parent, false);
            AbsListView.LayoutParams params = new AbsListView.LayoutParams(-1,
                    (int) (135d * activity.getResources().getDisplayMetrics().widthPixels / 720d));
            headerView.setLayoutParams(params);
            viewPager = (ShowPosterScrollableViewPager) headerView.findViewById(R.id.viewpager);
            dotGroup = (RadioGroup) headerView.findViewById(R.id.radioGroup);
            dotGroup.setVisibility(View.VISIBLE);
        } else {
            viewPager.stopAutoScroll();
        }
        // Removes the old adapter before removing the pager's children, so the pager does not keep
        // old pages while being refilled.
        viewPager.setAdapter(null);
        viewPager.removeAllViews();
        if (posterViews == null) {
            posterViews = new ArrayList<>();
        } else {
            posterViews.clear();
        }
        for (int i = 0; i < posters.length(); i++) {
            JSONObject poster = posters.optJSONObject(i);
            View layout = View.inflate(activity, R.layout.area_board_poster, null);
            ImageView img = (ImageView) layout.findViewById(R.id.iv_poster_bg);
            layout.findViewById(R.id.iv_avatar).setVisibility(View.GONE);
            ImageLoader.getInstance(activity).displayImage(poster.optString("image"), img, R.drawable.viewpager_image);
            if (posterClickListener != null) {
                layout.setOnClickListener(posterClickListener);
            }
            // The poster's JSON is set as the view's tag so the shared click listener can tell
            // which poster was tapped.
            layout.setTag(poster);
            posterViews.add(layout);
        }

        dotGroup.removeAllViews();

        if (dotLayoutParams == null) {
            dotLayoutParams = new RadioGroup.LayoutParams(DensityUtils.dip2px(activity, 5.0F), DensityUtils.dip2px(activity, 5.0F));
        }
        dotLayoutParams.rightMargin = DensityUtils.dip2px(activity, 6.0F);
        // One dot for each poster in posters; the duplicate pages added below get no dots of their
        // own.
        for (int i = 0, j = posterViews.size(); i < j; i++) {
            @SuppressWarnings("deprecation")
            RadioButton dot = new RadioButton(activity);
            dot.setButtonDrawable(new BitmapDrawable());
            dot.setBackgroundResource(R.drawable.ridao_state_hall);
            dot.setLayoutParams(dotLayoutParams);
            dotGroup.addView(dot);
        }
        // Checks the first dot; this needs at least one poster, which holds when setThemes
        // reserved the row.
        RadioButton dot = (android.widget.RadioButton) dotGroup.getChildAt(0);
        dot.setChecked(true);


        // 只有2或3张海报时再追加一份，保证可以循环滑动
        if (posterViews.size() == 2 || posterViews.size() == 3) {
            for (int i = 0; i < posters.length(); i++) {
                JSONObject poster = posters.optJSONObject(i);
                View layout = View.inflate(activity, R.layout.area_board_poster, null);
                ImageView img = (ImageView) layout.findViewById(R.id.iv_poster_bg);
                img.setScaleType(ImageView.ScaleType.CENTER_CROP);
                layout.findViewById(R.id.iv_avatar).setVisibility(View.GONE);
                ImageLoader.getInstance(activity).displayImage(poster.optString("image"), img, R.drawable.viewpager_image);
                if (posterClickListener != null) {
                    layout.setOnClickListener(posterClickListener);
                }
                layout.setTag(poster);
                posterViews.add(layout);
            }
        }

        PosterAdapter mAdapter = new PosterAdapter(activity, posterViews);
        viewPager.setOnPageChangeListener(new ShowPosterScrollableViewPager.OnPageChangeListener() {
            @Override
            public void onPageSelected(int arg0) {
                // Page numbers are taken modulo the dot count, one dot a poster, so a copy added
                // for 2 or 3 posters lights its poster's dot.
                ((android.widget.RadioButton) dotGroup.getChildAt(arg0 % dotGroup.getChildCount())).setChecked(true);
            }

            @Override
            public void onPageScrolled(int arg0, float arg1, int arg2) {
            }

            @Override
            public void onPageScrollStateChanged(int arg0) {
            }
        });

        viewPager.setAdapter(mAdapter);// 设置填充ViewPager页面的适配器
        // Starts on page posterViews.size() * 500, a multiple of the page count. For example, 3
        // posters doubled to 6 pages gives page 3000, and 3000 % 3 dots is 0, so the first dot
        // stays checked.
        viewPager.setCurrentPage(posterViews.size() * 500, 1);
        viewPager.startAutoScroll();
        postersDirty = false;
        return headerView;
    }
}
