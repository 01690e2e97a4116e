/*
 * Hosts the shared feed fragment in content_frame and closes when the left nav button is tapped.
 * The fragment instance is saved in the state bundle under "mContent" and looked up again when the
 * activity is recreated, so a restored activity reuses it instead of building a new one. A new
 * fragment gets the activity's intent extras as its arguments. init and refresh do nothing.
 */
package com.alsania.dynamicspace.activitys;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.FragmentManager;

import com.alsania.dynamicspace.fragment.AllDynamicSpaceFragment;
import com.alsania.ui.BaseActivity;
import com.bradavio.ui.R;

/**
 * "我的动态空间" activity
 */

public class PersonalDynamicSpaceActivity extends BaseActivity {

    private TextView navLeftButton;
    private FragmentManager fragmentManager;
    private AllDynamicSpaceFragment fragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.personal_space);

        navLeftButton = (TextView) findViewById(R.id.btn_nav_left);
        navLeftButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        fragmentManager = getSupportFragmentManager();


        // getFragment looks up the instance stored by onSaveInstanceState; a fresh fragment is
        // built only when no saved state exists or nothing was found under the key.
        if (savedInstanceState != null) {
            fragment = (AllDynamicSpaceFragment)fragmentManager.getFragment(savedInstanceState, "mContent");
        }
        if (fragment == null) {
            fragment = new AllDynamicSpaceFragment();
            fragment.setArguments(getIntent().getExtras());
        }
        fragmentManager.beginTransaction().replace(R.id.content_frame, fragment).commit();

    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The key must match the one read in onCreate, or a recreated activity would always build
        // a new fragment.
        fragmentManager.putFragment(outState, "mContent", fragment);
    }


    @Override
    public void init() {

    }

    @Override
    public void refresh(Object... params)
    {
    }
}
