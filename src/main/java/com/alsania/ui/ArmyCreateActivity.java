/*
 * Lets the user create an army group from an icon image, a two-character CJK name and an
 * announcement. The icon view asks for storage permission and opens the gallery with request code
 * 1; onActivityResult handles that pick, which is compressed through a callback, and request 111,
 * which reads a crop file at a fixed storage path. For jpg or png files it shows the preview and
 * stores iconData and iconPath. The create button needs a non-empty two-character CJK name and a
 * non-null iconData before submitCreate uploads the fields and the icon file, and onCreateResult
 * opens TeamPersonActivity with the new group id on success and closes this screen.
 */
package com.alsania.ui;

import android.Manifest;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.alsania.callback.FileCallback;
import com.alsania.domain.ResponseMapRequest;
import com.alsania.domain.UserInfo;
import com.alsania.http.HttpRequest;
import com.alsania.http.OnRequestFinishListener;
import com.alsania.http.RequestParams;
import com.alsania.net.ApiPaths;
import com.alsania.net.ServerApi;
import com.alsania.permission.PermissionCallback;
import com.alsania.permission.PermissionRequester;
import com.alsania.show.bean.ArmyCreateBean;
import com.alsania.utils.Base64Utils;
import com.alsania.utils.PhotoFileHelper;
import com.alsania.utils.PrefsHelper;
import com.alsania.utils.Utils;

import java.io.File;
import java.util.HashMap;

/**
 * 创建兵团活动
 */
public class ArmyCreateActivity extends BaseActivity implements View.OnClickListener{
	/**
	 * Set in submitCreate and cleared in onCreateResult, so a second tap while a create is pending
	 * sends nothing.
	 */
	private boolean submitting; //是否正在提交创建
	private Button createButton;
	private EditText nameEdit;
	private EditText noticeEdit;
	private TextView titleView;
	private TextView leftTitleView;
	private UserInfo user;
	private ImageView iconView;
	
	private String armyName;
	private String announcement;
	private String avatarData;
	/**
	 * Holds "data:image/jpg;" or "data:image/png;" followed by the Base64 of the file; a non-null
	 * value is the check onClick uses for an accepted icon.
	 */
	private String iconData;
	private String iconPath; //头像文件
	
	private int screenWidth;
	
	private Handler handler = new Handler(){
		@Override
		public void handleMessage( Message msg) {
			if (handler==null) {
				return;
			}
			int what = msg.what;
			refresh(msg.what, msg.obj, msg.arg1);
		}
	};
	
	@Override
	protected void onCreate( Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_army_create);
		submitting = false;
		init();
	}
	
	@Override
	public void init() {
		user = PrefsHelper.loadLoginUser(getApplicationContext());
		nameEdit = (EditText) findViewById(R.id.editText_army_create_name);
		noticeEdit = (EditText) findViewById(R.id.editText_army_notic);
		createButton = (Button) findViewById(R.id.button_army_create);
		titleView = (TextView) findViewById(R.id.textView_army_title_center);
		leftTitleView = (TextView) findViewById(R.id.textView_army_title_left);
		iconView = (ImageView) findViewById(R.id.imageView_army_create_icon);
		titleView.setText(getResources().getString(R.string.army_create_title));
		createButton.setText(getResources().getString(R.string.army_create_button));
		iconView.setOnClickListener(this);
		leftTitleView.setOnClickListener(this);
		createButton.setOnClickListener(this);
		screenWidth = getWindowManager().getDefaultDisplay().getWidth();
	}

	@Override
	protected void onActivityResult( int requestCode,  int resultCode,  Intent data) {
		// Code 1 matches the Utils.openGallery call in requestPickPhoto.
		if (resultCode == RESULT_OK && requestCode == 1) {
			String imagePath = null;
			// data is read without a null check, so a RESULT_OK reply must include an intent.
			Uri uri = data.getData();
			if (uri != null) {
				imagePath = PhotoFileHelper.getImagePath(this, uri);
				// iconData and iconPath change only when this callback runs, so a create tapped
				// earlier sees the previous icon.
				Utils.compressImage(this, imagePath, new FileCallback() {
					
					@Override
					public void onFileReady(File file) {
						try {
							String imgData = null;
							Bitmap bmp = null;
							// The format comes from the file name suffix: "a.jpg" and "b.png" are
							// accepted, while "c.jpeg" does not end in "jpg" and is rejected.
							if (file.getName().endsWith("jpg")) {
								imgData = "data:image/jpg;"
										+ Base64Utils.encodeFile(file.getPath());
								bmp = BitmapFactory.decodeFile(file.getPath());
								iconView.setImageBitmap(bmp);
							} else if (file.getName().endsWith("png")) {
								imgData = "data:image/png;"
										+ Base64Utils.encodeFile(file.getPath());
								bmp = BitmapFactory.decodeFile(file.getPath());
								iconView.setImageBitmap(bmp);
							}else {
								Utils.showToast(ArmyCreateActivity.this, getResources().getString(R.string.army_create_icon_fotmat_error));
								// A rejected file clears iconData, so creation is refused until a
								// valid image is chosen; iconPath keeps its previous value.
								iconData = null;
								return;
							}
							iconData = imgData;
							iconPath = file.getPath();
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				});
			} else {
				Utils.showToast(this, R.string.network_get_photo_fail);
			}
		} else if (resultCode == RESULT_OK && requestCode == 111) {

			try {
				File file = PhotoFileHelper.rotatePhotoToDcim(this,
						Utils.getStoragePath() + "/myPhoto/croptemp", -1);
				String imgData = null;
				Bitmap bmp = null;
				// The type is judged by the returned file's name, but the bytes encoded and
				// decoded always come from the fixed croptemp path.
				if (file.getName().endsWith("jpg")) {
					imgData = "data:image/jpg;"
							+ Base64Utils.encodeFile(Utils.getStoragePath() + "/myPhoto/croptemp");
					bmp = BitmapFactory.decodeFile(Utils.getStoragePath()
							+ "/myPhoto/croptemp");
					iconView.setImageBitmap(bmp);
				} else if (file.getName().endsWith("png")) {
					imgData = "data:image/png;"
							+ Base64Utils.encodeFile(Utils.getStoragePath() + "/myPhoto/croptemp");
					bmp = BitmapFactory.decodeFile(Utils.getStoragePath()
							+ "/myPhoto/croptemp");
					iconView.setImageBitmap(bmp);
				}else {
					Utils.showToast(this, getResources().getString(R.string.army_create_icon_fotmat_error));
					iconData = null;
					return;
				}
				iconData = imgData;
				iconPath = Utils.getStoragePath() + "/myPhoto/croptemp";
			} catch (Exception e) {
				e.printStackTrace();
			}

		} else {
			super.onActivityResult(requestCode, resultCode, data);
		}
	}

	/**
	 * 提交兵团创建
	 */
	private void submitCreate(){
		// The loading dialog is shown before the submitting check; onCreateResult dismisses it
		// when the reply arrives.
		Utils.showLoading(this);
		if (!submitting) {
			submitting = true;
			RequestParams params = new RequestParams();
			params.put("announcement", announcement);
			params.put("armyName", armyName);
			// The uid is sent as a string by concatenating it with "".
			params.put("createUid", user.getUid()+"");
			// The upload is the file the icon was read from: the picked photo or the crop.
			params.addFile("file", "application/octet-stream", iconPath, "tracker.txt");
			String url = ServerApi.getInstance().buildUrl("armyservice/armygroupinfo/saveCustArmyGroupInfoWithImage.do");
			OnRequestFinishListener requestListener = new OnRequestFinishListener() {
				@SuppressWarnings("unchecked")
				@Override
				public void onRequestFinish( HttpRequest request,
						 Object responseData) {
					onCreateResult((HashMap<Object, Object>) responseData);
				}
			};
			HttpRequest request = new HttpRequest(url, params, new ResponseMapRequest(), this);
			request.getAsync(requestListener);
		}
	}
	
	/**
	 * 处理创建兵团的返回结果
	 */
	private void onCreateResult( HashMap<Object, Object> responseData) {
		Utils.dismissLoading(this);
		// The dialog and the flag are cleared before the null check, so a failed request still
		// allows a retry.
		submitting = false;
		if (responseData == null)
			return;
		int statusCode = ((Integer) responseData.get(ApiPaths.statusCodeKey))
				.intValue();
		String message = (String) responseData.get(ApiPaths.messageKey);
		if (statusCode == ApiPaths.lastStatus) {
			ArmyCreateBean bean = (ArmyCreateBean) responseData
					.get("armycreate");
			// Without a bean in the reply the success toast still shows and the screen still
			// closes, but no group screen is opened.
			if(bean!=null){
				int groupId = bean.getArmyGroupId();
				Intent  intent = new Intent(ArmyCreateActivity.this,TeamPersonActivity.class);
				intent.putExtra("jid", groupId);
				startActivity(intent);
			}
			Utils.showToast(this,  getResources().getString(R.string.army_create_succeed));
			finish(); 
		} else {
			Utils.showToast(this, message);
		}
	}
	
	/**
	 * Tests one UTF-16 char at a time, so characters outside the Basic Multilingual Plane arrive
	 * as surrogate halves and never match these blocks.
	 */
	public boolean isCjkChar( char c) {
		  Character.UnicodeBlock unicodeBlock = Character.UnicodeBlock.of(c);
		  return (unicodeBlock == Character.UnicodeBlock.CJK_UNIFIED_IDEOGRAPHS)
		      || (unicodeBlock == Character.UnicodeBlock.CJK_COMPATIBILITY_IDEOGRAPHS)
		      || (unicodeBlock == Character.UnicodeBlock.CJK_UNIFIED_IDEOGRAPHS_EXTENSION_A)
		      || (unicodeBlock == Character.UnicodeBlock.HALFWIDTH_AND_FULLWIDTH_FORMS);
		}
	
	/**
	 * Returns true for an empty string; onClick checks for emptiness before calling this.
	 */
	public boolean isCjkText( String text) {
		  char[] chars = text.toCharArray();
		  for (int i = 0; i < text.length(); i++) {
		    if (!isCjkChar(chars[i]))
		    	return false;
		  }
		  return true;
		}

	/**
	 * 请求选择图片
	 */
	private void requestPickPhoto() {
		PermissionRequester requester = new PermissionRequester(this);
		// Only the gallery pick is gated by this permission; a denial does nothing.
		String[] permissions = { Manifest.permission.WRITE_EXTERNAL_STORAGE };
		requester.requestPermissions(permissions, new PermissionCallback() {

			@Override
			public void onGranted() {
				Utils.openGallery(ArmyCreateActivity.this, 1);
			}

			@Override
			public void onDenied(String message) {
	
			}
		});
	}

	@Override
	public void onClick( View v) {
		switch (v.getId()) {
		case R.id.imageView_army_create_icon:
			requestPickPhoto();
			break;
		case R.id.textView_army_title_left:
			Utils.hideKeyboard(this);
			finish();
			break;
		case R.id.button_army_create:
			String name = nameEdit.getText().toString();
			String notice = noticeEdit.getText().toString();
			if (!TextUtils.isEmpty(name)) {
				// Example: "ab" fails the CJK test and clears the field; two CJK ideographs pass;
				// three fail the length test and also clear the field.
				if (isCjkText(name)&&name.length()==2) {
					if (iconData != null) {
						armyName = name;
						announcement = notice;
						avatarData = iconData;
						submitCreate();
					}else {
						Utils.showToast(this, getResources().getString(R.string.army_create_noav));
					}
				}else {
					Utils.showToast(this, getResources().getString(R.string.army_create_notext));
					nameEdit.setText("");
				}
			} else {
				Utils.showToast(this, getResources().getString(R.string.army_create_noname));
			}
			break;

		default:
			break;
		}
	}

	/**
	 * Left empty; the create reply is handled by the request listener in submitCreate.
	 */
	@Override
	public void refresh(Object... param) {
		
	}

}
