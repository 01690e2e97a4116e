/*
 * Shows one prop passed in the intent and lets the user apply it when its category is 4. onCreate
 * reads the prop plus the name and pid of the prop currently in use, then init fills the image,
 * VIP icon, preview, name, description and remaining-validity text. Tapping use either sends a
 * 10084 task directly or first asks, through confirmReplace, whether to replace the prop in use.
 * refresh handles the result: it clears the requesting guard, and on status 0 switches the button
 * to its used look.
 */
package com.alsania.ui;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.alsania.image.ImageLoader;
import com.alsania.domain.GoodsInfo;
import com.alsania.domain.UserInfo;
import com.alsania.net.ApiPaths;
import com.alsania.provider.ImageUrlProvider;
import com.alsania.service.RequestCenter;
import com.alsania.service.ServiceTask;
import com.alsania.utils.PrefsHelper;
import com.alsania.utils.Utils;

import java.util.HashMap;

/**
 * 我的道具详情
 *
 */
public class MyPropDetialActivity extends BaseActivity {

	private boolean requesting;
	/**
	 * Read from the "prop" serializable extra in onCreate; init dereferences it at once, so the
	 * launching intent must supply it.
	 */
	private GoodsInfo prop;//道具信息

	private ImageView propImage;//道具图标
	private ImageView vipImage;//vip等级
	private ImageView previewImage;//预览图
	private TextView nameView;//道具名
	private TextView validView;//剩余时间
	private TextView descView;//道具描述
	private Button useButton;

	/**
	 * Pid of the prop in use, from the "usingid" extra; it is 0 when the extra is absent.
	 */
	private int usingPid;
	/**
	 * Name of the prop in use; null or empty means there is nothing to replace, so use goes ahead
	 * without asking.
	 */
	private String usingName;
	/**
	 * Created in onCreate just before init, which needs it for every image.
	 */
	ImageLoader imageLoader;


	@Override
	public void init() {
		TextView titleView = (TextView)this.findViewById(R.id.tv_nav_title);
		titleView.setText(R.string.product_info);
		Button leftButton = (Button) this.findViewById(R.id.btn_nav_left);
		leftButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		propImage = (ImageView)this.findViewById(R.id.iv_prop_image);
		imageLoader.displayImage(prop.getImage(),propImage);
		vipImage = (ImageView)this.findViewById(R.id.iv_prop_vip);
		// A VIP level of 0 means no VIP icon is loaded and the view keeps its layout default.
		if(prop.getVipLevel()!=0){
			imageLoader.displayImage(ImageUrlProvider.getInstance().getVipIconUrl(prop.getVipLevel(),0),vipImage);
		}
		previewImage = (ImageView)this.findViewById(R.id.iv_propt_preview);
		// With no preview URL, the preview view is hidden instead of loaded.
		if(TextUtils.isEmpty(prop.getPreviewImage())){
			previewImage.setVisibility(View.GONE);
		}else{
			imageLoader.displayImage(prop.getPreviewImage(),previewImage);
		}
		nameView = (TextView)this.findViewById(R.id.tv_prop_name);
		nameView.setText(prop.getName());
		validView = (TextView)this.findViewById(R.id.tv_prop_valid);
		descView = (TextView)this.findViewById(R.id.tv_prop_desc);
		descView.setText(prop.getDescr());

		useButton = (Button)this.findViewById(R.id.btn_use);

		// Only category 4 gets time-based text (remain string, valid, unit, past-due string) and a
		// visible use button; other categories show remain string, owned count and the piece unit.
		if(prop.getCategory() == 4){
			validView.setText(this.getString(R.string.product_info_remain)
					+prop.getValid()+prop.getUnit()+this.getString(R.string.past_due));
			useButton.setVisibility(View.VISIBLE);
			// If this prop is the one already in use, the button shows the used state and no click
			// listener is attached.
			if(usingPid == prop.getAdminPid()){
				useButton.setBackgroundResource(R.drawable.use_prop_bg);
				useButton.setText(R.string.have_use);
			}else{
				useButton.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						if(usingName==null || "".equals(usingName)){
							useProp();
						}else {
							confirmReplace(getString(R.string.replace_product_alert) + "\""+usingName+"\"?");
						}
					}
				});
			}
		}else{
			validView.setText(this.getString(R.string.product_info_remain)
					+prop.getOwnNum()+this.getString(R.string.unit_a));
			useButton.setVisibility(View.GONE);//没有使用按钮
		}


	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The layout must be set before init, because init looks up every view.
		setContentView(R.layout.my_prop_detial);
		prop = (GoodsInfo)this.getIntent().getSerializableExtra("prop");
		usingName = this.getIntent().getStringExtra("using");
		usingPid = this.getIntent().getIntExtra("usingid",0);
		imageLoader = ImageLoader.getInstance(this.getApplicationContext());
		init();
	}


	/**
	 * 使用道具
	 */
	private void useProp(){
		// The guard blocks repeat submissions until refresh clears it.
		if(!requesting){
			requesting = true;
			UserInfo user = PrefsHelper.getUserInfo(getApplicationContext());
			HashMap<Object, Object> map = new HashMap<Object, Object>();
			map.put("admin_pid", prop.getAdminPid());
			// The same user id is sent under both uid and fuid.
			map.put("uid",user.getUid());
			map.put("fuid",user.getUid());
			// The result arrives in refresh, which also dismisses the progress dialog shown next.
			addTask(new ServiceTask(10084, map), this);
			Utils.showProgressDialog(this);
		}

	}
	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	@Override
	public void refresh(Object... params) {
		// Cleared and dismissed before the result is read, so any response, whatever its status,
		// allows another attempt.
		requesting = false;
		Utils.dismissProgressDialog(this);
		// The activity unregisters itself from the request center after every result it receives.
		RequestCenter.unregisterUi(this);
		int id = (Integer) params[0];
		HashMap<String, ?> map = (HashMap<String, ?>) params[1];
		int statuscode = (Integer) map.get(ApiPaths.statusCodeKey);
		String message = (String) map.get(ApiPaths.messageKey);
		if(id == 10084){
			// Status 0 switches the button to the used look; the message is toasted whatever the
			// status.
			if(statuscode == 0){
				useButton.setBackgroundResource(R.drawable.use_prop_bg);
				useButton.setText(R.string.have_use);
			}
			Toast.makeText(this, message,Toast.LENGTH_SHORT).show();
		}
	}

	/***
	 * 更换道具提示
	 */
	private void confirmReplace(String meg){
		// The positive button runs useProp; the negative button has no listener and only closes
		// the dialog.
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage(meg)
				.setPositiveButton(R.string.positive, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						useProp();
					}
				}).setNegativeButton(R.string.negative, null);
		builder.create().show();
	}
}
