/*
 * Feeds a ranking list whose first row is a podium for the top three entries and whose later rows
 * each show one entry, from the fourth on. rankType picks the ranking: 0 and 1 list armies and 2
 * and 3 list rooms. It also decides which bean fields are shown, which row layout is used, what a
 * click opens and how the click is reported. Row position p above zero shows items index p + 2,
 * because indexes 0 to 2 sit on the podium. A click first goes through reportRankClick to the
 * analytics Tracker, then opens a room stream or starts TeamPersonActivity with the army id and
 * name.
 */
package com.alsania.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.alsania.image.ImageLoader;
import com.android.volley.toolbox.ImageLoader.ImageContainer;
import com.android.volley.toolbox.ImageLoader.ImageListener;
import com.alsania.analytics.EventBuilder;
import com.alsania.analytics.EventType;
import com.alsania.analytics.Tracker;
import com.alsania.image.ActivityLauncher;
import com.alsania.show.bean.ArmyListBean;
import com.alsania.ui.TeamPersonActivity;
import com.alsania.utils.Utils;
import com.alsania.view.ArmyBadgeView;
import com.bradavio.ui.R;

import java.util.ArrayList;

public class ArmyRankAdapter extends BaseAdapter {
    /**
     * Used to inflate rows, load strings and images, and start activities from click listeners.
     */
    private Context context;
    /**
     * Ranked entries in display order, with index 0 as first place; replaced together with
     * rankType in updateData.
     */
    private ArrayList<ArmyListBean> items = null;
    /**
     * Expected in 0 to 3; getView treats 2 and 3 as room rankings and any other value as an army
     * ranking.
     */
    private int rankType;

    public ArmyRankAdapter(Context context, ArrayList<ArmyListBean> items, int rankType) {
        this.context = context;
        this.items = items;
        this.rankType = rankType;
    }

    /**
     * 统计各榜单点击量
     *
     * @param id 军团id或房间id
     */
    private void reportRankClick(int id) {
        String action = "";
        String elementId = "";
        String idName = "";
        if (rankType == 0) {
            action = "Army";
            elementId = "Daily";
            idName = "army";
        } else if (rankType == 1) {
            action = "Army";
            elementId = "Total";
            idName = "army";
        } else if (rankType == 2) {
            action = "Room";
            elementId = "ThisWeek";
            idName = "roomId";
        } else if (rankType == 3) {
            action = "Room";
            elementId = "LastWeek";
            idName = "roomId";
        }
        Tracker.getInstance().track(
                EventBuilder.create()
                        .withCategory("Army")
                        .withPage("ArmyRankList")
                        .withAction(action)
                        .withType(EventType.Click)
                        .withParam(idName, id)
                        .withParam("type", elementId)
                        .build());
    }

    /**
     * 设置字体颜色
     *
     * @param textView 目标控件
     * @param color    设定颜色
     * @param data     显示文字
     * @param start    起始位置
     * @param end      结束位置
     */
    private void setColorSpan(TextView textView, String color, String data, int start, int end) {
        // Colours the characters from start to end of data. Callers pass start 3 for
        // army_contribute text and 4 for army_contribute_head text, so the leading characters keep
        // the view's own colour, and they pass the text length as end. With
        // SPAN_EXCLUSIVE_INCLUSIVE, text inserted at end would take the colour as well.
        SpannableStringBuilder style = new SpannableStringBuilder(data);
        style.setSpan(
                new ForegroundColorSpan(Color.parseColor(color)), start, end,
                Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
        textView.setText(style);
    }

    /**
     * Changing rankType changes the view type of later rows, so notifyDataSetChanged lets the list
     * view rebind each row with a layout of the right kind.
     */
    public void updateData(ArrayList<ArmyListBean> items, int rankType) {
        this.items = items;
        this.rankType = rankType;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        // 前三名共用第一行
        return items.size() < 3 ? 1 : items.size() - 2;
    }

    @Override
    public Object getItem(int arg0) {
        if (items != null) {
            // Indexes items by the raw position, without the + 2 offset getView uses for rows
            // after the podium.
            return items.get(arg0);
        }
        return null;
    }

    @Override
    public long getItemId(int arg0) {
        return arg0;
    }

    /**
     * Three view types keep the podium layout, the army entry layout and the room entry layout from
     * being recycled into each other. This must agree with getViewTypeCount.
     */
    @Override
    public int getItemViewType(int position) {
        // With rankType 1, position 0 gives 0 and position 4 gives 1; with rankType 3, position 4
        // gives 2.
        if (0 == position) {
            return 0;
        } else if (rankType == 2 || rankType == 3) {
            return 2;
        } else {
            return 1;
        }
    }

    @Override
    public int getViewTypeCount() {
        // getItemViewType returns 0, 1 or 2, and every returned type must be below this count.
        return 3;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // Starts as the recycled row and is replaced only when a new row is inflated.
        View view = convertView;
        ArmyRankViewHolder holder;
        // Podium row. A recycled view is reused as is, so each slot that has an entry is fully
        // rebound below, and a slot without one is hidden.
        if (getItemViewType(position) == 0) {
            // Inflates the podium layout and caches its eighteen views in the holder, only for a
            // new row.
            if (convertView == null) {
                holder = new ArmyRankViewHolder();
                view = LayoutInflater.from(context).inflate(R.layout.item_army_main_listview_first, parent,
                        false);
                holder.leftIcon = (ImageView) view
                        .findViewById(R.id.imageView_army_listview_first_icon_left);
                holder.centerIcon = (ImageView) view
                        .findViewById(R.id.imageView_army_listview_first_icon_center);
                holder.rightIcon = (ImageView) view
                        .findViewById(R.id.imageView_army_listview_first_icon_right);
                holder.leftName = (TextView) view
                        .findViewById(R.id.textView_army_listview_first_name_left);
                holder.rightName = (TextView) view
                        .findViewById(R.id.textView_army_listview_first_name_right);
                holder.centerName = (TextView) view
                        .findViewById(R.id.textView_army_listview_first_name_center);
                holder.leftShouhu = (TextView) view
                        .findViewById(R.id.textView_army_listview_first_left_shouhu);
                holder.rightShouhu = (TextView) view
                        .findViewById(R.id.textView_army_listview_first_right_shouhu);
                holder.centerShouhu = (TextView) view
                        .findViewById(R.id.textView_army_listview_first_center_shouhu);
                holder.leftContribution = (TextView) view
                        .findViewById(R.id.textView_army_listview_first_left_contribution);
                holder.rightContribution = (TextView) view
                        .findViewById(R.id.textView_army_listview_first_right_contribution);
                holder.centerContribution = (TextView) view
                        .findViewById(R.id.textView_army_listview_first_center_contribution);
                holder.leftLayout = (RelativeLayout) view
                        .findViewById(R.id.layout_item_army_listvie_first_second);
                holder.centerLayout = (RelativeLayout) view
                        .findViewById(R.id.layout_item_army_listvie_first_first);
                holder.rightLayout = (RelativeLayout) view
                        .findViewById(R.id.layout_item_army_listvie_first_third);
                holder.leftBadge = (ArmyBadgeView) view.findViewById(R.id.layout_army_badge_left);
                holder.centerBadge = (ArmyBadgeView) view.findViewById(R.id.layout_army_badge_center);
                holder.rightBadge = (ArmyBadgeView) view.findViewById(R.id.layout_army_badge_right);
                view.setTag(holder);
            } else {
                holder = (ArmyRankViewHolder) convertView.getTag();
            }
            // 显示第一名
            if (items.size() > 0) {
                // First place goes in the center slot, second on the left and third on the right,
                // each slot with its own contribution colour.
                final ArmyListBean top = items.get(0);
                holder.centerBadge.setBadge(top.getArmyLevel(), top.getArmyName(), top.getBadgeUrl());
                // A new listener is set on each bind. It reads rankType when clicked, so it
                // follows a later updateData, while the bean it opens is the one bound here.
                holder.centerLayout.setOnClickListener(new OnClickListener() {

                    @Override
                    public void onClick(View arg0) {
                        // The click is reported before navigation, with the room id for room
                        // rankings and the army id otherwise. The army page gets the id as the jid
                        // extra and the name as the name extra.
                        if (rankType == 2 || rankType == 3) {
                            reportRankClick(top.getRoomId());
                            ActivityLauncher.openRoomStream(context, top.getRoomId());
                        } else {
                            reportRankClick(top.getId());
                            Intent intent = new Intent(context, TeamPersonActivity.class);
                            intent.putExtra("jid", top.getId());
                            intent.putExtra("name", top.getArmyName());
                            context.startActivity(intent);
                        }
                    }
                });
                // Room rankings show the anchor image and nickname, with army_contribute text
                // coloured from index 3. Army rankings show the army icon and name, with
                // army_contribute_head text coloured from index 4.
                if (rankType == 2 || rankType == 3) {
                    ImageLoader.getInstance(context).displayImage(top.getAnchorUrl(), holder.centerIcon,
                            new ArmyRankAvatarListener(holder.centerIcon));
                    String centerContribution = String.format(
                            context.getString(R.string.army_contribute),
                            top.getConValue());
                    setColorSpan(holder.centerContribution, "#f36a2e", centerContribution, 3,
                            centerContribution.length());
                    holder.centerName.setText(top.getNickName());
                } else {
                    ImageLoader.getInstance(context).displayImage(top.getArmyIconUrl(), holder.centerIcon,
                            new ArmyRankAvatarListener(holder.centerIcon));
                    holder.centerName.setText(top.getArmyName());
                    String centerContribution = String.format(
                            context.getString(R.string.army_contribute_head),
                            top.getConValue());
                    setColorSpan(holder.centerContribution, "#f36a2e", centerContribution, 4,
                            centerContribution.length());
                }
                // The Shouhu text is hidden in every filled slot.
                holder.centerShouhu.setVisibility(View.GONE);
                holder.centerLayout.setVisibility(View.VISIBLE);
            } else {
                // INVISIBLE keeps the empty slot's space in the layout, unlike GONE; the slot is
                // made visible again on a later bind that has an entry for it.
                holder.centerLayout.setVisibility(View.INVISIBLE);
            }
            // 显示第二名和第三名
            ArmyListBean second = null;
            ArmyListBean third = null;
            // Both stay null when the list is too short, which hides the matching slot below; with
            // two items only the right slot is hidden.
            if (items.size() > 1)
                second = items.get(1);
            if (items.size() > 2)
                third = items.get(2);
            if (null != second) {
                holder.leftBadge.setBadge(second.getArmyLevel(), second.getArmyName(),
                        second.getBadgeUrl());
                // Copied into finals for the listener, so a click opens the values bound here even
                // if the list is later replaced.
                final int armyId = second.getId();
                final String armyName = second.getArmyName();
                final int roomId = second.getRoomId();
                holder.leftLayout.setOnClickListener(new OnClickListener() {

                    @Override
                    public void onClick(View arg0) {
                        if (rankType == 2 || rankType == 3) {
                            reportRankClick(roomId);
                            ActivityLauncher.openRoomStream(context, roomId);
                        } else {
                            reportRankClick(armyId);
                            Intent intent = new Intent(context, TeamPersonActivity.class);
                            intent.putExtra("jid", armyId);
                            intent.putExtra("name", armyName);
                            context.startActivity(intent);
                        }
                    }
                });
                // Same room or army split as the center slot, using the left slot's colour.
                if (rankType == 2 || rankType == 3) {
                    ImageLoader.getInstance(context).displayImage(second.getAnchorUrl(), holder.leftIcon,
                            new ArmyRankAvatarListener(holder.leftIcon));
                    holder.leftName.setText(second.getNickName());
                    String leftContribution = String.format(
                            context.getString(R.string.army_contribute),
                            second.getConValue());
                    setColorSpan(holder.leftContribution, "#e53b77", leftContribution, 3,
                            leftContribution.length());
                } else {
                    ImageLoader.getInstance(context).displayImage(second.getArmyIconUrl(), holder.leftIcon,
                            new ArmyRankAvatarListener(holder.leftIcon));
                    holder.leftName.setText(second.getArmyName());
                    String leftContribution = String.format(
                            context.getString(R.string.army_contribute_head),
                            second.getConValue());
                    setColorSpan(holder.leftContribution, "#e53b77", leftContribution, 4,
                            leftContribution.length());
                }
                holder.leftShouhu.setVisibility(View.GONE);
                holder.leftLayout.setVisibility(View.VISIBLE);
            } else {
                holder.leftLayout.setVisibility(View.INVISIBLE);
            }
            // Third place follows the second-place branch in the right slot.
            if (null != third) {
                holder.rightBadge.setBadge(third.getArmyLevel(), third.getArmyName(),
                        third.getBadgeUrl());
                final int armyId = third.getId();
                final String armyName = third.getArmyName();
                final int roomId = third.getRoomId();
                holder.rightLayout.setOnClickListener(new OnClickListener() {

                    @Override
                    public void onClick(View arg0) {
                        if (rankType == 2 || rankType == 3) {
                            reportRankClick(roomId);
                            ActivityLauncher.openRoomStream(context, roomId);
                        } else {
                            reportRankClick(armyId);
                            Intent intent = new Intent(context, TeamPersonActivity.class);
                            intent.putExtra("jid", armyId);
                            intent.putExtra("name", armyName);
                            context.startActivity(intent);
                        }
                    }
                });
                if (rankType == 2 || rankType == 3) {
                    ImageLoader.getInstance(context).displayImage(third.getAnchorUrl(), holder.rightIcon,
                            new ArmyRankAvatarListener(holder.rightIcon));
                    holder.rightName.setText(third.getNickName());
                    String rightContribution = String.format(
                            context.getString(R.string.army_contribute),
                            third.getConValue());
                    setColorSpan(holder.rightContribution, "#0f9190", rightContribution, 3,
                            rightContribution.length());
                } else {
                    ImageLoader.getInstance(context).displayImage(third.getArmyIconUrl(), holder.rightIcon,
                            new ArmyRankAvatarListener(holder.rightIcon));
                    holder.rightName.setText(third.getArmyName());
                    String rightContribution = String.format(
                            context.getString(R.string.army_contribute_head),
                            third.getConValue());
                    setColorSpan(holder.rightContribution, "#0f9190", rightContribution, 4,
                            rightContribution.length());
                }
                holder.rightShouhu.setVisibility(View.GONE);
                holder.rightLayout.setVisibility(View.VISIBLE);
            } else {
                holder.rightLayout.setVisibility(View.INVISIBLE);
            }
        } else {
            // The single-entry layout depends on rankType, with different view ids for rooms and
            // armies. It is chosen only when the view is first inflated; the view type keeps a
            // recycled view to entries of the same kind.
            if (convertView == null) {
                holder = new ArmyRankViewHolder();
                if (items.size() > 3) {
                    if (rankType == 2 || rankType == 3) {
                        view = LayoutInflater.from(context).inflate(R.layout.item_army_listview2, parent,
                                false);
                        // The room or army container inside the layout is made visible once here;
                        // later binds never change it.
                        view.findViewById(R.id.rl_item_army_girl).setVisibility(View.VISIBLE);
                        holder.listContribution = (TextView) view
                                .findViewById(R.id.textView_item_army_listview_contribution);
                        holder.listArmyName = (TextView) view
                                .findViewById(R.id.textView_item_army_listview_armyname);
                        holder.listBadge = (ArmyBadgeView) view.findViewById(R.id.layout_army_badge);
                    } else {
                        view = LayoutInflater.from(context).inflate(R.layout.item_army_listview, parent,
                                false);
                        view.findViewById(R.id.rl_item_army).setVisibility(View.VISIBLE);
                        holder.listArmyName = (TextView) view
                                .findViewById(R.id.textView_item_army_listview_armyname_army);
                        holder.listBadge = (ArmyBadgeView) view.findViewById(R.id.layout_army_badge_army);
                        holder.listContribution = (TextView) view
                                .findViewById(R.id.textView_item_army_listview_contribution_army);
                    }
                    // The icon and rank ids are the same in both layouts.
                    holder.listIcon = (ImageView) view.findViewById(R.id.imageView_item_army_listview);
                    holder.listRankText = (TextView) view
                            .findViewById(R.id.textView_item_army_listview_left);
                    view.setTag(holder);
                }
            } else {
                view = convertView;
                holder = (ArmyRankViewHolder) convertView.getTag();
            }
            if (items.size() > 3) {
                // Row p shows items[p + 2]: row 1 is the fourth entry, items[3], and row 2 is the
                // fifth.
                ArmyListBean data = items.get(position + 2);
                // The rank number comes from the bean, not from the row position.
                holder.listRankText.setText(items.get(position + 2).getRank() + "");
                holder.listBadge.setBadge(data.getArmyLevel(), data.getArmyName(),
                        data.getBadgeUrl());
                // Room rows show the nickname and anchor image, and army rows the army name and
                // icon; the contribution is plain text in both.
                if (rankType == 2 || rankType == 3) {
                    holder.listArmyName.setText(data.getNickName());
                    ImageLoader.getInstance(context).displayImage(data.getAnchorUrl(), holder.listIcon,
                            new ArmyRankAvatarListener(holder.listIcon));
                    holder.listContribution.setText(data.getConValue() + "");
                } else {
                    holder.listArmyName.setText(data.getArmyName());
                    ImageLoader.getInstance(context).displayImage(data.getArmyIconUrl(), holder.listIcon,
                            new ArmyRankAvatarListener(holder.listIcon));
                    holder.listContribution.setText(data.getConValue() + "");
                }
                // The whole row is the click target. The listener looks the entry up in items when
                // clicked, using the list held at that time, and checks rankType at that time too.
                view.setOnClickListener(new OnClickListener() {

                    @Override
                    public void onClick(View arg0) {
                        if (rankType == 2 || rankType == 3) {
                            reportRankClick(items.get(position + 2).getRoomId());
                            ActivityLauncher.openRoomStream(context, items.get(position + 2).getRoomId());
                        } else {
                            reportRankClick(items.get(position + 2).getId());
                            Intent intent = new Intent(context, TeamPersonActivity.class);
                            intent.putExtra("jid", items.get(position + 2).getId());
                            intent.putExtra("name", items.get(position + 2).getArmyName());
                            context.startActivity(intent);
                        }
                    }
                });
            }
        }
        // For an empty list this is the podium row with all three slots invisible.
        return view;
    }

    /**
     * Serves both kinds of row: podium rows fill the left, center and right fields and entry rows
     * fill the list fields, leaving the other set null.
     */
    class ArmyRankViewHolder {
        private ImageView leftIcon;
        private ImageView centerIcon;
        private ImageView rightIcon;
        private TextView leftName;
        private TextView rightName;
        private TextView centerName;
        private TextView leftShouhu;
        private TextView rightShouhu;
        private TextView centerShouhu;
        private TextView leftContribution;
        private TextView rightContribution;
        private TextView centerContribution;
        private RelativeLayout leftLayout;
        private RelativeLayout centerLayout;
        private RelativeLayout rightLayout;
        private ArmyBadgeView leftBadge;
        private ArmyBadgeView centerBadge;
        private ArmyBadgeView rightBadge;
        private TextView listRankText;
        private ImageView listIcon;
        private TextView listArmyName;
        private TextView listContribution;
        private ArmyBadgeView listBadge;

    }

    /**
     * Sets a loaded image on one fixed ImageView; errors are ignored, so the view keeps whatever
     * it showed.
     */
    public class ArmyRankAvatarListener implements ImageListener {

        private ImageView imageView;

        public ArmyRankAvatarListener(ImageView imageView) {
            this.imageView = imageView;
        }

        @Override
        public void onErrorResponse(VolleyError arg0) {

        }

        @Override
        public void onResponse(ImageContainer response, boolean arg1) {
            // The bitmap is passed through Utils.toRoundBitmap before display.
            imageView.setImageBitmap(Utils.toRoundBitmap(response.getBitmap(), 0.0F));
        }
    }
}
