/*
 * Binds a list of ActivityInfo records to list rows, one row per record, each showing an image, a
 * title, a status badge and a start-to-end date range. getView inflates a row only when no
 * recycled view is passed in, caches its child views in a ViewHolder kept as the row's tag, and
 * reuses them afterwards. Status values -1, 0 and 1 each pick a badge text, a badge background and
 * a text color. formatDate turns the record's second-based timestamps into month/day text for the
 * range.
 */
package com.alsania.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.alsania.image.ImageLoader;
import com.alsania.domain.ActivityInfo;
import com.bradavio.ui.R;

import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class PosterListAdapter extends BaseAdapter {
    private Context context;
    private List<ActivityInfo> posters;
    LayoutInflater inflater;
    ImageLoader imageLoader;

    public PosterListAdapter(Context context, List<ActivityInfo> posters) {
        this.posters = posters;
        this.context = context;
        this.imageLoader = ImageLoader.getInstance(context);
        // The inflater is looked up once here so getView can reuse it for every new row.
        this.inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

    }

    // Formats a timestamp in seconds as MM/dd
    private String formatDate(long time){
        // Timestamps arrive in seconds, so multiplying by 1000 gives the milliseconds Date
        // expects; Calendar then reads them in the device's default time zone.
        Date date = new Date(time*1000);
        Calendar cal = Calendar.getInstance();
        cal.setTime(date);
        // Calendar.MONTH is zero-based, hence the +1, and each part below 10 gets a leading zero,
        // so month index 2 and day 5 give "03/05".
        return (((cal.get(Calendar.MONTH) + 1 < 10) ? "0" + (cal.get(Calendar.MONTH) + 1) : cal.get(Calendar.MONTH) + 1) + "/"
                + ((cal.get(Calendar.DATE) < 10) ? "0" + cal.get(Calendar.DATE) : cal.get(Calendar.DATE)));
    }

    @Override
    public int getCount() {
        // A null list counts as empty, so the list asks for no rows.
        if (posters != null)
            return posters.size();
        return 0;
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
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        // A new row is inflated and its views looked up only once; the holder stored as the tag
        // spares the findViewById calls when the list hands this row back for reuse.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.activity_list_new, null);
            viewHolder = new ViewHolder();
            viewHolder.nameText = (TextView) convertView.findViewById(R.id.tv_action_name);
            viewHolder.stateText = (TextView) convertView.findViewById(R.id.tv_action_state);
            viewHolder.timeText = (TextView) convertView.findViewById(R.id.tv_action_time);
            viewHolder.icon = (ImageView) convertView.findViewById(R.id.iv_action_icon);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        ActivityInfo activityInfo = posters.get(position);
        if (activityInfo != null) {
            imageLoader.displayImage(activityInfo.getImage(), viewHolder.icon, R.drawable.larg_image);
            // Only the three listed status values touch the badge and the colors; any other value
            // leaves those views as this possibly recycled row last had them.
            switch (activityInfo.getActivityStatus()) {
                case -1:
                    viewHolder.stateText.setText("已结束");
                    viewHolder.stateText.setBackgroundResource(R.drawable.icon_action_state_finish);
                    // Finished items dim the title and time to a lighter grey; the other two
                    // states set the darker color again, which a recycled row needs after it has
                    // shown a finished item.
                    viewHolder.nameText.setTextColor(Color.parseColor("#ababab"));
                    viewHolder.timeText.setTextColor(Color.parseColor("#ababab"));
                    break;
                case 0:
                    viewHolder.stateText.setText("未开始");
                    viewHolder.nameText.setTextColor(Color.parseColor("#404040"));
                    viewHolder.timeText.setTextColor(Color.parseColor("#404040"));
                    viewHolder.stateText.setBackgroundResource(R.drawable.icon_action_state_unbegin);
                    break;
                case 1:
                    viewHolder.stateText.setText("进行中");
                    viewHolder.nameText.setTextColor(Color.parseColor("#404040"));
                    viewHolder.timeText.setTextColor(Color.parseColor("#404040"));
                    viewHolder.stateText.setBackgroundResource(R.drawable.icon_action_state_being);
                    break;
            }
            viewHolder.nameText.setText(activityInfo.getTitle());
            // Both ends go through formatDate and are joined with a dash, for example
            // "03/05-03/12".
            viewHolder.timeText.setText(formatDate(activityInfo.getStartDate()) +"-"+formatDate(activityInfo.getEndDate()));
        }
        return convertView;
    }

    private class ViewHolder {
        private TextView stateText;
        private TextView nameText;
        private TextView timeText;
        private ImageView icon;
    }
}
