/*
 * Binds a list of PropShallBean entries to rows that show a name, in a color taken from the entry,
 * beside a plate image. getView reuses rows through PlateViewHolder. For an entry with a small
 * image URL, getView asks ImageLoader for the image when no cached PNG for that URL exists, and it
 * also starts a FileDownloader2 download whose callback sets the bitmap. The URL stored as the
 * ImageView tag links the two steps, because the callback only draws when the view still carries
 * the URL it was started for.
 */
package com.alsania.adapter;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.alsania.image.ImageLoader;
import com.alsania.show.bean.PropShallBean;
import com.alsania.utils.FileDownloader2;
import com.alsania.utils.HashUtils;
import com.bradavio.ui.R;

import java.io.File;
import java.util.ArrayList;

public class PlateNumAdapter extends BaseAdapter {
    /**
     * Held by reference and read directly by getCount and getView, so changes the caller makes
     * appear once the list refreshes.
     */
    private ArrayList<PropShallBean> plates;
    private Context context;

    public PlateNumAdapter(Context context, ArrayList<PropShallBean> list) {
        this.context = context;
        this.plates = list;
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        imageLoader = ImageLoader.getInstance(context.getApplicationContext());
    }

    ImageLoader imageLoader;

    /**
     * Caches a row's child views, plus the text colors the layout gave rankText, so a row without
     * its own color can go back to them.
     */
    class PlateViewHolder {
        TextView rankText;
        ImageView plateImage;
        ColorStateList defaultTextColors;
    }

    LayoutInflater inflater;

    @Override
    public int getCount() {
        return plates.size();
    }

    @Override
    public Object getItem(int position) {
        return plates.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        PlateViewHolder holder;
        if (convertView == null) {
            holder = new PlateViewHolder();
            convertView = inflater.inflate(R.layout.ranklist_plate_num_item, null);
            holder.rankText = convertView.findViewById(R.id.tv_rank);
            holder.plateImage = convertView.findViewById(R.id.iv_plate_item);
            // Read once, before any setTextColor call, so this is the layout's own color set.
            holder.defaultTextColors = holder.rankText.getTextColors();
            convertView.setTag(holder);
        } else {
            holder = (PlateViewHolder) convertView.getTag();
        }
        // Name and color are reset when absent, so a reused row does not keep the previous
        // entry's text or color.
        if (!TextUtils.isEmpty(plates.get(position).getName())) {
            holder.rankText.setText(plates.get(position).getName());
        } else {
            holder.rankText.setText("");
        }
        // Color.parseColor needs a form such as #RRGGBB and throws IllegalArgumentException on
        // text it cannot parse.
        if (!TextUtils.isEmpty(plates.get(position).getNumColor())) {
            holder.rankText.setTextColor(Color.parseColor(plates.get(position).getNumColor()));
        } else {
            holder.rankText.setTextColor(holder.defaultTextColors);
        }
        if (!TextUtils.isEmpty(plates.get(position).getSmall_url())) {
            // The cache path is cacheDir/pics/<hash of URL>.png, and a missing or zero-length file
            // counts as not cached.
            File downloadPicFile = new File(context.getCacheDir() + File.separator + "pics" + File.separator + HashUtils.hash(plates.get(position).getSmall_url()) + ".png");
            if (!downloadPicFile.exists() || downloadPicFile.length() <= 0) {
                imageLoader.displayImage(plates.get(position).getSmall_url(), holder.plateImage);
            }
            // The tag is set before the download starts, so the callback in loadPlateImage can
            // check that the view still belongs to this URL.
            holder.plateImage.setTag(plates.get(position).getSmall_url());
            loadPlateImage(holder.plateImage, plates.get(position).getSmall_url());
        } else {
            // Without a plate URL the name set above is cleared as well, and a placeholder image
            // is shown.
            holder.rankText.setText("");
            holder.plateImage.setImageResource(R.drawable.no_plate_number_bg);
        }
        return convertView;
    }

    /**
     * Starts a new download on each call. On completion the file is decoded only if the
     * ImageView's tag still equals url, so a recycled view now showing another row keeps its
     * image.
     */
    private void loadPlateImage(final ImageView image, final String url) {
        FileDownloader2 downloader = new FileDownloader2(url, ".png", new FileDownloader2.DownloadCallback() {
            @Override
            public void onProgress(int downloadSize, int totalSize) {

            }

            @Override
            public void onComplete(String filepath) {
                String imgurlCompare = (String) image.getTag();
                if (imgurlCompare != null && imgurlCompare.equals(url)) {
                    image.setImageBitmap(BitmapFactory.decodeFile(filepath));
                }
            }
        });
        downloader.startDownload();
    }

}
