/*
 * Full-screen pager over the DynamicPost list from the "photoinfos" extra, with one PhotoFragment
 * per entry built from a bundle holding the post and its position. It opens at the "index" extra,
 * kept in the static currentIndex, and labels the page as "page/total". onPageIndexChanged and
 * updateCurrentPage read currentIndex rather than the pager, so code that changes currentIndex
 * must call them to move the pager and refresh the label.
 */
package com.alsania.dynamicspace.widgets;

import android.os.Bundle;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.alsania.army.PhotoFragment;
import com.alsania.domain.DynamicPost;
import com.bradavio.ui.R;

import java.util.ArrayList;
import java.util.List;

import uk.co.senab.photoview.PhotoView;

/**
 * 动态图片大图浏览：左右翻看本页动态的图片（"photoinfos"，从"index"开始），点图片关闭
 */
public class ImageDragActivity extends FragmentActivity {
    /**
     * Static, so it is shared by every instance of this activity and outlives each one.
     */
    public static int currentIndex;
    public List<DynamicPost> photoList = new ArrayList<DynamicPost>();
    public PhotoView currentPhotoView;
    private ViewPager viewPager;
    private TextView pageText;

    @SuppressWarnings("unchecked")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.image_drag_activity);
        Object photos = getIntent().getSerializableExtra("photoinfos");
        // An extra that is not a List leaves the pager empty.
        if (photos instanceof List) {
            photoList.addAll((List<DynamicPost>) photos);
        }
        // Negative indexes become 0; an index past the list leaves the pager on its first page.
        currentIndex = Math.max(0, getIntent().getIntExtra("index", 0));
        pageText = (TextView) findViewById(R.id.tv_image_drag_page);
        viewPager = (ViewPager) findViewById(R.id.vp_image_drag);
        viewPager.setAdapter(new FragmentStatePagerAdapter(getSupportFragmentManager()) {
            @Override
            public Fragment getItem(int position) {
                Bundle bundle = new Bundle();
                bundle.putSerializable("photoinfo", photoList.get(position));
                bundle.putInt("squareindex", position);
                return PhotoFragment.newInstance(bundle);
            }

            @Override
            public int getCount() {
                return photoList.size();
            }
        });
        if (currentIndex < photoList.size()) {
            viewPager.setCurrentItem(currentIndex);
        }
        updateCurrentPage();
    }

    public void onPageIndexChanged() {
        if (viewPager.getCurrentItem() != currentIndex) {
            viewPager.setCurrentItem(currentIndex);
        }
    }

    public void updateCurrentPage() {
        // Shows currentIndex + 1, so index 2 of 5 reads "3/5".
        pageText.setText((currentIndex + 1) + "/" + photoList.size());
    }
}
