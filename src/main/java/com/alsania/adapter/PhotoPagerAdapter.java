/*
 * Pages through a list of Post photos, creating one BigPhotoFragment per position; a null list
 * gives zero pages.
 */
package com.alsania.adapter;

import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import com.alsania.domain.Post;
import com.alsania.ui.fragment.BigPhotoFragment;

import java.util.List;

public class PhotoPagerAdapter extends FragmentStatePagerAdapter{
	
	private List<Post> photos;
	private Bundle args;

	public PhotoPagerAdapter(FragmentManager fm,List<Post> photos,Bundle args) {
		super(fm);
		this.photos = photos;
		this.args = args;
	}

	@Override
	public int getCount() {
		return photos == null ? 0 : photos.size();
	}

	@Override
	public Fragment getItem(int arg0) {
		// The one Bundle given to the constructor is filled with this page's photo and index just
		// before newInstance, so each call overwrites the previous page's values in it.
		args.putSerializable("photo", photos.get(arg0));
		args.putInt("index", arg0);
		return BigPhotoFragment.newInstance(args);
	}

}
