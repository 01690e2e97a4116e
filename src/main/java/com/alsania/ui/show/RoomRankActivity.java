/*
 * Opens the generic fragment container with RankingListFragment by writing its class name into the
 * intent's className extra.
 */
package com.alsania.ui.show;

import android.os.Bundle;

import com.alsania.ui.FragmentContainerActivity;
import com.alsania.ui.RankingListFragment;

/**
 * 排行榜页面：在页面容器中显示 RankingListFragment
 */
public class RoomRankActivity extends FragmentContainerActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Written before super.onCreate so the extra is already present while the container is
		// being created.
		getIntent().putExtra("className", RankingListFragment.class.getName());
		super.onCreate(savedInstanceState);
	}
}
