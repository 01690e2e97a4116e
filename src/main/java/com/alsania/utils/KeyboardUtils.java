/*
 * Shows and hides the soft keyboard through InputMethodManager, and guesses from the visible
 * window frame whether it is open; showSoftInput and hideSoftInput are aliases.
 */
package com.alsania.utils;

import android.app.Activity;
import android.content.Context;
import android.graphics.Rect;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;

/**
 * 软键盘
 */
public class KeyboardUtils {

    public static void showKeyboard(Context context, View view) {
        // Focus comes first because the input method only shows the keyboard for the view that has
        // focus.
        view.requestFocus();
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT);
        }
    }

    public static void hideKeyboard(Context context, View view) {
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            // Hiding needs only the window token, so any view attached to the window will do; flag
            // 0 hides the keyboard however it was opened.
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    public static void showSoftInput(Context context, View view) {
        showKeyboard(context, view);
    }

    public static void hideSoftInput(Context context, View view) {
        hideKeyboard(context, view);
    }

    /**
     * Hides the keyboard of the window's focused view, or of the window itself.
     */
    public static void hideKeyboard(Window window) {
        View view = window.getCurrentFocus();
        if (view == null) {
            // When nothing has focus, the decor view still supplies the window token.
            view = window.getDecorView();
        }
        hideKeyboard(window.getContext(), view);
    }

    /**
     * The keyboard counts as shown when it covers more than a quarter of the window.
     */
    public static boolean isKeyboardShown(Activity activity) {
        View root = activity.getWindow().getDecorView();
        Rect visible = new Rect();
        root.getWindowVisibleDisplayFrame(visible);
        int height = root.getHeight();
        // For example, height 2000 with a visible bottom of 1200 gives 800 > 500, so the keyboard
        // is shown; a bottom of 1900 gives 100, so it is not. A height of 0 before layout counts
        // as not shown.
        return height > 0 && height - visible.bottom > height / 4;
    }
}
