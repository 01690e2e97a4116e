/*
 * Base for fragments that build their view once and keep it: onCreateView calls createView then
 * initViews only while rootView is null, and later returns the same root after detaching it from
 * its previous parent. Subclasses get findView on that root, dp conversion, and the host activity
 * cast to BaseActivity for queuing tasks.
 */
package com.alsania.army;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.alsania.ui.BaseActivity;
import com.alsania.utils.DensityUtils;

public abstract class BaseFragment extends Fragment {
	protected View rootView;

	abstract protected View createView();

	abstract protected void initViews();

	@SuppressWarnings("unchecked")
	public <T extends View> T findView(int id) {
		return (T) rootView.findViewById(id);
	}

	public abstract void loadData();

	protected int dpToPx(float dp) {
		return DensityUtils.dip2px(dp);
	}

	protected int getColorValue(int resId){
		return getResources().getColor(resId);
	}

	protected BaseActivity getTaskHost() {
		return (BaseActivity) getActivity();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		if (rootView == null) {
			rootView = createView();
			initViews();
		} else {
			// A view can have only one parent, so the cached root must leave its old container
			// before being returned again.
			if (rootView.getParent() != null) {
				((ViewGroup) rootView.getParent()).removeView(rootView);
			}
		}
		return rootView;
	}

	@Override
	public void startActivityForResult(Intent intent, int requestCode) {
		// Forwards to the activity, so the result arrives in the activity's onActivityResult.
		getActivity().startActivityForResult(intent, requestCode);
	}
}
