/*
 * Lists army search results as rows with a rounded icon, a level badge and an HTML name that
 * includes the shown group id. setArmies swaps in a new list and refreshes the view. The last row
 * shows a different separator image from the others, and tapping any row opens TeamPersonActivity
 * for that army.
 */
package com.alsania.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.alsania.image.ImageLoader;
import com.alsania.domain.UserInfo;
import com.alsania.show.bean.SearchArmyBean;
import com.alsania.ui.TeamPersonActivity;
import com.alsania.utils.PrefsHelper;
import com.alsania.utils.Utils;
import com.alsania.view.ArmyBadgeView;
import com.bradavio.ui.R;

import java.util.List;

public class SearchArmyAdapter extends BaseAdapter {
    ImageLoader mVolleyImageLoader;
    private Context context;
    private List<SearchArmyBean> items;
    private UserInfo loginUser;
    private Activity activity;

    public SearchArmyAdapter(Context context, Activity activity) {
        this.context = context;
        loginUser = PrefsHelper.loadLoginUser(context);
        this.activity = activity;
        this.mVolleyImageLoader = ImageLoader.getInstance(context);
    }

    /**
     * Keeps the list as given; null is allowed and reads as zero rows.
     */
    public void setArmies(List<SearchArmyBean> items) {
        this.items = items;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        // Null and empty lists both count as zero rows, so getView is not asked for positions
        // before setArmies supplies data.
        if (items != null && items.size() > 0) {
            return items.size();
        }
        return 0;
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ArmyViewHolder holder;
        if (convertView == null) {
            holder = new ArmyViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.search_army_item, parent, false);
            holder.iconView = (ImageView) convertView.findViewById(R.id.iv_team_group_icon);
            holder.fgFirstView = (ImageView) convertView.findViewById(R.id.iv_search_army_fg1);
            holder.fgSecondView = (ImageView) convertView.findViewById(R.id.iv_search_army_fg2);
            holder.levelBadgeView = (ArmyBadgeView) convertView.findViewById(R.id.layout_team_group_level);
            holder.nameView = (TextView) convertView.findViewById(R.id.tv_team_group_nickName);
            convertView.setTag(holder);
        } else {
            holder = (ArmyViewHolder) convertView.getTag();
        }
        final SearchArmyBean bean = items.get(position);
        // Joins the army name, the army_guard string and the shown group id in parentheses. The id
        // is wrapped in a font color tag, which Html.fromHtml turns into colored text.
        String armyName = bean.getArmyName() + context.getResources().getString(R.string.army_guard) + "(<font color=\"#e53b77\">" + bean.getShowArmyGroupId() + "</font>)";
        holder.nameView.setText(Html.fromHtml(armyName));
        holder.levelBadgeView.setBadge( bean.getLevel(),bean.getArmyName(),bean.getBadge_url());
        // The listener rounds the icon once it loads; a failed load leaves the view unchanged.
        mVolleyImageLoader.displayImage(bean.getArmyIcon(), holder.iconView, new ArmyIconListener(holder.iconView));
        // Both separators are set on every bind, so a recycled view does not keep another
        // position's last-row state.
        if (position == items.size() - 1) {
            holder.fgFirstView.setVisibility(View.GONE);
            holder.fgSecondView.setVisibility(View.VISIBLE);
        } else {
            holder.fgFirstView.setVisibility(View.VISIBLE);
            holder.fgSecondView.setVisibility(View.GONE);
        }
        // A new listener is set on each bind so it captures this position's bean; it sends the
        // army id as "jid" and its name as "name".
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, TeamPersonActivity.class);
                intent.putExtra("jid", bean.getId());
                intent.putExtra("name", bean.getArmyName());
                context.startActivity(intent);
            }
        });
        return convertView;
    }

    /**
     * Rounds the loaded bitmap with Utils.toRoundBitmap before display; onErrorResponse does
     * nothing.
     */
    public class ArmyIconListener implements ImageLoader.ImageListener {
        private ImageView imageView;

        public ArmyIconListener(ImageView imageView) {
            this.imageView = imageView;
        }

        @Override
        public void onResponse(ImageLoader.ImageContainer response, boolean isImmediate) {
            Bitmap headBitmap = response.getBitmap();
            Bitmap bitmap = Utils.toRoundBitmap(headBitmap, 0.0F);
            imageView.setImageBitmap(bitmap);
        }

        @Override
        public void onErrorResponse(VolleyError error) {
        }
    }

    private class ArmyViewHolder {
        ImageView iconView;
        TextView nameView;
        ArmyBadgeView levelBadgeView;
        ImageView fgFirstView;
        ImageView fgSecondView;
    }

}
