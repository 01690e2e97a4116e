/*
 * Lists a user's vehicle props from the Intent's "list" extra and lets the owner act on them
 * through server requests. onCreate reads the extras and calls init, which sets the view mode from
 * whether userId is the logged-in user, shows an empty-state prompt for an empty list, and builds
 * PropListAdapter2 with the shared click listener. Row buttons start three flows: using a prop,
 * which replaces the list from the response; renewing a prop through a detail dialog and a
 * confirmation; and choosing a new plate from a popup filled by its own request. finish always
 * reports RESULT_OK to the caller.
 */
package com.alsania.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.ScrollView;
import android.widget.TextView;

import com.alsania.image.ImageLoader;
import com.alsania.adapter.PlateNumAdapter;
import com.alsania.adapter.PropListAdapter2;
import com.alsania.domain.MedalPropsParser;
import com.alsania.domain.PlatePropsParser;
import com.alsania.domain.UserInfo;
import com.alsania.domain.VehiclePropsParser;
import com.alsania.http.HttpRequest;
import com.alsania.http.OnRequestFinishListener;
import com.alsania.http.RequestParams;
import com.alsania.image.ActivityLauncher;
import com.alsania.image.DialogManager;
import com.alsania.net.ApiPaths;
import com.alsania.show.bean.PropShallBean;
import com.alsania.utils.DensityUtils;
import com.alsania.utils.PrefsHelper;
import com.alsania.utils.Utils;
import com.alsania.view.DialogHelper;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * @ClassName: MotoringMoreActivity
 * @Description: 获取更多坐驾对象
 */
public class MotoringMoreActivity extends BaseActivity{

	private Button backButton;
	private TextView titleView;
	private ImageLoader imageLoader;
	private ListView listView;
	private PropListAdapter2 adapter;
	/**
	 * Replaced by the Intent extra in onCreate, which can be null, and later by each successful
	 * response.
	 */
	private ArrayList<PropShallBean> propList = new ArrayList<PropShallBean>();
	/**
	 * Rebuilt on every plate fetch. onPlateListLoaded always puts a blank PropShallBean at index
	 * 0, so popup positions map straight onto this list.
	 */
	private ArrayList<PropShallBean> plateList = new ArrayList<PropShallBean>();
	private  UserInfo userManager;			//用户管理类
	private  int userId =0;
	private  int viewMode = 0; //0:自己查看别人  1:自己查看自己
	private  MotoringClickListener clickListener;
	private PlateNumAdapter platePopupAdapter;
	private PopupWindow platePopupWindow;
	private ListView platePopupList;
	/**
	 * Set in changePlate and cleared at the start of onPropChanged, so a second plate choice is
	 * dropped while one request is still pending.
	 */
	private boolean requesting = false;
	/**
	 * 点击监听器
	 */
	private class MotoringClickListener implements  View.OnClickListener{

		/**
		 * Ids come in pairs that share one action. The use and cancel buttons carry their
		 * PropShallBean as the view tag. The plate button is passed on whole, so the popup can
		 * anchor to it and later read its tag.
		 */
		@Override
		public void onClick(View v) {

			switch(v.getId()){
				case R.id.user_card_motoring_use1:
				case R.id.user_card_motoring_use2:
					PropShallBean prop = (PropShallBean)v.getTag();
					useProp(prop);
					break;
				case R.id.switch_plate_num1:
				case R.id.switch_plate_num2:
					fetchPlateNumbers(v);
					break;
				case R.id.user_card_motoring_cancleuser1:
				case R.id.user_card_motoring_cancleuser2:{
					// When this returns true, the prop dialog is skipped.
					if(DialogManager.tryShowPatriarchalDialog(MotoringMoreActivity.this)) {
						break;
					}
					PropShallBean propshall = (PropShallBean)v.getTag();
					showPropDialog(propshall);
				}
					break;
				case R.id.btn_nav_left:{
					finish();
				}
				break;
			}
		}
	}

	/**
	 * Called only from init, so it reflects the list passed in the Intent. A null or empty list
	 * shows the empty-view root with the no_more_motor prompt.
	 */
	private void updateEmptyView(){
		View v = findViewById(R.id.ll_empty_view_root);
		if(propList!=null && propList.size()>0){
			v.setVisibility(View.GONE);
		} else {
			v.setVisibility(View.VISIBLE);

			TextView textView = (TextView) v.findViewById(R.id.tv_empty_view_prompt);
			textView.setText(R.string.no_more_motor);
		}
	}

	/**
	 * Fetches a fixed first page (start 0, 20 records) for userId. onPropsLoaded then reads the
	 * list from the vehiclePropsBean key.
	 */
	private void loadPropList() {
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
				onPropsLoaded(map);
			}
		});
	}

	/**
	 * Sends the prop's admin_pid and its current status with action 40. onPropUseResult receives
	 * isShow true, so the server's message is shown on success and on failure alike.
	 */
	private void useProp(PropShallBean prop) {
		RequestParams params = new RequestParams();
		params.put("admin_pid", prop.getAdmin_pid());
		params.put("status", prop.getStatus());
		params.put("action", 40);
		params.put("uid", userId);
		params.put("roomid", 7000000);
		String path = HttpRequest.sign("serv_interact_shall.php", 0);
		VehiclePropsParser parser = new VehiclePropsParser();
		new HttpRequest(path, params, parser, this).sendAsync(new OnRequestFinishListener() {
			@Override
			public void onRequestFinish(HttpRequest request, Object result) {
				HashMap<Object, Object> map = (HashMap<Object, Object>) result;
				onPropUseResult(map, true);
			}
		});
	}

	/**
	 * On success the adapter gets the list stored under vehiclePropsBean. On failure only the
	 * message is shown and the rows stay as they were.
	 */
	private void onPropsLoaded(HashMap<Object, Object> map) {
		if(map == null){
			return;
		}
		int nStatus = (int) map
				.get(ApiPaths.statusCodeKey);
		String message = (String) map.get(ApiPaths.messageKey);
		if (nStatus == ApiPaths.lastStatus) {
			adapter.notifyDataSetChanged();
			propList = (ArrayList<PropShallBean>) map.get("vehiclePropsBean");
			adapter.setData(propList);
		}else{
			Utils.showToast(this, message);
		}
	}


	/**
	 * Success clears the old list and swaps in the one under the "tag" key. The toast appears on
	 * failure too; only a false isShow on success suppresses it.
	 */
	private void onPropUseResult(HashMap<Object, Object> map, Boolean isShow) {
		if(map == null){
			return;
		}
		int nStatus = (int) map
				.get(ApiPaths.statusCodeKey);
		String message = (String) map.get(ApiPaths.messageKey);
		if (nStatus == ApiPaths.lastStatus) {
			if(propList!=null){
				propList.clear();
			}
			adapter.notifyDataSetChanged();
			propList = (ArrayList<PropShallBean>) map.get("tag");
			adapter.setData(propList);
			if(!isShow){
				return;
			}
		}
		Utils.showToast(this, message);
	}

	/**
	 * requesting is cleared before the null check, so a failed parse still unlocks further plate
	 * changes. On success, the first prop whose admin_pid equals the edited one takes the chosen
	 * plate's name as its plate number, plus its colour and its small_url as the plate background.
	 * Reattaching the adapter then makes every row bind again.
	 */
	private void onPropChanged(HashMap<Object, Object> map, Boolean isShow,PropShallBean propShallBean,PropShallBean newPropShallBean) {
		requesting = false;
		if(map == null){
			return;
		}
		int nStatus = (int) map
				.get(ApiPaths.statusCodeKey);
		String message = (String) map.get(ApiPaths.messageKey);
		if (nStatus == ApiPaths.lastStatus) {
			for(int i=0;i<propList.size();i++){
				if(propList.get(i).getAdmin_pid() == propShallBean.getAdmin_pid()){
					propList.get(i).setPlateNum(newPropShallBean.getName());
					propList.get(i).setNumColor(newPropShallBean.getNumColor());
					propList.get(i).setPlateBg(newPropShallBean.getSmall_url());
					break;
				}
			}
			listView.setAdapter(adapter);
			adapter.setData(propList);
			if(!isShow){
				return;
			}
		}
		Utils.showToast(this, message);
	}

	/**
	 * Both fuid and uid are userId. The prop is identified by its renew_pid rather than its
	 * admin_pid, and the path comes from ApiPaths.buyPropPath.
	 */
	private void renewProp(PropShallBean prop) {
		RequestParams params = new RequestParams();
		params.put("admin_pid", prop.getRenew_pid());
		params.put("fuid", userId);
		params.put("uid", userId);
		params.put("type", 2);
		params.put("used", 2);
		params.put("roomid", 7000000);

		String path = HttpRequest.sign(ApiPaths.buyPropPath, 0);
		VehiclePropsParser parser = new VehiclePropsParser();
		new HttpRequest(path, params, parser, this).sendAsync(new OnRequestFinishListener() {
			@Override
			public void onRequestFinish(HttpRequest request, Object result) {
				HashMap<Object, Object> map = (HashMap<Object, Object>) result;
				onRenewResult(map);
			}
		});
	}

	/**
	 * Any status other than -300 reloads the list and shows the message, including the success
	 * status. Only -300 leads to the recharge dialog, which carries the server's message.
	 */
	private void onRenewResult(HashMap<Object, Object> map) {
		if(map == null){
			return;
		}
		int nStatus = (int) map
				.get(ApiPaths.statusCodeKey);
		String message = (String) map.get(ApiPaths.messageKey);
		if (nStatus == ApiPaths.lastStatus
				|| (nStatus!=-300)) {
			loadPropList();
			Utils.showToast(this, message);
		}else{
			showRechargeDialog(message);
		}
	}

	/**
	 * The positive button opens recharge through ActivityLauncher; the negative one only closes
	 * the dialog.
	 */
	private void showRechargeDialog(String message) {
		new AlertDialog.Builder(this)
				.setTitle(R.string.sweet_hint)
				.setMessage(message)
				.setPositiveButton(R.string.get_money_free, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialogInterface, int i) {
						if(Utils.isFastDoubleClick())
							return;
						ActivityLauncher.openRechargeIfLoggedIn(MotoringMoreActivity.this);
					}
				})
				.setNegativeButton(R.string.negative,null)
				.show();
	}

	/**
	 * Fills a detail view from the prop and relabels its buy button as renew. Renewing takes two
	 * taps: the button opens a confirmation, and only the positive choice there closes the detail
	 * dialog and calls renewProp. Cancelling also closes the detail dialog. Each handler ignores
	 * fast repeated taps through Utils.isFastDoubleClick.
	 */
	public  void showPropDialog(final PropShallBean prop) {
		final DialogHelper dialog = new DialogHelper();
		View dialogView = View.inflate(this, R.layout.show_prop_dialog, null);
		ImageView showPropPic =  (ImageView)dialogView.findViewById(R.id.iv_show_prop_pic);
		imageLoader.displayImage(prop.getPic_url(),showPropPic);
		TextView showPropText = (TextView) dialogView
				.findViewById(R.id.tv_content);
		showPropText.setText(prop.getName());
		TextView showPropGold = (TextView) dialogView
				.findViewById(R.id.tv_show_prop_gold);
		TextView showPropReb = (TextView) dialogView
				.findViewById(R.id.tv_show_prop_renewals);
		showPropGold.setText("购买价格" + prop.getPrice() + "/个");
		showPropReb.setText("续费价格" + prop.getRenew_price() + "/个");

		ScrollView showPropScrollView = (ScrollView) dialogView
				.findViewById(R.id.sv_show_prop);
		// The description block is hidden when the description is null or empty.
		showPropScrollView
				.setVisibility(TextUtils.isEmpty(prop.getDesc()) ? View.GONE
						: View.VISIBLE);
		TextView showPropDescr = (TextView) dialogView
				.findViewById(R.id.show_prop_descr);
		showPropDescr.setText(prop.getDesc());

		Button buyNow = (Button) dialogView.findViewById(R.id.bt_buy);
		buyNow.setText("续费");
		buyNow.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(Utils.isFastDoubleClick())
					return ;
				AlertDialog.Builder builder = new AlertDialog.Builder(MotoringMoreActivity.this);
				builder.setMessage("你确定要续费这个道具吗？");
				builder.setPositiveButton("确定",new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialogInterface, int i) {
						if(Utils.isFastDoubleClick())
							return ;
						dialog.cancelIfAttached();
						renewProp(prop);
					}
				});
				builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialogInterface, int which) {
						if(Utils.isFastDoubleClick())
							return;
						dialog.cancelIfAttached();
					}
				});
				builder.create().show();
			}
		});
		dialogView.findViewById(R.id.iv_close).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				dialog.cancelIfAttached();
			}
		});
		dialog.showDialog(this, dialogView, 1, Gravity.CENTER,R.style.anim_sclae_inout_style);
	}


	/**
	 * 换车牌
	 */
	private void changePlate(final PropShallBean propShallBean,final PropShallBean newPropShallBean) {
		// Drops the call while another plate change is pending; onPropChanged resets the flag.
		// admin_pid identifies the vehicle and related_pid the chosen plate.
		if(requesting)
			return;
		requesting=true;
		RequestParams params = new RequestParams();
		params.put("admin_pid", propShallBean.getAdmin_pid());
		params.put("related_pid", newPropShallBean.getAdmin_pid());
		params.put("action", 54);
		params.put("uid", userId);
		String path = HttpRequest.sign("serv_interact_shall.php", 0);
		VehiclePropsParser parser = new VehiclePropsParser();
		new HttpRequest(path, params, parser, this).sendAsync(new OnRequestFinishListener() {
			@Override
			public void onRequestFinish(HttpRequest request, Object result) {
				HashMap<Object, Object> map = (HashMap<Object, Object>) result;
				onPropChanged(map, true,propShallBean,newPropShallBean);
			}
		});
	}

	/**
	 * If the response has no pate_list entry, the cleared list is kept, and the popup shows only
	 * the blank row inserted at index 0. Choosing that row passes the blank bean to changePlate.
	 */
	private void onPlateListLoaded(HashMap<Object, Object> map,View view) {
		if(map == null){
			return;
		}
		int nStatus = (int) map
				.get(ApiPaths.statusCodeKey);
		String message = (String) map.get(ApiPaths.messageKey);
		if (nStatus == ApiPaths.lastStatus) {
			if(plateList!=null){
				plateList.clear();
			}
			plateList.clear();
			if (map.get("pate_list") != null) {
				plateList = (ArrayList<PropShallBean>) map.get("pate_list");
			}
			PropShallBean propShallBean =  new PropShallBean();
			plateList.add(0, propShallBean);
			showPlatePopup(view);
		}else{
			Utils.showToast(this, message);
		}
	}

	/**
	 * The clicked button travels with the request, so the popup can be anchored to it and can
	 * later read its tag to find the vehicle to change.
	 */
	private void fetchPlateNumbers(final View view){

		RequestParams params = new RequestParams();
		params.put("action", 55);
		params.put("uid", userId);
		String path = HttpRequest.sign("serv_interact_shall.php", 0);
		PlatePropsParser parser = new PlatePropsParser();
		new HttpRequest(path, params, parser, this).sendAsync(new OnRequestFinishListener() {
			@Override
			public void onRequestFinish(HttpRequest request, Object result) {
				HashMap<Object, Object> map = (HashMap<Object, Object>) result;
				onPlateListLoaded(map,view);
			}
		});
	}

	private void showPlatePopupAdapter(){
		platePopupList.setAdapter(platePopupAdapter);
	}

	/**
	 * Builds a new 111×110dp popup on each call. An item click reads the vehicle from the anchor
	 * view's tag and pairs it with plateList at the same index, which lines up because the adapter
	 * was built from that list. The popup opens 70dp left of and 20dp below the anchor's window
	 * position. For example, with the anchor at (300, 500) and a density where 70dp and 20dp are
	 * 140 and 40 pixels, it opens at (160, 540).
	 */
	private void showPlatePopup(final View view) {
		View cView = this.getLayoutInflater().inflate(R.layout.ranklist_popwindow_plate_num, null);
		platePopupAdapter = new PlateNumAdapter(MotoringMoreActivity.this, plateList);
		platePopupList = (ListView) cView.findViewById(R.id.popuwindow_listview);
		platePopupList.setAdapter(platePopupAdapter);
		platePopupList.setFocusableInTouchMode(true);
		platePopupList.setFocusable(true);
		platePopupWindow = new PopupWindow(cView, DensityUtils.dip2px(MotoringMoreActivity.this, 111), DensityUtils.dip2px(MotoringMoreActivity.this, 110));
		platePopupWindow.setFocusable(true);
		platePopupWindow.setOutsideTouchable(true);
		platePopupWindow.update();
		// The background drawable, together with outside-touchable, lets a touch outside the popup
		// dismiss it.
		platePopupWindow.setBackgroundDrawable(new BitmapDrawable());
		platePopupList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View itemView, int index, long itemId) {
				PropShallBean propShallBean = (PropShallBean)view.getTag();
				changePlate(propShallBean, plateList.get(index));
				platePopupWindow.dismiss();
			}
		});
		int[] location = new int[2];
		view.getLocationInWindow(location); //获取在当前窗口内的绝对坐标
		int x = location[0];
		int y = location[1];

		platePopupWindow.showAtLocation(view, Gravity.NO_GRAVITY, x-DensityUtils.dip2px(this, 70), y+DensityUtils.dip2px(this, 20));

		showPlatePopupAdapter();
	}

	@Override
	public void init() {
		backButton = (Button) findViewById(R.id.btn_nav_left);
		titleView = (TextView) findViewById(R.id.tv_nav_title);
		titleView.setText("座驾");
		titleView.setSelected(true);

		backButton.setOnClickListener(clickListener);
		listView = (ListView) findViewById(R.id.lv_glory_user);
		// Only the owner gets mode 1, and the adapter receives the mode once, at construction.
		if(userId == userManager.getUserId()){
			viewMode = 1;
		}
		updateEmptyView();
		adapter = new PropListAdapter2(this,viewMode,clickListener);
		listView.setAdapter(adapter);
		adapter.setData(propList);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.motoring_more_layout);
		Intent intent = getIntent();
		// May be null when the Intent has no list. updateEmptyView and the adapter then receive
		// null.
		propList = (ArrayList<PropShallBean>) intent.getSerializableExtra("list");
		userId = intent.getIntExtra("id",0);
		imageLoader = ImageLoader.getInstance(this);//图片加载器
		userManager = PrefsHelper.loadLoginUser(this);//用户管理类
		clickListener = new MotoringClickListener();
		init();
	}

	@Override
	public void refresh(Object... params) {

	}

	/**
	 * Every exit through finish, including the back button, returns RESULT_OK, so the caller
	 * cannot tell whether anything changed.
	 */
	@Override
	public void finish() {
		setResult(Activity.RESULT_OK);
		super.finish();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

}
