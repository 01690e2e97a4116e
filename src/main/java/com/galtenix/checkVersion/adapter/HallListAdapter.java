/*
 * Flattens the rooms of all themes into one list and shows them as rows of one or two rooms, with
 * a poster row at list position 1. The login user's hall list mode, read once in the constructor,
 * chooses one or two columns. setThemes fills the list and computes the row count; getView maps
 * each position, skipping the poster, to a room index and binds the row's left and right cells.
 * Each room avatar stores its room id as a tag, and onClick opens that room.
 */
package com.galtenix.checkVersion.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alsania.image.ImageLoader;
import com.alsania.image.ActivityLauncher;
import com.alsania.show.bean.ShowRoomInfo;
import com.alsania.show.bean.ShowRoomThemeInfo;
import com.alsania.utils.DebugLog;
import com.alsania.utils.DensityUtils;
import com.alsania.utils.PrefsHelper;
import com.alsania.utils.Utils;
import com.bradavio.ui.R;

import java.util.ArrayList;
import java.util.LinkedList;

/**
 * @Description: 首页房间列表数据类
 */

public class HallListAdapter extends BaseAdapter implements View.OnClickListener {
    /**
     * Filled by setThemes; getCount reads itemCount, so changes made here directly do not alter
     * the row count.
     */
    public ArrayList<ShowRoomInfo> rooms = new ArrayList<>();
    private int itemCount;
    private Activity activity;
    private ImageLoader imageLoader;
    private boolean useSingleColumn;//使用单列显示

    /**
     * Only position 1 gets this type; every other row is type 0.
     */
    private final int ITEM_VIEW_TYPE_POSTER = 1;

    public HallListAdapter(Activity activity) {
        this.activity = activity;
        imageLoader = ImageLoader.getInstance(activity);
        // Mode 1 means one room per row; any other value gives two.
        this.useSingleColumn = PrefsHelper.getLoginUser().getHallListMode() == 1;
    }

    public void setThemes(LinkedList<ShowRoomThemeInfo> themes) {
        rooms.clear();
        itemCount = 0;

        if (themes != null && themes.size() > 0) {
            for (int tIndex = 0; tIndex < themes.size(); tIndex++) {
                ShowRoomThemeInfo theme = themes.get(tIndex);
                // A theme with a null room list adds nothing.
                if (theme.roominfolist != null) {
                    rooms.addAll(theme.roominfolist);
                }
            }
        }
        // In two-column mode the count rounds up, so 5 rooms give 3 rows and the last row has only
        // a left cell. The extra 1 is the poster row; with no rooms there are no rows at all.
        itemCount = useSingleColumn ? rooms.size() : (rooms.size() + 1) / 2;
        if (itemCount > 0) itemCount += 1;//海报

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

    @Override
    public int getItemViewType(int position) {
        return position != 1 ? 0 : ITEM_VIEW_TYPE_POSTER;
    }

    @Override
    public int getViewTypeCount() {
        return 2;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (getItemViewType(position) == ITEM_VIEW_TYPE_POSTER) {
            // The poster is inflated fresh on every call; convertView is not reused for it.
            View posterView = LayoutInflater.from(activity).inflate(R.layout.home_vest_hall_poster_layout, parent, false);


            // Screen width less 5 dp on each side, with height at 85/375 of it: on a 1080 px
            // screen at 3x density, 1080 - 30 = 1050 px wide and 1050 * 85 / 375 = 238 px high.
            int imageViewWidth = Utils.getScreenWidth() - (DensityUtils.dpToPx(5f) * 2);

            View posterIv = posterView.findViewById(R.id.iv_poster);
            posterIv.getLayoutParams().width = imageViewWidth;
            posterIv.getLayoutParams().height = imageViewWidth * 85 / 375;
            return posterView;
        }

        RowHolder holder;

        if (convertView == null) {
            convertView = LayoutInflater.from(activity).inflate(R.layout.home_vest_hall_item_layout, parent, false);
            holder = new RowHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (RowHolder) convertView.getTag();
        }
        // Position 0 maps to row 0, and later positions step back one past the poster, so position
        // 2 is row 1 and position 3 is row 2.
        int position_filter = 0;
        if (position == 0) {  //这里排除海报视图的占用
            position_filter = position;
        } else {
            position_filter = position - 1;
        }


        // In two columns row r starts at room 2r; with five rooms the positions 0, 2 and 3 show
        // rooms 0-1, 2-3 and 4 alone.
        if (!useSingleColumn) position_filter = position_filter * 2; //如果是双列，则从两倍的位置开始取值

        DebugLog.logDebug(getClass().getName(), "position is " + position);
        DebugLog.logDebug(getClass().getName(), "position1 is " + position_filter);
        DebugLog.logDebug(getClass().getName(), "RoomList size is " + rooms.size());

        // The row count from setThemes makes each row's left index exist.
        holder.leftHolder.bindRoom(rooms.get(position_filter));//始终有左
        if (useSingleColumn) {//单列展示，右图隐藏
            holder.rightHolder.setVisible(View.GONE);
        } else if (position_filter + 1 < rooms.size()) {//防止越界，右图不处理
            holder.rightHolder.setVisible(View.VISIBLE);
            holder.rightHolder.bindRoom(rooms.get(position_filter + 1));
        } else {
            // INVISIBLE keeps the empty right cell's space, so a lone left cell keeps the width it
            // has in full rows.
            holder.rightHolder.setVisible(View.INVISIBLE);
        }
        return convertView;
    }

    @Override
    public void onClick(View v) {
        // The tag is the room id set by bindRoom on the avatar.
        ActivityLauncher.openRoomStream(activity, (Integer) v.getTag());
    }

    /**
     * Item1 : 房间信息,包含左右两边
     */
    private class RowHolder {
        private AnchorHolder leftHolder, rightHolder;

        public RowHolder(View rowView) {
            this.leftHolder = new AnchorHolder(rowView.findViewById(R.id.anchor1));
            this.rightHolder = new AnchorHolder(rowView.findViewById(R.id.anchor2));
        }
    }

    /**
     * Item2 : 主播
     */
    private class AnchorHolder {
        ImageView avatarView;
        RelativeLayout anchorLayout;
        TextView memberCountText, nicknameText;
        View bottomBg;

        public AnchorHolder(View anchorView) {
            this.anchorLayout = (RelativeLayout) anchorView.findViewById(R.id.rl_anchor);
            this.avatarView = (ImageView) anchorView.findViewById(R.id.iv_anchor_avatar);
            this.bottomBg = anchorView.findViewById(R.id.view_bottom_bg);
            this.memberCountText = (TextView) anchorView.findViewById(R.id.tv_user_num);
            this.nicknameText = (TextView) anchorView.findViewById(R.id.tv_anchor_nickname);
        }

        public void setVisible(int visibility) {
            anchorLayout.setVisibility(visibility);
            nicknameText.setVisibility(visibility);
        }

        public void bindRoom(ShowRoomInfo room) {

            // Two columns share the width left after three 5 dp gaps: (1080 - 45) / 2 = 517 px on
            // a 1080 px, 3x screen, giving a height of 517 * 161 / 180 = 462 px and a bottom band
            // of 517 * 31 / 180 = 89 px.
            int imageViewWidth = (Utils.getScreenWidth() - DensityUtils.dpToPx(5f) * 3) / 2;
            if (useSingleColumn) { //单列显示
                imageViewWidth = Utils.getScreenWidth() - (DensityUtils.dpToPx(5f) * 2);
            }
            anchorLayout.getLayoutParams().width = imageViewWidth;
            anchorLayout.getLayoutParams().height = imageViewWidth * 161 / 180;

            bottomBg.getLayoutParams().width = imageViewWidth;
            bottomBg.getLayoutParams().height = imageViewWidth * 31 / 180;

            //加载头像
            imageLoader.displayImage(room.avatar, avatarView, R.drawable.hall_default_bg);
            // Read back in the adapter's onClick to open this room.
            avatarView.setTag(room.roomid);
            avatarView.setOnClickListener(HallListAdapter.this);

            memberCountText.setText(room.member_num);
            nicknameText.setText(room.nickname);
        }
    }
}
