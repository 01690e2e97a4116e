/*
 * Binds treasure-box entries into a quick-adapter list, choosing the label and icon from one of
 * the item's appearances according to its displayState. Icons come either from a local file
 * decoded on the spot or from a URL through ImageLoader2 with a ChestIconTarget; both paths go
 * through drawProgressMask, which lays a mask and a dark pie over the unfinished part of a
 * download. The ImageView's R.id.iv_chest_item tag holds the target of the latest load, so a late
 * result for a recycled row is discarded. The mask bitmap is decoded once and cached in the
 * adapter's fields.
 */
package com.alsania.show.adapter;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.alsania.net.glide.ImageLoader2;
import com.alsania.show.bean.room.box.BoxItemBean;
import com.alsania.show.utils.TreasureBoxDialog;
import com.alsania.utils.SettingsManager;
import com.bradavio.ui.R;

import java.util.List;

public class BoxItemAdapter extends BaseQuickAdapter<BoxItemBean, BaseViewHolder> {

    TreasureBoxDialog.ChestItemClickListener chestItemListener;
    private int maskWidth;
    private int maskHeight;
    /**
     * Decoded lazily by loadMaskBitmap; maskWidth and maskHeight hold its size for use as the
     * source rectangle.
     */
    private Bitmap maskBitmap;

    public BoxItemAdapter(int layoutResId, List<BoxItemBean> data, TreasureBoxDialog.ChestItemClickListener chestItemListener) {
        super(layoutResId, data);
        this.chestItemListener = chestItemListener;
    }

    @Override
    protected void convert(BaseViewHolder helper, final BoxItemBean item) {
        TextView textView = helper.getView(R.id.tv_chest_item);
        ImageView imageView = helper.getView(R.id.iv_chest_item);
        // Clearing the tag makes any image still loading for an earlier item bound to this view
        // fail the check in onResourceReady.
        imageView.setTag(R.id.iv_chest_item, null);
        View dotView = helper.getView(R.id.dot_chest_box);
        // State 1 shows appearance 0 and state 2 shows appearance 1, each only when that
        // appearance's own state matches; in any other case the text and image are left as the
        // recycled view last had them.
        if (item.displayState == 1) {

            if (item.appearances.size() > 0 && item.appearances.get(0).state == 1) {
                textView.setText(item.appearances.get(0).text);
                if (TextUtils.isEmpty(item.appearances.get(0).iconPath)) {
                    loadIcon(item.appearances.get(0).icon, imageView, isDownloading(item), item.progress);
                } else {
                    // The file is decoded on the calling thread; if decodeFile returns null,
                    // drawProgressMask passes the null through and the image is cleared.
                    Bitmap bitmap = BitmapFactory.decodeFile(item.appearances.get(0).iconPath);
                    imageView.setImageBitmap(drawProgressMask(bitmap, isDownloading(item), item.progress));
                }
            }
        } else if (item.displayState == 2) {
            if (item.appearances.size() > 1 && item.appearances.get(1).state == 2) {
                textView.setText(item.appearances.get(1).text);
                if (TextUtils.isEmpty(item.appearances.get(1).iconPath)) {
                    loadIcon(item.appearances.get(1).icon, imageView, isDownloading(item), item.progress);
                } else {
                    Bitmap bitmap = BitmapFactory.decodeFile(item.appearances.get(1).iconPath);
                    imageView.setImageBitmap(drawProgressMask(bitmap, isDownloading(item), item.progress));
                }
            }
        }

        //只有游戏才展示
        if (item.gameCode == 58 && SettingsManager.getInstance().isGameDotVisible()) {
            dotView.setVisibility(View.VISIBLE);
        } else {
            dotView.setVisibility(View.GONE);
        }

        // Runs after the appearance text is set, so a downloading item always shows the
        // downloading label.
        if (isDownloading(item)) {
            textView.setText("下载中...");
        }

        // A new listener on each bind makes a recycled row report the item it currently shows.
        helper.itemView.setOnClickListener(new BoxItemClickListener(item));


    }

    /**
     * Returns the source unchanged unless the item is downloading and the mask could be loaded;
     * otherwise it draws onto a new ARGB_8888 copy of the same size.
     */
    private Bitmap drawProgressMask(Bitmap sourceBitmap, boolean isDownloading, int progress) {
        if (!isDownloading || sourceBitmap == null) {
            return sourceBitmap;
        }
        loadMaskBitmap();
        if (maskBitmap == null) {
            return sourceBitmap;
        }

        Bitmap bitmap = Bitmap.createBitmap(sourceBitmap.getWidth(), sourceBitmap.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        Paint paint = new Paint();
        paint.setAntiAlias(true);
        Rect src = new Rect(0, 0, sourceBitmap.getWidth(), sourceBitmap.getHeight());
        canvas.drawBitmap(sourceBitmap, src, src, paint);

        // SRC_ATOP paints the stretched mask only where the icon already has alpha, so transparent
        // areas of the icon stay clear.
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_ATOP));
        src = new Rect(0, 0, maskWidth, maskHeight);
        canvas.drawBitmap(maskBitmap, src, new Rect(0, 0, sourceBitmap.getWidth(), sourceBitmap.getHeight()), paint);

        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_OVER));
        paint.setColor(Color.parseColor("#99000000"));
        // The pie sits in a centered square 35/65 of the shorter side: a 130×130 icon gives 70, so
        // rectF spans 30 to 100 on both axes.
        int targetWidth = Math.min(sourceBitmap.getWidth(), sourceBitmap.getHeight()) * 35 / 65;
        RectF rectF = new RectF((sourceBitmap.getWidth() - targetWidth) / 2, (sourceBitmap.getHeight() - targetWidth) / 2, (sourceBitmap.getWidth() + targetWidth) / 2, (sourceBitmap.getHeight() + targetWidth) / 2);
        // Angles start at 3 o'clock and run clockwise, so -90 is 12 o'clock. At progress 25 the
        // arc starts at 0 and sweeps 270, darkening the remaining three quarters; progress 0
        // covers the full circle and progress 100 sweeps nothing.
        canvas.drawArc(rectF, 360 * progress / 100 - 90, (100 - progress) * 360 / 100, true, paint);
        return bitmap;
    }

    private void loadIcon(String url, ImageView imageView, boolean isDownloading, int progress) {
        ImageLoader2 imageLoader2 = new ImageLoader2(mContext);
        ChestIconTarget target = new ChestIconTarget(imageView, isDownloading, progress);
        imageView.setTag(R.id.iv_chest_item, target);
        imageLoader2.setUrl(url)
                .setTarget(target)
                .load();
    }

    /**
     * Image target that keeps the download state and progress captured at bind time and applies
     * them when the image arrives.
     */
    public class ChestIconTarget extends SimpleTarget<Drawable> {
        private ImageView imageView;
        private boolean Downloading;
        private int progress;

        public ChestIconTarget(ImageView imageView, boolean downloading, int progress) {
            this.imageView = imageView;
            Downloading = downloading;
            this.progress = progress;
        }

        @Override
        public void onResourceReady(Drawable resource, Transition<? super Drawable> transition) {
            // Only the target most recently stored on this view may draw into it.
            if (imageView.getTag(R.id.iv_chest_item) != this) {
                return;
            }
            Bitmap sourceBitmap;
            if (resource == null) {
                // A null resource falls back to the default image; any other resource is cast to
                // BitmapDrawable.
                sourceBitmap = BitmapFactory.decodeResource(mContext.getResources(), R.drawable.defalt_big_image);
            } else {
                sourceBitmap = ((BitmapDrawable) resource).getBitmap();
            }
            imageView.setImageBitmap(drawProgressMask(sourceBitmap, Downloading, progress));

        }
    }

    /**
     * Only "Interaction" items in downloadState 1 count; this decides both the mask and the
     * downloading label.
     */
    private boolean isDownloading(BoxItemBean item) {
        return item.downloadState == 1 && "Interaction".equals(item.type);
    }


    /**
     * Decodes once; if the decode fails, maskBitmap stays null, each later call tries again, and
     * drawProgressMask returns the plain icon.
     */
    private void loadMaskBitmap() {
        if (maskBitmap == null) {
            maskBitmap = BitmapFactory.decodeResource(mContext.getResources(), R.drawable.chest_box_game_downloading_mask);
            if (maskBitmap != null) {
                maskWidth = maskBitmap.getWidth();
                maskHeight = maskBitmap.getHeight();
            }
        }

    }

    class BoxItemClickListener implements View.OnClickListener {

        private BoxItemBean boxItemBean;

        public BoxItemClickListener(BoxItemBean boxItemBean) {
            this.boxItemBean = boxItemBean;
        }

        @Override
        public void onClick(View v) {
            chestItemListener.onChestItemClicked(boxItemBean);
        }
    }
}
