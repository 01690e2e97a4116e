/*
 * Shows a paged list of products to vote with, together with the user's money balance, and sends
 * vote requests for them. Every server call goes through addTask with a numeric task id, and every
 * answer comes back through refresh, which switches on that id: 1008 loads a list page, 1010 and
 * 10021 send votes. The header refresh resets startIndex to 0 and reloads. refresh then rebuilds
 * the shared products list that VoteAdapter draws. A successful 1010 vote whose answer carries
 * both an avatar and a message opens a popup with an animated gold icon.
 */
package com.alsania.ui.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.ScaleAnimation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alsania.image.ImageLoader;
import com.alsania.adapter.VoteAdapter;
import com.alsania.domain.Partner;
import com.alsania.domain.Product;
import com.alsania.domain.UserInfo;
import com.alsania.image.ActivityLauncher;
import com.alsania.net.ApiPaths;
import com.alsania.service.RequestCenter;
import com.alsania.service.ServiceTask;
import com.alsania.ui.BaseActivity;
import com.alsania.ui.R;
import com.alsania.utils.DebugLog;
import com.alsania.utils.DensityUtils;
import com.alsania.utils.PrefsHelper;
import com.alsania.utils.Utils;
import com.alsania.view.DialogHelper;
import com.alsania.view.FloatAnimation;
import com.alsania.view.PullToRefreshView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class VoteActivity extends BaseActivity implements
		PullToRefreshView.OnHeaderRefreshListener {
	private Button backButton;
	private TextView titleView;
	private TextView moneyView;
	private ArrayList<Partner> userIds;
	private int actId,fromUserId;
	private UserInfo userInfo;
	private int userLevel;
	private ListView listView;
	private VoteAdapter adapter;
	private ImageLoader imageLoader;
	/**
	 * Guards requestVoteList so only one list request is in flight. refresh clears it on every
	 * answer, including vote answers and null results.
	 */
	private boolean requesting =false;
	/**
	 * The same list instance is handed to VoteAdapter in init. It is therefore changed in place
	 * with clear and addAll and never reassigned, or the adapter would keep drawing the old list.
	 */
	private List<Product> products;
	private PullToRefreshView refreshView;
	/**
	 * Read once in onCreate from the default display. showGoldPopup scales the popup from
	 * screenWidth.
	 */
	private int screenWidth, screenHeight;
	/**
	 * startIndex is the paging offset sent as startindex. It grows by the number of regular
	 * products each 1008 page returns and is set back to 0 on header refresh. pageSize is sent as
	 * recordnum.
	 */
	private int startIndex = 0, pageSize = 20;
	/**
	 * Balance from the latest successful 1008 answer, shown by refreshUi after the my_money label.
	 */
	private int money = 0;
	private int pendingIndex = -1;

	/**
	 * Only the left nav button is wired to this listener, and it closes the screen.
	 */
	private View.OnClickListener navClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
				case R.id.btn_nav_left:
					finish();
					break;

				default:
					break;
			}

		}
	};
	/**
	 * Called at the end of every refresh, whatever the task id or result. This way the header
	 * spinner stops and the balance and list redraw even when a request failed.
	 */
	private void refreshUi(){
		refreshView.stopHeaderRefresh();
		moneyView.setText(getResources().getString(R.string.my_money) + money);
		adapter.notifyDataSetChanged();
	}

	/**
	 * Plays the gold icon: a 2000 ms grow from zero size combined with a FloatAnimation. Once the
	 * float part ends, a pulse from half to full size every 1000 ms takes over, repeated
	 * Integer.MAX_VALUE times, so it keeps pulsing while the popup is open.
	 */
	private void startGoldAnimation(final int startX, final int startY,
			int endX, int endY, final ImageView ivGoldAnimation) {
		// The caller hides the icon before calling, so it is made visible here before animating.
		ivGoldAnimation.setVisibility(View.VISIBLE);
		int ivWidth = DensityUtils.dip2px(this, 10 * 2);
		int gmaginX = ivWidth / 2;
		// Passing true makes the scale part and the float part share one interpolator.
		AnimationSet scaleAnim = new AnimationSet(true);
		ScaleAnimation scaleAnimation = new ScaleAnimation(0.0f, 1.0f, 0.0f,
				1.0f);
		scaleAnimation.setDuration(2000);
		scaleAnim.addAnimation(scaleAnimation);
		FloatAnimation floatAnimation = new FloatAnimation(
				2000, 0, 0, startX, endY, -100);
		scaleAnim.addAnimation(floatAnimation);
		floatAnimation
				.setAnimationListener(new Animation.AnimationListener() {

					@Override
					public void onAnimationStart(Animation animation) {

					}

					@Override
					public void onAnimationRepeat(Animation animation) {

					}

					@Override
					public void onAnimationEnd(Animation animation) {
							ivGoldAnimation.clearAnimation();
							// The pulse is built only when the float part has ended, so the icon
							// first flies in and then pulses in place.
							ScaleAnimation scaleAnimation = new ScaleAnimation(
									0.5f, 1.0f, 0.5f, 1.0f);
							scaleAnimation.setDuration(1000);
							scaleAnimation.setRepeatCount(Integer.MAX_VALUE);
							ivGoldAnimation.startAnimation(scaleAnimation);

					}
				});
		ivGoldAnimation.startAnimation(scaleAnim);
	}

	/**
	 * Builds the gold popup from exercise_vote_gold and sizes it from screenWidth against a 527 by
	 * 340 design board. Example for screenWidth 1080: the base is 1040 and the board height is
	 * 1040*340/527 = 670. The avatar left margin is 1040*92/527 = 181, its top is 670*32/340 = 63
	 * and its size is 1040*155/527 = 305. The gold icon then sits at left 181-30 = 151 and top
	 * 63+305-50 = 318, and its animation gets -(305-10) = -295 as its first argument.
	 */
	private void showGoldPopup(String avator, String content) {
		DialogHelper dialog = new DialogHelper();
		View goldView = View.inflate(this, R.layout.exercise_vote_gold, null);
		RelativeLayout rl_window = (RelativeLayout) goldView
				.findViewById(R.id.rl_vote_bacground_image);
		ImageView ivHead =  (ImageView) goldView
				.findViewById(R.id.iv_vote_gold_avatar);
		TextView tv_window_content = (TextView) goldView
				.findViewById(R.id.tv_vote_gold_message);
		ImageView iv_window_close = (ImageView) goldView
				.findViewById(R.id.iv_vote_gold_animition);

		RelativeLayout.LayoutParams paramsHead = (RelativeLayout.LayoutParams) ivHead.getLayoutParams();
		RelativeLayout.LayoutParams paramsText = (RelativeLayout.LayoutParams) tv_window_content
				.getLayoutParams();

		LinearLayout.LayoutParams paramsRoot = (LinearLayout.LayoutParams) rl_window
				.getLayoutParams();
		//设置背景板大小，白板宽度倍数527dp  高度倍数340dp
		int gmagin = 40;
		// This is the width left after the 40 px of side margins set below (20 + 20), turned into
		// a height by the board's 340/527 ratio.
		int gbackGoundh = (screenWidth - gmagin) * 340 / 527;
		paramsRoot.leftMargin = 20;
		paramsRoot.rightMargin = 20;
		paramsRoot.height = gbackGoundh;
		//设置 头像大小，位置
		int gheadGarginL = (screenWidth - gmagin) * 92 / 527;
		int gheadGarginT = gbackGoundh * 32 / 340;
		int gheadWidth = (screenWidth - gmagin) * 155 / 527;
		int gheadHeigh = gheadWidth;
		paramsHead.leftMargin = gheadGarginL;
		paramsHead.topMargin = gheadGarginT;
		paramsHead.width = gheadWidth;
		paramsHead.height = gheadHeigh;

		//设置文字左右边距
		paramsText.leftMargin = 15;
		paramsText.rightMargin = 15;

		//设置 金钱飞图 起点终点
		RelativeLayout.LayoutParams paramsAnimation = (RelativeLayout.LayoutParams) iv_window_close
				.getLayoutParams();
		int gbackAniGameMagin = 30;
		// The gold icon is placed 30 px left of the avatar's edge and overlaps the avatar's bottom
		// by 50 px.
		paramsAnimation.leftMargin = gheadGarginL - gbackAniGameMagin;
		int gbackAniHeightGame = 50;
		paramsAnimation.topMargin = gheadGarginT + gheadHeigh
				- gbackAniHeightGame;

		imageLoader.displayImage(avator, ivHead);
		tv_window_content.setText(content);
		iv_window_close.setVisibility(View.GONE);
		// The dialog is shown before the animation is started on its icon.
		dialog.showDialog(this, goldView, 1.0f, Gravity.CENTER);
		// Only gTop is non-zero. It goes in as startX, and the zero values fill startY, endX and
		// endY.
		final int gTop =-(gheadHeigh-10);
		final int gLeft = 0;
		final int grRight = 0;
		final int gBottom = 0;
		startGoldAnimation(gTop, gLeft, grRight, gBottom, iv_window_close);
		DebugLog.logError("myVideo", "top = "+gTop+" left = " + gLeft + " right ="+grRight+" bottom = "+gBottom);
	}

	/**
	 * 请求投票的item列表
	 */
	private void requestVoteList() {
		// Returns without sending while an earlier request has not been answered.
		if (!requesting) {
			requesting = true;
            HashMap<Object,Object> httpParams = new HashMap<Object, Object>();
            // type JSK is fixed; startindex and recordnum page through the list for activity
            // actId.
            httpParams.put("type", "JSK");
            httpParams.put("startindex", startIndex);
            httpParams.put("recordnum", pageSize);
            httpParams.put("act_id", actId);
			addTask(new ServiceTask(1008, httpParams), this);
		}
	}

	/**  1010 请求; 参数：pid, actid, fuid
	 * @param product
	 */
	public void sendFreeVote(Product product) {
		// The progress dialog opened here is closed at the top of refresh.
		Utils.showProgressDialog(this);
		HashMap<Object, Object> httpParams = new HashMap<Object, Object>();
		httpParams.put("pid", product.getProductId());
		httpParams.put("actid", actId);
        httpParams.put("fuid", fromUserId);
		addTask(new ServiceTask(1010, httpParams), this);
	}

	/** 10021 投票; 参数：proid, pid, type, fuid
	 * @param product
	 */
	public void voteProduct(Product product) {
		Utils.showProgressDialog(this);
		HashMap<Object, Object> httpParams = new HashMap<Object, Object>();
		httpParams.put("proid", product.getProductId());
		// This task sends the product id as proid and the activity id as pid. Task 1010 instead
		// uses pid for the product.
		httpParams.put("pid", actId);
		httpParams.put("type", "vote");
        httpParams.put("fuid", fromUserId);
		addTask(new ServiceTask(10021, httpParams), this);
	}

	/**
	 * Shown when a 1010 vote answers with status -300. The positive button opens recharging
	 * through ActivityLauncher, and the negative one only closes the dialog.
	 */
	private void showNoMoneyDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage(R.string.no_money_alert);
		builder.setNegativeButton(R.string.negative, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				
			}
		});
		builder.setPositiveButton(R.string.get_money_free,
			new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					ActivityLauncher.openRechargeIfLoggedIn(VoteActivity.this);
				}
			});
		AlertDialog dialog = builder.create();
		dialog.show();
	}
	@Override
	public void refresh(Object... params) {
		// Runs for every task answer. The progress dialog, the request guard and the UI
		// registration are all released before the result is read, so a null result still leaves
		// the screen usable.
		Utils.dismissProgressDialog(this);
		requesting = false;
		RequestCenter.unregisterUi(this);
		// params[0] must be the Integer task id and params[1] the result map. The status code in
		// the map must also be an Integer, because unboxing a missing one throws
		// NullPointerException.
		int id = (Integer) params[0];
		HashMap<String, Object> result = (HashMap<String, Object>) params[1];
		if (result != null) {
			switch (id) {
			case 1008:
				int status1008 = (Integer) result.get(ApiPaths.statusCodeKey);
				String message1008 = (String) result.get(ApiPaths.messageKey);
				// A status equal to ApiPaths.lastStatus means success for each task handled here.
				if(ApiPaths.lastStatus == status1008){
					int money = (Integer) result.get("money");
					this.money = money;
					String jskDesc = (String) result.get("jsk_desc");
					// Offset 0 means a fresh load, so the old rows are dropped; later pages append
					// to them.
					if(startIndex == 0){
						products.clear();
					}
					List<Product> rawProducts = (List<Product>) result.get("products");
					List<Product> rawFreeProducts = (List<Product>) result.get("frees");
					if(rawProducts != null && !rawProducts.isEmpty()){
						// The jsk_desc text becomes the label of the first regular product of each
						// page.
						Product title = rawProducts.get(0);
						title.label = jskDesc;
					}
					if(rawFreeProducts != null){
						// Free products are flagged selected and placed ahead of the page's
						// regular products, and they do not advance startIndex. For example, 2
						// frees and 20 products at offset 0 give 22 rows and startIndex 20.
						for(int i = 0; i < rawFreeProducts.size(); i++){
							rawFreeProducts.get(i).selected = true;
						}
						products.addAll(rawFreeProducts);
					}
					if(rawProducts != null){
						products.addAll(rawProducts);
						startIndex += rawProducts.size();
					}
					
					
				}else {
                    Utils.showToast(this,message1008);
				}
				
				break;

			case 1010:
				int status1010 = (Integer) result.get(ApiPaths.statusCodeKey);
				String message1010 = (String) result.get(ApiPaths.messageKey);
				// Starts the header refresh after every vote answer, success or failure, as init
				// and onRestart do.
				refreshView.startHeaderRefresh();

				if(ApiPaths.lastStatus != status1010){
					// -300 leads to the no-money dialog; any other failure shows the server's
					// message.
					if(status1010 == -300){
						showNoMoneyDialog();
					}else {
						Utils.showToast(this,message1010);
					}
				}else {
					String avator = (String) result.get("avatar");
					String content = (String) result.get("animation_message");
					// The gold popup needs both avatar and message to be non-empty; otherwise a
					// plain success toast is shown.
					if(TextUtils.isEmpty(avator) || TextUtils.isEmpty(content)){
						Utils.showToastRes(this,R.string.vote_success);
					}else {
						showGoldPopup(avator, content);
					}
				}

				break;
			case 10021:
				int status10021 = (Integer) result.get(ApiPaths.statusCodeKey);
				String message10021 = (String) result.get(ApiPaths.messageKey);
				// 10021 only reports the outcome and, unlike 1010, does not start the header
				// refresh.
				if(ApiPaths.lastStatus != status10021){
					Utils.showToast(this,message10021);
				}else {
					Utils.showToastRes(this,R.string.vote_success);
				}
				break;
			default:
				break;
			}
		}
		refreshUi();
	}

	@Override
	public void addTask(ServiceTask task, Context context) {
		// Only delegates to BaseActivity.
		super.addTask(task, context);
	}

	@Override
	public void init() {
		backButton = (Button) findViewById(R.id.btn_nav_left);
		titleView = (TextView) findViewById(R.id.tv_nav_title);
		backButton.setOnClickListener(navClickListener);
		titleView.setText(R.string.vote_to_ta);

		moneyView = (TextView) findViewById(R.id.tv_product_my_money);
		// The label shows no amount until the first 1008 answer sets money.
		moneyView.setText(getResources().getString(R.string.my_money));
		listView = (ListView) findViewById(R.id.lv_system_product);
		products = new ArrayList<Product>();
		refreshView = (PullToRefreshView) findViewById(R.id.refresh_product);
		refreshView.setOnHeaderRefreshListener(this);
		adapter = new VoteAdapter(this,products);
		listView.setAdapter(adapter);
		refreshView.startHeaderRefresh();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.procuct_content);
		// Each extra is optional. A missing fuid or aid leaves fromUserId or actId at 0, and that
		// 0 is then sent in requests as it is.
		Bundle bundle = getIntent().getExtras();
		if (bundle != null && bundle.containsKey("fuid")){
			fromUserId = bundle.getInt("fuid");
		}
		if (bundle != null && bundle.containsKey("aid")){
			actId = bundle.getInt("aid");
		}
		if (bundle != null && bundle.containsKey("uids")){
			userIds = (ArrayList<Partner> ) bundle.getSerializable("uids");
		}
		userInfo = PrefsHelper.loadLoginUser(this);
		userLevel = userInfo.getLevel();
		imageLoader = ImageLoader.getInstance(getApplicationContext());
		// Screen size is taken before init so it is ready for the popup.
		Display dm =getWindowManager().getDefaultDisplay();
		screenWidth = dm.getWidth();
		screenHeight = dm.getHeight();
		init();
	}

	@Override
	public void onHeaderRefresh(PullToRefreshView view) {
       // Resetting the offset makes the next 1008 answer replace the list instead of appending to
       // it.
       startIndex = 0;
		requestVoteList();
	}




	@Override
	protected void onRestart() {
		super.onRestart();
		// Starts the header refresh again when the user comes back to this screen.
		refreshView.startHeaderRefresh();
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
