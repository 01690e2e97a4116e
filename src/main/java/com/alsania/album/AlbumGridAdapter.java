/*
 * Binds each Post to one square album tile in a two-column grid. onCreateDefViewHolder sets the
 * image's height to the precomputed column width when a holder is created. convert then fills the
 * follow icon, the image and the praise count, and registers the image and follow area as child
 * click targets. The adapter's child-click listener receives those taps.
 */
package com.alsania.album;

import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.alsania.domain.Post;
import com.alsania.image.ImageLoader2;
import com.alsania.utils.DensityUtils;
import com.alsania.utils.Utils;
import com.bradavio.ui.R;

import java.util.List;

/**
 * 相册列表adapter
 * */
public class AlbumGridAdapter extends BaseQuickAdapter<Post, BaseViewHolder> {

     /**
      * Two columns share the screen width minus three 4dp gaps. If dip2px(4.0F) returns 12, a 1080
      * px screen gives (1080 - 36) / 2 = 522 px per column.
      */
     private int columnWidth = (Utils.getScreenWidth() - DensityUtils.dip2px(4.0F) * 3) / 2;

    public AlbumGridAdapter(int layoutResId, List<Post> data) {
        super(layoutResId, data);
    }

    @Override
    protected void convert(BaseViewHolder helper, Post item) {

        ImageView albumImage1 = (ImageView) helper.getView(R.id.album_image_1);
        LinearLayout followLayout1 = (LinearLayout) helper.getView(R.id.album_follow_layout_1);
        ImageView followImage1 = (ImageView) helper.getView(R.id.album_follow_image_1);
        TextView followView1 = (TextView) helper.getView(R.id.album_follow_num_1);


        // An actionId of 0 shows the unfollow icon; any other value shows the followed icon.
        followImage1.setImageResource(item.getActionId() == 0 ? R.drawable.album_unfollow : R.drawable.album_followed);
        ImageLoader2.loadImageWithOptions(mContext, item.getUrl(), DensityUtils.dip2px(10.0F), R.drawable.grid_item_defalut_img, R.drawable.grid_item_defalut_img, albumImage1);
        // Appending "" turns the count into a String, because TextView.setText(int) would treat
        // the number as a string resource id.
        followView1.setText(item.getPraiseNum() + "");

        // Only views registered here are reported to the adapter's item-child-click listener.
        helper.addOnClickListener(R.id.album_image_1);
        helper.addOnClickListener(R.id.album_follow_layout_1);
    }

    @Override
    protected BaseViewHolder onCreateDefViewHolder(ViewGroup parent, int viewType) {
        // The height is set once per holder rather than in convert, because recycled holders keep
        // their layout params.
        BaseViewHolder viewHolder = super.onCreateDefViewHolder(parent, viewType);

        // the image is as high as a grid column is wide
        ImageView albumImage1 = (ImageView) viewHolder.getView(R.id.album_image_1);
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) albumImage1.getLayoutParams();
        layoutParams.height = columnWidth;
        albumImage1.setLayoutParams(layoutParams);

        return viewHolder;
    }


}
