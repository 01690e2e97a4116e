/*
 * Lets the user buy a listed recharge item by entering a card number and password whose required
 * lengths depend on the type code passed in the intent. The flow starts with a product-list
 * request (10075), whose items appear in a picker; picking one sets payAmount and productId. The
 * right nav button checks the input, then submits (10076), and the paying flag blocks a second
 * submit until the reply comes back. If the reply has ret 0, a background thread waits the seconds
 * the server sent and then queries the order (10077), whose message appears in a dialog that
 * closes the screen. Every reply goes through refresh, keyed by task id.
 */
package com.alsania.ui;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alsania.domain.RechargeProduct;
import com.alsania.net.ApiPaths;
import com.alsania.service.RequestCenter;
import com.alsania.service.ServiceTask;
import com.alsania.utils.PrefsHelper;
import com.alsania.utils.Utils;

import java.util.HashMap;
import java.util.List;

public class RechargeActivity extends BaseActivity {

	private String rechargeTitle;
	private List<RechargeProduct> rechargeList;
	private LinearLayout typeLayout;
	private EditText cardNumEdit, passwordEdit;
	private String[] itemLabels;
	private TextView amountText;
	private String cardNum, cardPassword;
	/**
	 * payAmount stays 0 until an item is picked in a picker, and the submit handler treats 0 as no
	 * selection.
	 */
	private int rechargeType, productId, payAmount;
	private String noHint, pwHint;
	private Button navLeftButton, navRightButton;
	private TextView navTitle;
	/**
	 * Category 1 adds gold amounts to item labels; category 2 shows the prompt text and drops
	 * items priced below realValue.
	 */
	private int category = 1;
	private int vipProductId;
	private String prompt;
	private TextView promptText;
	private int realValue;
	/**
	 * Set true in submitRecharge and cleared only when the 10076 reply reaches refresh, so taps in
	 * between only show the wait message.
	 */
	private boolean paying = false;
	View.OnClickListener clickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.btn_nav_left:
				finish();
				break;
			case R.id.btn_nav_right:
			{
				// Checks run in this order: an item must be chosen, then the card fields must pass
				// validateInput, then no payment may be in flight. Each failure shows its own
				// message.
				if(payAmount != 0){
					if(validateInput()){
						if(!paying){
							submitRecharge();
						}else {
							Utils.showMessage(RechargeActivity.this, getString(R.string.paying_wait));
						}
					}else {
						Utils.showMessage(RechargeActivity.this, getString(R.string.account_pwd_error));
					}
				}else {
					Utils.showMessage(RechargeActivity.this, getString(R.string.select_recharge_item));
				}
			}
				break;
			case R.id.tv_recharge_type1_item:
			case R.id.tv_recharge_type1_amount:
			{
				if (itemLabels != null && itemLabels.length > 0) {
					new AlertDialog.Builder(RechargeActivity.this)
							.setCancelable(true)
							.setItems(itemLabels,
									new DialogInterface.OnClickListener() {
										@Override
										public void onClick(DialogInterface dialogInterface,
												int i) {
											// Index i lines up with rechargeList because
											// itemLabels is built from the same list in the same
											// order.
											payAmount = rechargeList.get(i).getMoney();
											productId = rechargeList.get(i).getProductId();
											amountText.setText(payAmount + "元");
										}
									}).show();
				}
			}
				break;
			}
		}
	};

	private void loadRechargeList() {
		Utils.showProgress(this);
		HashMap<Object, Object> params = new HashMap<Object, Object>();
		params.put("type", rechargeType);
		params.put("category", category);
		// The reply is handled in refresh case 10075, which fills rechargeList and itemLabels and
		// opens the picker.
		ServiceTask task = new ServiceTask(10075, params);
		addTask(task, this);
	}

	private void showResultDialog(String msg) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("充值提示");
        builder.setMessage(msg);
        builder.setNegativeButton("确定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
				finish();
            }
        });
        Dialog dialog = builder.create();
        dialog.setCancelable(true);
        dialog.show();
	}

	/**
	 * Shared with the countdown thread; startCountdown overwrites it with the server's wait time
	 * when one is given, and the default is 10.
	 */
	private int countdown = 10;// 倒计时结束后查询是否充值成功
	private void startCountdown(String time, final String orderid) {
		if (time != null) {
			countdown = Integer.parseInt(time);
		}
		new Thread() {

			@Override
			public void run() {
				// The loop runs while countdown is 0 or more, so a time of "5" sleeps six times,
				// about 6 seconds, before the query is sent.
				while(countdown >= 0){
					try {
						Thread.sleep(1000);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
					countdown--;
				}
				HashMap<Object, Object> params = new HashMap<Object, Object>();
				params.put("orderid", orderid);
				ServiceTask task = new ServiceTask(
						10077, params);
				// Queries the outcome of the order id that came back in the 10076 reply; the
				// answer arrives as refresh case 10077.
				addTask(task, RechargeActivity.this);
			}
		}.start();
	}

	private void submitRecharge() {
		HashMap<Object, Object> params = new HashMap<Object, Object>();
		// cardNum and cardPassword are the trimmed values stored by validateInput, so
		// validateInput must run just before this call, as the click handler does.
		params.put("fuid", PrefsHelper.loadLoginUser(this).getUserId());
		params.put("type", rechargeType);
		params.put("category", category);
		params.put("product_id", productId);
		params.put("vip_productid", vipProductId);
		params.put("cardnum", cardNum);
		params.put("password", cardPassword);
		ServiceTask task = new ServiceTask(10076, params);
		addTask(task, this);
		paying = true;
		Utils.showProgress(this);
	}

	private boolean validateInput() {
		// Besides checking, this stores the trimmed texts in cardNum and cardPassword for
		// submitRecharge to send.
		cardNum = cardNumEdit.getText().toString().trim();
		cardPassword = passwordEdit.getText().toString().trim();
		if(cardNum == null || cardPassword == null){
			return false;
		}
		// Each pair of type codes needs exact digit counts. For example, 103 needs a 17-digit
		// number and an 18-digit password, so a 16-digit number fails. A type outside the listed
		// codes always fails, so it can never be submitted.
		switch (rechargeType) {
		case 103:
		case 123:
			if(!cardNum.matches("\\d{17}") || !cardPassword.matches("\\d{18}")){
				return false;
			}
			break;
		case 106:
		case 124:
			if(!cardNum.matches("\\d{15}") || !cardPassword.matches("\\d{19}")){
				return false;
			}
			break;
		case 112:
		case 125:
			if(!cardNum.matches("\\d{19}") || !cardPassword.matches("\\d{18}")){
				return false;
			}
			break;
		default:
			return false;
		}
		return true;
	}

	@Override
	public void init() {
		navLeftButton = (Button) findViewById(R.id.btn_nav_left);
		navTitle = (TextView) findViewById(R.id.tv_nav_title);
		navRightButton = (Button) findViewById(R.id.btn_nav_right);
		navRightButton.setVisibility(View.VISIBLE);
		navRightButton.setText(getString(R.string.recharge));
		navRightButton.setBackgroundDrawable(null);
		navTitle.setText(rechargeTitle);
		navLeftButton.setOnClickListener(clickListener);
		navRightButton.setOnClickListener(clickListener);
		
		findViewById(R.id.tv_recharge_type1_item).setOnClickListener(clickListener);
		typeLayout = (LinearLayout) findViewById(R.id.ll_charge_type1);
		typeLayout.setVisibility(View.VISIBLE);
		amountText = (TextView) findViewById(R.id.tv_recharge_type1_amount);
		amountText.setOnClickListener(clickListener);
		// Uses the same code pairs as validateInput to choose which pair of input fields to show
		// and give the hints from the intent.
		switch (rechargeType) {
		case 103:
		case 123:
			cardNumEdit = (EditText) findViewById(R.id.et_recharge_cardnum_yidong);
			passwordEdit = (EditText) findViewById(R.id.et_recharge_pw_yidong);
			cardNumEdit.setVisibility(View.VISIBLE);
			passwordEdit.setVisibility(View.VISIBLE);
			cardNumEdit.setHint(noHint);
			passwordEdit.setHint(pwHint);
			break;
		case 106:
		case 124:
			cardNumEdit = (EditText) findViewById(R.id.et_recharge_cardnum_liantong);
			passwordEdit = (EditText) findViewById(R.id.et_recharge_pw_liantong);
			cardNumEdit.setVisibility(View.VISIBLE);
			passwordEdit.setVisibility(View.VISIBLE);
			cardNumEdit.setHint(noHint);
			passwordEdit.setHint(pwHint);
			break;
		case 112:
		case 125:
			cardNumEdit = (EditText) findViewById(R.id.et_recharge_cardnum_dianxin);
			passwordEdit = (EditText) findViewById(R.id.et_recharge_pw_dianxin);
			cardNumEdit.setVisibility(View.VISIBLE);
			passwordEdit.setVisibility(View.VISIBLE);
			cardNumEdit.setHint(noHint);
			passwordEdit.setHint(pwHint);
			break;
		}
		if(category == 2){
			promptText = (TextView) findViewById(R.id.tv_recharge_prompt);
			promptText.setText(prompt);
			promptText.setVisibility(View.VISIBLE);
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.recharge);

		Intent i = getIntent();
		rechargeTitle = i.getStringExtra("title");
		// Extras are read before init because init picks its input fields by rechargeType. Missing
		// extras fall back to type 103, category 1, and 0 for vipProductId and realValue.
		rechargeType = i.getIntExtra("type", 103);
		noHint = i.getStringExtra("nohint");
		pwHint = i.getStringExtra("pwhint");
		category = i.getIntExtra("category", 1);
		vipProductId = i.getIntExtra("vip_productid", 0);
		prompt = i.getStringExtra("prompt");
		realValue = i.getIntExtra("realvalue", 0);
		init();
		loadRechargeList();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (rechargeList != null) {
			rechargeList.clear();
			rechargeList = null;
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
		Utils.hideProgress(this);
		// params[0] is the task id and params[1] is the reply map. A null map skips all handling,
		// but the UI is still unregistered at the end.
		int key = (Integer) params[0];
		@SuppressWarnings("unchecked")
		HashMap<String, Object> hash = (HashMap<String, Object>) params[1];
		if (hash != null) {
			int status = (Integer) hash.get(ApiPaths.statusCodeKey);
			String txt = (String) hash.get(ApiPaths.messageKey);
			switch (key) {
			case 10075:
				if (status == ApiPaths.lastStatus) {
					rechargeList = (List<RechargeProduct>) hash.get("recharge_list");
					if (rechargeList != null && rechargeList.size() > 0) {
						// Presets productId to the first item, but payAmount stays 0, so the user
						// must still pick an item before submitting.
						productId = rechargeList.get(0).getProductId();
						if(category == 2){//过滤掉小于起始数额的选项
							// Keeps the tail of the list from the first item whose money reaches
							// realValue. For example, with prices 10, 30, 50 and realValue 30, the
							// list becomes 30, 50. If no item reaches it, the list stays whole.
							for(int i = 0; i < rechargeList.size(); i++){
								if(rechargeList.get(i).getMoney() >= realValue){
									rechargeList = rechargeList.subList(i, rechargeList.size());
									break;
								}
							}
						}
						itemLabels = new String[rechargeList.size()];
						RechargeProduct item;
						for (int i = 0; i < rechargeList.size(); i++) {
							item = rechargeList.get(i);
							// Category 1 labels show price and gold, such as 10元 followed by the
							// gold count; other categories show only the price.
							if(category == 1){
								itemLabels[i] = item.getMoney() + "元    可购买" + item.getGold() + "秀币";
							}else {
								itemLabels[i] = item.getMoney() + "元";
							}
						}
					}
					// Opens the same picker as tapping the amount field, so the user can choose
					// right after the list loads.
					if (itemLabels != null && itemLabels.length > 0) {
						new AlertDialog.Builder(RechargeActivity.this)
						.setCancelable(true)
						.setItems(itemLabels,
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialogInterface,
											int i) {
										payAmount = rechargeList.get(i).getMoney();
										productId = rechargeList.get(i).getProductId();
										amountText.setText(payAmount + "元");
									}
								}).show();
					}
				} else {
					Utils.showMessage(this, txt);
				}
				break;
			case 10076:{
				// Cleared on any 10076 reply, success or not, so the user can submit again.
				paying = false;
				if (status == ApiPaths.lastStatus) {
					Integer ret = (Integer) hash.get("ret");
					String retmsg = (String) hash.get("retmsg");
					String actiontime = (String) hash.get("actiontime");//查询充值结果前等待的秒数
					String orderid = (String) hash.get("orderid");
					// ret 0 means the order was accepted and its result must be polled after
					// actiontime seconds; any other ret shows retmsg in a dialog whose button
					// closes the screen.
					if(ret != null && ret == 0){
						Utils.showLoading(this, false);
						startCountdown(actiontime, orderid);
					}else {
						showResultDialog(retmsg);
					}
				} else {
					Utils.showMessage(this, txt);
				}
			}
				break;
			case 10077:{
				if (status == ApiPaths.lastStatus) {
					String retmsg = (String) hash.get("retmsg");
					showResultDialog(retmsg);
				} else {
					Utils.showMessage(this, txt);
					// If the result query fails, the server message is shown and the screen
					// closes.
					finish();
				}
			}
				break;
			default:
				break;
			}
		}
		// Runs after every reply, including a null map.
		RequestCenter.unregisterUi(this);
	}
}
