/*
 * Lists Song records, each with a request button whose tag is the song id and whose clicks go to a
 * listener supplied by the caller. A flag fixed at construction chooses dance mode, which shows
 * the name in the author view in gray with a dance button label, or song mode, which shows name
 * and author with a song button label. setSongs must run before display because getCount uses the
 * size cached there.
 */
package com.alsania.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;

import com.alsania.domain.Song;
import com.bradavio.ui.R;

import java.util.ArrayList;

public class SongClickAdapter extends BaseAdapter {
	private int count = 0;
	private ArrayList<Song> songs;
	private View.OnClickListener clickListener;
	private Context c;
	/**
	 * Set once in the constructor, so the whole list uses one mode.
	 */
	private boolean isDancing;

	public SongClickAdapter(View.OnClickListener listener, Context context,
			boolean t) {
		this.clickListener = listener;
		this.c = context;
		this.isDancing = t;
	}

	public void setSongs(ArrayList<Song> songs) {
		this.songs = songs;
		// songs must not be null; the count is cached and no redraw is requested.
		count = songs.size();
	}

	@Override
	public int getCount() {
		return count;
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
		SongClickHolder holder;
		View myView;
		if (convertView == null) {
			holder = new SongClickHolder();
			myView = LayoutInflater.from(c).inflate(R.layout.clicksong_item_layout, parent, false);
			holder.authorText = myView.findViewById(R.id.tv_author);
			holder.songNameText = myView.findViewById(R.id.tv_song_name);
			holder.clickButton = myView.findViewById(R.id.bt_clicksong);
			myView.setTag(holder);
		} else {
			myView = convertView;
			holder = (SongClickHolder) myView.getTag();
		}

		Song song = songs.get(position);
		// In dance mode songNameText is not written, and the name appears in the author view.
		if (isDancing) {
			holder.authorText.setText(song.getName());
			holder.authorText.setTextColor(Color.rgb(80, 80, 80));
			holder.clickButton.setText("点舞");
		} else {
			holder.songNameText.setText(song.getName());
			holder.authorText.setText(song.getAuthor());
			holder.clickButton.setText("点歌");
		}
		// The button tag carries getId() so the shared listener can tell which song was picked.
		holder.clickButton.setTag(song.getId());
		holder.clickButton.setOnClickListener(clickListener);

		return myView;
	}

	public class SongClickHolder {
		TextView songNameText;
		TextView authorText;
		Button clickButton;
	}
}
