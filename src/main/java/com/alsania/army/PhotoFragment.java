/*
 * Pager page of an ImageDragActivity showing one DynamicPost image, read from the "photoinfo"
 * argument. onCreateView loads the post's rid URL, through GifView when the URL contains ".gif"
 * and through the image loader into a PhotoView otherwise; a tap on either finishes the activity.
 * Each page registers itself as the pager's single page-change listener, so the page created last
 * reports selected indexes and the current photo view back to the activity.
 */
package com.alsania.army;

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
import com.alsania.domain.DynamicPost;
import com.alsania.dynamicspace.widgets.ImageDragActivity;
import com.alsania.ui.ShowSelfApp;
import com.alsania.utils.zoom.ImageViewTouch;
import com.alsania.view.GifView;
import com.bradavio.ui.R;

import uk.co.senab.photoview.PhotoView;
import uk.co.senab.photoview.PhotoViewAttacher;

/**
 * 展示一张图片的Fragment
 */
public class PhotoFragment extends Fragment implements ViewPager.OnPageChangeListener,
		ImageViewTouch.OnImageViewTouchSingleTapListener {
	private PhotoView photoView;
	private GifView gifView;
	private TextView loadingText;

	private ImageDragActivity dragActivity;
	private ImageLoader imageLoader;
	private DynamicPost photoInfo;
	private String imageUrl;
	private int squareIndex;

	/**
	 * Copies the bundle so later changes to the caller's bundle do not reach this fragment's
	 * arguments.
	 */
	public static PhotoFragment newInstance(Bundle bundle) {
		bundle = new Bundle(bundle);
		PhotoFragment imageFragment = new PhotoFragment();
		imageFragment.setArguments(bundle);
		return imageFragment;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Bundle bundle = getArguments();
		if (bundle != null) {
			photoInfo = (DynamicPost) bundle.getSerializable("photoinfo");
			squareIndex = bundle.getInt("squareindex");

		}
		// The host must be an ImageDragActivity; any other activity makes this cast throw.
		dragActivity = (ImageDragActivity) getActivity();
		imageLoader = ImageLoader.getInstance(dragActivity);

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.dynamic_photo, null);
		photoView = (PhotoView) view.findViewById(R.id.photo_view);
		loadingText = (TextView) view.findViewById(R.id.tv_loading);
		gifView = (GifView) view.findViewById(R.id.iv_iv);
		((ViewPager) container).setOnPageChangeListener(this);
		loadImage();
		return view;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Drops the bitmap reference held by the view.
		photoView.setImageBitmap(null);
	}

	/**
	 * On success the bitmap is shown with the scale animation and the loading text hidden; on
	 * failure the text reports the error.
	 */
	private ImageLoader.ImageListener imageListener = new ImageLoader.ImageListener() {

		@Override
		public void onErrorResponse(VolleyError error) {
			loadingText.setText(R.string.big_img_load_fail);
		}

		@Override
		public void onResponse(ImageLoader.ImageContainer response, boolean isImmediate) {
			photoView.setImageBitmap(response.getBitmap());
			Animation anim = AnimationUtils.loadAnimation(ShowSelfApp.getInstance(), R.anim.scale);
			photoView.startAnimation(anim);
			loadingText.setVisibility(View.INVISIBLE);
		}
	};
	
	private GifView.GifListener gifListener = new GifView.GifListener() {
		
		@Override
		public void onLoaded() {
			loadingText.setVisibility(View.GONE);
		}
		
		@Override
		public void onError() {
			loadingText.setText(R.string.big_img_load_fail);
		}
	};

	@Override
	public void onPageScrollStateChanged(int state) {
	}

	@Override
	public void onPageScrolled(int position, float offset, int offsetPixels) {
	}

	@Override
	public void onPageSelected(int position) {
		// Only the page whose post sits at the selected index in the activity's photoList becomes
		// the current photo view.
		if (dragActivity.photoList.indexOf(photoInfo) == position) {
			dragActivity.currentPhotoView = photoView;
		}
		// currentIndex is static, so it is shared across every ImageDragActivity.
		ImageDragActivity.currentIndex = position;
		dragActivity.onPageIndexChanged();
		dragActivity.updateCurrentPage();
	}

	@Override
	public void onSingleTapConfirmed() {
		dragActivity.finish();
	}

	private void loadImage() {
		// Without a post or URL nothing loads and the loading text stays.
		if (null == photoInfo || TextUtils.isEmpty(photoInfo.getRidUrl())) {
			return;
		}
		imageUrl = photoInfo.getRidUrl();
		// Matches ".gif" anywhere in the URL, including a query string.
		if (imageUrl.contains(".gif")) {
			gifView.loadGif(imageUrl, gifListener);
			gifView.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					dragActivity.finish();
				}
			});
		} else {
			imageLoader.displayShowImage(imageUrl, photoView, imageListener);
			// Static images hide the loading text at once, while GIFs keep it until onLoaded.
			loadingText.setVisibility(View.GONE);
			photoView.setOnPhotoTapListener(new PhotoViewAttacher.OnPhotoTapListener() {
				
				@Override
				public void onPhotoTap(View view, float x, float y) {
					dragActivity.finish();
				}
			});
		}
	}

}
