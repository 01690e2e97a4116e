/*
 * Feeds a ranked contribution list to a ListView in two row shapes: row 0 shows the first three
 * entries side by side, and every later row shows one entry from the fourth onward.
 * setContributions swaps in the list and triggers a redraw. getCount and getItemViewType decide
 * how many rows exist and which shape each uses, and getView inflates or recycles the matching
 * holder and fills it. The three top slots share one click listener that opens CardActivity with
 * the chosen entry's uid, and avatars pass through AvatarImageListener so they are shown round.
 */
package com.alsania.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.alsania.image.ImageLoader;
import com.alsania.show.bean.ArmyContributionBean;
import com.alsania.ui.CardActivity;
import com.alsania.utils.Utils;
import com.bradavio.ui.R;

import java.util.ArrayList;

public class ArmyContributionAdapter extends BaseAdapter {

    /**
     * These are used as switch case labels in getView, so they must stay final with constant
     * values. ListView also needs each type to lie in 0 to getViewTypeCount() - 1.
     */
    final int viewTypeTop = 0;
    final int viewTypeRemaining = 1;
    private Context context;
    /**
     * Null until setContributions is called. While it is null, getCount returns 0, so the list
     * view asks for no rows.
     */
    private  ArrayList<ArmyContributionBean> contributions=null;
    private ImageLoader imageLoader;


    public ArmyContributionAdapter(Context context) {
        this.context = context;
        imageLoader = ImageLoader.getInstance(context);
    }

    /**
     * Keeps the given list itself, not a copy, so later changes to it appear on the next redraw.
     * notifyDataSetChanged makes the list view call getCount and getView again.
     */
    public void setContributions(ArrayList<ArmyContributionBean> contributions) {
        this.contributions = contributions;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        if (contributions != null) {
            // The first row holds the top three entries
            if (contributions.size() > 3) {
                // Three entries fill row 0 and each further entry takes a row of its own, giving
                // size - 3 + 1 rows. For example, 7 entries give 5 rows, with rows 1 to 4 showing
                // entries 3 to 6.
                return contributions.size() - 2;
            } else {
                // With 0 to 3 entries only the top row exists, so an empty list still yields that
                // row with every slot cleared.
                return 1 ;
            }
        }
        return 0;
    }

    @Override
    public Object getItem(int position) {
        if (contributions != null) {
            return contributions.get(position);
        }
        return null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getViewTypeCount() {
        // Two types give ListView separate recycle pools, so the convertView passed to getView
        // matches the type of its position and the getTag casts below hold.
        return 2;
    }

    @Override
    public int getItemViewType(int position) {
        if (position == 0) {
            return viewTypeTop;
        } else {
            return viewTypeRemaining;
        }

    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        View view = convertView;
        int ItemViewType = getItemViewType(position);
        TopThreeHolder topThreeHolder = null;
        RemainingHolder remainingHolder = null;
        // A null convertView means a fresh row: inflate the layout for this type, look up its
        // child views once and keep them in a holder stored as the view's tag. A recycled view
        // returns its holder from getTag instead.
        if (view == null) {
            switch (ItemViewType) {
                case viewTypeTop:
                    topThreeHolder = new TopThreeHolder();
                    // Passing parent with attachToRoot false applies the row layout's params
                    // without adding the view, which the ListView does itself.
                    view = LayoutInflater.from(context).inflate(R.layout.army_contribution_item_topthree, parent, false);
                    topThreeHolder.firstName=(TextView) view.findViewById(R.id.tv_name_ranked_first);
                    topThreeHolder.secondName=(TextView) view.findViewById(R.id.tv_name_ranked_second);
                    topThreeHolder.thirdName=(TextView) view.findViewById(R.id.tv_name_ranked_thrid);
                    topThreeHolder.firstNum=(TextView) view.findViewById(R.id.tv_num_ranked_first);
                    topThreeHolder.secondNum=(TextView) view.findViewById(R.id.tv_num_ranked_second);
                    topThreeHolder.thirdNum=(TextView) view.findViewById(R.id.tv_num_ranked_thrid);
                    topThreeHolder.firstAvatar=(ImageView) view.findViewById(R.id.iv_ranked_first);
                    topThreeHolder.secondAvatar=(ImageView) view.findViewById(R.id.iv_ranked_second);
                    topThreeHolder.thirdAvatar=(ImageView) view.findViewById(R.id.iv_ranked_thrid);
                    topThreeHolder.firstLayout=(LinearLayout) view.findViewById(R.id.ll_ranked_first);
                    topThreeHolder.secondLayout=(LinearLayout) view.findViewById(R.id.ll_ranked_second);
                    topThreeHolder.thirdLayout=(LinearLayout) view.findViewById(R.id.ll_ranked_thrid);
                    view.setTag(topThreeHolder);

                    break;

                case viewTypeRemaining:
                    remainingHolder = new RemainingHolder();
                    view = LayoutInflater.from(context).inflate(R.layout.army_contribution_item_remaining, parent, false);
                    remainingHolder.rank=(TextView) view.findViewById(R.id.tv_army_contribution_rank);
                    remainingHolder.avatar=(ImageView) view.findViewById(R.id.iv_army_contribution_avatar);
                    remainingHolder.normalImage=(ImageView) view.findViewById(R.id.iv_army_contribution_nomarlImage);
                    remainingHolder.nickname=(TextView) view.findViewById(R.id.tv_army_contribution_nickname);
                    remainingHolder.total=(TextView) view.findViewById(R.id.tv_army_contribution_total);
                    view.setTag(remainingHolder);
                    break;

            }

        } else {
            switch (ItemViewType) {

                case viewTypeTop:
                    topThreeHolder = (TopThreeHolder) view.getTag();
                    break;

                case viewTypeRemaining:
                    remainingHolder = (RemainingHolder) view.getTag();
                    break;

            }

        }
        switch (ItemViewType) {
            case viewTypeTop:
                // Each slot is filled only when that entry exists. An unfilled slot is cleared and
                // loses its click listener.
                if(contributions!=null){
                if(contributions.size()>0&& contributions.get(0)!=null){
                    topThreeHolder.firstName.setText(contributions.get(0).getNickName());
                    // Appending "" turns the total into a String, so the text overload of setText
                    // is used.
                    topThreeHolder.firstNum.setText(contributions.get(0).getTotalContribution()+"");
                    imageLoader.displayImage(contributions.get(0).getAvatar(),topThreeHolder.firstAvatar,new AvatarImageListener(topThreeHolder.firstAvatar));
                    // The same clickListener is set on all three slots and tells them apart by
                    // view id.
                    topThreeHolder.firstLayout.setOnClickListener(clickListener);
                } else {
                    topThreeHolder.firstName.setText("");
                    topThreeHolder.firstNum.setText("");
                    // Clearing matters because a recycled top row may still show entries from an
                    // earlier list.
                    topThreeHolder.firstAvatar.setImageBitmap(null);
                    topThreeHolder.firstLayout.setOnClickListener(null);
                }

                if(contributions.size()>1&&contributions.get(1)!=null){
                    topThreeHolder.secondName.setText(contributions.get(1).getNickName());
                    topThreeHolder.secondNum.setText(contributions.get(1).getTotalContribution() +"");
                    imageLoader.displayImage(contributions.get(1).getAvatar(),topThreeHolder.secondAvatar,new AvatarImageListener(topThreeHolder.secondAvatar));
                    topThreeHolder.secondLayout.setOnClickListener(clickListener);
                } else {
                    topThreeHolder.secondName.setText("");
                    topThreeHolder.secondNum.setText("");
                    topThreeHolder.secondAvatar.setImageBitmap(null);
                    topThreeHolder.secondLayout.setOnClickListener(null);
                }

                if(contributions.size()>2&&contributions.get(2)!=null){
                    topThreeHolder.thirdName.setText(contributions.get(2).getNickName());
                    topThreeHolder.thirdNum.setText(contributions.get(2).getTotalContribution()+"");
                    imageLoader.displayImage(contributions.get(2).getAvatar(), topThreeHolder.thirdAvatar, new AvatarImageListener( topThreeHolder.thirdAvatar));
                    topThreeHolder.thirdLayout.setOnClickListener(clickListener);
                } else {
                    topThreeHolder.thirdName.setText("");
                    topThreeHolder.thirdNum.setText("");
                    topThreeHolder.thirdAvatar.setImageBitmap(null);
                    topThreeHolder.thirdLayout.setOnClickListener(null);
                }

                }
                break;

            case viewTypeRemaining:
                // Rows after the first start at the fourth entry
                if(contributions.get(position+2)!=null){
                    // Row p reads list index p + 2: row 1 reads index 3, and row 4 reads index 6,
                    // the last entry when 7 entries give getCount 5.
                    remainingHolder.rank.setText(""+contributions.get(position + 2).getRank());
                    remainingHolder.total.setText(""+contributions.get(position+2).getTotalContribution());
                    remainingHolder.nickname.setText(contributions.get(position+2).getNickName());
                    imageLoader.displayImage(contributions.get(position+2).getAvatar(),remainingHolder.avatar, new AvatarImageListener(remainingHolder.avatar));
                    // No listener is passed here, so the normal image is shown as loaded, without
                    // the rounding applied to avatars.
                    imageLoader.displayImage(contributions.get(position+2).getNormalImage(),(remainingHolder.normalImage));
                }
                break;
        }

        return view;
    }


    /**
     * Cached child views of a later row, kept as the row's tag so recycled rows skip findViewById.
     */
    class RemainingHolder {

        TextView rank;
        ImageView avatar;
        ImageView normalImage;//在军团的普通形象
        TextView nickname;
        TextView total;
    }

    /**
     * Cached views for row 0. The three layouts are the click targets that
     * ContributionClickListener matches by id.
     */
    class TopThreeHolder {

        TextView firstName;
        TextView secondName;
        TextView thirdName;
        TextView firstNum;
        TextView secondNum;
        TextView thirdNum;
        LinearLayout firstLayout;
        LinearLayout secondLayout;
        LinearLayout thirdLayout;
        ImageView firstAvatar;
        ImageView secondAvatar;
        ImageView thirdAvatar;


    }

    /**
     * Passes each loaded bitmap through Utils.toRoundBitmap before showing it. Load errors
     * are ignored, so the view keeps its previous image.
     */
    public class AvatarImageListener implements ImageLoader.ImageListener {
        private ImageView imageView;

        public AvatarImageListener(ImageView imageView) {
            this.imageView = imageView;
        }

        @Override
        public void onErrorResponse(VolleyError error) {
        }

        @Override
        public void onResponse(ImageLoader.ImageContainer response, boolean isImmediate) {
            imageView.setImageBitmap(Utils.toRoundBitmap(response.getBitmap(), 0));
        }
    }

    /**
     * Maps the clicked layout's id to list index 0, 1 or 2 and starts CardActivity with that
     * entry's uid under the "id" extra. It reads contributions when the click happens, so it uses
     * whichever list was set most recently.
     */
    public class ContributionClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            Intent intent;
            ArrayList<ArmyContributionBean> list;
            switch (v.getId()){
                case R.id.ll_ranked_first:
                    intent = new Intent(context, CardActivity.class);
                    list = contributions;
                    intent.putExtra("id", list.get(0).getUid());
                    context.startActivity(intent);
                    break;

                case R.id.ll_ranked_second:
                    intent = new Intent(context, CardActivity.class);
                    list = contributions;
                    intent.putExtra("id", list.get(1).getUid());
                    context.startActivity(intent);
                    break;

                case R.id.ll_ranked_thrid:
                    intent = new Intent(context, CardActivity.class);
                    list = contributions;
                    intent.putExtra("id", list.get(2).getUid());
                    context.startActivity(intent);
                    break;

            }


        }
    }

    /**
     * One listener instance serves every top slot. As a field initializer it is assigned before
     * the constructor body runs, so it exists before any getView call.
     */
    ContributionClickListener clickListener=new ContributionClickListener();


}
