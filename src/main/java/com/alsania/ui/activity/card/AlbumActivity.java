/*
 * Hosts AlbumFragment for a user's photo album and adds a camera button that opens a bottom dialog
 * offering gallery or camera. Each choice first asks for runtime permissions through a lazily
 * created PermissionRequester, whose answer arrives via onRequestPermissionsResult. On grant, the
 * gallery is opened with request code 11111, or the camera captures into a fixed temp file with
 * code 22222. onActivityResult hands every result to the fragment, then turns a picked or captured
 * image into a file path and opens the picture preview. Counts and album reloads from outside
 * reach the fragment through updateCounts and notifyAlbumFragment.
 */
package com.alsania.ui.activity.card;

import android.app.Dialog;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.FileProvider;

import com.alsania.domain.UserPageInfo;
import com.alsania.image.ActivityLauncher;
import com.alsania.permission.PermissionCallback;
import com.alsania.permission.PermissionRequester;
import com.alsania.permission.PermissionSettingsNavigator;
import com.alsania.ui.BaseActivity;
import com.alsania.ui.R;
import com.alsania.ui.ShowSelfApp;
import com.alsania.ui.usercard.AlbumFragment;
import com.alsania.utils.DensityUtils;
import com.alsania.utils.PhotoFileHelper;
import com.alsania.utils.Utils;

import java.io.File;

/**
 * 	相册页面，承载 AlbumFragment
 *
 */
public class AlbumActivity extends BaseActivity implements View.OnClickListener {

	private Button backButton;
	private TextView cameraButton;//拍照
	private TextView titleView;
	private  int userId;
	private  boolean isOwnCard;
	private int relation,dynamicNum;
	/**
	 * The bottom dialog from the latest showCardDialog call, which onClick dismisses.
	 */
	private Dialog dialog;
	private UserPageInfo pageInfo;
	private AlbumFragment albumFragment;
	/**
	 * Created on the first permission request and kept so that onRequestPermissionsResult can
	 * route the answer to it.
	 */
	private PermissionRequester permissionRequester;
	/**
	 * Passes what, obj and arg1 of each message to refresh as its params.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (AlbumActivity.this.handler == null) {
				return;
			}
			int what = msg.what;
			AlbumActivity.this.refresh(msg.what, msg.obj, msg.arg1);
		}
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_album_own);
		Bundle bundle = getIntent().getExtras();
		// getExtras is used without a null check, so the activity must be started with extras.
		// Missing keys fall back to 0, false or null.
		userId =  bundle.getInt("id", 0);
		isOwnCard =bundle.getBoolean("isOwnCard", false);
		relation = bundle.getInt("relation", 0);
		dynamicNum = bundle.getInt("dynamicNum", 0);
		pageInfo =(UserPageInfo) bundle.getSerializable("pageInfo");
		init();
	}

	@Override
	public void init() {
		backButton = (Button) findViewById(R.id.btn_nav_left);
		backButton.setOnClickListener(this);
		cameraButton =(TextView) findViewById(R.id.tv_nav_right);
		RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) cameraButton.getLayoutParams();
		// The camera button is given a 25 dp size and shown as an icon background.
		params.width = DensityUtils.dp2px(25);
		params.width = DensityUtils.dp2px(25);
		cameraButton.setLayoutParams(params);
		cameraButton.setIncludeFontPadding(false);
		cameraButton.setBackgroundResource(R.drawable.album_camera);
		cameraButton.setVisibility(View.VISIBLE);
		cameraButton.setOnClickListener(this);
		titleView = (TextView) findViewById(R.id.tv_nav_title);
		titleView.setText(getResources().getString(R.string.user_tackphoto));
        // The fragment gets the id, page info, relation, dynamic count and ownership flag the
        // activity was started with.
        albumFragment = AlbumFragment.newInstance(userId, pageInfo, relation,
                dynamicNum, isOwnCard);
        // replace puts the fragment into fl_album, and commitAllowingStateLoss lets the commit go
        // through even after the state was saved.
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.fl_album, albumFragment, "AlbumFragment")
                .addToBackStack("AlbumFragment").commitAllowingStateLoss();
	}
	
	/** 显示选择相册或相机的底部对话框
	 *
	 */
	private void showCardDialog() {
		// A new dialog is built on every tap and stored in the field, so onClick dismisses the one
		// currently shown.
		dialog = new Dialog(this, R.style.dialog);
		View view = LayoutInflater.from(this).inflate(R.layout.card_dialog,
				null);
		TextView btn_one = (TextView) view.findViewById(R.id.btn_one);
		TextView btn_two = (TextView) view.findViewById(R.id.btn_two);
		TextView btn_cancel = (TextView) view.findViewById(R.id.btn_cancel);
		dialog.setContentView(view);
		Window window = dialog.getWindow();
		window.setLayout(LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		window.setGravity(Gravity.BOTTOM);
		window.setWindowAnimations(R.style.animationStyle);
		dialog.setCanceledOnTouchOutside(true);
		dialog.show();
		// Its three buttons reach this activity's onClick, which tells them apart by view id.
		btn_one.setOnClickListener(this);
		btn_two.setOnClickListener(this);
		btn_cancel.setOnClickListener(this);
	}

	/** 请求相机与存储权限
	 *
	 */
	private void requestCameraPermission() {
		if (permissionRequester == null) {
			permissionRequester = new PermissionRequester(this);
		}
		// The camera is opened only when both permissions are granted. A denial shows a dialog
		// leading to the settings.
		permissionRequester.requestPermissions(
				new String[]{ "android.permission.CAMERA",
						"android.permission.WRITE_EXTERNAL_STORAGE" },
				new PermissionCallback() {
					@Override
					public void onGranted() {
						openCamera();
					}

					@Override
					public void onDenied(String message) {
						new PermissionSettingsNavigator(AlbumActivity.this)
								.showPermissionDeniedDialog(message);
					}
				}
		);
	}

	/** 启动系统相机
	 *
	 */
	private void openCamera() {
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		// com.android.camera is targeted only when it is installed; otherwise any app that handles
		// image capture can answer.
		if (getPackageManager().getLaunchIntentForPackage("com.android.camera") != null) {
			intent.setPackage("com.android.camera");
		}
		// Ensures the myPhoto folder exists and removes an old temp file, so the file read in
		// onActivityResult comes from this capture.
		File file = new File(Utils.getStoragePath() + "/myPhoto");
		if (!file.exists()) {
			file.mkdirs();
		}
		file = new File(Utils.getStoragePath() + "/myPhoto/temp");
		if (file.exists()) {
			file.delete();
		}
		intent.putExtra(MediaStore.EXTRA_OUTPUT, Build.VERSION.SDK_INT >= Build.VERSION_CODES.N
				? FileProvider.getUriForFile(this,
						ShowSelfApp.getInstance().getPackageName() + ".fileprovider", file)
				: Uri.fromFile(file));
		startActivityForResult(intent, 22222);
	}
	
	/** 请求存储权限
	 *
	 */
	private void requestGalleryPermission() {
		if (permissionRequester == null) {
			permissionRequester = new PermissionRequester(this);
		}
		permissionRequester.requestPermissions(
				new String[]{ "android.permission.WRITE_EXTERNAL_STORAGE" },
				new PermissionCallback() {
					@Override
					public void onGranted() {
						openGallery();
					}

					@Override
					public void onDenied(String message) {
						new PermissionSettingsNavigator(AlbumActivity.this)
								.showPermissionDeniedDialog(message);
					}
				}
		);
	}

	/** 启动系统相册
	 *
	 */
	private void openGallery() {
		// The picked image comes back with request code 11111 and its URI in the result data.
		Intent intent = new Intent(Intent.ACTION_PICK,
				MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
		startActivityForResult(intent, 11111);
	}



	/**
	 * Returns null for a null URI, a scheme other than file or content, a null or empty cursor, or
	 * a missing DATA column. A null scheme is treated as a plain file path.
	 */
	public String getPathFromUri(Uri mealUri) {

		String img_path = null;
		if (mealUri == null) {
			return null;
		}
		String scheme = mealUri.getScheme();
		if (scheme == null || "file".equals(scheme)) {
			img_path = mealUri.getPath();
		} else if ("content".equals(scheme)) {
			String[] filePathColumn = {MediaStore.Images.Media.DATA};
			Cursor cursor = getContentResolver().query(mealUri, filePathColumn,
					null, null, null);
			if (cursor != null) {
				if (cursor.moveToFirst()) {
					int columnIndex = cursor.getColumnIndex(filePathColumn[0]);
					if (columnIndex > -1)
						img_path = cursor.getString(columnIndex);
				}

				// The cursor is closed whether or not a row was found.
				cursor.close();
			}
		}
		return img_path;
	}
	
	/**
	 * 卡片页取到相片数和动态数后更新到相册页面
	 */
	public void updateCounts(int photoNum, int dynamicNum) {
		// The photo count is stored on pageInfo only when it exists, but the fragment is updated
		// either way with whatever pageInfo holds.
		this.dynamicNum = dynamicNum;
		if (pageInfo != null) {
			pageInfo.setPhotoNum(photoNum);
		}
		if (albumFragment != null) {
			albumFragment.updateData(pageInfo, dynamicNum);
		}
	}

	public void notifyAlbumFragment(int id, int code) {
		// albumFragment is created in init during onCreate, so this must not be called earlier.
		albumFragment.loadAlbum(id, code, true);
	}

	/**
	 * 	处理相册选取或拍照返回的图片
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// The fragment sees every result first, including cancelled ones and codes this activity
		// does not handle.
		if (albumFragment != null) {
			albumFragment.onActivityResult(requestCode, resultCode, data);
		}
		// path stays empty for cancelled results, for other request codes and for a URI that can't
		// be resolved, and the isEmpty check below then ends the method.
		String path = "";
		if (resultCode == RESULT_OK && requestCode == 11111) {
			Uri uri = data.getData();
			if (uri == null) {
				Utils.showToast(R.string.network_get_photo_fail);
			} else {
				path = getPathFromUri(uri);
			}

		} else if (resultCode == RESULT_OK && requestCode == 22222) {
			// The captured temp file is handed to PhotoFileHelper.rotatePhotoToDcim, and the file
			// it returns is previewed.
			File photo = PhotoFileHelper.rotatePhotoToDcim(this, Utils.getStoragePath()
					+ "/myPhoto/temp", -1);
			path = photo.getAbsolutePath();
		}
		if (TextUtils.isEmpty(path)) {
			return;
		}
		ActivityLauncher.openPicturePreview(this, path);
	}
	
	@Override
	public void refresh(Object... params) {
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_nav_left:
			finish();
			break;
		case R.id.btn_one://相册
			requestGalleryPermission();
			dialog.dismiss();
			break;
		case R.id.btn_two://相机
			requestCameraPermission();
			dialog.dismiss();
			break;
		case R.id.btn_cancel:
			dialog.dismiss();
			break;
		// Shows the gallery or camera choice; the three cases above handle that dialog's buttons.
		case R.id.tv_nav_right://拍照按钮
				showCardDialog();
			
			break;

		default:
			break;
		}
	}
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// The new intent is forwarded only once init has created the fragment.
		if(albumFragment != null){
			albumFragment.handleNewIntent(intent);
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back closes the activity directly, so the back stack entry added in init is not popped
		// first; super still receives the event.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			this.finish();
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * 权限结果回调
	 */
	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		// permissionRequester is created lazily, so it is null until a request was made.
		if (permissionRequester != null) {
			permissionRequester.handlePermissionResult(requestCode, permissions, grantResults);
		}
	}

}
