/*
 * Shows the login list as a dialog to visitors and tells callers, with a yes or no, whether to
 * stop.
 */
package com.alsania.ui.login;

import android.app.Activity;
import android.content.Intent;
import android.view.KeyEvent;

import com.alsania.utils.SettingsManager;

/**
 * 登录列表的对话框形式：游客使用需要登录的功能时弹出，返回键只关闭对话框
 */
public class LoginListDialogActivity extends LoginListActivity {

    /**
     * 游客需要先登录：prompt 为 true 时弹出登录框。返回 true 表示调用方应停止当前操作
     */
    public static boolean showLoginIfNeeded(Activity activity, boolean prompt) {
        // A logged-in user gets false and nothing opens. A visitor always gets true, and prompt
        // only decides whether the dialog starts.
        if (!SettingsManager.isVisitor()) {
            return false;
        }
        if (prompt) {
            activity.startActivity(new Intent(activity, LoginListDialogActivity.class));
        }
        return true;
    }

    public static boolean showLoginIfNeeded(Activity activity) {
        return showLoginIfNeeded(activity, true);
    }

    /**
     * Same as showLoginIfNeeded(activity): it prompts too.
     */
    public static boolean needLogin(Activity activity) {
        return showLoginIfNeeded(activity, true);
    }

    public static boolean promptLoginIfNeeded(Activity activity, boolean prompt) {
        return showLoginIfNeeded(activity, prompt);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back finishes this dialog directly instead of passing the key on to LoginListActivity.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            finish();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
