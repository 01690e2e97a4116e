/*
 * Hosts two dynamic-feed tabs in a ViewPager, a title bar with an unread dot, and a floating
 * button whose visibility the server decides. The floating button opens a dialog to take a picture
 * from the gallery or the camera, and the camera path runs through a permission request. Whichever
 * image comes back is resolved to a file path in onActivityResult and opened in a picture preview.
 * An EventBus event can start the camera flow again. Service replies come through a Handler into
 * refresh. The titles and fragments lists filled in onCreate must stay index-aligned, because the
 * pager adapter reads titles from one and pages from the other.
 */
package com.alsania.ui;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.graphics.drawable.TransitionDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.FileProvider;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.alsania.domain.UserInfo;
import com.alsania.domain.UnreadBadge;
import com.alsania.domain.pair.TitleOnly;
import com.alsania.dynamicspace.activitys.PersonalDynamicSpaceActivity;
import com.alsania.dynamicspace.fragment.AllDynamicFragment;
import com.alsania.dynamicspace.fragment.FollowDynamicFragment;
import com.alsania.image.ActivityLauncher;
import com.alsania.image.DialogManager;
import com.alsania.net.ApiPaths;
import com.alsania.permission.PermissionCallback;
import com.alsania.permission.PermissionRequester;
import com.alsania.permission.PermissionSettingsNavigator;
import com.alsania.service.ServiceTask;
import com.alsania.utils.DensityUtils;
import com.alsania.utils.PhotoFileHelper;
import com.alsania.utils.PrefsHelper;
import com.alsania.utils.Utils;
import com.alsania.view.PagerSlidingContributionStrip;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class DynamicSpaceActivity extends BaseActivity implements View.OnClickListener {

    private Button backButton;

    private Drawable actionBarBackground = null;

    private PagerSlidingContributionStrip tabStrip;

    /**
     * Starts as red and is replaced in init by the dynamic_space_color resource.
     */
    private int indicatorColor = 0xffff0000;

    private ViewPager pager;

    private SpacePagerAdapter pagerAdapter;

    private TextView mySpaceText;

    private FollowDynamicFragment followFragment;

    private AllDynamicFragment squareFragment;

    private ArrayList<String> titles = new ArrayList<String>();

    private ArrayList<Fragment> fragments = new ArrayList<Fragment>();

    /**
     * Page to open, taken from the "type" extra. Only 1 selects the follow tab; any other value
     * leaves the square tab showing.
     */
    private int startTab = 0;

    private ImageView messagePoint;

    private View floatButton;

    private PermissionRequester permissionManager;
    /**
     * Set while the float visibility request is outstanding, so it cannot be queued twice; refresh
     * clears it on any reply.
     */
    private boolean isRequestingFloat;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_dynamic_space);
        // Titles and fragments are added in the same order, square then follow, so indexes 0 and 1
        // mean the same tab in both lists and in the tab-change listener.
        titles.add("动态广场");
        titles.add("关注动态");
        Intent intent = getIntent();
        startTab = intent.getIntExtra("type", 0);
        followFragment = new FollowDynamicFragment();
        squareFragment = new AllDynamicFragment();
        fragments.add(squareFragment);
        fragments.add(followFragment);
        // Registered before init and unregistered in onDestroy; getMessage receives events only
        // while registered.
        EventBus.getDefault().register(this);
        init();
    }

    @Override
    protected void onDestroy() {
        EventBus.getDefault().unregister(this);
        finish();
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Rechecked on every resume, so a count cleared elsewhere hides the dot. messagePoint is
        // already set because init runs in onCreate.
        updateMessagePoint();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Results are passed to the requester that made the request. permissionManager is created
        // lazily, so a result coming in before any request is ignored.
        if (permissionManager != null
                && permissionManager.handlePermissionResult(requestCode, permissions, grantResults)) {
        }
    }


    private void updateMessagePoint() {
        // The red dot shows only while the dynamic space unread count is positive. It is checked
        // again on every resume.
        if (UnreadBadge.getInstance().getDynamicSpaceCount() > 0) {
            messagePoint.setVisibility(View.VISIBLE);
        } else {
            messagePoint.setVisibility(View.GONE);
        }
    }

    @Override
    public void init() {
        // The float button is looked up before its request is queued, because refresh changes its
        // visibility.
        floatButton = findViewById(R.id.v_float_btn);
        floatButton.setOnClickListener(this);
        requestFloatVisibility();
        tabStrip = (PagerSlidingContributionStrip) findViewById(R.id.dynamic_space_tab);
        // Each tab gets half of the screen width left after 160 dp, e.g. a 1080 px screen at
        // density 3 gives (1080 - 480) / 2 = 300 px.
        int tabWidth = (getWindowManager().getDefaultDisplay().getWidth() - DensityUtils.dipToPx(this,
                160)) / 2;
        tabStrip.setTabWidth(tabWidth);
        pager = (ViewPager) findViewById(R.id.dynamic_space_pagers);
        indicatorColor = getResources().getColor(R.color.dynamic_space_color);
        // Always true here, since onCreate adds two titles before init.
        if (titles.size() > 0) {
            pagerAdapter = new SpacePagerAdapter(getSupportFragmentManager(), titles);
            pager.setAdapter(pagerAdapter);
            int pageMargin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 4, getResources().getDisplayMetrics());
            pager.setPageMargin(pageMargin);
            tabStrip.setTextSizes(13, 15);
            tabStrip.setChangeRefresh(new PagerSlidingContributionStrip.OnTabChangeListener() {

                @Override
                public void onTabChanged(int tab) {
                    // Switching tabs reloads the feed being shown: tab 0 resets the square list
                    // and hides its new-items tip, and tab 1 refreshes the follow list.
                    if (tab == 0) {
                        squareFragment.resetList();
                        squareFragment.hideNewTip();
                    } else if (tab == 1) {
                        followFragment.refreshList();
                    }
                }
            });

            tabStrip.setViewPager(pager);
            applyIndicatorColor(indicatorColor);
            if (startTab == 1) {
                pager.setCurrentItem(1);
            }
        }
        backButton = (Button) findViewById(R.id.btn_nav_left);
        mySpaceText = (TextView) findViewById(R.id.tv_dynamic_my_space);
        messagePoint = (ImageView) findViewById(R.id.iv_dynamic_space_message_point);

        backButton.setOnClickListener(this);
        mySpaceText.setOnClickListener(this);
    }

    @SuppressLint("NewApi")
    private void applyIndicatorColor(int color) {
        // Applies the color to the tab strip. On Honeycomb and later it also builds a layered
        // background from the color and keeps it in actionBarBackground, and the new color is
        // stored in indicatorColor.
        tabStrip.setIndicatorColor(color);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            Drawable colorDrawable = new ColorDrawable(color);
            Drawable bottomDrawable = new ColorDrawable(R.drawable.actionbar_bottom);
            LayerDrawable ld = new LayerDrawable(new Drawable[]{colorDrawable, bottomDrawable});
            if (actionBarBackground != null) {
                TransitionDrawable td = new TransitionDrawable(new Drawable[]{
                        actionBarBackground, ld});
                td.startTransition(200);
            }
            actionBarBackground = ld;
        }
        indicatorColor = color;
    }

    /**
     * Pages come from the activity's fragments list and titles from the list passed in, so both
     * lists need the same length and order; getCount uses the titles list.
     */
    public class SpacePagerAdapter extends FragmentPagerAdapter {

        private ArrayList<String> titles = new ArrayList<String>();

        public SpacePagerAdapter(FragmentManager fm, ArrayList<String> titles) {
            super(fm);
            this.titles = titles;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return titles.get(position);
        }

        @Override
        public int getCount() {
            return titles.size();
        }

        @Override
        public Fragment getItem(int position) {
            return fragments.get(position);
        }
    }

    public int getTitleBarHeight() {
        View titleBar = findViewById(R.id.rl_title_bar);
        // Returns the measured height, which is 0 until the title bar has been measured in a
        // layout pass.
        return titleBar.getMeasuredHeight();
    }

    private void requestFloatVisibility() {
        // Sends the logged-in user's uid as fuid under task id 10141. The handler argument routes
        // the reply through handler into refresh.
        if (!isRequestingFloat) {
            isRequestingFloat = true;
            UserInfo userInfo = PrefsHelper.getLoginUser();
            HashMap<Object, Object> request = new HashMap<>();
            request.put("fuid", userInfo.getUid());
            addTask(new ServiceTask(10141, request), this, handler);
        }
    }

    private Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            if (handler == null) {
                return;
            }
            // Forwards what, obj and arg1 as refresh's three params, so refresh reads the task id
            // from params[0] and the response map from params[1].
            refresh(msg.what, msg.obj, msg.arg1);
        }
    };

    private void requestPhotoPermission() {
        // Created once and kept, so onRequestPermissionsResult can pass results back to the same
        // requester.
        if (permissionManager == null) {
            permissionManager = new PermissionRequester(this);
        }
        // Camera and storage are requested together. If they are granted the camera opens;
        // otherwise a dialog names the denied permission.
        permissionManager.requestPermissions(
                new String[]{
                        Manifest.permission.CAMERA,
                        Manifest.permission.WRITE_EXTERNAL_STORAGE
                },
                new PermissionCallback() {
                    @Override
                    public void onGranted() {
                        openCamera();
                    }

                    @Override
                    public void onDenied(String deniedPermission) {
                        new PermissionSettingsNavigator(DynamicSpaceActivity.this)
                                .showPermissionDeniedDialog(deniedPermission);
                    }
                }
        );
    }

    private void pickFromGallery() {
        Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        // Request code 11111 marks a gallery pick in onActivityResult.
        startActivityForResult(intent, 11111);
    }

    private void openCamera() {
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // The system camera package is targeted only when it has a launch intent; otherwise any
        // app that handles the capture action may answer.
        if (getPackageManager().getLaunchIntentForPackage("com.android.camera") != null) {
            intent.setPackage("com.android.camera");
        }
        // The myPhoto folder is created if needed and any old temp file is removed, so the file
        // read after capture is the new picture.
        File file = new File(Utils.getStorageDir() + "/" + "myPhoto");
        if (!file.exists()) {
            file.mkdirs();
        }
        File tempFile = new File(Utils.getStorageDir() + "/myPhoto/temp");
        if (tempFile.exists()) {
            tempFile.delete();
        }
        Uri fileUri;
        // From Android N on, a file URI cannot be passed to another app in an intent, so a
        // FileProvider content URI with the package name plus ".fileprovider" as authority is
        // used. Older versions pass the file URI directly.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            fileUri = FileProvider.getUriForFile(this,
                    ShowSelfApp.getInstance().getPackageName() + ".fileprovider", tempFile);
        } else {
            fileUri = Uri.fromFile(tempFile);
        }
        intent.putExtra(MediaStore.EXTRA_OUTPUT, fileUri);
        // Request code 22222 marks a camera capture. The picture is written to the temp file
        // rather than returned in the result intent.
        startActivityForResult(intent, 22222);
    }

    @SuppressWarnings("deprecation")
    public String getPathFromUri(Uri uri) {
        // Returns null for a null URI or for a scheme other than file or content. A URI with no
        // scheme is treated as a plain path.
        String pathString = null;
        if (uri == null) {
            return null;
        }
        String scheme = uri.getScheme();
        if (scheme == null || ContentResolver.SCHEME_FILE.equals(scheme)) {
            pathString = uri.getPath();
        } else if (ContentResolver.SCHEME_CONTENT.equals(scheme)) {
            // For content URIs the DATA column of the first row is read. An empty result or a
            // missing column leaves null, and a returned cursor is always closed.
            Cursor cursor = getContentResolver().query(uri, new String[]{
                    MediaStore.Images.ImageColumns.DATA}, null, null, null);
            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    int columnIndex = cursor
                            .getColumnIndex(MediaStore.Images.ImageColumns.DATA);
                    if (columnIndex > -1) {
                        pathString = cursor.getString(columnIndex);
                    }
                }
                cursor.close();
            }
        }
        return pathString;
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void getMessage(TitleOnly titleOnly) {
        // Only the re-photo title is handled, and it restarts the camera flow through the
        // permission request; other titles are ignored.
        switch (titleOnly.getTitle()) {
            case "PICTURE_ACITIVITY_PREVIEW_RE_PHOTO":
                requestPhotoPermission();
                break;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // Starts empty, so cancelled results and unknown request codes fall through to the empty
        // check and open nothing.
        String imagePath = "";
        if (resultCode == Activity.RESULT_OK && requestCode == 11111) {
            Uri uri = intent.getData();
            // A gallery result without data shows a failure toast and stops.
            if (uri == null) {
                Utils.showToast(R.string.network_get_photo_fail);
                return;
            }
            imagePath = getPathFromUri(uri);
        } else if (resultCode == Activity.RESULT_OK && requestCode == 22222) {
            // The camera picture is read back from the temp file that openCamera prepared, and
            // passed through PhotoFileHelper.processPhoto before its path is used.
            imagePath = PhotoFileHelper.processPhoto(this, Utils.getStorageDir() + "/myPhoto/temp", -1)
                    .getAbsolutePath();
        }
        // TextUtils.isEmpty also covers a null path returned by getPathFromUri.
        if (TextUtils.isEmpty(imagePath)) {
            return;
        }
        ActivityLauncher.openPicturePreview(DynamicSpaceActivity.this, imagePath);
    }

    @Override
    public void refresh(Object... params) {
        Utils.dismissProgressDialog((Context) null);
        int what = (Integer) params[0];
        HashMap<Object, Object> response = (HashMap<Object, Object>) params[1];
        // Cleared for every reply, so a new request can be queued later.
        isRequestingFloat = false;
        if (response != null) {
            int status = (Integer) response.get(ApiPaths.statusCodeKey);
            switch (what) {
                case 10141:
                    isRequestingFloat = false;
                    // On ApiPaths.lastStatus the button shows only when "isShow" is present and
                    // true, and it hides otherwise. Any other status leaves its visibility
                    // unchanged.
                    if (status == ApiPaths.lastStatus) {
                        if (response.containsKey("isShow") && (Boolean) response.get("isShow")) {
                            floatButton.setVisibility(View.VISIBLE);
                        } else {
                            floatButton.setVisibility(View.GONE);
                        }
                    }
                    break;
            }
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.v_float_btn:
                // The card dialog's first button picks from the gallery, and its second goes
                // through the camera permission request.
                DialogManager.showCardDialog(DynamicSpaceActivity.this,
                        new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                switch (view.getId()) {
                                    case R.id.btn_one:
                                        pickFromGallery();
                                        break;
                                    case R.id.btn_two:
                                        requestPhotoPermission();
                                        break;
                                }

                            }
                        });
                break;
            case R.id.btn_nav_left:
                Utils.hideKeyboard(this);
                finish();
                break;
            case R.id.tv_dynamic_my_space:
                Intent intent = new Intent();
                intent.setClass(this, PersonalDynamicSpaceActivity.class);
                startActivity(intent);
                // Opening the personal space clears the unread count and hides the dot at once,
                // without waiting for the next resume.
                UnreadBadge.getInstance().setDynamicSpaceCount(0);
                messagePoint.setVisibility(View.GONE);
                break;
        }
    }
}
