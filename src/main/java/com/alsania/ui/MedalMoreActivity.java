/*
 * Shows one user's medals, with a level icon and a medal count, starting from data in the
 * launching Intent and refreshing it from the server. onCreate reads the extras and calls init,
 * which builds the views and the MedalListAdapter. The position extra picks both the screen title
 * and which set of response keys is read. When the viewer is the logged-in user, the adapter runs
 * in mode 1 and a row can toggle a medal; on success the list is cleared and reloaded through
 * loadMedalList. MedalImageListener sizes level icons to a fixed height while keeping their aspect
 * ratio.
 */
package com.alsania.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.alsania.image.ImageLoader;
import com.alsania.adapter.MedalListAdapter;
import com.alsania.domain.MedalPropsParser;
import com.alsania.domain.UserInfo;
import com.alsania.domain.VehiclePropsParser;
import com.alsania.http.HttpRequest;
import com.alsania.http.OnRequestFinishListener;
import com.alsania.http.RequestParams;
import com.alsania.net.ApiPaths;
import com.alsania.show.bean.MedalListBean;
import com.alsania.utils.DensityUtils;
import com.alsania.utils.PrefsHelper;
import com.alsania.utils.Utils;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * @ClassName: MedalMoreActivity
 * @Description: 获取更多荣誉列表
 * 
 */
public class MedalMoreActivity extends BaseActivity{

	private Button backButton;
	private TextView titleView;
	private ImageLoader imageLoader;
	private ListView gloryListView;
	private MedalListAdapter adapter;
	/**
	 * Starts empty, but onCreate replaces it with the "list" extra, which may be null, and each
	 * successful load replaces it again.
	 */
	private ArrayList<MedalListBean> medalList = new ArrayList<MedalListBean>();
	private  UserInfo userManager;			 //用户管理类
    private  int medalNum;                   //荣誉数量
	private  int userId;
	private  int position;
	private  LinearLayout userMedalLayout;
	private  TextView levelTitleView;
	private  TextView medalNumView;
	private  TextView medalNumTextView;
	private  ImageView levelImageView;
	private  String levelUrl;
	/**
	 * Set to 1 in init only when userId matches the logged-in user's id. The adapter receives it
	 * once, by value, at construction, so later changes do not reach the rows.
	 */
	private  int viewMode = 0; //0:自己查看别人  1:自己查看自己
	private  MedalClickListener clickListener;
	/**
	 * One listener serves both the row toggle controls and the back button. The row views must
	 * carry their MedalListBean as the view tag, because the cast reads it from there.
	 */
	private class MedalClickListener implements  View.OnClickListener{

		@Override
		public void onClick(View v) {
			switch(v.getId()){
			    case R.id.user_card_motoring_use1:
				case R.id.user_card_motoring_use2:{
					MedalListBean medal = (MedalListBean)v.getTag();
					toggleMedal(medal);
				}
				break;
				case R.id.btn_nav_left: {
					finish();
				}
				break;
			}
		}
	}

	/**
	 * Requests the medals for userId as a fixed first page (start 0, 20 records) and hands the
	 * parsed map to onMedalListLoaded.
	 */
	private void loadMedalList() {
		RequestParams params = new RequestParams();
		params.put("anchor_uid", userId);
		params.put("type", 2);
		params.put("startindex", 0);
		params.put("recordnum", 20);
		String path = HttpRequest.sign("serv_getprop_shall.php", 0);
		MedalPropsParser parser = new MedalPropsParser();
		new HttpRequest(path, params, parser, this).sendAsync(new OnRequestFinishListener() {
			@Override
			public void onRequestFinish(HttpRequest request, Object result) {
				HashMap<Object, Object> map = (HashMap<Object, Object>) result;
				onMedalListLoaded(map);
			}
		});
	}

	/**
	 * Sends the medal's id and its current use status with action 52, so the request reflects what
	 * the row last showed. The result goes to onMedalActionResult with isShow true.
	 */
	private void toggleMedal(MedalListBean medal) {
		RequestParams params = new RequestParams();
		params.put("admin_pid", medal.getMedal_id());
		params.put("status", medal.getIs_use());
		params.put("action", 52);
		params.put("uid", userId);
		params.put("roomid", 7000000);
		String path = HttpRequest.sign("serv_interact_shall.php", 0);
		VehiclePropsParser parser = new VehiclePropsParser();
		new HttpRequest(path, params, parser, this).sendAsync(new OnRequestFinishListener() {
			@Override
			public void onRequestFinish(HttpRequest request, Object result) {
				HashMap<Object, Object> map = (HashMap<Object, Object>) result;
				onMedalActionResult(map, true);
			}
		});
	}

	/**
	 * A null map returns silently. On the success status, position 7 reads the anchor_ keys and
	 * position 6 the user_ keys. Any other position leaves medalList, levelUrl and medalNum
	 * unchanged, yet the header and adapter are still refreshed with those old values.
	 */
	private void onMedalListLoaded(HashMap<Object, Object> map) {
		if(map == null){
			return;
		}
		int nStatus = (int) map
				.get(ApiPaths.statusCodeKey);
		String message = (String) map.get(ApiPaths.messageKey);
		if (nStatus == ApiPaths.lastStatus) {
			adapter.notifyDataSetChanged();
			if(position == 7){
				medalList = (ArrayList<MedalListBean>) map.get("anchor_medal");
				levelUrl = (String) map.get("anchor_level_url");
				medalNum = (int) map.get("anchor_medal_num");
			}else if(position == 6){
				medalList = (ArrayList<MedalListBean>) map.get("user_medal");
				levelUrl = (String) map.get("user_level_url");
				medalNum = (int) map.get("user_medal_num");
			}
			imageLoader.displayImage(levelUrl, levelImageView, new MedalImageListener(levelImageView));
			medalNumTextView.setText(medalNum+getResources().getString(R.string.medal_more_numtext));
			adapter.setData(medalList);
		}else{
			Utils.showToast(this, message);
		}
	}

	/**
	 * On success the current list is cleared before loadMedalList fetches a new one. With isShow
	 * false it would stop after clearing, without the toast or the reload. Any other status only
	 * shows the server's message.
	 */
	private void onMedalActionResult(HashMap<Object, Object> map, Boolean isShow) {
		if(map == null){
			return;
		}
		int nStatus = (int) map
				.get(ApiPaths.statusCodeKey);
		String message = (String) map.get(ApiPaths.messageKey);
		if (nStatus == ApiPaths.lastStatus) {
			if(medalList!=null){
				medalList.clear();
			}
			if(!isShow){
				return;
			}
			Utils.showToast(this, message);
			loadMedalList();
		}else{
			Utils.showToast(this, message);
		}
	}

	@Override
	public void init() {
		backButton = (Button) findViewById(R.id.btn_nav_left);
		titleView = (TextView) findViewById(R.id.tv_nav_title);
		levelTitleView = (TextView) findViewById(R.id.tv_medal_more_level);
		userMedalLayout = (LinearLayout) findViewById(R.id.ll_user_medal);
		medalNumView = (TextView) findViewById(R.id.tv_medal_num);
		levelImageView =  (ImageView)findViewById(R.id.iv_medal_more_level);
		medalNumTextView = (TextView)findViewById(R.id.tv_medal_num_text);
		if(position == 7){
			titleView.setText(getResources().getString(R.string.anchor_medal_tip));
			levelTitleView.setText(getResources().getString(R.string.medal_more_star_level));
		}else if(position == 6){
			titleView.setText(getResources().getString(R.string.user_medal_tip));
			levelTitleView.setText(getResources().getString(R.string.medal_more_user_level));
		}

		medalNumView.setText(getResources().getString(R.string.medal_more_num));
		titleView.setSelected(true);
	    // Shows the icon from the Intent's level_url at once, before any server data arrives.
	    imageLoader.displayImage(levelUrl, levelImageView,new MedalImageListener(levelImageView));
		medalNumTextView.setText(medalNum+getResources().getString(R.string.medal_more_numtext));

		backButton.setOnClickListener(clickListener);
		gloryListView = (ListView) findViewById(R.id.lv_glory_user);
		// The own-medal section is hidden by default and is revealed only in mode 1.
		userMedalLayout.setVisibility(View.GONE);
		if(userId == userManager.getUserId()){
			viewMode = 1;
			userMedalLayout.setVisibility(View.VISIBLE);
		}
		adapter = new MedalListAdapter(this,viewMode,clickListener);
		gloryListView.setAdapter(adapter);
		adapter.setData(medalList);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.medal_more_layout);
		Intent intent = getIntent();
		medalList = (ArrayList<MedalListBean>) intent.getSerializableExtra("list");
		userId = intent.getIntExtra("id",0);
		position = intent.getIntExtra("position", 0);
		medalNum = intent.getIntExtra("medal_num",0);
		levelUrl = intent.getStringExtra("level_url");
		imageLoader = ImageLoader.getInstance(this);
		userManager = PrefsHelper.loadLoginUser(this);//用户管理类
		// The listener has to exist before init, which hands it to the back button and to the
		// adapter.
		clickListener = new MedalClickListener();
		init();
	}

	@Override
	public void refresh(Object... params) {

	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onStop() {
		super.onStop();
	}


	/**
	 * 荣誉等级图标加载监听，按图片比例设置尺寸
	 */
	private class MedalImageListener implements ImageLoader.ImageListener{

		private ImageView imageView;
		private LinearLayout.LayoutParams layoutParams;

		public MedalImageListener(ImageView imageView) {
			this.imageView = imageView;
			// One LayoutParams object is reused, so each response overwrites the same height,
			// width and margin.
			layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		}

		@Override
		public void onErrorResponse(VolleyError error) {

		}

		/**
		 * Responses without a bitmap are ignored. Otherwise the height is fixed at 15dp and the
		 * width in dp is scaled by the bitmap's aspect ratio using integer division: a 60×20
		 * bitmap gives 60*15/20 = 45dp, and a 50×20 one gives 37dp. A 4dp left margin sets the
		 * icon apart.
		 */
		@Override
		public void onResponse(ImageLoader.ImageContainer response, boolean isImmediate) {
			if (response != null && response.getBitmap() != null) {
				layoutParams.height = DensityUtils.dip2px(MedalMoreActivity.this, 15);
				layoutParams.width = DensityUtils.dip2px(MedalMoreActivity.this, response.getBitmap().getWidth() * 15 / response.getBitmap().getHeight());
				layoutParams.leftMargin = DensityUtils.dip2px(MedalMoreActivity.this, 4);
				imageView.setLayoutParams(layoutParams);
				imageView.setImageBitmap(response.getBitmap());
			}
		}
	}

}
