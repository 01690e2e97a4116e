/*
 * Backs one grid page of prop tiles: getView binds each BeautyItem to a recycled tile. The tile
 * shows a selection mark when the item's level is 1, and a download badge when the prop's cached
 * copy, named by the hash of its key, is missing from the folder for its kind. A tap goes through
 * PropClickListener, which clears the selection marks here and, through the pager adapter set by
 * setPagerAdapter, on the other pages. It then marks the tapped item and posts an EventBus event
 * to hide, show, or download and then apply the prop. Kind 1 props live under a Drop folder and
 * use MagicPropEvent; kind 2 props live under a Faceunity folder and use StreamEvent.
 */
package com.media.beauty.magic;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alsania.image.ImageLoader;
import com.media.beauty.BeautyItem;
import com.media.beauty.prop.FaceUnityProp;
import com.alsania.show.event.MagicPropEvent;
import com.alsania.show.event.StreamEvent;
import com.alsania.utils.AppConfig;
import com.alsania.utils.FileDownloader2;
import com.alsania.utils.HashUtils;
import com.alsania.utils.Utils;
import com.bradavio.ui.R;

import org.greenrobot.eventbus.EventBus;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * 魔法道具适配器
 */
public class MagicPropAdapter extends BaseAdapter {

    /**
     * The items are the same objects held in the pager adapter's full list, so level changes made
     * here are also seen by its clearSelection.
     */
    private List<BeautyItem> props;

    private ImageLoader imageLoader;
    private LayoutInflater inflater;
    private Context context;
    /**
     * Used by onClick to walk the grid's attached tiles and hide their selection marks.
     */
    private GridView gridView;
    /**
     * Stays null until setPagerAdapter is called; onClick checks for that before clearing other
     * pages.
     */
    private MagicPropPagerAdapter pagerAdapter;

    public MagicPropAdapter(List<BeautyItem> props, String type, Context context, GridView gridView) {
        this.props = props;
        this.context = context;
        this.gridView = gridView;
        this.inflater = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.imageLoader = ImageLoader.getInstance(this.context);

    }
    /**
     * Builds cacheDirPath + "magicDrop/Faceunity/" + fileName, where fileName is the hash of a
     * prop key; no separator is inserted after cacheDirPath.
     */
    public String getFaceunityPath(String fileName){
        String path = AppConfig.cacheDirPath + "magicDrop" + File.separator + "Faceunity"
                +File.separator+ fileName;
        return new File(path).getAbsolutePath();
    }
    public void setPagerAdapter(MagicPropPagerAdapter pagerAdapter){
        this.pagerAdapter = pagerAdapter;
    }
    /**
     * The existence of this path decides, in getView and onClick, whether a kind 2 prop is applied
     * directly or downloaded first.
     */
    public boolean isFaceunityPropDownloaded(String fileName){
        String path = getFaceunityPath(fileName);
        if(path != null)
            return new File(path).exists();
        return false;
    }
    /**
     * Same layout as getFaceunityPath but under "Drop", and the path is returned as built rather
     * than made absolute.
     */
    public String getDropPath(String fileName){
        return AppConfig.cacheDirPath + "magicDrop" + File.separator + "Drop"
                + File.separator + fileName;
    }
    public boolean isDropPropDownloaded(String fileName){
        String path = getDropPath(fileName);
        return new File(path).exists();
    }
    @Override
    public int getCount() {
        // A null list yields an empty grid.
        return props == null ? 0 : props.size();
    }

    @Override
    public Object getItem(int position) {
        return props.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        View view = null;
        // A new tile is inflated only when nothing is recycled; its child views are cached in a
        // ViewHolder stored as the view's tag.
        if (convertView == null) {
            holder = new ViewHolder();
            view = inflater.inflate(R.layout.show_magic_prop_item, null);
            holder.icon = (ImageView) view.findViewById(R.id.iv_gift_item);
            holder.nameText = (TextView) view.findViewById(R.id.tv_gift_item_name);
            holder.container = (LinearLayout) view.findViewById(R.id.ll_show_gift);
            holder.selectedIcon = (ImageView) view.findViewById(R.id.iv_magic_prop_selected);
            holder.downloadIcon = (ImageView)view.findViewById(R.id.iv_download_selected);
            holder.progressIcon = (ImageView)view.findViewById(R.id.iv_download_progress);
            view.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
            view = convertView;
        }

        final BeautyItem beautyItem = props.get(position);
        // Reset first because a recycled tile may still show the previous item's mark.
        holder.selectedIcon.setVisibility(View.GONE);
        // A fresh listener on each bind captures this item, position and holder.
        holder.container.setOnClickListener(new PropClickListener(beautyItem, position, holder));

        if (beautyItem.level == 1) {
            holder.selectedIcon.setVisibility(View.VISIBLE);
        }

        // Position 0 with no label is the "off" tile; for other items, label is the image source
        // passed to the image loader.
        if (position == 0 && beautyItem.label == null) {//关闭道具
            holder.icon.setImageResource(R.drawable.off_magic_prop);
            holder.icon.setScaleType(ImageView.ScaleType.CENTER);
        }
        else{
            // The key is the download URL, and its hash names the cached copy; a null key returns
            // without touching the download badge.
            String url = props.get(position).key;
            if(url == null)
                return view;
            String key = HashUtils.hash(url);
            imageLoader.displayImage(beautyItem.label,holder.icon);
            boolean showDownloadIcon = false;
            // Kind 1 is checked in the Drop folder and kind 2 in the Faceunity folder; any other
            // kind returns without touching the badge.
            if (props.get(position).kind == 1){
                if(!isDropPropDownloaded(key))
                    showDownloadIcon = true;
            }
            else if(props.get(position).kind == 2){
                if(!isFaceunityPropDownloaded(key)){
                    showDownloadIcon = true;
                }

            }
            else
                return view;
            if(showDownloadIcon) {
                holder.downloadIcon.setVisibility(View.VISIBLE);
                return view;
            }
        }

        // Reached for the off tile and for props already on disk.
        holder.downloadIcon.setVisibility(View.INVISIBLE);
        return view;
    }

    class PropClickListener implements View.OnClickListener {
        private BeautyItem prop;
        private int position;
        private ViewHolder holder;
        public PropClickListener(BeautyItem prop, int position,ViewHolder holder) {
            this.prop = prop;
            this.position = position;
            this.holder = holder;
        }
        /**
         * Shows the spinner and rotates it with a linear interpolator so it turns at an even
         * speed.
         */
        private void showLoading() {
            holder.progressIcon.setVisibility(View.VISIBLE);
            Animation rotate = AnimationUtils.loadAnimation(context, R.anim.anim_round_rotate);
            LinearInterpolator lin = new LinearInterpolator();
            rotate.setInterpolator(lin);
            if (rotate != null) {
                holder.progressIcon.startAnimation(rotate);
            }
        }

        private void hideLoading() {
            holder.progressIcon.setVisibility(View.GONE);
            // Clearing the animation stops the rotation that showLoading started.
            holder.progressIcon.clearAnimation();
        }
        /**
         * Downloads the zip, named by the URL hash, into faceunityDir; on completion it unzips the
         * file and applies the unpacked folder through a StreamEvent.
         */
        protected void downloadFaceunityProp(String url)
        {
            final String fileKey = HashUtils.hash(url);
            FileDownloader2 fileDownloader2 = new FileDownloader2(
                    url,
                    ".zip",
                    fileKey,
                    AppConfig.faceunityDir,
                    new FileDownloader2.DownloadCallback() {
                @Override
                public void onProgress(int progress, int total) {

                }

                @Override
                public void onComplete(String filePath){
                    // The path must contain ".zip" past its first character, e.g. ".../abc.zip"
                    // becomes ".../abc"; otherwise the callback does nothing.
                    if(filePath != null && filePath.indexOf(".zip") > 0){
                        Utils.unzip(new File(filePath));
                        filePath = filePath.substring(0, filePath.indexOf(".zip"));
                        File faceUnityProp = new File(filePath);
                        // Built with the same arguments that onClick uses for a prop already on
                        // disk.
                        FaceUnityProp prop = new FaceUnityProp("",faceUnityProp.getAbsolutePath(),1,1);
                        EventBus.getDefault().post(new StreamEvent(StreamEvent.StreamEventType.USE_FACE_UNITY_PROP_BY_ANCHOR,prop));
                        holder.downloadIcon.setVisibility(View.INVISIBLE);
                        hideLoading();
                    }
                }
            });
            fileDownloader2.startDownload();
        }
        /**
         * Like downloadFaceunityProp, but into dropDir, and it shows the unpacked folder through
         * MagicPropEvent.
         */
        protected void downloadDropProp(String url)
        {
            final String fileKey = HashUtils.hash(url);
            FileDownloader2 fileDownloader2 = new FileDownloader2(
                    url,
                    ".zip",
                    fileKey,
                    AppConfig.dropDir,
                    new FileDownloader2.DownloadCallback() {
                        @Override
                        public void onProgress(int progress, int total) {

                        }

                        @Override
                        public void onComplete(String filePath){
                            holder.downloadIcon.setVisibility(View.INVISIBLE);
                            Utils.unzip(new File(filePath));
                            EventBus.getDefault().post(new MagicPropEvent(MagicPropEvent.MagicPropType.SHOW_MAGIC_PROP, filePath.substring(0,filePath.indexOf(".zip"))));
                            hideLoading();
                        }
                    });
            fileDownloader2.startDownload();
        }
        @Override
        public void onClick(View view) {
            // Rapid repeated taps are ignored.
            if (Utils.isFastClick()) {
                return;
            }
            // 清除之前选中标记
            for(int i = 0; i < gridView.getChildCount(); i++){
                // Only tiles currently attached to the grid are visited; recycled tiles pick up
                // the cleared state from level when they are rebound.
                View child = gridView.getChildAt(i);
                View selectedIcon = child.findViewById(R.id.iv_magic_prop_selected);
                selectedIcon.setVisibility(View.GONE);
            }
            // Zeroes level on every item across all pages and refreshes the tracked grids, so a
            // selection on another page disappears.
            if(pagerAdapter != null)
                pagerAdapter.clearSelection();
            if (props == null) {
                props = new ArrayList<BeautyItem>();
            }

            // Only one item on this page keeps level 1: all are zeroed, then the tapped one is
            // set.
            for (int i = 0; i < props.size(); i++) {
                props.get(i).level = 0;
            }

            props.get(position).level = 1;// 保存当前的选中信息
            // view is the tapped container, so its mark is shown at once rather than waiting for a
            // rebind.
            view.findViewById(R.id.iv_magic_prop_selected).setVisibility(View.VISIBLE);

            // The off tile has an empty key and label; its kind picks which event turns the
            // current prop off.
            if (position == 0 && android.text.TextUtils.isEmpty(props.get(position).key) && android.text.TextUtils.isEmpty(props.get(position).label)) {
                if(props.get(position).kind == 1){
                    EventBus.getDefault().post(new MagicPropEvent(MagicPropEvent.MagicPropType.HIDE_MAGIC_PROP));
                }
                else if(props.get(position).kind == 2){
                    EventBus.getDefault().post(new StreamEvent(StreamEvent.StreamEventType.USE_FACE_UNITY_PROP_BY_ANCHOR,new FaceUnityProp("none","none",1,0)));
                }

            }
            else {
                String key = HashUtils.hash(props.get(position).key);
                if (props.get(position).kind == 1) {
                    // Any shown drop prop is hidden before the new one is shown or downloaded.
                    EventBus.getDefault().post(new MagicPropEvent(MagicPropEvent.MagicPropType.HIDE_MAGIC_PROP));
                    if (isDropPropDownloaded(key)) {
                        String fileName = getDropPath(key);
                        EventBus.getDefault().post(new MagicPropEvent(MagicPropEvent.MagicPropType.SHOW_MAGIC_PROP, fileName));
                    } else{
                        showLoading();
                        downloadDropProp(props.get(position).key);
                    }
                }
                else if (props.get(position).kind == 2) {
                    // An unpacked prop is applied at once; otherwise the spinner runs until the
                    // download callback hides it.
                    if (isFaceunityPropDownloaded(key)) {
                        FaceUnityProp prop = new FaceUnityProp("", getFaceunityPath(key), 1, 1);
                        EventBus.getDefault().post(new StreamEvent(StreamEvent.StreamEventType.USE_FACE_UNITY_PROP_BY_ANCHOR, prop));
                    }
                    else {
                        showLoading();
                        downloadFaceunityProp(props.get(position).key);
                    }
                }
            }
        }

    }


    private class ViewHolder {
        LinearLayout container;
        ImageView icon;
        public ImageView selectedIcon;
        TextView nameText;
        public ImageView downloadIcon;
        public ImageView progressIcon;
    }
}
