/*
 * Pages through a list of DynamicPost entries, creating a PhotoFragment for each page from the
 * Bundle given to the constructor. A null list yields zero pages.
 */
package com.alsania.adapter;

import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import com.alsania.army.PhotoFragment;
import com.alsania.domain.DynamicPost;

import java.util.List;

public class PhotoPagerAdapter2 extends FragmentStatePagerAdapter{

	private List<DynamicPost> photos;
	private Bundle args;
	public PhotoPagerAdapter2(FragmentManager fm, List<DynamicPost> photos,Bundle args) {
		super(fm);
		this.photos = photos;
		this.args = args;
	}

	@Override
	public Fragment getItem(int position) {
		// On each call both keys are overwritten in that one Bundle, the post under "photoinfo"
		// and the page index under "squareindex", before the fragment is built.
		args.putSerializable("photoinfo", photos.get(position));
		args.putInt("squareindex", position);
		return PhotoFragment.newInstance(args);
	}

	@Override
	public int getCount() {
		return photos == null ? 0 : photos.size();
	}
	


}
