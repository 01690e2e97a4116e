/*
 * Shows one photo as a page inside a ViewPager hosted by PhotoScrollActivity. It loads a small
 * preview first, then swaps in the large image or GIF when that arrives. onCreate reads the photo,
 * its type, owner and gender from the arguments. onCreateView either loads the photo or opens a
 * purchase dialog for the page that is current when it is built, while other pages load straight
 * away. Every page registers itself on the pager, and onPageSelected repeats the access check for
 * the page that becomes selected and points the host's shared photoView and static currentIndex at
 * it.
 */
package com.alsania.ui.fragment;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.android.volley.VolleyError;
import com.alsania.image.ImageLoader;
import com.android.volley.toolbox.NetworkImageView;
import com.alsania.domain.UserInfo;
import com.alsania.domain.Post;
import com.alsania.provider.ImageUrlProvider;
import com.alsania.ui.PhotoScrollActivity;
import com.alsania.ui.R;
import com.alsania.ui.ShowSelfApp;
import com.alsania.utils.PrefsHelper;
import com.alsania.utils.SettingsManager;
import com.alsania.utils.Utils;
import com.alsania.utils.DebugLog;
import com.alsania.utils.zoom.ImageViewTouch;
import com.alsania.utils.zoom.ImageViewTouchBase;
import com.alsania.view.GifView;
import com.alsania.view.GifViewTouch;

public class BigPhotoFragment extends Fragment implements ViewPager.OnPageChangeListener, ImageViewTouch.OnImageViewTouchSingleTapListener {

	private Post photo;
	private int photoType;
	private int userId;
	private int gender;
	private ImageViewTouch photoView;
	private NetworkImageView smallPhotoView;
	private GifViewTouch gifView;
	private TextView tipView;
	private int position;
	private boolean reportEnabled;
	private int index;
	private PhotoScrollActivity hostActivity;
	private ImageLoader imageLoader;
	private UserInfo currentUser;
	private SettingsManager appConfig;
	private ImageUrlProvider photoProvider;
	private ViewPager pager;

	public static BigPhotoFragment newInstance(Bundle args) {
		BigPhotoFragment fragment = new BigPhotoFragment();
		// The arguments are put in a new Bundle, so adding or removing keys in the caller's bundle
		// later does not change this fragment's arguments.
		Bundle another = new Bundle(args);
		fragment.setArguments(another);
		return fragment;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Bundle args = getArguments();
		if (args != null) {
			// A missing int key reads as 0, so without "index" this page counts as the pager's
			// first item.
			photo = (Post) args.getSerializable("photo");
			photoType = args.getInt("photoType");
			userId = args.getInt("fuid");
			gender = args.getInt("gender");
			index = args.getInt("index");
		}
		// The cast needs a PhotoScrollActivity host, and later code calls currentUser getters
		// without a check, so a saved login user is expected.
		hostActivity = (PhotoScrollActivity) getActivity();
		imageLoader = ImageLoader.getInstance(hostActivity);
		photoProvider = ImageUrlProvider.getInstance();
		currentUser = PrefsHelper.loadLoginUser(getActivity());
		appConfig = SettingsManager.getInstance();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View root = inflater.inflate(R.layout.bigphoto, null);
		photoView = (ImageViewTouch) root.findViewById(R.id.iv_big_photo);
		smallPhotoView = (NetworkImageView) root.findViewById(R.id.iv_small_photo);
		tipView = (TextView) root.findViewById(R.id.tv_big_photo);
		photoView.setSingleTapListener(this);

		gifView = (GifViewTouch) root.findViewById(R.id.gif_view_touch);
		gifView.setSingleTapListener(this);

		// The container is assumed to be the ViewPager. Every page adds itself as a listener and
		// only the selected page acts on a page change.
		pager = (ViewPager) container;
		pager.addOnPageChangeListener(this);

		// Only the page that is current when its view is built goes through the access gate here;
		// pages built ahead of time take the else branch at the end.
		if (index == pager.getCurrentItem()) {
			int haveJurisdiction = 0;// 没权限

			// Types 1 and 4 need no further check and load without reporting.
			if (photoType == 1 || photoType == 4) {
				haveJurisdiction = 1;
			}
			// Both checks use the logged-in user's id; checkPhotoPermission also takes the photo
			// owner's id read from "fuid".
			boolean vip = photoProvider.canViewPhoto(currentUser.getUserId());
			boolean isBuy = photoProvider.checkPhotoPermission("2", currentUser.getUserId(), userId);

			if (haveJurisdiction == 1) {
				loadSmallPhoto();
				showPhoto(currentUser.getUserId(), false);
			} else if (vip) {
				// Only this branch calls showPhoto with reporting on, so only a bought photo
				// reports a view once it loads.
				if (isBuy) {
					loadSmallPhoto();
					showPhoto(currentUser.getUserId(), true);
				} else {
					// Types 2 and 5 pass the gender argument, type 3 passes the photo's own
					// gender, and any other type neither loads nor shows a dialog.
					if (photoType == 2 || photoType == 5) {
						String url = photoProvider.buildUrl(114, gender, currentUser.getShowId(), "0");
						Utils.showPurchaseDialog(getActivity(), url, getString(R.string.this_may_have), null);
					} else if (photoType == 3) {
						String url = photoProvider.buildUrl(114, photo.getGender(), currentUser.getShowId(), "0");
						Utils.showPurchaseDialog(getActivity(), url, getString(R.string.this_may_have), null);
					}
				}
			} else {
				String url = photoProvider.buildUrl(110, 0, currentUser.getShowId(), "" + appConfig.getVip());
				Utils.showPurchaseDialog(getActivity(), url, getString(R.string.happy_upgrad), null);
			}
		} else {
			// Off-screen pages load freely and are gated later, when onPageSelected runs for them.
			loadSmallPhoto();
			showPhoto(currentUser.getUserId(), false);
		}
		// indexOf relies on Post equality; the match hands this page's zoomable view to the host.
		if ((hostActivity.photos).indexOf(photo) == PhotoScrollActivity.currentIndex) {
			hostActivity.photoView = photoView;
		}
		return root;
	}

	// 加载小图
	private void loadSmallPhoto() {
		// The preview goes through the shared ImageLoader and is skipped when there is no photo or
		// it has no URL.
		if (photo != null && photo.getUrl() != null) {
			smallPhotoView.setImageUrl(photo.getUrl(), imageLoader);
		}
	}

	/**
	 * Callbacks for a static large image: an error keeps the preview and shows the failure text,
	 * and a success shows the bitmap with the scale animation and hides the tip and preview.
	 */
	private ImageLoader.ImageListener imageListener = new ImageLoader.ImageListener() {

		@Override
		public void onErrorResponse(VolleyError error) {
			tipView.setText(R.string.big_img_load_fail);
		}

		@Override
		public void onResponse(ImageLoader.ImageContainer imageContainer, boolean isImmediate) {
			photoView.setImageBitmap(imageContainer.getBitmap());
			Animation animation = AnimationUtils.loadAnimation(ShowSelfApp.getInstance(), R.anim.scale);
			photoView.startAnimation(animation);
			tipView.setVisibility(View.GONE);
			smallPhotoView.setVisibility(View.GONE);
			photoView.setDisplayType(ImageViewTouchBase.DisplayType.FIT_TO_SCREEN);
			// position holds the uid given to showPhoto, which is the logged-in user's id at every
			// call site here.
			if (reportEnabled) {
				photoProvider.reportView(position, photo.getUid(), "2");
			}
		}
	};

	/**
	 * Does the same hiding and reporting for a GIF as imageListener does for a bitmap, without
	 * touching photoView.
	 */
	private GifView.GifListener gifListener = new GifView.GifListener() {
		@Override
		public void onLoaded() {
			Animation animation = AnimationUtils.loadAnimation(ShowSelfApp.getInstance(), R.anim.scale);
			gifView.startAnimation(animation);
			tipView.setVisibility(View.GONE);
			smallPhotoView.setVisibility(View.GONE);
			if (reportEnabled) {
				photoProvider.reportView(position, photo.getUid(), "2");
			}
		}

		@Override
		public void onError() {
			tipView.setText(R.string.big_img_load_fail);
		}
	};

	private void showPhoto(int uid, boolean enableReport) {
		// Both fields are set before the early return, so the load callbacks read them even when
		// no large image is requested.
		this.position = uid;
		this.reportEnabled = enableReport;

		if (photo == null || TextUtils.isEmpty(photo.getBigUrl())) {
			return;
		}
		// The check is a substring test: "x.gif?s=1" goes to the GIF view and "x.jpg" to
		// photoView, and only one of the two stays visible.
		if (photo.getBigUrl().contains(".gif")) {
			photoView.setVisibility(View.GONE);
			gifView.setVisibility(View.VISIBLE);
			gifView.loadGif(photo.getBigUrl(), gifListener);
		} else {
			gifView.setVisibility(View.GONE);
			photoView.setVisibility(View.VISIBLE);
			photoView.setImageUrl(photo.getBigUrl(), imageLoader, imageListener);
		}
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// Removes the listener added in onCreateView, because the pager outlives this page's view
		// and would keep calling it.
		if (pager != null) {
			pager.removeOnPageChangeListener(this);
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		DebugLog.logError("Fragment", "onDestroy");
		// Drops the bitmaps held by both views when the fragment ends.
		photoView.setImageBitmap(null);
		smallPhotoView.setImageBitmap(null);
	}

	@Override
	public void onLowMemory() {
		super.onLowMemory();
		DebugLog.logError("Fragment", "onLowMemory");
		System.gc();
	}

	@Override
	public void onPageScrolled(int i, float v, int i1) {

	}

	/**
	 * Does not load anything; it only updates the host and may show a purchase dialog.
	 */
	@Override
	public void onPageSelected(int pageIndex) {

		// Runs on every registered page, so only the page whose photo is at the selected index
		// goes on.
		if ((hostActivity.photos).indexOf(photo) != pageIndex) {
			return;
		}
		hostActivity.photoView = photoView;
		PhotoScrollActivity.currentIndex = pageIndex;
		hostActivity.updatePlayerView();
		hostActivity.refreshPhotoInfo();
		hostActivity.updateCountViews();
		// Worked cases: type 2 with vip and not bought gives the 114 URL with the gender argument
		// and the this_may_have tip; no vip gives the 110 URL with appConfig.getVip() and the
		// happy_upgrad tip.
		int haveJurisdiction = 0;// 没权限
		if (photoType == 1 || photoType == 4) {
			haveJurisdiction = 1;// 有权限
		}

		boolean vip = photoProvider.canViewPhoto(currentUser.getUserId());
		boolean isBuy = photoProvider.checkPhotoPermission("2", currentUser.getUserId(), userId);
		String url = null;
		int tips = R.string.this_may_have;
		if (haveJurisdiction == 0) {
			if (vip) {
				// A bought photo needs no dialog, so the method stops here.
				if (isBuy) {
					// 只需显示
					return;
				} else {
					if (photoType == 2 || photoType == 5) {
						url = photoProvider.buildUrl(114, gender, currentUser.getShowId(), "0");
					} else if (photoType == 3) {
						url = photoProvider.buildUrl(114, photo.getGender(), currentUser.getShowId(), "0");
					} else {
						// Any type other than 2, 3 or 5 shows no dialog when vip but not bought,
						// matching onCreateView.
						return;
					}
				}
			} else {
				url = photoProvider.buildUrl(110, 0, currentUser.getShowId(), "" + appConfig.getVip());
				tips = R.string.happy_upgrad;
			}
			Utils.showPurchaseDialog(getActivity(), url, getString(tips), null);
		}
	}

	@Override
	public void onPageScrollStateChanged(int i) {

	}

	@Override
	public void onSingleTapConfirmed() {
		// A single tap on either the image or the GIF view goes here and toggles the host's
		// toolbar.
		hostActivity.toggleToolbar();
	}
}
