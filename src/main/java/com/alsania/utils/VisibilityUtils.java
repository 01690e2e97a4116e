/*
 * Maps true to View.VISIBLE and false to View.GONE, never INVISIBLE.
 */
package com.alsania.utils;

import android.view.View;

public class VisibilityUtils {

	public static int toVisibility(boolean toVisibility) {
		return toVisibility ? View.VISIBLE : View.GONE;
	}
}
