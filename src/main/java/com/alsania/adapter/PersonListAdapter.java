/*
 * Lays out a list of people as a grid with four per ListView row. Each cell shows a photo, a VIP
 * badge and a text value, and tapping the photo opens CardActivity with that person's uid. The
 * constructor sizes the cells from the screen width and starts a background download of the badge
 * bitmaps, then refreshes the list on the UI thread once all three arrive. getCount turns the
 * person count into a row count, and getView maps row p to persons 4p to 4p + 3, hiding cells past
 * the end.
 */
package com.alsania.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alsania.image.ImageLoader;
import com.alsania.domain.PersonInfo;
import com.alsania.provider.ImageUrlProvider;
import com.alsania.ui.BaseActivity;
import com.alsania.ui.CardActivity;
import com.bradavio.ui.R;

import java.io.InputStream;
import java.net.URL;
import java.util.List;

public class PersonListAdapter extends BaseAdapter {
	private List<PersonInfo> persons;
	private LayoutInflater inflater;
	private Context context;
    private LinearLayout.LayoutParams firstParams, otherParams;
	ImageLoader imageLoader;  
	/**
	 * Badge images indexed by a person's VIP state, so getVipState must return 0 to 3. Index 0
	 * stays null, which shows no badge, and the other entries stay null until the download thread
	 * fills them.
	 */
	Bitmap[] bitmaps = new Bitmap[4];
	ImageUrlProvider urlProvider;
    public PersonListAdapter(Context context, List<PersonInfo> persons) {
		this.context = context;
		inflater = LayoutInflater.from(context);
		this.persons = persons;
		imageLoader = ImageLoader.getInstance(context);
        WindowManager windowMgr = (WindowManager)context.getSystemService(Context.WINDOW_SERVICE);
        int margin = context.getResources().getDimensionPixelOffset(R.dimen.album_margin);
        // Four cells share the width with three gaps between them. For example, a 1080 px screen
        // with a 12 px margin gives (1080 - 36) / 4 = 261 px square cells.
        int itemWidth = (windowMgr.getDefaultDisplay().getWidth() - 3 * margin)/4;

        firstParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        firstParams.width =itemWidth;
        firstParams.height = itemWidth;
        firstParams.topMargin = margin;

        // Unlike the first cell, the other three get a left margin, which makes the three gaps
        // counted in itemWidth. Every frame of every row shares these two params objects.
        otherParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        otherParams.width = itemWidth;
        otherParams.height = itemWidth;
        otherParams.topMargin = margin;
        otherParams.leftMargin = margin;
		urlProvider = ImageUrlProvider.getInstance();
		loadAlbumBitmaps();
		
	}
	// Loads the badge bitmaps for states 1 to 3; state 0 has none
	private void loadAlbumBitmaps(){
		// Network reads run off the UI thread. If any download or decode throws, the later badges
		// stay null and no refresh is posted.
		new Thread(){
			public void run() {
				try{
					URL vipUrl = null;
					InputStream in = null;
					bitmaps[0] = null;
					vipUrl = new URL(urlProvider.getVipIconUrl(1,0));
					in = vipUrl.openStream();
					bitmaps[1] = BitmapFactory.decodeStream(in);
					in.close();
					vipUrl = new URL(urlProvider.getVipIconUrl(2,0));
					in = vipUrl.openStream();
					bitmaps[2] = BitmapFactory.decodeStream(in);
					in.close();
					vipUrl = new URL(urlProvider.getVipIconUrl(3,0));
					in = vipUrl.openStream();
					bitmaps[3] = BitmapFactory.decodeStream(in);
					in.close();
					((BaseActivity)context).runOnUiThread(new Runnable() {
						@Override
						public void run() {
							PersonListAdapter.this.notifyDataSetChanged();
						}
					});
				}catch (Exception e) {
					e.printStackTrace();
				}
				
			};
		}.start();
		
	}
	@Override
	public int getCount() {
		if(persons != null && persons.size() > 0){
			// Rounds up. For example, 10 people give 10 / 4 = 2 full rows plus 1, so 3 rows, and
			// the last row holds persons 8 and 9.
			if(persons.size() % 4 == 0)
				return persons.size() / 4;
			else
				return (persons.size() / 4) + 1;
		}else{
			return 0;
		}
	}

	@Override
	public Object getItem(int arg0) {
		return 0;
	}

	@Override
	public long getItemId(int arg0) {
		return arg0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup arg2) {
		AlbumHolder albumHolder = null;
		PersonInfo person = null;
		if(convertView == null){
			convertView = inflater.inflate(R.layout.board_item, null);
			albumHolder = new AlbumHolder();
			albumHolder.firstFrame = (FrameLayout)convertView.findViewById(R.id.fl_first_album);
			albumHolder.firstImage = (ImageView)convertView.findViewById(R.id.iv_first_album);
			albumHolder.firstTitle = (TextView)convertView.findViewById(R.id.tv_first_album);
			albumHolder.firstVip = (ImageView)convertView.findViewById(R.id.iv_vip_state1);

			albumHolder.secondFrame = (FrameLayout)convertView.findViewById(R.id.fl_second_album);
			albumHolder.secondImage = (ImageView)convertView.findViewById(R.id.iv_second_album);
			albumHolder.secondTitle = (TextView)convertView.findViewById(R.id.tv_second_album);
			albumHolder.secondVip = (ImageView)convertView.findViewById(R.id.iv_vip_state2);

			albumHolder.thirdFrame = (FrameLayout)convertView.findViewById(R.id.fl_third_album);
			albumHolder.thirdImage = (ImageView)convertView.findViewById(R.id.iv_third_album);
			albumHolder.thirdTitle = (TextView)convertView.findViewById(R.id.tv_third_album);
			albumHolder.thirdVip = (ImageView)convertView.findViewById(R.id.iv_vip_state3);
			
			albumHolder.fourthFrame = (FrameLayout)convertView.findViewById(R.id.fl_fourth_album);
			albumHolder.fourthImage = (ImageView)convertView.findViewById(R.id.iv_fourth_album);
			albumHolder.fourthTitle = (TextView)convertView.findViewById(R.id.tv_fourth_album);
			albumHolder.fourthVip = (ImageView)convertView.findViewById(R.id.iv_vip_state4);

            // Set only when the row is created; recycled rows keep these params.
            albumHolder.firstFrame.setLayoutParams(firstParams);
            albumHolder.secondFrame.setLayoutParams(otherParams);
            albumHolder.thirdFrame.setLayoutParams(otherParams);
            albumHolder.fourthFrame.setLayoutParams(otherParams);
			convertView.setTag(albumHolder);
		}else{  
			albumHolder = (AlbumHolder) convertView.getTag();
		}
		
		// Cell k of row p shows person 4p + k when that index exists, and otherwise its frame is
		// GONE. Visibility is set both ways because a recycled row may have hidden the cell
		// before.
		if(position * 4 < persons.size()){
			person = persons.get(position * 4);
			albumHolder.firstFrame.setVisibility(View.VISIBLE);
			imageLoader.displayImage(person.getImageUrl(), albumHolder.firstImage);
			albumHolder.firstVip.setImageBitmap(bitmaps[person.getVipState()]);
			// A new listener holding the absolute index replaces any earlier one, so a recycled
			// cell opens the person it now shows.
			albumHolder.firstImage.setOnClickListener(new AlbumClickListener((position * 4)));
			albumHolder.firstTitle.setText(person.getCalValue());
		}else
			albumHolder.firstFrame.setVisibility(View.GONE);
		
		if((position * 4 + 1) < persons.size() ){
			person = persons.get(position * 4 + 1);
			albumHolder.secondFrame.setVisibility(View.VISIBLE);
			imageLoader.displayImage(person.getImageUrl(), albumHolder.secondImage);
		    albumHolder.secondVip.setImageBitmap(bitmaps[person.getVipState()]);
			albumHolder.secondImage.setOnClickListener(new AlbumClickListener((position * 4 + 1)));
			albumHolder.secondTitle.setText(person.getCalValue());
		}else
			albumHolder.secondFrame.setVisibility(View.GONE);
		
		if((position * 4 + 2) < persons.size() ){
			person = persons.get(position * 4 + 2);
			albumHolder.thirdFrame.setVisibility(View.VISIBLE);
			imageLoader.displayImage(person.getImageUrl(), albumHolder.thirdImage);
			albumHolder.thirdVip.setImageBitmap(bitmaps[person.getVipState()]);
			albumHolder.thirdImage.setOnClickListener(new AlbumClickListener((position * 4 + 2)));
			albumHolder.thirdTitle.setText(person.getCalValue());
		}else
			albumHolder.thirdFrame.setVisibility(View.GONE);
		
		if((position * 4 + 3) < persons.size() ){
			person = persons.get(position * 4 + 3);
			albumHolder.fourthFrame.setVisibility(View.VISIBLE);
			imageLoader.displayImage(person.getImageUrl(), albumHolder.fourthImage);
			albumHolder.fourthVip.setImageBitmap(bitmaps[person.getVipState()]);
			albumHolder.fourthImage.setOnClickListener(new AlbumClickListener((position * 4 + 3)));
			albumHolder.fourthTitle.setText(person.getCalValue());
		}else
			albumHolder.fourthFrame.setVisibility(View.GONE);
		
		return convertView;
	}

	
	private class AlbumHolder{
		FrameLayout firstFrame; 
		ImageView firstImage;
		ImageView firstVip;
		TextView firstTitle;
		FrameLayout secondFrame; 
		ImageView secondImage;
		ImageView secondVip;
		TextView secondTitle;
		FrameLayout thirdFrame;
		ImageView thirdImage;
		ImageView thirdVip;
		TextView thirdTitle;
		FrameLayout fourthFrame;
		ImageView fourthImage;
		ImageView fourthVip;
		TextView fourthTitle;
	}
    /**
     * Holds an index into persons rather than the person itself, so a click reads the list as it
     * stands when the click happens.
     */
    private class AlbumClickListener implements View.OnClickListener{
    	private int position = 0;
    	public AlbumClickListener(int position){
    		this.position = position;
    	}
		@Override
		public void onClick(View arg0) {
			PersonInfo person = persons.get(position);
			Intent intent = new Intent(context, CardActivity.class);
			intent.putExtra("id", person.getUid());
			context.startActivity(intent);
		}
    	
    }

}
