/*
 * Receives the outcome of a platform login: a result, an error message, or a cancellation.
 */
package com.alsania.ui.social;

import com.alsania.ui.photo.MediaItemInfo;

public interface LoginCallback {

	void onSuccess(MediaItemInfo info);

	void onError( String msg);

	void onCancel();
}
