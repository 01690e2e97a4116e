/*
 * Shows an image in a dialog in two stages: a small version loads into a NetworkImageView while
 * the large version loads into a zoomable view over it. The URLs travel as a serialized Post built
 * by newInstance and read back in onCreate. When the large bitmap arrives, the listener swaps it
 * in with a scale animation and hides the small image and the tip text. A load failure only
 * changes the tip text, and a single tap on the large image closes the dialog.
 */
package com.alsania.ui.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import com.android.volley.VolleyError;
import com.alsania.image.ImageLoader;
import com.android.volley.toolbox.NetworkImageView;
import com.alsania.domain.Post;
import com.alsania.ui.R;
import com.alsania.ui.ShowSelfApp;
import com.alsania.utils.zoom.ImageViewTouch;
import com.alsania.utils.zoom.ImageViewTouchBase;

/**
 * 查看大图
 */
public class BigPhotoDialog extends DialogFragment implements
        ImageViewTouch.OnImageViewTouchSingleTapListener {
    private ImageViewTouch bigImage;
    private NetworkImageView smallImage;
    private TextView tipText;
    private Post photo;
    private ImageLoader imageLoader;
    /**
     * Only the large image uses this listener. On success it hides the small placeholder and fits
     * the large image to the screen. On error the small image stays visible under the failure
     * text.
     */
    private ImageLoader.ImageListener imageListener = new ImageLoader.ImageListener() {
        @Override
        public void onErrorResponse(VolleyError error) {
            tipText.setText(R.string.big_img_load_fail);
        }

        @Override
        public void onResponse(ImageLoader.ImageContainer response,
                               boolean isImmediate) {
            bigImage.setImageBitmap(response.getBitmap());
            //加载动画
            Animation animation = AnimationUtils.loadAnimation(ShowSelfApp.getInstance(), R.anim.scale);
            bigImage.startAnimation(animation);

            tipText.setVisibility(View.GONE);
            smallImage.setVisibility(View.GONE);
            bigImage.setDisplayType(ImageViewTouchBase.DisplayType.FIT_TO_SCREEN);
        }
    };

    /**
     * Uses the same URL for both stages, so the small and large loads request the same image.
     */
    public static BigPhotoDialog newInstance(String url) {
        return newInstance(url, url);
    }

    /**
     * The Post goes into the arguments bundle rather than a field, so onCreate can read it back
     * through getArguments.
     */
    public static BigPhotoDialog newInstance(String bigUrl, String url) {
        Post photo = new Post();
        photo.setUrl(url);
        photo.setBigUrl(bigUrl);

        BigPhotoDialog newFragment = new BigPhotoDialog();
        Bundle args = new Bundle();
        args.putSerializable("photo", photo);
        newFragment.setArguments(args);
        return newFragment;
    }

    /**
     * Each loader skips its stage when the Post or that URL is null, so one missing URL does not
     * block the other.
     */
    private void loadSmallImage() {
        if (photo != null && photo.getUrl() != null) {
            smallImage.setImageUrl(photo.getUrl(), imageLoader);
        }
    }

    private void loadBigImage() {
        if (photo != null && photo.getBigUrl() != null) {
            bigImage.setImageUrl(photo.getBigUrl(), imageLoader, imageListener);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        imageLoader = ImageLoader.getInstance(getActivity());
        // This assumes the arguments were set by one of the newInstance methods; otherwise
        // getArguments returns null here.
        photo = (Post) getArguments().getSerializable("photo");

        setStyle(R.style.dialog1,
                android.R.style.Theme_NoTitleBar);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view =
                inflater.inflate(R.layout.bigphoto, null, false);
        // The listener writes to bigImage, smallImage and tipText, so all three are assigned
        // before either load starts.
        bigImage = (ImageViewTouch) view.findViewById(R.id.iv_big_photo);
        smallImage = (NetworkImageView) view.findViewById(R.id.iv_small_photo);
        tipText = (TextView) view.findViewById(R.id.tv_big_photo);
        bigImage.setSingleTapListener(this); // 设置图片点击监听

        loadSmallImage();
        loadBigImage();
        return view;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Dropping both bitmaps releases the image memory when the dialog goes away.
        bigImage.setImageBitmap(null); // 清空图片内存
        smallImage.setImageBitmap(null);
    }

    @Override
    public void onSingleTapConfirmed() {
        dismiss();
    }
}
