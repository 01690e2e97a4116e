/*
 * Binds affinity ranking rows to a list view, keeping two separate lists that a mode value of 0 or
 * 1 selects between. setRankData stores the list for the given mode and switches the adapter to
 * it, and getCount, getItem and getView all read whichever list the current mode picks. Each row
 * is inflated once, its views are cached in a holder on the view's tag, and it is rebound on
 * reuse. The first three positions get medal backgrounds, later ones get the bean's rank number,
 * and the avatar is loaded through a listener that rounds it before display.
 */
package com.alsania.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.alsania.image.ImageLoader;
import com.alsania.show.bean.AffinityAnnBean;
import com.alsania.utils.Utils;
import com.bradavio.ui.R;

import java.util.ArrayList;

/**
 * 展示亲密度排行榜数据
 */
public class AffinityRankAdapter extends BaseAdapter {

    //mode 为 1 时展示的列表
    private ArrayList<AffinityAnnBean> secondaryList = null;
    //mode 为 0 时展示的列表
    private ArrayList<AffinityAnnBean> primaryList = null;

    private Context context;
    private ImageLoader imageLoader;
    private Typeface rankTypeface;
    private AssetManager assets ;

    /**
     * Selects the list shown: 0 reads primaryList and 1 reads secondaryList; any other value makes
     * getCount return 0 and getItem return null.
     */
    private int mode;

    /**
     * The rank-number font is loaded from assets once here, so every bound row reuses the same
     * Typeface instead of reading the asset per row.
     */
    public AffinityRankAdapter(Context context) {
        this.context = context;
        imageLoader = ImageLoader.getInstance(context);
        assets = this.context.getAssets();
        rankTypeface = Typeface.createFromAsset(assets, "fonts/AffinityRankNumberFont.TTF");
    }

    /**
     * Only the list matching mode is replaced, and the other list keeps its last value. A mode
     * outside 0 and 1 stores no list but is still kept, so the adapter then reports no rows.
     */
    public void setRankData(ArrayList<AffinityAnnBean> slist, int mode) {
        this.mode = mode;
        if (mode == 0) {
            primaryList = slist;
        } else if (mode == 1) {
            secondaryList = slist;
        }
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        int count = 0;
        if(mode == 0 && primaryList != null){
            count = primaryList.size();
        }
        if(mode == 1 && secondaryList != null) {
            count = secondaryList.size();
        }
        return count;
    }

    @Override
    public Object getItem(int position) {
        Object obj = null;
        if(mode == 0 && primaryList != null) {
            obj = primaryList.get(position);
        }
        if(mode == 1 && secondaryList != null) {
            obj = secondaryList.get(position);
        }
        return obj;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @SuppressLint("NewApi")
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        AffinityRankHolder viewHolder;
        if (convertView == null) {
            viewHolder = new AffinityRankHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.affinity_rank_body_item, parent, false);
            viewHolder.rankNumberView = (TextView) convertView.findViewById(R.id.tv_affinity_rank_number);
            viewHolder.nickNameView = (TextView) convertView.findViewById(R.id.tv_affinity_nick_name);
            viewHolder.rankDegreeView = (TextView) convertView.findViewById(R.id.tv_affinity_rank_degree);
            viewHolder.valueView = (TextView) convertView.findViewById(R.id.tv_affinity_value);
            viewHolder.normalIcon = (ImageView) convertView.findViewById(R.id.iv_affinity_normal);
            viewHolder.avatarImage = (ImageView) convertView.findViewById(R.id.iv_affinity_avator);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (AffinityRankHolder) convertView.getTag();
        }

        // Takes the bean from the list for the current mode; if that list is null or empty, bean
        // stays null and the row's views are left as they were.
        AffinityAnnBean bean = null;
        if(mode == 0 && primaryList != null && primaryList.size() > 0) {
            bean = primaryList.get(position);
        }
        if(mode == 1 && secondaryList != null && secondaryList.size() > 0) {
            bean = secondaryList.get(position);
        }
        if (bean != null) {
            // Rank display depends on position, not on the bean's rank: positions 0, 1 and 2 clear
            // the text and show the champion, second and third drawables instead.
            switch (position) {
                case 0:  //第一名皇冠
                    viewHolder.rankNumberView.setBackgroundResource(R.drawable.rank_champion);
                    viewHolder.rankNumberView.setText("");
                    break;
                case 1:  //第二名银牌
                    viewHolder.rankNumberView.setBackgroundResource(R.drawable.rank_second_place);
                    viewHolder.rankNumberView.setText("");
                    break;
                case 2:  //第三名铜牌
                    viewHolder.rankNumberView.setBackgroundResource(R.drawable.rank_third_place);
                    viewHolder.rankNumberView.setText("");
                    break;
                default: //其余名次原样展示
                    // The background must be cleared because a recycled row may still carry a
                    // medal drawable; for example, position 3 shows the text of bean.getRank() on
                    // a plain background.
                    viewHolder.rankNumberView.setBackgroundDrawable(null);
                    viewHolder.rankNumberView.setText("" + bean.getRank());
                    break;
            }
            viewHolder.rankNumberView.setTypeface(rankTypeface); //使用指定字体
            viewHolder.nickNameView.setText("" + bean.getNickName());
            viewHolder.rankDegreeView.setText("LV" + bean.getClosenessLevel());
            viewHolder.valueView.setText("" + bean.getCloseness());
            imageLoader.displayImage(bean.getGradeIconUrl(), viewHolder.normalIcon);
            // The avatar goes through AffinityAvatarListener, which rounds the bitmap and sets it
            // itself, while the grade icon is displayed directly.
            imageLoader.displayImage(bean.getAvatar(), viewHolder.avatarImage, new AffinityAvatarListener(viewHolder.avatarImage));
        }

        return convertView;
    }

    /**
     * Caches the row's child views so recycled rows skip findViewById.
     */
    class AffinityRankHolder {
        TextView rankNumberView;      //前三名展示名次图标
        TextView nickNameView;        //昵称
        TextView rankDegreeView;      //用户的亲密度等级
        TextView valueView;           //亲密值
        ImageView normalIcon;          //等级图标
        ImageView avatarImage;         //用户头像
    }

    /**
     * Holds the target avatar view and writes the rounded bitmap into it when the image loader
     * responds.
     */
    public class AffinityAvatarListener implements ImageLoader.ImageListener {
        private ImageView avatarView;
        public AffinityAvatarListener(ImageView avatarView) {
            this.avatarView = avatarView;
        }

        @Override
        public void onResponse(ImageLoader.ImageContainer imageContainer, boolean b) {
            //设置处理后的头像
            avatarView.setImageBitmap(Utils.toRoundBitmap(imageContainer.getBitmap(), 0f));
        }

        /**
         * On a failed load nothing is changed on the avatar view.
         */
        @Override
        public void onErrorResponse(VolleyError volleyError) {

        }
    }
}
