/*
 * Collects the last registration details (nickname, avatar and birthday) for an account whose
 * credentials, register type, gender, room id and promo code arrive in the launching Intent, then
 * submits them. Tapping finish validates the form and, unless the nickname equals a fixed literal,
 * checks the nickname with task 10054. When that reply succeeds, refresh sends the registration as
 * task 10030, and taskType tells the two replies apart. The avatar passes through a chooser
 * dialog, a permission request, the gallery or camera, and a crop, each step returning to
 * onActivityResult by request code. The submitting flag blocks a second request until refresh
 * clears it.
 */
package com.alsania.ui;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.FileProvider;

import com.alsania.net.ApiPaths;
import com.alsania.permission.PermissionRequester;
import com.alsania.service.RequestCenter;
import com.alsania.service.ServiceTask;
import com.alsania.utils.AppConfig2;
import com.alsania.utils.DebugLog;
import com.alsania.utils.PhotoFileHelper;
import com.alsania.utils.SettingsManager;
import com.alsania.utils.Utils;
import com.alsania.view.timepick.TimePickerDialog;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;

/**
 * Requests go out through BaseActivity's addTask with this activity as the receiver, and their
 * replies arrive in refresh.
 */
public class NicknameAfterRegisterActivity extends BaseActivity {

    private EditText nicknameEdit;

    private Button navLeftButton;
    private Button finishButton;
    private ImageView avatarView;
    private TextView ageText;

    private Context context;

    private int screenWidth;
    /**
     * Whole years derived from birthday by Utils.getAge; init and the birthday picker always set
     * both together, and finish rejects values below 12.
     */
    private int age;
    /**
     * Read from the Intent with 1 as the default; finish accepts only 1 or 2, and the value is
     * sent unchanged in the registration map.
     */
    protected int gender;

    private int roomId;

    private Bitmap avatarBitmap;
    private String account;
    private String password;
    private String promoCode;
    private String registerType;

    /**
     * Set to 2 while the nickname check is pending and to 3 while the registration is pending;
     * refresh uses it to decide whether a success should start the registration or complete it.
     */
    private int taskType;
    private TimePickerDialog timePicker;
    private Calendar calendar;
    /**
     * Sent as a Date object in the registration map; it holds the default birth date from init
     * until the picker replaces it.
     */
    private Date birthday;
    /**
     * Empty at first, so init fills the field with the R.string.user text; finish overwrites it
     * with the trimmed input.
     */
    private String nickname = "";
    /**
     * Path of the rotated crop output; it stays null until a crop result is handled, and is then
     * put into the registration map as null.
     */
    private String avatarPath;
    /**
     * Calendar months are zero-based, so Calendar.set(1990, 5, 15) in init gives 15 June 1990 as
     * the starting birthday.
     */
    private int birthYear = 1990, birthMonth = 5, birthDay = 15;
    private String referrerShowId = "";

    private InputMethodManager inputMethodManager;
    /**
     * True while a check or registration request is outstanding; both request methods return at
     * once while it is set, and refresh clears it.
     */
    private boolean submitting;

    /**
     * Created on the first permission request and shared by the gallery and camera paths, so
     * onRequestPermissionsResult can hand results back to it.
     */
    private PermissionRequester permissionHelper;

    /**
     * Shows a full-width dialog anchored at the bottom; the first button leads to the gallery, the
     * second to the camera, and each button dismisses the dialog.
     */
    private void showAvatarDialog() {
        final Dialog dialog = new Dialog(this, R.style.dialog);
        View view = LayoutInflater.from(this).inflate(R.layout.card_dialog, null);
        TextView btnOne = (TextView) view.findViewById(R.id.btn_one);
        TextView btnTwo = (TextView) view.findViewById(R.id.btn_two);
        TextView btnCancle = (TextView) view.findViewById(R.id.btn_cancel);
        dialog.setContentView(view);
        dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        dialog.getWindow().setGravity(Gravity.BOTTOM);
        dialog.getWindow().setWindowAnimations(R.style.animationStyle);
        dialog.setCanceledOnTouchOutside(true);
        dialog.show();

        btnOne.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                requestGalleryPermission();
                dialog.dismiss();
            }
        });
        btnTwo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                requestCameraPermission();
                dialog.dismiss();
            }
        });
        btnCancle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
    }

    /**
     * The picked image comes back to onActivityResult with request code 11, where its Uri is
     * handed on for cropping.
     */
    private void openGallery() {
        Intent i = new Intent(
                Intent.ACTION_PICK,
                android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        startActivityForResult(i, 11);
    }

    /**
     * Asks the camera to write its photo to /myPhoto/temp under the storage path; the result
     * returns with request code 22, and onActivityResult reads that same file.
     */
    private void openCamera() {
        Intent cameraintent = new Intent(
                MediaStore.ACTION_IMAGE_CAPTURE);
        PackageManager packageManager = getPackageManager();// 获取一个PackageManager实例
        // The system camera package is targeted only when it has a launch intent; otherwise any
        // app that handles ACTION_IMAGE_CAPTURE may answer.
        Intent launchIntent = packageManager
                .getLaunchIntentForPackage("com.android.camera");// 查找系统相机
        if (launchIntent != null) {
            // 设置打开的包名
            cameraintent.setPackage("com.android.camera");
        }
        File toFile = new File(Utils.getStoragePath() + "/myPhoto");
        // The directory must exist before the camera can write the temp file into it.
        if (!toFile.exists()) {
            toFile.mkdirs();
        }
        // 临时文件
        File tempFile = new File(Utils.getStoragePath() + "/myPhoto/temp");
        // Removing an earlier capture means a file found at this path afterwards comes from this
        // capture.
        if (tempFile.exists()) {
            tempFile.delete(); // 删除原来的图片
        }

        Uri uri = Uri.fromFile(tempFile);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            //适配安卓7.0+系统
            String authority = ShowSelfApp.getInstance().getPackageName() + ".fileprovider";
            uri = FileProvider.getUriForFile(context, authority, tempFile);
        }

        cameraintent.putExtra(MediaStore.EXTRA_OUTPUT, uri);

        startActivityForResult(cameraintent, 22);
    }

    /**
     * Sends every collected field as task 10030 and marks taskType 3 so refresh treats a success
     * as a finished registration; the location comes from AppConfig2.
     */
    private void registerAccount() {
        if (submitting) {
            return;
        }
        // Set before the progress dialog so repeated taps, or a second call, send nothing until
        // refresh resets it.
        submitting = true;
        Utils.showProgressDialog(this, getString(R.string.registering), false, false);
        HashMap<Object, Object> map = new HashMap<Object, Object>();
        map.put("account", account);
        map.put("password", password);
        map.put("type", registerType);
        map.put("nickname", nickname);
        map.put("avatar", avatarPath);
        map.put("roomid", roomId);
        map.put("birthday", birthday);
        map.put("gender", gender);
        map.put("referee_showid", referrerShowId);
        map.put("promocode", promoCode);
        map.put("location", AppConfig2.location);
        ServiceTask task = new ServiceTask(10030, map);
        taskType = 3;
        addTask(task, this);
    }

    /**
     * Sends the trimmed nickname as task 10054 with type nickname; a success reply in refresh goes
     * on to registerAccount.
     */
    private void checkNickname() {
        if (submitting) {
            return;
        }
        submitting = true;
        Utils.showProgressDialog(this, getString(R.string.check_nickname), false, false);
        HashMap<Object, Object> map = new HashMap<Object, Object>();
        map.put("value", nickname);
        map.put("type", "nickname");
        ServiceTask task = new ServiceTask(10054, map);
        taskType = 2;
        addTask(task, this);
    }

    private void initBirthPicker() {
        // The current moment, in the picker's yyyy-MM-dd HH:mm form, is passed as the second
        // bound; the first is fixed at 1900-01-01 00:00.
        SimpleDateFormat sf = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.CHINA);
        String dateStr = sf.format(new Date());
        timePicker = new TimePickerDialog(this, new TimePickerDialog.OnTimeSelectedListener() {
            @Override
            public void onTimeSelected(Calendar cal) {
                // Birthday and age change together so the age check on finish uses the picked
                // date; the text view shows the date itself, not the age.
                birthday = cal.getTime();
                age = Utils.getAge(birthday);
                SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA);
                ageText.setText(format.format(cal.getTime()));
            }
        }, "1900-01-01 00:00", dateStr);
        // Only the date parts are offered, and scrolling does not wrap around.
        timePicker.setTimeVisible(false);
        timePicker.setLoop(false);
    }

    /**
     * Opens the gallery only once WRITE_EXTERNAL_STORAGE is granted; a denial shows the settings
     * dialog for the denied permission instead.
     */
    private void requestGalleryPermission() {
        if (permissionHelper == null) {
            permissionHelper = new PermissionRequester(this);
        }

        permissionHelper.requestPermissions(
            new String[]{android.Manifest.permission.WRITE_EXTERNAL_STORAGE},
            new com.alsania.permission.PermissionCallback() {
                @Override
                public void onGranted() {
                    openGallery();
                }

                @Override
                public void onDenied(String permission) {
                    com.alsania.permission.PermissionSettingsNavigator navigator =
                            new com.alsania.permission.PermissionSettingsNavigator(NicknameAfterRegisterActivity.this);
                    navigator.showPermissionDeniedDialog(permission);
                }
            }
        );
    }

    /**
     * Needs both CAMERA and WRITE_EXTERNAL_STORAGE before openCamera runs; each denial goes to the
     * same settings dialog used by the gallery path.
     */
    private void requestCameraPermission() {
        if (permissionHelper == null) {
            permissionHelper = new PermissionRequester(this);
        }

        String[] cameraPermissions = new String[]{
                android.Manifest.permission.CAMERA,
                android.Manifest.permission.WRITE_EXTERNAL_STORAGE
        };

        permissionHelper.requestPermissions(
            cameraPermissions,
            new com.alsania.permission.PermissionCallback() {
                @Override
                public void onGranted() {
                    openCamera();
                }

                @Override
                public void onDenied(String permission) {
                    com.alsania.permission.PermissionSettingsNavigator navigator =
                            new com.alsania.permission.PermissionSettingsNavigator(NicknameAfterRegisterActivity.this);
                    navigator.showPermissionDeniedDialog(permission);
                }
            }
        );
    }

    /**
     * Binds the views and listeners and shows the default birthday; it runs from onCreate after
     * the Intent fields are read, and before the birthday picker exists.
     */
    @Override
    public void init() {
        setContentView(R.layout.register_step3);
        navLeftButton = (Button) findViewById(R.id.btn_nav_left);
        TextView title = (TextView) findViewById(R.id.tv_nav_title);
        title.setText(getString(R.string.register_info));
        finishButton = (Button) findViewById(R.id.btn_register_finish);
        finishButton.setText(getString(R.string.finish));
        finishButton.setVisibility(View.VISIBLE);

        nicknameEdit = (EditText) findViewById(R.id.et_register_nickname);
        avatarView = (ImageView) findViewById(R.id.iv_register_avatar);
        // Shows the nickname kept in the field, or the R.string.user text while it is still empty.
        nicknameEdit.setText(!nickname.equals("") ? nickname : getString(R.string.user));

        ageText = (TextView) findViewById(R.id.et_register_age);
        SimpleDateFormat sf = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
        calendar = Calendar.getInstance();
        // Only year, month and day are replaced, so the time of day stays at the current time.
        calendar.set(birthYear, birthMonth, birthDay);
        birthday = calendar.getTime();
        age = Utils.getAge(birthday);
        ageText.setText(sf.format(calendar.getTime()));
        ageText.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                // The keyboard is hidden first so it does not cover the picker, which opens at the
                // date currently shown.
                inputMethodManager.hideSoftInputFromWindow(nicknameEdit.getWindowToken(), 0);
                timePicker.show(ageText.getText().toString());
            }
        });

        nicknameEdit.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {

            }

            @Override
            public void beforeTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {
            }

            @Override
            public void afterTextChanged(Editable arg0) {
                // Only the button's background changes here; the finish click handler runs its own
                // validation whatever this shows.
                if (arg0.length() > 0 && !TextUtils.isEmpty(ageText.getText().toString())) {
                    finishButton.setBackgroundResource(R.drawable.custom_green_button_sel);
                } else {
                    finishButton.setBackgroundResource(R.drawable.custom_green_button_dis);
                }
            }
        });

        navLeftButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                inputMethodManager.hideSoftInputFromWindow(nicknameEdit.getWindowToken(), 0);
                finish();
            }
        });
        finishButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                // Trimmed so that leading or trailing spaces count neither toward the length check
                // nor in the nickname that is sent.
                nickname = nicknameEdit.getText().toString().trim();
                if (TextUtils.isEmpty(nickname)) {
                    Utils.showToast(context, getString(R.string.input_nickname));
                    return;
                }
                // Accepts 2 to 20 characters after trimming: "a" is rejected, a 20-character name
                // passes and a 21-character one is rejected.
                if (!(nickname.length() <= 20 && nickname.length() >= 2)) {
                    Utils.showToast(context, getString(R.string.error_nickname));
                    return;
                }
                if (gender != 1 && gender != 2) {
                    Utils.showToast(context, getString(R.string.select_gender));
                    return;
                }
                if (age < 12) {
                    Utils.showToast(context, getString(R.string.error_age));
                    return;
                }
                // A nickname equal to this literal skips the availability check and registers at
                // once.
                if ("用户".equals(nickname)) {
                    registerAccount();
                } else {
                    // The keyboard is hidden before the progress dialog appears.
                    inputMethodManager.hideSoftInputFromWindow(nicknameEdit.getWindowToken(), 0);
                    checkNickname();
                }
            }
        });
        avatarView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                showAvatarDialog();
            }
        });
    }

    /**
     * A resultCode of -1 is Activity.RESULT_OK; 11 is the gallery pick, 22 the camera capture and
     * 111 the crop.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == -1 && requestCode == 11) {
            Uri selectedImageCrop = data.getData();
            if (selectedImageCrop == null) {
                Utils.showToast(this.getApplicationContext(), getString(R.string.network_get_photo_fail));
                return;
            }
            // The picked image goes to Utils.cropImage; the 111 branch below reads the crop output
            // from /myPhoto/croptemp.
            Utils.cropImage(this, selectedImageCrop, 1, 1);
        }
        if (resultCode == -1 && requestCode == 111) {// 裁剪图片成功时回调
            try {
                // The rotated file's path becomes avatarPath, and its decoded bitmap is what the
                // avatar view shows below.
                File filePath = PhotoFileHelper.rotatePhotoToDcim(this,
                        Utils.getStoragePath() + "/myPhoto/croptemp", -1);
                avatarPath = filePath.getPath();
                avatarBitmap = BitmapFactory.decodeFile(avatarPath);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        if (resultCode == -1 && requestCode == 22) {
            try {
                // The capture written to /myPhoto/temp by openCamera is rotated first, then passed
                // on for cropping with the same Uri rules as openCamera.
                File filePath = PhotoFileHelper.rotatePhotoToDcim(
                        this.getApplicationContext(), Utils.getStoragePath()
                                + "/myPhoto/temp", -1);
                Uri uri;
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    //适配安卓7.0+系统
                    String authority = ShowSelfApp.getInstance().getPackageName() + ".fileprovider";
                    uri = FileProvider.getUriForFile(this, authority, filePath);
                } else {
                    uri = Uri.fromFile(filePath);
                }
                Utils.cropImage(this, uri, 1, 1, true);
            } catch (Exception e) {
            }
        }

        // Runs after every result, so the avatar view is redrawn only once a crop has set both the
        // path and the bitmap.
        if (!TextUtils.isEmpty(avatarPath)) {
            if (avatarBitmap != null && avatarView != null) {
                avatarView.setImageBitmap(Utils.toRoundBitmap(avatarBitmap, 0.0F));
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // context and inputMethodManager are set before init because its listeners use them.
        context = this;
        inputMethodManager = (InputMethodManager) context.getSystemService(INPUT_METHOD_SERVICE);
        screenWidth = this.getWindowManager().getDefaultDisplay().getWidth();
        Intent intent = getIntent();
        // These extras are sent unchanged in the registration; roomid defaults to 0 and is passed
        // on to LoadingActivity.
        roomId = intent.getIntExtra("roomid", 0);
        registerType = intent.getStringExtra("registerType");
        account = intent.getStringExtra("account");
        password = intent.getStringExtra("password");
        gender = intent.getIntExtra("gender", 1);
        promoCode = intent.getStringExtra("promocode");
        init();
        // The picker is built after init, but it is used only when the date text is tapped.
        initBirthPicker();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        
        // permissionHelper is created lazily by the permission requests; a result arriving before
        // either request has run is ignored here.
        if (permissionHelper != null
                && permissionHelper.handlePermissionResult(requestCode, permissions, grantResults)) {
            return;
        }
    }

    @Override
    public void refresh(Object... params) {
        // The progress dialog closes and submitting resets on every reply, including a null map,
        // so the form can be sent again.
        RequestCenter.unregisterUi(this);
        Utils.dismissProgressDialog(context);
        // Clearing the flag before dispatch matters: registerAccount, called below after a
        // successful check, would otherwise return at once.
        submitting = false;
        int taskId = ((Integer) params[0]).intValue();
        HashMap<String, Object> map = (HashMap<String, Object>) params[1];
        if (map == null) {
            return;
        }
        Integer statusCode = (Integer) map.get(ApiPaths.statusCodeKey);
        String message = (String) map.get(ApiPaths.messageKey);
        if (taskId == 10030 || taskId == 10054) {
            // A finished registration marks the session as a non-visitor login and stores the
            // account and password.
            if (statusCode == 0 && taskType == 3) {
                SettingsManager settingsManager = SettingsManager.getInstance();
                settingsManager.setLoginType(0);
                settingsManager.setVisitor(false);
                settingsManager.saveAccount(0, account, password);// 保存账户信息
                Utils.showToast(this, getString(R.string.register_succ));

                DebugLog.logDebug("roomid",
                        getClass().getSimpleName() + "  roomid is " + roomId);
                // 注册成功后进入加载页
                Intent i = new Intent(this, LoadingActivity.class);
                i.putExtra("roomid", roomId);
                startActivity(i);
                ShowSelfApp.setEnableDialogs(false);
                finish();
                PhotoFileHelper.cleanUp();
            } else if (statusCode == 0 && taskType == 2) {
                registerAccount();
            } else if (statusCode != 0 && taskType == 3 || statusCode != 0 && taskType == 2) {
                Utils.showToast(this, message);
            }
        }
    }
}
