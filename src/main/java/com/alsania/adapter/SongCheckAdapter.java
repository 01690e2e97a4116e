/*
 * Shows PointSong records for an AudioShowActivity, each with song name, requester nickname, a
 * colored status label and an HH:mm time. setSongs must be called before the list is shown,
 * because getCount returns a count cached there and getView reads the stored list. Status codes 1,
 * 2 and 3 each choose a label text and a color.
 */
package com.alsania.adapter;

import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.alsania.domain.PointSong;
import com.alsania.ui.show.AudioShowActivity;
import com.bradavio.ui.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

public class SongCheckAdapter extends BaseAdapter {
    /**
     * Size cached by setSongs; it stays 0 until then and is not updated if the list changes later.
     */
    private int count = 0;
    private ArrayList<PointSong> songs;
    private AudioShowActivity activity;

    public SongCheckAdapter(AudioShowActivity a) {
        this.activity = a;
    }

    /**
     * t is seconds since the epoch, so "3600" becomes 3,600,000 ms and formats as 01:00 in UTC,
     * shown in the device's default zone; a non-numeric string makes Long.parseLong throw
     * NumberFormatException.
     */
    public String formatTime(String t) {
        SimpleDateFormat formatter = new SimpleDateFormat("HH:mm");
        return formatter.format(new Date(Long.parseLong(t) * 1000));
    }

    /**
     * songs must not be null; this does not call notifyDataSetChanged.
     */
    public void setSongs(ArrayList<PointSong> songs) {
        this.songs = songs;
        count = songs.size();
    }

    @Override
    public int getCount() {
        return count;
    }

    @Override
    public Object getItem(int position) {
        // Returns the position itself, not the PointSong.
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        SongCheckHolder holder;
        View myView;
        if (convertView == null) {
            holder = new SongCheckHolder();
            myView = LayoutInflater.from(activity).inflate(
                    R.layout.checksong_item_layout, parent, false);
            holder.statusText = myView.findViewById(R.id.tv_agree_song);
            holder.songNameText = myView.findViewById(R.id.tv_song_name);
            holder.nicknameText = myView.findViewById(R.id.tv_nick_clicksong);
            holder.timeText = myView.findViewById(R.id.tv_agree_song_time);
            myView.setTag(holder);
        } else {
            myView = convertView;
            holder = (SongCheckHolder) myView.getTag();
        }
        PointSong pointSong = songs.get(position);
        holder.songNameText.setText(pointSong.getSongName());
        holder.nicknameText.setText(pointSong.getNickname());
        // Status 2 uses a green label, 3 the RedColor resource, and 1 a blue label.
        if (pointSong.getStatus() == 2) {
            holder.statusText.setTextColor(Color.parseColor("#498f23"));
            holder.statusText.setText("同意");
        } else if (pointSong.getStatus() == 3) {
            holder.statusText.setTextColor(activity.getResources().getColor(R.color.RedColor));
            holder.statusText.setText("拒绝");
        } else if (pointSong.getStatus() == 1) {
            holder.statusText.setTextColor(Color.parseColor("#1e84ec"));
            holder.statusText.setText("排队中");
        }


        // getDataline() is passed as a seconds string to formatTime.
        holder.timeText.setText(formatTime(pointSong.getDataline()));
        return myView;
    }

    public class SongCheckHolder {
        TextView statusText;
        TextView songNameText;
        TextView timeText;
        TextView nicknameText;

    }
}
