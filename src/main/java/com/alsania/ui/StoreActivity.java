/*
 * Hosts a StoreFragment in the content frame. After recreation, the fragment saved under
 * "mContent" is restored. Otherwise a new one is created, with argument 2 when the intent sets
 * enter_vip and 0 when it does not. Activity results are passed on to the fragment.
 */
package com.alsania.ui;

import android.content.Intent;
import android.os.Bundle;

import androidx.fragment.app.FragmentManager;

import com.alsania.army.StoreFragment;

public class StoreActivity extends BaseActivity {
    private StoreFragment contentFragment;
    private FragmentManager fragmentManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.content_frame);
        fragmentManager = getSupportFragmentManager();

        Intent intent = getIntent();
        // Restores the fragment saved by onSaveInstanceState under the same "mContent" key.
        if (savedInstanceState != null) {
            contentFragment = (StoreFragment) fragmentManager
                    .getFragment(savedInstanceState, "mContent");
        }
        if (contentFragment == null) {
            // A missing enter_vip extra counts as false and gives argument 0.
            boolean isOpenVip = intent.getBooleanExtra("enter_vip", false);
            if (isOpenVip) {
                contentFragment = StoreFragment.newInstance(2);
            } else {
                contentFragment = StoreFragment.newInstance(0);
            }
        }

        // The replace runs for both new and restored fragments and tags the fragment "store".
        fragmentManager.beginTransaction()
                .replace(R.id.content_frame, contentFragment, "store")
                .commit();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Stores the fragment under "mContent" so onCreate can find it after recreation.
        fragmentManager.putFragment(outState, "mContent", contentFragment);
    }

    @Override
    public void refresh(Object... params) {

    }

    @Override
    public void init() {
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results are passed to the fragment so it can handle requests it started.
        if (contentFragment != null) {
            contentFragment.onActivityResult(requestCode, resultCode, data);
        }
    }
}
