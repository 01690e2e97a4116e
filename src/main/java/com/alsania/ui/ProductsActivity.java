/*
 * Hosts one fragment in content_frame: RechargeFragment, with a translucent status bar, when the
 * logged-in user's check-version mode is 2, and ProductListFragment otherwise. The chosen fragment
 * is saved under "mContent" and restored on recreation, so a rebuilt activity keeps the same
 * instance instead of choosing again. Activity results are forwarded to that fragment.
 */
package com.alsania.ui;

import android.content.Intent;
import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.alsania.army.ProductListFragment;
import com.alsania.utils.PrefsHelper;
import com.alsania.utils.StatusBarUtils;
import com.galtenix.checkVersion.home.RechargeFragment;

public class ProductsActivity extends BaseActivity {
    private Fragment content;
    private boolean useVersionCheck;
    private FragmentManager fragmentManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.content_frame);
        if (PrefsHelper.getLoginUser().getCheckVersionMode() == 2) {
            useVersionCheck = true;
            StatusBarUtils.setTranslucent(this, 0, null);
        }
        fragmentManager = getSupportFragmentManager();
        // After recreation the saved fragment is reused, so the mode check above only matters on a
        // fresh start.
        if (savedInstanceState != null) {
            content = fragmentManager.getFragment(savedInstanceState, "mContent");
        }
        if (content == null) {
            if (useVersionCheck) {
                content = new RechargeFragment();
            } else {
                content = new ProductListFragment();
            }
        }
        // Runs on restore too; replace puts the kept fragment back into the frame under tag
        // "gold".
        fragmentManager.beginTransaction().replace(R.id.content_frame, content, "gold").commit();
    }

    @Override
    public void init() {
    }

    @Override
    public void refresh(Object... agrs) {
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // putFragment stores a reference to content, which must be attached to this manager; the
        // replace in onCreate does that.
        fragmentManager.putFragment(outState, "mContent", content);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results are passed on so the hosted fragment also receives results delivered to this
        // activity.
        if (content != null) {
            content.onActivityResult(requestCode, resultCode, data);
        }
    }

}
