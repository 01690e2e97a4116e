/*
 * Shows three feed pages (square, followed and own posts) in a swipeable pager under a sliding tab
 * strip. It also drives a floating button that it borrows from a parent SquareFragment. initViews
 * fills the titles and pages in matching order, registers on EventBus and calls setupViews, which
 * sends service request 10141. The reply comes back through the handler to handleSpaceResponse,
 * which shows or hides the button. Tapping the button offers a gallery pick (request 11111) or a
 * camera capture (request 22222) after permissions are granted, and onActivityResult turns the
 * result into a file path and opens a picture preview.
 */
package com.alsania.army;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.graphics.drawable.TransitionDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;

import androidx.core.content.FileProvider;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.alsania.domain.UserInfo;
import com.alsania.domain.UnreadBadge;
import com.alsania.domain.pair.TitleOnly;
import com.alsania.dynamicspace.fragment.AllDynamicFragment;
import com.alsania.dynamicspace.fragment.AllDynamicSpaceFragment;
import com.alsania.dynamicspace.fragment.FollowDynamicFragment;
import com.alsania.image.ActivityLauncher;
import com.alsania.image.DialogManager;
import com.alsania.net.ApiPaths;
import com.alsania.permission.PermissionCallback;
import com.alsania.permission.PermissionRequester;
import com.alsania.permission.PermissionSettingsNavigator;
import com.alsania.service.ServiceTask;
import com.alsania.ui.HomeActivity;
import com.alsania.ui.ShowSelfApp;
import com.alsania.utils.DensityUtils;
import com.alsania.utils.PhotoFileHelper;
import com.alsania.utils.PrefsHelper;
import com.alsania.utils.Utils;
import com.alsania.view.PagerSlidingContributionStrip;
import com.bradavio.ui.R;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class DynamicSpaceFragment extends BaseFragment implements OnClickListener {

    /**
     * Last layered drawable built by applyIndicatorColor; while it is null, no transition drawable
     * is created.
     */
    private Drawable actionBarDrawable = null;
    /**
     * Current indicator colour; setupViews replaces it with the dynamic_space_color resource
     * before applying it.
     */
    private int indicatorColor = 0xFFFF0000;

    /**
     * Parallel to pages: title i labels page i, and the adapter takes its count from this list, so
     * both must hold the same number of entries.
     */
    private ArrayList<String> tabTitles = new ArrayList<String>();
    private ArrayList<Fragment> pages = new ArrayList<>();
    private SpacePagerAdapter pagerAdapter;
    /**
     * Only the value 1 changes the start page, to the follow tab; any other value leaves the pager
     * on page 0.
     */
    private int initialTab = 0;
    private PagerSlidingContributionStrip tabStrip;
    private ViewPager viewPager;
    private FollowDynamicFragment followFragment;
    private AllDynamicFragment squareFragment;
    private AllDynamicSpaceFragment myFragment;
    private View floatButton;
    private PermissionRequester permissionHelper;
    /**
     * Stops a second 10141 request while one is in flight; every reply clears it in
     * handleSpaceResponse, even one without a result map.
     */
    private boolean requesting;

    /**
     * Passes what, obj and arg1 as varargs, so handleSpaceResponse reads obj[0] as the action code
     * and obj[1] as the result map.
     */
    private Handler handler = new Handler() {

        public void handleMessage(android.os.Message msg) {
            if (DynamicSpaceFragment.this.handler == null)
                return;
            int action = msg.what;
            Object obj = msg.obj;
            handleSpaceResponse(action, obj, msg.arg1);
        }
    };


    @SuppressLint("NewApi")
    private void applyIndicatorColor(int color) {
        tabStrip.setIndicatorColor(color);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            ColorDrawable colorDrawable = new ColorDrawable(color);
            ColorDrawable bottomDrawable = new ColorDrawable(R.drawable.actionbar_bottom);
            LayerDrawable ld = new LayerDrawable(new Drawable[]{colorDrawable, bottomDrawable});

            if (actionBarDrawable != null) {
                TransitionDrawable td = new TransitionDrawable(new Drawable[]{actionBarDrawable, ld});
                td.startTransition(200);
            }

            actionBarDrawable = ld;
        }
        indicatorColor = color;
    }

    /**
     * 请求浮动按钮的显示状态
     */
    private void requestSpaceData() {
        // Sends the current user's uid as "fuid"; the reply is delivered to the handler field.
        if (!requesting) {
            requesting = true;
            UserInfo info = PrefsHelper.getLoginUser();
            HashMap<Object, Object> params = new HashMap<Object, Object>();
            params.put("fuid", info.getUid());
            getTaskHost().addTask(new ServiceTask(10141,
                    params), getContext(), handler);
        }
    }

    private void requestPhotoPermissions() {
        // Created once and reused, so onRequestPermissionsResult can pass later results to the
        // same requester that holds this callback.
        if (permissionHelper == null) {
            permissionHelper = new PermissionRequester(getActivity());
        }
        String[] permissions = new String[]{"android.permission.CAMERA", "android.permission.WRITE_EXTERNAL_STORAGE"};

        permissionHelper.requestPermissions(permissions, new PermissionCallback() {
            @Override
            public void onGranted() {
                capturePhoto();
            }

            @Override
            public void onDenied(String requestedPermission) {
                // On denial, shows a dialog naming the denied permission instead of starting the
                // camera.
                PermissionSettingsNavigator navigatorHelper = new PermissionSettingsNavigator(DynamicSpaceFragment.this.getActivity());
                navigatorHelper.showPermissionDeniedDialog(requestedPermission);
            }
        });
    }

    private void pickImageFromGallery() {
        Intent intent = new Intent(Intent.ACTION_PICK, android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        // Request code 11111 marks a gallery result in onActivityResult.
        startActivityForResult(intent, 11111);
    }

    private void capturePhoto() {
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        PackageManager packageManager = getActivity().getPackageManager();
        // Targets the stock camera package only when it has a launch intent; otherwise any app
        // that handles the capture action may answer.
        Intent cameraLaunchIntent = packageManager.getLaunchIntentForPackage("com.android.camera");
        if (cameraLaunchIntent != null) {
            intent.setPackage("com.android.camera");
        }

        // Creates the folder, then deletes any previous temp file, so the capture writes a fresh
        // file at the fixed path that onActivityResult later reads.
        File dir = new File(Utils.getStorageDir() + "/myPhoto");
        if (!dir.exists()) {
            dir.mkdirs();
        }


        File file = new File(Utils.getStorageDir() + "/myPhoto/temp");
        if (file.exists()) {
            file.delete();
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            Uri imageUri = FileProvider.getUriForFile(getActivity(), ShowSelfApp.getInstance().getPackageName() + ".fileprovider", file);
            intent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
        } else {
            intent.putExtra(MediaStore.EXTRA_OUTPUT,
                    Uri.fromFile(file));
        }
        // Request code 22222 marks a camera result in onActivityResult.
        startActivityForResult(intent, 22222);
    }

    private void notifyHomeTab() {
        // Clears the dynamic space unread count, then asks the parent fragment and the home
        // activity to redraw their badges. Either is skipped when it is absent or of another type.
        UnreadBadge.getInstance().setDynamicSpaceCount(0);
        if (getParentFragment() != null && getParentFragment() instanceof SquareFragment) {
            ((SquareFragment) getParentFragment()).refreshBadges();
        }
        if (getActivity() != null && getActivity() instanceof HomeActivity) {
            ((HomeActivity) getActivity()).updateBadges();
        }
    }

    @Override
    protected View createView() {
        // Inflated without a parent, so the host fragment attaches the view itself.
        return LayoutInflater.from(getTaskHost()).inflate(R.layout.fragment_dynamic_space, null);
    }

    public String getPathFromUri(Uri uri) {
        if (uri == null) {
            return null;
        }

        String path = null;
        String schema = uri.getScheme();
        if (schema == null || "file".equals(schema)) {
            path = uri.getPath();
        } else if ("content".equals(schema)) {
            Cursor cursor = getActivity().getContentResolver().query(uri, new String[]{MediaStore.Images.Media.DATA}, null, null, null);
            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    int index = cursor.getColumnIndex(MediaStore.Images.Media.DATA);
                    if (index > -1) {
                        path = cursor.getString(index);
                    }

                }
                cursor.close();
            }
        }
        return path;
    }

    @SuppressWarnings("unchecked")
    public void handleSpaceResponse(Object... obj) {
        Utils.dismissProgress((Context) null);
        int action = (Integer) obj[0];
        HashMap<String, Object> hashMap = (HashMap<String, Object>) obj[1];
        requesting = false;
        if (hashMap != null) {
            int statusCode = (Integer) hashMap.get(ApiPaths.statusCodeKey);
            switch (action) {
                case 10141:
                    requesting = false;
                    if (statusCode == ApiPaths.lastStatus) {
                        // The button is shown only when "isShow" is present and true; a missing
                        // key or false hides it. Either branch returns early when there is no
                        // button.
                        if (hashMap.containsKey("isShow") && (boolean) hashMap.get("isShow")) {
                            if (floatButton == null) {
                                return;
                            }
                            floatButton.setVisibility(View.VISIBLE);
                        } else {
                            if (floatButton == null) {
                                return;
                            }
                            floatButton.setVisibility(View.GONE);
                        }
                    }
                    break;
                default:
                    break;
            }
        }
    }


    @Override
    protected void initViews() {
        // Titles follow the same order as pages below: 0 square, 1 follow, 2 own. The tab listener
        // and PageChangeListener switch on these indexes.
        tabTitles.add("动态广场");
        tabTitles.add("关注动态");
        tabTitles.add("我的动态");
        followFragment = new FollowDynamicFragment();
        squareFragment = new AllDynamicFragment();
        myFragment = new AllDynamicSpaceFragment();
        pages.add(squareFragment);
        pages.add(followFragment);
        pages.add(myFragment);
        // Registered here and unregistered in onDestroy; getMessage receives TitleOnly events on
        // the main thread.
        EventBus.getDefault().register(this);
        setupViews();
    }

    @Override
    public void loadData() {
    }

    /**
     * Re-queries the button state, which is skipped if a request is still in flight, and reloads
     * the follow and own pages; the square page is not reloaded here.
     */
    public void refreshAllTabs() {
        requestSpaceData();
        followFragment.reload();
        myFragment.reloadFromStart();
    }

    public void setupViews() {
        // The button is taken only from a SquareFragment parent; under any other parent it stays
        // null and handleSpaceResponse leaves it alone.
        if (getParentFragment() instanceof SquareFragment) {
            floatButton = ((SquareFragment) getParentFragment()).floatButton;
            floatButton.setOnClickListener(this);
        }
        requestSpaceData();
        tabStrip = (PagerSlidingContributionStrip) findView(R.id.dynamic_space_tab);
        int mScreenW = getActivity().getWindowManager().getDefaultDisplay()
                .getWidth();
        // Two tabs share the width left after 160 dp. For example, at 1080 px and a density of 3,
        // dip2px(160) is 480, giving (1080 - 480) / 2 = 300 px per tab.
        int tabWidth = (mScreenW - DensityUtils.dip2px(160.0F)) / 2;
        tabStrip.setTabWidth(tabWidth);
        viewPager = (ViewPager) findView(R.id.dynamic_space_pagers);
        // A limit of 2 keeps all three pages alive from any position, so switching tabs does not
        // rebuild them.
        viewPager.setOffscreenPageLimit(2);

        indicatorColor = getResources().getColor(R.color.dynamic_space_color);
        viewPager.addOnPageChangeListener(new PageChangeListener());
        // Always true here, since initViews adds three titles before calling setupViews.
        if (tabTitles.size() > 0) {
            pagerAdapter = new SpacePagerAdapter(
                    getChildFragmentManager(), tabTitles);
            viewPager.setAdapter(pagerAdapter);
            final int pageMargin = (int) TypedValue.applyDimension(
                    TypedValue.COMPLEX_UNIT_DIP, 4, getResources()
                            .getDisplayMetrics());
            viewPager.setPageMargin(pageMargin);
            tabStrip.setTextSizes(13, 15);
            tabStrip.setChangeRefresh(new PagerSlidingContributionStrip.OnTabChangeListener() {
                @Override
                public void onTabChanged(int position) {
                    // Page 0 resets its list and hides its new-posts tip; the other two pages only
                    // refresh.
                    if (position == 0) {
                        squareFragment.resetList();
                        squareFragment.hideNewTip();
                    } else if (position == 1) {
                        followFragment.refreshList();
                    } else if (position == 2) {
                        myFragment.refreshList();
                    }
                }
            });

            // Bound after the adapter is set, so the strip can read the page titles.
            tabStrip.setViewPager(viewPager);

            applyIndicatorColor(indicatorColor);

            // Chosen after the adapter exists, because setCurrentItem needs the pages to be
            // present.
            if (initialTab == 1) {
                viewPager.setCurrentItem(1);
            }
        }

    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void getMessage(TitleOnly message) {
        // Only the retake-photo title acts, restarting the permission and camera flow; any other
        // title is ignored.
        String msg = message.getTitle();
        switch (msg) {
            case "PICTURE_ACITIVITY_PREVIEW_RE_PHOTO":
                requestPhotoPermissions();
                return;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        String photoPath = "";
        if (resultCode == Activity.RESULT_OK && requestCode == 11111) {
            // A gallery result without a data URI shows a failure toast and stops.
            Uri uri = data.getData();
            if (uri == null) {
                Utils.showToast(R.string.network_get_photo_fail);
                return;
            } else {
                photoPath = getPathFromUri(uri);
            }
        } else if (resultCode == Activity.RESULT_OK && requestCode == 22222) {
            // Passes the fixed temp capture path to PhotoFileHelper.rotatePhotoToDcim and previews
            // the file it returns.
            photoPath = PhotoFileHelper.rotatePhotoToDcim(getContext(), Utils.getStorageDir() + "/myPhoto/temp", -1).getAbsolutePath();
        }
        // An empty or null path ends here, as happens for a cancelled result, any other request
        // code or a URI that getPathFromUri cannot resolve.
        if (TextUtils.isEmpty(photoPath)) {
            return;
        }
        ActivityLauncher.openPicturePreview(getActivity(), photoPath);
    }

    @Override
    public void onClick(View v) {
        // Only the floating button is handled. In the dialog, btn_one picks from the gallery and
        // btn_two starts the permission and camera flow.
        switch (v.getId()) {
            case R.id.v_float_btn:
                DialogManager.showCardDialog(getContext(), new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        switch (v.getId()) {
                            case R.id.btn_one:
                                pickImageFromGallery();
                                break;
                            case R.id.btn_two:
                                requestPhotoPermissions();
                                break;
                        }
                    }
                });
                break;
        }
    }

    @Override
    public void onDestroy() {
        // Paired with the registration in initViews, so no events reach a destroyed fragment.
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Hands the result to the requester, which invokes the callback given in
        // requestPhotoPermissions.
        if (permissionHelper != null && permissionHelper.handlePermissionResult(requestCode, permissions, grantResults)) {
        }
    }

    /**
     * Only page selection acts: reaching page 2, the own-posts page, clears the unread count and
     * refreshes badges.
     */
    private class PageChangeListener implements ViewPager.OnPageChangeListener {
        @Override
        public void onPageScrollStateChanged(int state) {
        }

        @Override
        public void onPageScrolled(int position, float positionOffset,
                                   int positionOffsetPixels) {
        }

        @Override
        public void onPageSelected(int position) {
            if (position == 2) {
                notifyHomeTab();
            }
        }
    }

    /**
     * Takes its count from titles and its pages from the outer pages list by the same index.
     * FragmentPagerAdapter keeps those fragment instances attached.
     */
    public class SpacePagerAdapter extends FragmentPagerAdapter {

        private ArrayList<String> titles = new ArrayList<String>();

        public SpacePagerAdapter(FragmentManager fm, ArrayList<String> titles) {
            super(fm);
            // Keeps the reference to tabTitles in place of the empty default list, so the titles
            // and pages must stay aligned.
            this.titles = titles;
        }

        @Override
        public int getCount() {
            return titles.size();
        }

        @Override
        public Fragment getItem(int position) {

            return pages.get(position);
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return titles.get(position);
        }

    }
}
