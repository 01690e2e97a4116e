/*
 * Shows one user's profile, loaded from the server by the id passed in the launching intent, and
 * lets the signed-in user edit it when it is their own. onCreate sets up the page and calls
 * loadProfile, and its parsed result flows through onProfileLoaded into init, which binds every
 * row and decides isSelf. A row tap starts an editor or picker for a result; onActivityResult
 * stages the value in editedProfile, records pendingEdit and calls saveField. refresh then handles
 * the server reply and, on success, applyEdit copies the staged value into profile and the views.
 * Avatar changes go permission, gallery or camera, compression, then uploadAvatar; the busy flag
 * allows one outstanding task at a time.
 */
package com.alsania.ui;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.alsania.image.ImageLoader;
import com.alsania.adapter.HobbyAdapter;
import com.alsania.callback.FileCallback;
import com.alsania.domain.ItemInfo;
import com.alsania.domain.ProfileInfoParser;
import com.alsania.domain.UserInfo;
import com.alsania.domain.UserProfile2;
import com.alsania.http.HttpRequest;
import com.alsania.http.OnRequestFinishListener;
import com.alsania.http.RequestParams;
import com.alsania.net.ApiPaths;
import com.alsania.permission.PermissionCallback;
import com.alsania.permission.PermissionRequester;
import com.alsania.permission.PermissionSettingsNavigator;
import com.alsania.provider.ImageUrlProvider;
import com.alsania.service.RequestCenter;
import com.alsania.service.ServiceTask;
import com.alsania.show.emoji.ConstellationHelper;
import com.alsania.utils.PhotoFileHelper;
import com.alsania.utils.PrefsHelper;
import com.alsania.utils.StatusBarUtils;
import com.alsania.utils.Utils;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;

/**
 * Action numbers passed to ServiceTask (20031 field save, 10091 hobby list, 1013 avatar upload)
 * are the same numbers refresh switches on, so a new task type needs a matching case there.
 */
public class ProfileActivity extends BaseActivity {
    private ImageView avatarView;

    private TextView nicknameText;
    private ImageLoader imageLoader;
    /**
     * Extras of the launching intent; onCreate reads "id", "vip_status" and "v_url" from it, so
     * the activity must be started with a non-null extras bundle.
     */
    private Bundle intentExtras;

    private UserInfo currentUser;
    private Calendar birthCalendar;
    private int birthYear;
    private int birthMonth;
    private int birthDay;
    /**
     * Becomes true only in init, when the signed-in user's id equals the profile's uid; every edit
     * entry point and finish check it first.
     */
    private boolean isSelf = false;

    private String nickname;
    private String intro;
    private String avatarUrl;
    /**
     * Computed from the birthday in init and persistUser; saveField and uploadAvatar refuse to
     * send anything while it is below 12.
     */
    private int age;
    private String star;

    private RelativeLayout nicknameRow;

    private TextView nicknameItemText;

    private TextView showselfIdText;

    private RelativeLayout cityRow;

    private TextView cityText;

    private RelativeLayout introRow;

    private TextView introText;

    private RelativeLayout marryRow;

    private TextView marryText;

    private RelativeLayout heightRow;

    private TextView heightText;

    private RelativeLayout weightRow;

    private TextView weightText;

    private RelativeLayout measurementsRow;

    private TextView measurementsText;

    private RelativeLayout bloodRow;

    private TextView bloodText;

    private LinearLayout hobbyRow;

    private TextView hobbyText;

    private RelativeLayout jobRow;

    private TextView jobText;

    private RelativeLayout companyRow;

    private TextView companyText;

    private RelativeLayout salaryRow;

    private TextView salaryText;

    private RelativeLayout schoolRow;

    private TextView schoolText;

    private ImageView showselfIdArrow;

    private ImageView nicknameArrow;

    private ImageView cityArrow;

    private ImageView introArrow;

    private ImageView marryArrow;

    private ImageView heightArrow;

    private ImageView weightArrow;

    private ImageView measurementsArrow;

    private ImageView bloodArrow;

    private ImageView hobbyArrow;

    private ImageView jobArrow;

    private ImageView companyArrow;

    private ImageView salaryArrow;

    private ImageView schoolArrow;

    TextView changeAvatarButton;

    /**
     * Code of the field waiting for server confirmation; it matches the request code that edited
     * it (3 is hobbies). 100 means nothing is pending, and applyEdit does nothing in that state.
     */
    private int pendingEdit = 100;

    private Button leftButton;

    /**
     * Last server-confirmed profile; null until loadProfile succeeds, and init is only reached
     * once it is non-null.
     */
    private UserProfile2 profile;

    /**
     * Holds a value between the edit screen returning and the save being confirmed; finish clears
     * it so applyEdit cannot run after the page closes.
     */
    private UserProfile2 editedProfile;

    /**
     * Set when a save, avatar upload or hobby fetch is queued and cleared at the top of refresh,
     * so a second request is ignored until the first one answers.
     */
    private boolean busy = false;

    private Dialog cardDialog;

    /**
     * Compressed or cropped image chosen for the avatar; uploadAvatar sends it, and the 1013 case
     * of refresh decodes it again to show the new avatar locally.
     */
    private File photoFile;

    private ImageUrlProvider dataProvider;

    private int userId = 0;

    private PermissionRequester permissionRequester;

    // 监听，头像加载成功后设置
    private ImageLoader.ImageListener avatarListener = new ImageLoader.ImageListener() {
        // Load errors are ignored, so the avatar view keeps whatever image it already had.
        @Override
        public void onErrorResponse(VolleyError volleyError) {
        }

        @Override
        public void onResponse(ImageLoader.ImageContainer imageContainer, boolean arg1) {
            // The downloaded bitmap is passed through Utils.toRoundBitmap before display, the same
            // treatment refresh gives an uploaded photo.
            avatarView.setImageBitmap(Utils.toRoundBitmap(imageContainer.getBitmap(), 0));

        }
    };

    /**
     * init posts message 1 for the user's own profile and 2 for someone else's. Both branches
     * switch the same 13 row arrows and the avatar button together, so a new editable row needs
     * its arrow added to both.
     */
    private Handler uiHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    nicknameArrow.setVisibility(View.VISIBLE);
                    cityArrow.setVisibility(View.VISIBLE);
                    introArrow.setVisibility(View.VISIBLE);
                    marryArrow.setVisibility(View.VISIBLE);
                    heightArrow.setVisibility(View.VISIBLE);
                    weightArrow.setVisibility(View.VISIBLE);
                    measurementsArrow.setVisibility(View.VISIBLE);
                    bloodArrow.setVisibility(View.VISIBLE);
                    hobbyArrow.setVisibility(View.VISIBLE);
                    jobArrow.setVisibility(View.VISIBLE);
                    companyArrow.setVisibility(View.VISIBLE);
                    salaryArrow.setVisibility(View.VISIBLE);
                    schoolArrow.setVisibility(View.VISIBLE);
                    // The id row is never editable, so its arrow stays INVISIBLE here, keeping its
                    // space, while message 2 removes it with GONE.
                    showselfIdArrow.setVisibility(View.INVISIBLE);
                    changeAvatarButton.setVisibility(View.VISIBLE);
                    break;
                case 2:
                    nicknameArrow.setVisibility(View.GONE);
                    cityArrow.setVisibility(View.GONE);
                    introArrow.setVisibility(View.GONE);
                    marryArrow.setVisibility(View.GONE);
                    heightArrow.setVisibility(View.GONE);
                    weightArrow.setVisibility(View.GONE);
                    measurementsArrow.setVisibility(View.GONE);
                    bloodArrow.setVisibility(View.GONE);
                    hobbyArrow.setVisibility(View.GONE);
                    jobArrow.setVisibility(View.GONE);
                    companyArrow.setVisibility(View.GONE);
                    salaryArrow.setVisibility(View.GONE);
                    schoolArrow.setVisibility(View.GONE);
                    showselfIdArrow.setVisibility(View.GONE);
                    changeAvatarButton.setVisibility(View.GONE);
                    break;
            }
        }
    };

    TextView titleText;

    private ButtonClickListener clickListener;

    private ScrollView scrollView;

    private int vipStatus;

    private String vipUrl;

    private int screenWidth;


    /**
     * Fetches the full profile of userId: "fuid" names the user and "type" DETAIL is sent with it.
     * The URL comes from HttpRequest.sign and the reply is parsed by ProfileInfoParser.
     */
    private void loadProfile() {
        RequestParams params = new RequestParams();
        params.put("fuid", userId);
        params.put("type", "DETAIL");

        String url = HttpRequest.sign(ApiPaths.getProfilePath, 0);
        ProfileInfoParser profileInfoParser = new ProfileInfoParser();
        HttpRequest request = new HttpRequest(url, params, profileInfoParser, this);

        request.sendAsync(new OnRequestFinishListener() {

            @Override
            public void onRequestFinish(HttpRequest request, Object result) {
                // The parser's output is used as a key/value map; onProfileLoaded checks it for
                // null and reads the status, message and "profileInfo" entries from it.
                HashMap<Object, Object> map = (HashMap<Object, Object>) result;
                onProfileLoaded(map);
            }
        });
    }

    /**
     * Called from refresh with the server's hobby list. The dialog collects the selection and
     * saves it when the dialog is cancelled; an empty or null list only shows a failure toast.
     */
    private void showHobbyDialog(ArrayList<String> hobbyAll) {
        if (hobbyAll != null && !hobbyAll.isEmpty()) {
            Dialog dialog = new Dialog(this, R.style.dialog);
            View view = View.inflate(this, R.layout.hobby_dialog, null);
            TextView mTitle = (TextView) view.findViewById(R.id.tv_nav_title);
            mTitle.setText(getString(R.string.interest_hobby));
            ListView mLvHobby = (ListView) view.findViewById(R.id.lv_hobby);
            View mBtnBack = view.findViewById(R.id.btn_nav_left);
            mBtnBack.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Cancelling, rather than dismissing, matters here: the save lives in the
                    // OnCancelListener, so the back button both closes the dialog and submits the
                    // choice.
                    dialog.cancel();
                }
            });
            ArrayList<ItemInfo> items = new ArrayList<ItemInfo>();
            for (int i = 0; i < hobbyAll.size(); i++) {
                ItemInfo info = new ItemInfo();
                info.subtitle = hobbyAll.get(i);
                // Pre-selection is a substring test on the stored interest text, so with a saved
                // value "Reading Music " both "Reading" and "Music" start checked.
                if (profile.getInterest().contains(hobbyAll.get(i))) {
                    info.selected = true;
                }
                items.add(info);
            }
            // The adapter gets the same ItemInfo objects that onCancel reads later, so the
            // selected flags it holds at cancel time decide what is saved.
            HobbyAdapter hobbyAdapter = new HobbyAdapter(items, this);
            mLvHobby.setAdapter(hobbyAdapter);
            // The dialog content is at least 80% of the display width, e.g. 1080 px gives a
            // minimum of 864 px.
            int width = (int) (dialog.getWindow().getWindowManager().getDefaultDisplay().getWidth() * 0.8f);
            view.setMinimumWidth(width);
            dialog.setContentView(view);
            dialog.show();
            dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                StringBuilder temp = new StringBuilder();

                @Override
                public void onCancel(DialogInterface arg0) {
                    // Joins the selected names, each followed by a space, e.g. "Reading Music ".
                    // If none are selected, an empty string is saved.
                    for (int i = 0; i < items.size(); i++) {
                        if (items.get(i).selected) {
                            temp.append(items.get(i).subtitle);
                            temp.append(" ");
                        }
                    }
                    // pendingEdit 3 tells applyEdit to copy the interest field once the 20031 save
                    // is confirmed by refresh.
                    pendingEdit = 3;
                    editedProfile.setInterest(temp.toString());
                    saveField("interest", temp.toString());
                }
            });
        } else {
            Utils.showToast(this, getString(R.string.get_hobby_fail));
        }
    }

    /**
     * Takes the profile only when the status equals ApiPaths.lastStatus and "profileInfo" is
     * present. In any other case the scroll view stays hidden and nothing is bound.
     */
    private void onProfileLoaded(HashMap<Object, Object> map) {
        if (map != null) {
            Object statusValue = map.get(ApiPaths.statusCodeKey);
            int status = (Integer) statusValue;
            Object messageValue = map.get(ApiPaths.messageKey);
            String msg = (String) messageValue;
            if (status == ApiPaths.lastStatus) {
                profile = (UserProfile2) map.get("profileInfo");
                if (profile != null) {
                    init();
                }
            }
        }
    }

    /**
     * Hides the scroll view until init makes it visible, so no unbound rows show while loading. It
     * uses clickListener, which onCreate must create before calling this.
     */
    private void initTitleBar() {
        scrollView = (ScrollView) findViewById(R.id.sl_profile);
        scrollView.setVisibility(View.GONE);
        titleText = (TextView) findViewById(R.id.tv_nav_title);
        titleText.setText(getString(R.string.profile));
        leftButton = (Button) findViewById(R.id.btn_nav_left);
        leftButton.setOnClickListener(clickListener);
    }

    /**
     * Re-reads the current profile, so it has to run after any birthday change has been copied
     * into profile. Gender 2 picks the female badge and any other value picks the male one.
     */
    private void updateAgeAndStar() {
        TextView ageAndSex = (TextView) findViewById(R.id.btn_profile_user_age_sex);
        ageAndSex.setVisibility(View.VISIBLE);
        if (profile.getGender() == 2) {
            ageAndSex.setBackgroundResource(R.drawable.female_age);
        } else {
            ageAndSex.setBackgroundResource(R.drawable.male_age);
        }
        TextView tvStars = (TextView) findViewById(R.id.tv_profile_user_stars);
        tvStars.setVisibility(View.VISIBLE);
        String starText = Utils.getConstellation(profile.getBirthday());
        // The sign name from Utils.getConstellation is shown with the suffix "座" appended.
        tvStars.setText(starText + "座");
    }

    /**
     * Sends photoFile as a 1013 task with its path under "imagePath" and shows a progress dialog
     * that refresh dismisses. It returns silently when busy or not the owner, and also when no
     * file is set.
     */
    private void uploadAvatar() {
        if (this.busy || !this.isSelf) {
            return;
        }
        if (this.age < 12) {
            Utils.showToast(this, getString(R.string.error_input_age));
            return;
        }
        if (this.photoFile != null) {
            this.busy = true;
            HashMap<Object, Object> params = new HashMap<Object, Object>();
            params.put("imagePath", this.photoFile.getPath());
            ServiceTask task = new ServiceTask(1013, params);
            addTask(task, this);
            Utils.showProgressDialog(this);
        }
    }

    private void requestStoragePermission() {
        if (this.permissionRequester == null) {
            this.permissionRequester = new PermissionRequester(this);
        }

        // Both permission requests share one PermissionRequester, created lazily;
        // onRequestPermissionsResult passes the system answer back to it.
        this.permissionRequester.requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, new PermissionCallback() {

            @Override
            public void onGranted() {
                // Request code 14 routes the picked image to the gallery branch of
                // onActivityResult.
                Utils.openGallery(ProfileActivity.this, 14);
            }

            @Override
            public void onDenied(String deniedPermission) {
                // On denial a dialog for the denied permission is shown through
                // PermissionSettingsNavigator and the picker is not opened.
                PermissionSettingsNavigator navigator=new PermissionSettingsNavigator(ProfileActivity.this);
                navigator.showPermissionDeniedDialog(deniedPermission);
            }
        });
    }


    /**
     * Shown after a 1005 result succeeds. It only has a dismiss button and changes no state.
     */
    private void showAuthDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(getString(R.string.prompt));
        builder.setMessage(getString(R.string.auth_photo_alert));
        builder.setNegativeButton(getString(R.string.know), null);
        builder.create().show();
    }

    /**
     * Snapshots profile into the fields that finish returns and saves the nickname to the stored
     * login info. It must follow applyEdit, because it reads the values applyEdit has just copied
     * into profile.
     */
    private void persistUser() {
        // Reads getDisplayName, while init reads getNickname; after a confirmed edit the returned
        // nickname is the display name.
        nickname = profile.getDisplayName();
        intro = profile.getIntro();
        age = Utils.getAge(profile.getBirthday());
        star = Utils.getConstellation(profile.getBirthday());
        currentUser.setNickname(nickname);
        PrefsHelper.saveLoginInfo(this, currentUser);
    }

    /**
     * Runs only after the server confirms a 20031 save, and copies the staged field for
     * pendingEdit from editedProfile into both the view and profile.
     */
    private void applyEdit() {
        if (pendingEdit == 100 || editedProfile == null) {
            return;
        }

        switch (pendingEdit) {
            case 1:
                nicknameItemText.setText(editedProfile.getDisplayName());
                nicknameText.setText(editedProfile.getDisplayName());
                profile.setDisplayName(editedProfile.getDisplayName());
                return;
            case 2:
                introText.setText(ConstellationHelper.getInstance().parseEmoji(editedProfile.getIntro()));
                profile.setIntro(editedProfile.getIntro());
                return;
            case 3:
                hobbyText.setText(editedProfile.getInterest());
                profile.setInterest(editedProfile.getInterest());
                return;
            case 4:
                jobText.setText(editedProfile.getOccupation());
                profile.setOccupation(editedProfile.getOccupation());
                return;
            case 5:
                companyText.setText(editedProfile.getCompany());
                profile.setCompany(editedProfile.getCompany());
                return;
            case 6:
                schoolText.setText(editedProfile.getGraduateSchool());
                profile.setGraduateSchool(editedProfile.getGraduateSchool());
                return;
            case 7:
                marryText.setText(editedProfile.getAffectiveStatus());
                profile.setAffectiveStatus(editedProfile.getAffectiveStatus());
                return;
            case 8:
                // Height and weight get their unit appended here, e.g. 170 becomes "170cm". init
                // shows an empty string for 0 instead.
                heightText.setText(editedProfile.getHeight() + "cm");
                profile.setHeight(editedProfile.getHeight());
                return;
            case 9:
                weightText.setText(editedProfile.getWeight() + "kg");
                profile.setWeight(editedProfile.getWeight());
                return;
            case 10:
                bloodText.setText(editedProfile.getBloodType());
                profile.setBloodType(editedProfile.getBloodType());
                return;
            case 11:
                salaryText.setText(editedProfile.getSalary());
                profile.setSalary(editedProfile.getSalary());
                return;
            case 12:
                measurementsText.setText(editedProfile.getMeasurements());
                profile.setMeasurements(editedProfile.getMeasurements());
                return;
            case 13:
                // When Utils.getLocationName returns null for the "pid-cid-zid" code, the view
                // falls back to the old full location string of profile, which is read before
                // setLocation replaces the code.
                String location = Utils.getLocationName(editedProfile.getLocation());
                if (location == null) {
                    cityText.setText(profile.getLocationFullStr());
                } else {
                    cityText.setText(location);
                }
                profile.setLocation(editedProfile.getLocation());
                // Location and birthday use break instead of return so that updateAgeAndStar runs;
                // the other cases leave age and sign unchanged.
                break;
            case 16:
                profile.setBirthday(editedProfile.getBirthday());
                break;
            default:
                return;
        }
        updateAgeAndStar();
    }

    /**
     * Bottom-anchored, full-width sheet with gallery, camera and cancel buttons. All three use
     * clickListener, which dismisses cardDialog after handling them.
     */
    private void showAvatarDialog() {
        cardDialog = new Dialog(ProfileActivity.this, R.style.dialog);
        View inflate = LayoutInflater.from(ProfileActivity.this).inflate(R.layout.card_dialog, null);
        TextView btn_one = (TextView) inflate.findViewById(R.id.btn_one);
        TextView btn_two = (TextView) inflate.findViewById(R.id.btn_two);
        TextView btn_cancel = (TextView) inflate.findViewById(R.id.btn_cancel);
        cardDialog.setContentView(inflate);
        cardDialog.getWindow().setLayout(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        cardDialog.getWindow().setGravity(Gravity.BOTTOM);
        cardDialog.getWindow().setWindowAnimations(R.style.animationStyle);
        cardDialog.setCanceledOnTouchOutside(true);
        cardDialog.show();
        btn_one.setOnClickListener(clickListener);
        btn_two.setOnClickListener(clickListener);
        btn_cancel.setOnClickListener(clickListener);
    }

    private void requestCameraPermission() {
        if (this.permissionRequester == null) {
            this.permissionRequester = new PermissionRequester(this);
        }

        this.permissionRequester.requestPermissions(new String[]{Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE}, new PermissionCallback() {

            @Override
            public void onGranted() {
                // Request code 15 routes the result to the camera branch of onActivityResult,
                // which reads the photo from PhotoFileHelper.cameraPath and not from the returned
                // intent.
                Utils.openCamera(ProfileActivity.this, 15);
            }

            @Override
            public void onDenied(String deniedPermission) {
                PermissionSettingsNavigator navigator=new PermissionSettingsNavigator(ProfileActivity.this);
                navigator.showPermissionDeniedDialog(deniedPermission);
            }
        });
    }

    /**
     * Expects params[0] as the server field name and params[1] as a String value. It queues a
     * 20031 task whose map holds both "field" and the value under that name, e.g.
     * saveField("height", "170") sends {field=height, height=170}. The result arrives in refresh,
     * which clears busy.
     */
    public void saveField(Object... params) {
        if (this.busy || !this.isSelf) {
            return;
        }
        if (this.age < 12) {
            Utils.showToast(this, getString(R.string.error_input_age));
            return;
        }
        this.busy = true;
        String field = (String) params[0];
        Object value = params[1];
        // A non-String value would throw a ClassCastException here, after busy has already been
        // set.
        String _value = (String) value;
        HashMap<Object, Object> taskParams = new HashMap<Object, Object>();
        taskParams.put("field", field);
        taskParams.put(field, _value);
        addTask(new ServiceTask(20031, taskParams), getApplicationContext());
    }

    @Override
    public void finish() {
        // isSelf is checked first, and it is true only after init ran with a non-null profile, so
        // profile is never read here before it loads.
        if (this.isSelf && this.currentUser.getUserId() == this.profile.getUid()) {
            Intent data = new Intent();
            data.putExtra("nickname", this.nickname);
            data.putExtra("age", this.age);
            data.putExtra("star", this.star);
            data.putExtra("intro", this.intro);
            data.putExtra("avatarurl", this.avatarUrl);
            // The profile sent back is first given the snapshot values, so the caller receives
            // name, intro and avatar that agree with the separate extras.
            this.profile.setDisplayName(this.nickname);
            this.profile.setIntro(this.intro);
            this.profile.setAvatar(this.avatarUrl);
            data.putExtra("pageInfo", this.profile);
            setResult(RESULT_OK, data);
        }
        // Clears the staged edit so a save reply arriving after close does nothing in applyEdit.
        editedProfile = null;
        super.finish();
    }

    /**
     * Called from onProfileLoaded with profile already set. Each row is bound with its arrow GONE,
     * and the handler message at the end shows the arrows when the profile is the user's own.
     */
    @Override
    public void init() {
        scrollView.setVisibility(View.VISIBLE);
        // A fresh, empty holder; each edit fills in only its own field before saveField.
        editedProfile = new UserProfile2();
        dataProvider = ImageUrlProvider.getInstance();
        String value = this.profile.getAvatar();
        this.avatarUrl = value;
        // Sets age before any save can happen, because saveField and uploadAvatar check it against
        // 12.
        age = Utils.getAge(profile.getBirthday());
        this.avatarView = (ImageView) findViewById(R.id.iv_profile_user_avator);
        imageLoader.displayImage(avatarUrl, avatarView, avatarListener);

        nicknameText = (TextView) findViewById(R.id.tv_profile_user_nickname);
        // Selecting the TextView is what lets a marquee-style ellipsized name scroll.
        nicknameText.setSelected(true);
        nickname = profile.getNickname();
        nicknameText.setText(this.nickname);
        updateAgeAndStar();
        this.changeAvatarButton = (TextView) findViewById(R.id.btn_profile_change_auth_avatar);
        this.changeAvatarButton.setVisibility(View.GONE);
        nicknameRow = (RelativeLayout) findViewById(R.id.rl_profile_item_nickname);
        nicknameItemText = (TextView) findViewById(R.id.tv_profile_item_nickname);
        nicknameItemText.setText(profile.getNickname());
        nicknameArrow = (ImageView) findViewById(R.id.iv_profile_item_nickname);
        nicknameArrow.setVisibility(View.GONE);
        nicknameRow.setOnClickListener(clickListener);
        showselfIdText = (TextView) findViewById(R.id.tv_profile_item_showself_id);
        showselfIdText.setText(profile.getRefereeShowId());
        showselfIdArrow = (ImageView) findViewById(R.id.iv_profile_item_showself_id);
        showselfIdArrow.setVisibility(View.INVISIBLE);
        birthCalendar = Calendar.getInstance();
        // birthCalendar is filled here and split into birthYear, birthMonth and birthDay at the
        // end of init; Calendar.MONTH is zero-based, so March gives 2.
        birthCalendar.setTime(profile.getBirthday());
        cityRow = (RelativeLayout) findViewById(R.id.rl_profile_item_city);
        cityText = (TextView) findViewById(R.id.tv_profile_item_city);
        String location = Utils.getLocationName(profile.getLocation());
        if (location == null) {
            cityText.setText(profile.getLocationFullStr());
        } else {
            cityText.setText(location);
        }
        cityArrow = (ImageView) findViewById(R.id.iv_profile_item_city);
        cityArrow.setVisibility(View.GONE);
        cityRow.setOnClickListener(clickListener);
        introRow = (RelativeLayout) findViewById(R.id.ll_profile_item_shuoshuo);
        introText = (TextView) findViewById(R.id.tv_profile_item_shuoshuo);
        this.intro = this.profile.getIntro();
        introText.setText(ConstellationHelper.getInstance().parseEmoji(this.intro));
        introArrow = (ImageView) findViewById(R.id.iv_profile_item_shuoshuo);
        introArrow.setVisibility(View.GONE);
        introRow.setOnClickListener(clickListener);
        marryRow = (RelativeLayout) findViewById(R.id.rl_profile_item_marry);
        marryText = (TextView) findViewById(R.id.tv_profile_item_marry);
        marryText.setText(profile.getAffectiveStatus());
        marryArrow = (ImageView) findViewById(R.id.iv_profile_item_marry);
        marryArrow.setVisibility(View.GONE);
        marryRow.setOnClickListener(clickListener);
        heightRow = (RelativeLayout) findViewById(R.id.rl_profile_item_hight);
        heightText = (TextView) findViewById(R.id.tv_profile_hight);
        // A stored height or weight of 0 means it is not set, so the row shows nothing instead of
        // "0cm".
        if (profile.getHeight() == 0) {
            heightText.setText("");
        } else {
            heightText.setText(profile.getHeight() + "cm");
        }
        heightArrow = (ImageView) findViewById(R.id.iv_profile_item_hight);
        heightArrow.setVisibility(View.GONE);
        heightRow.setOnClickListener(clickListener);
        weightRow = (RelativeLayout) findViewById(R.id.rl_profile_item_weight);
        weightText = (TextView) findViewById(R.id.tv_profile_item_weight);
        if (profile.getWeight() == 0) {
            weightText.setText("");
        } else {
            weightText.setText(profile.getWeight() + "kg");
        }
        weightArrow = (ImageView) findViewById(R.id.iv_profile_item_weight);
        weightArrow.setVisibility(View.GONE);
        weightRow.setOnClickListener(clickListener);
        measurementsRow = (RelativeLayout) findViewById(R.id.rl_profile_item_sanwei);
        measurementsText = (TextView) findViewById(R.id.tv_profile_item_sanwei);
        measurementsText.setText(profile.getMeasurements());
        measurementsArrow = (ImageView) findViewById(R.id.iv_profile_item_sanwei);
        measurementsArrow.setVisibility(View.GONE);
        measurementsRow.setOnClickListener(clickListener);
        bloodRow = (RelativeLayout) findViewById(R.id.rl_profile_item_blood);
        bloodText = (TextView) findViewById(R.id.tv_profile_item_blood);
        bloodText.setText(profile.getBloodType());
        bloodArrow = (ImageView) findViewById(R.id.iv_profile_item_blood);
        bloodArrow.setVisibility(View.GONE);
        bloodRow.setOnClickListener(clickListener);
        hobbyRow = (LinearLayout) findViewById(R.id.rl_profile_item_hobby);
        hobbyText = (TextView) findViewById(R.id.tv_profile_item_hobby);
        hobbyText.setText(profile.getInterest());
        hobbyArrow = (ImageView) findViewById(R.id.iv_profile_item_hobby);
        hobbyArrow.setVisibility(View.GONE);
        hobbyRow.setOnClickListener(clickListener);
        jobRow = (RelativeLayout) findViewById(R.id.rl_profile_item_job);
        jobText = (TextView) findViewById(R.id.tv_profile_item_job);
        jobText.setText(profile.getOccupation());
        jobArrow = (ImageView) findViewById(R.id.iv_profile_item_job);
        jobArrow.setVisibility(View.GONE);
        jobRow.setOnClickListener(clickListener);
        companyRow = (RelativeLayout) findViewById(R.id.rl_profile_item_company);
        companyText = (TextView) findViewById(R.id.tv_profile_item_company);
        companyText.setText(profile.getCompany());
        companyArrow = (ImageView) findViewById(R.id.iv_profile_item_company);
        companyArrow.setVisibility(View.GONE);
        companyRow.setOnClickListener(clickListener);
        salaryRow = (RelativeLayout) findViewById(R.id.rl_profile_item_money);
        salaryText = (TextView) findViewById(R.id.tv_profile_item_money);
        salaryText.setText(profile.getSalary());
        salaryArrow = (ImageView) findViewById(R.id.iv_profile_item_money);
        salaryArrow.setVisibility(View.GONE);
        salaryRow.setOnClickListener(clickListener);
        schoolRow = (RelativeLayout) findViewById(R.id.rl_profile_item_school);
        schoolText = (TextView) findViewById(R.id.tv_profile_item_school);
        schoolText.setText(profile.getGraduateSchool());
        schoolArrow = (ImageView) findViewById(R.id.iv_profile_item_school);
        schoolArrow.setVisibility(View.GONE);
        schoolRow.setOnClickListener(clickListener);
        birthYear = birthCalendar.get(Calendar.YEAR);
        birthMonth = birthCalendar.get(Calendar.MONTH);
        birthDay = birthCalendar.get(Calendar.DATE);

        // Ownership is decided here and nowhere else. The avatar button gets its listener only for
        // the owner, and the arrows are shown through uiHandler, so they change on the next
        // message loop pass.
        if (this.currentUser.getUserId() == this.profile.getUid()) {
            this.isSelf = true;
            changeAvatarButton.setOnClickListener(clickListener);
            uiHandler.sendEmptyMessage(1);
        } else {
            this.isSelf = false;
            uiHandler.sendEmptyMessage(2);
        }

    }

    /**
     * Staged fields are saved only with RESULT_OK. Request codes 1 to 13 are field edits, 14 is
     * the gallery, 15 the camera and 111 a crop result.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Bundle extras = null;
        boolean noData = false;
        // Gallery and camera results skip the data check, since the camera branch does not read
        // the intent at all. For other codes a missing intent stops here, and missing extras stop
        // here unless the code is 111.
        if (requestCode != 15 && requestCode != 14) {
            if (data == null) {
                return;
            }
            extras = data.getExtras();
            noData = (extras == null && requestCode != 111);

        }
        if (noData)
            return;
        String k1 = null;
        String v1 = null;
        if (resultCode == RESULT_OK && requestCode == 1) {
            // pendingEdit is set before the length check, so a rejected name leaves code 1
            // recorded even though nothing is sent.
            this.pendingEdit = 1;
            k1 = "username";
            v1 = extras.getString("edit");

            // Names longer than 20 characters are rejected, which matches the "editnum" limit of
            // 20 passed to EditActivity for this row.
            if (v1.length() > 20) {
                Utils.showToast(this.getApplicationContext(), this.getString(R.string.userinfo_setnickname_fail));
                return;
            }

            editedProfile.setDisplayName(extras.getString("edit"));

        }
        if (resultCode == RESULT_OK && requestCode == 2) {
            this.pendingEdit = 2;
            k1 = "intro";
            v1 = String.valueOf(extras.getString("edit"));
            editedProfile.setIntro(extras.getString("edit"));
        }
        if (resultCode == RESULT_OK && requestCode == 4) {
            this.pendingEdit = 4;
            k1 = "occupation";
            v1 = String.valueOf(extras.getString("edit"));
            editedProfile.setOccupation(extras.getString("edit"));
        }
        if (resultCode == RESULT_OK && requestCode == 5) {
            this.pendingEdit = 5;
            k1 = "company";
            editedProfile.setCompany(extras.getString("edit"));
            v1 = String.valueOf(extras.getString("edit"));
        }
        if (resultCode == RESULT_OK && requestCode == 6) {
            this.pendingEdit = 6;
            k1 = "graduateschool";
            editedProfile.setGraduateSchool(extras.getString("edit"));
            v1 = String.valueOf(extras.getString("edit"));
        }
        if (resultCode == RESULT_OK && requestCode == 7) {
            this.pendingEdit = 7;
            k1 = "affectivestatus";
            editedProfile.setAffectiveStatus(extras.getString("context"));
            v1 = String.valueOf(extras.getString("context"));
        }
        if (resultCode == RESULT_OK && requestCode == 8) {
            this.pendingEdit = 8;
            k1 = "height";
            // The picker text loses its last two characters before parsing, e.g. "170cm" gives
            // 170. A value that is not a number followed by two characters throws
            // NumberFormatException.
            int intText = Integer.parseInt(extras.getString("context").substring(0, extras.getString("context").length() - 2));
            editedProfile.setHeight(intText);
            v1 = String.valueOf(intText);
        }
        if (resultCode == RESULT_OK && requestCode == 9) {
            this.pendingEdit = 9;
            k1 = "weight";
            int intText = Integer.parseInt(extras.getString("context").substring(0, extras.getString("context").length() - 2));
            editedProfile.setWeight(intText);
            v1 = String.valueOf(intText);
        }
        if (resultCode == RESULT_OK && requestCode == 10) {
            this.pendingEdit = 10;
            k1 = "bloodtype";
            editedProfile.setBloodType(extras.getString("context"));
            v1 = String.valueOf(extras.getString("context"));
        }
        if (resultCode == RESULT_OK && requestCode == 11) {
            this.pendingEdit = 11;
            k1 = "salary";
            editedProfile.setSalary(extras.getString("context"));
            v1 = String.valueOf(extras.getString("context"));
        }
        if (resultCode == RESULT_OK && requestCode == 12) {
            this.pendingEdit = 12;
            k1 = "measurements";
            editedProfile.setMeasurements(extras.getString("context"));
            v1 = String.valueOf(extras.getString("context"));
        }
        if (resultCode == RESULT_OK && requestCode == 13) {
            this.pendingEdit = 13;
            k1 = "location";
            int pid = extras.getInt("pid");
            int cid = extras.getInt("cid");
            int zid = extras.getInt("zid");
            // The three picker ids are joined with dashes, e.g. 3, 12 and 105 give "3-12-105".
            // This code is both stored in editedProfile and sent as the location field.
            v1 = pid + "-" + cid + "-" + zid;
            editedProfile.setLocation(v1);
        }
        if (resultCode == RESULT_OK && requestCode == 14) {
            Uri uri = data.getData();
            if (uri == null) {
                Utils.showToast(this.getApplicationContext(), this.getString(R.string.network_get_photo_fail));
                return;
            } else {
                // The gallery image's file path is resolved from the content URI, and the
                // compressed copy arrives in the callback, which starts the upload.
                Utils.compressImage(this, PhotoFileHelper.getImagePath(this, uri), new FileCallback() {
                    @Override
                    public void onFileReady(File file) {
                        photoFile = file;
                        uploadAvatar();
                    }
                });
            }
        }
        if (resultCode == RESULT_OK && requestCode == 15) {
            Utils.compressImage(this, PhotoFileHelper.cameraPath, new FileCallback() {
                @Override
                public void onFileReady(File file) {
                    photoFile = file;
                    uploadAvatar();
                }
            });
        }
        if (resultCode == RESULT_OK && requestCode == 111) {
            try {
                // The crop result is read from the fixed "croptemp" file under the storage path.
                // If rotating or saving it throws, the exception is only printed and no upload is
                // started.
                this.photoFile = PhotoFileHelper.rotatePhotoToDcim(this, Utils.getStoragePath() + "/myPhoto/croptemp", -1);
                uploadAvatar();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // Image results never reach saveField; they are sent through uploadAvatar instead.
        if (requestCode == 14 || requestCode == 15 || requestCode == 111) {
            return;
        }
        // k1 and v1 are both set only when one of the RESULT_OK field branches ran, so a cancelled
        // editor saves nothing.
        if (!(k1 == null || v1 == null)) {
            saveField(k1, v1);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        StatusBarUtils.setStatusBarColor(this, Color.WHITE);
        StatusBarUtils.setLightStatusBar(this, false);
        this.setContentView(R.layout.profile_tab);
        // clickListener has to exist before initTitleBar, which attaches it to the back button.
        clickListener = new ButtonClickListener();
        this.currentUser = PrefsHelper.loadLoginUser(this);
        imageLoader = ImageLoader.getInstance(getApplicationContext());
        intentExtras = getIntent().getExtras();
        // getInt returns 0 when "id" is absent, and that 0 would then be sent as "fuid".
        userId = intentExtras.getInt("id");
        vipStatus = intentExtras.getInt("vip_status");
        vipUrl = intentExtras.getString("v_url");
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        screenWidth = dm.widthPixels;
        // initTitleBar must run before loadProfile, because init later shows the scrollView that
        // initTitleBar looks up.
        initTitleBar();
        loadProfile();


    }

    @Override
    protected void onDestroy() {
        RequestCenter.unregisterUi(this);
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent keyEvent) {
        if (keyEvent.getAction() == KeyEvent.ACTION_DOWN) {
            switch (keyCode) {
                // Key code 4 is KeyEvent.KEYCODE_BACK; calling finish here, on key down, makes
                // sure the overridden finish sets the result.
                case 4:
                    finish();
                    break;
            }
        }
        return super.onKeyDown(keyCode, keyEvent);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // The request is passed to permissionRequester so that it can call the onGranted or
        // onDenied callback registered in the request methods.
        if (this.permissionRequester != null && this.permissionRequester.handlePermissionResult(requestCode, permissions, grantResults)) {
            return;
        }
    }

    @Override
    public void refresh(Object... params) {
        // Every reply clears busy and dismisses the progress dialog before anything else, even
        // when the map is null, so no reply can leave the page locked.
        this.busy = false;
        Utils.dismissProgressDialog(this);
        int action = (Integer) params[0];
        @SuppressWarnings("unchecked")
        HashMap<Object, Object> map = (HashMap<Object, Object>) params[1];
        if (map == null) {
            return;
        }

        // A non-null map is expected to contain the status key; if it is missing, unboxing it
        // throws.
        Integer obj = (Integer) map.get(ApiPaths.statusCodeKey);
        int status = obj;
        String msg = (String) map.get(ApiPaths.messageKey);
        switch (action) {
            case 20031:
                if (status != ApiPaths.lastStatus) {
                    Utils.showToast(this, getString(R.string.change_fail) + msg);
                    // On failure the header and row are reset to the last persisted nickname,
                    // undoing nothing else, because unconfirmed values were only staged in
                    // editedProfile.
                    nicknameItemText.setText(this.nickname);
                    nicknameText.setText(this.nickname);
                    break;
                } else {
                    // applyEdit must run before persistUser, which reads the confirmed value back
                    // out of profile.
                    applyEdit();
                    persistUser();
                    Utils.showToast(this, msg);
                }
                break;
            case 10091:
                if (status == ApiPaths.lastStatus) {
                    @SuppressWarnings("unchecked")
                    ArrayList<String> hobby = (ArrayList<String>) map.get("hobby");
                    // A successful hobby fetch opens the selection dialog; the save from that
                    // dialog runs later as a separate 20031 task.
                    showHobbyDialog(hobby);
                    return;
                }
                Utils.showToast(this, msg);
                break;
            case 1005:
                if (status == ApiPaths.lastStatus) {
                    showAuthDialog();
                } else {
                    Utils.showToast(this, getString(R.string.upload_fail) + msg);
                }
                PhotoFileHelper.clearCache();
                break;
            case 1013:
                if (status == ApiPaths.lastStatus) {
                    // The new avatar is shown from the local file without downloading it again. A
                    // null file or empty path leaves the current image in place.
                    if (!(this.photoFile == null || TextUtils.isEmpty(this.photoFile.getPath()))) {
                        Bitmap bitmap = BitmapFactory.decodeFile(this.photoFile.getPath());
                        avatarView.setImageBitmap(Utils.toRoundBitmap(bitmap, 0));
                    }
                    Utils.showToast(this, msg);
                } else {
                    Utils.showToast(this, getString(R.string.change_fail) + msg);
                    nicknameItemText.setText(this.nickname);
                    nicknameText.setText(this.nickname);
                }
                // Temporary image files are cleared whether the upload succeeded or failed.
                PhotoFileHelper.clearCache();
                PhotoFileHelper.clearTempPhoto();
                break;
        }
    }

    /**
     * One listener serves the title bar, all profile rows and the avatar sheet buttons. Each row
     * returns early for non-owners and opens EditActivity or ProfileSelectActivity with the
     * request code that onActivityResult maps back to a field.
     */
    private class ButtonClickListener implements View.OnClickListener {
        private ButtonClickListener() {
        }

        @Override
        public void onClick(View v) {
            Intent intent;
            switch (v.getId()) {
                case R.id.btn_nav_left:
                    finish();
                    return;
                case R.id.rl_profile_item_city:
                    if (!isSelf) return;
                    intent = new Intent();
                    intent.setClass(ProfileActivity.this, ProfileSelectActivity.class);
                    Bundle city = new Bundle();
                    city.putString("title", getString(R.string.shengzhixiashi));
                    intent.putExtras(city);
                    startActivityForResult(intent, 13);
                    return;
                case R.id.rl_profile_item_nickname:
                    if (!isSelf) return;
                    intent = new Intent();
                    intent.setClass(ProfileActivity.this, EditActivity.class);
                    Bundle editContext2 = new Bundle();
                    editContext2.putString("title", getString(R.string.nickname));
                    editContext2.putString("context", profile.getDisplayName());
                    // "editnum" is the length limit given to the editor: 20 for the name, company,
                    // job and school, 50 for the intro.
                    editContext2.putInt("editnum", 20);
                    intent.putExtras(editContext2);
                    startActivityForResult(intent, 1);
                    return;
                case R.id.ll_profile_item_shuoshuo:
                    if (!isSelf) return;
                    intent = new Intent();
                    intent.setClass(ProfileActivity.this, EditActivity.class);
                    Bundle shuoshuo = new Bundle();
                    shuoshuo.putString("title", getString(R.string.mine_signature));
                    shuoshuo.putString("context", profile.getIntro());
                    shuoshuo.putInt("editnum", 50);
                    intent.putExtras(shuoshuo);
                    startActivityForResult(intent, 2);
                    return;
                case R.id.rl_profile_item_marry:
                    if (!isSelf) return;
                    intent = new Intent();
                    intent.setClass(ProfileActivity.this, ProfileSelectActivity.class);
                    Bundle marry = new Bundle();
                    marry.putString("title", getString(R.string.marry_status));
                    intent.putExtras(marry);
                    startActivityForResult(intent, 7);
                    return;
                case R.id.rl_profile_item_hight:
                    if (!isSelf) return;
                    intent = new Intent();
                    intent.setClass(ProfileActivity.this, ProfileSelectActivity.class);
                    Bundle hight = new Bundle();
                    hight.putString("title", getString(R.string.stature));
                    intent.putExtras(hight);
                    startActivityForResult(intent, 8);
                    return;
                case R.id.rl_profile_item_weight:
                    if (!isSelf) return;
                    intent = new Intent();
                    intent.setClass(ProfileActivity.this, ProfileSelectActivity.class);
                    Bundle weight = new Bundle();
                    weight.putString("title", getString(R.string.weight));
                    intent.putExtras(weight);
                    startActivityForResult(intent, 9);
                    return;
                case R.id.rl_profile_item_sanwei:
                    if (!isSelf) return;
                    intent = new Intent();
                    intent.setClass(ProfileActivity.this, ProfileSelectActivity.class);
                    Bundle sanwei = new Bundle();
                    sanwei.putString("title", getString(R.string.xiongwei));
                    intent.putExtras(sanwei);
                    startActivityForResult(intent, 12);
                    return;
                case R.id.rl_profile_item_blood:
                    if (!isSelf) return;
                    intent = new Intent();
                    intent.setClass(ProfileActivity.this, ProfileSelectActivity.class);
                    Bundle blood = new Bundle();
                    blood.putString("title", getString(R.string.blood));
                    intent.putExtras(blood);
                    startActivityForResult(intent, 10);
                    return;
                case R.id.rl_profile_item_hobby:
                    if (!isSelf) return;
                    // Shares the busy lock with saves and uploads. The list comes back as a 10091
                    // result in refresh, where busy is cleared again.
                    if (busy)
                        return;
                    busy = true;
                    Utils.showProgressDialog(ProfileActivity.this);
                    ServiceTask task = new ServiceTask(10091, new HashMap<Object, Object>());
                    addTask(task, ProfileActivity.this);
                    return;
                case R.id.rl_profile_item_job:
                    if (!isSelf) return;
                    intent = new Intent();
                    intent.setClass(ProfileActivity.this, EditActivity.class);
                    Bundle editContext6 = new Bundle();
                    editContext6.putString("title", getString(R.string.profession));
                    editContext6.putString("context", profile.getOccupation());
                    editContext6.putInt("editnum", 20);
                    intent.putExtras(editContext6);
                    startActivityForResult(intent, 4);
                    return;
                case R.id.rl_profile_item_company:
                    if (!isSelf) return;
                    intent = new Intent();
                    intent.setClass(ProfileActivity.this, EditActivity.class);
                    Bundle editContext8 = new Bundle();
                    editContext8.putString("title", getString(R.string.company));
                    editContext8.putString("context", profile.getCompany());
                    editContext8.putInt("editnum", 20);
                    intent.putExtras(editContext8);
                    startActivityForResult(intent, 5);
                    return;
                case R.id.rl_profile_item_money:
                    if (!isSelf) return;
                    intent = new Intent();
                    intent.setClass(ProfileActivity.this, ProfileSelectActivity.class);
                    Bundle money = new Bundle();
                    money.putString("title", getString(R.string.monthly_pay));
                    intent.putExtras(money);
                    startActivityForResult(intent, 11);
                    return;
                case R.id.rl_profile_item_school:
                    if (!isSelf) return;
                    intent = new Intent();
                    intent.setClass(ProfileActivity.this, EditActivity.class);
                    Bundle editContext10 = new Bundle();
                    editContext10.putString("title", getString(R.string.school));
                    editContext10.putString("context", profile.getGraduateSchool());
                    editContext10.putInt("editnum", 20);
                    intent.putExtras(editContext10);
                    startActivityForResult(intent, 6);
                    return;
                case R.id.btn_profile_change_auth_avatar:
                    showAvatarDialog();
                    return;
                case R.id.btn_one:
                    requestStoragePermission();
                    // The three sheet buttons use break rather than return, so that
                    // cardDialog.dismiss runs after them. Every other case returns before reaching
                    // it.
                    break;
                case R.id.btn_two:
                    requestCameraPermission();
                    break;
                case R.id.btn_cancel:
                    break;
                default:
                    return;
            }
            cardDialog.dismiss();
        }
    }

}
