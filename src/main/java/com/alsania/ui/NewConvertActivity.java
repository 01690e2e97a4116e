/*
 * Exchanges diamonds or goldingot for money. There are two tabs, each with options parsed from
 * intent JSON, a picker dialog, and a submit that queues task 20011. onCreate turns both option
 * arrays into parallel label, c_id, amount and price arrays and reads the balances and wealth
 * grade; init then builds the segment, opens the picker for the first tab and shows balances.
 * Switching tabs clears the chosen amount, reopens the picker and redraws the balance views.
 * refresh applies the returned money and the active tab's balance when the status equals
 * ApiPaths.lastStatus.
 */
package com.alsania.ui;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.alsania.net.ApiPaths;
import com.alsania.service.RequestCenter;
import com.alsania.service.ServiceTask;
import com.alsania.utils.Utils;
import com.alsania.view.EnCustomSegmentView;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NewConvertActivity extends BaseActivity implements View.OnClickListener {
	private EnCustomSegmentView segmentView;
	/**
	 * 1 selects the diamond options and jewel balance, and 2 selects the goldingot ones; segment
	 * index 0 maps to 1 and index 1 maps to 2.
	 */
	private int tabType = 1;
	private EnCustomSegmentView.OnSegmentSelectListener segmentListener = new EnCustomSegmentView.OnSegmentSelectListener() {
		@Override
		public void onSegmentSelected(int index) {
			// Reselecting the current tab, or any index other than 0 or 1, returns early, so the
			// selection and dialog are left untouched.
			switch (index) {
				case 0:
					if (tabType == 1) {
						return;
					} else {
						tabType = 1;
					}
					break;
				case 1:
					if (tabType == 2) {
						return;
					} else {
						tabType = 2;
					}
					break;
				default:
					return;
			}
			resetSelection();
			showCurrentOptions();
			updateBalanceViews();
		}
	};
	/**
	 * Per tab, four parallel arrays indexed by picker position: the label shown, the c_id sent on
	 * submit, the amount checked against the balance, and the money displayed.
	 */
	private String[] diamondLabels;
	private int[] diamondCIds;
	private int[] diamondValues;
	private int[] diamondPrices;
	private String[] goldingotLabels;
	private int[] goldingotCIds;
	private int[] goldingotValues;
	private int[] goldingotPrices;
	/**
	 * c_id of the last option picked in either tab; tab switches reset the amounts but not this,
	 * and submit refuses a zero amount.
	 */
	private int selectedCId;
	private int selectedDiamond;
	private int selectedGoldingot;
	/**
	 * Balances start from intent extras, defaulting to 0; a successful refresh replaces money and
	 * the active tab's balance.
	 */
	private int money;
	private int jewel;
	private int goldingot;
	private int wealthGrade;
	private TextView jewelView1;
	private TextView jewelView2;
	private TextView myMoneyView;
	private TextView myJewelView;
	private TextView exchangeView;
	private TextView ruleView;

	private void showCurrentOptions() {
		if (tabType == 1) {
			showDiamondDialog();
		} else if (tabType == 2) {
			showGoldingotDialog();
		}
	}

	private void updateBalanceViews() {
		// Money is shown on both tabs; the second line, its icon and the rule link depend on
		// tabType.
		myMoneyView.setText(getString(R.string.my_money) + " " + money);
		if (tabType == 1) {
			Drawable jewel_icon = getResources().getDrawable(R.drawable.jewel_icon);
			// setCompoundDrawables draws using the drawable's bounds, so they are set to its
			// minimum size first or the icon would not appear.
			jewel_icon.setBounds(0, 0, jewel_icon.getMinimumWidth(), jewel_icon.getMinimumHeight());
			myJewelView.setCompoundDrawables(jewel_icon, null, null, null);
			myJewelView.setText(getString(R.string.my_jewel) + " " + jewel);
			exchangeView.setText(getString(R.string.exchange_number_jewel));
			ruleView.setVisibility(View.GONE);
		} else if (tabType == 2) {
			Drawable icon_goldingot = getResources().getDrawable(R.drawable.icon_goldingot);
			icon_goldingot.setBounds(0, 0, icon_goldingot.getMinimumWidth(), icon_goldingot.getMinimumHeight());
			myJewelView.setCompoundDrawables(icon_goldingot, null, null, null);
			myJewelView.setText(getString(R.string.my_goldingot) + " " + goldingot);
			exchangeView.setText(getString(R.string.exchange_number_goldingot));
			ruleView.setVisibility(View.VISIBLE);
			// The rule page opens in HtmlDisplayActivity with wealthGrade appended as the grade
			// query value; the listener is reattached each time tab 2 is drawn.
			ruleView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent ruleIntent = new Intent(getApplicationContext(), HtmlDisplayActivity.class);
					ruleIntent.putExtra("title", getResources().getString(R.string.goldingot_rule_title));
					ruleIntent.putExtra("url", "https://www.site.example/help/ingotapp.html?grade=" + wealthGrade);
					startActivity(ruleIntent);
				}
			});
		}
	}

	private void showDiamondDialog() {
		new AlertDialog.Builder(this).setItems(diamondLabels, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// Picking row which stores its c_id and amount and shows amount and money; for
				// example, a row with diamond 100 and money 1000 shows 100 and 1000.
				selectedCId = diamondCIds[which];
				jewelView1.setText(diamondValues[which] + "");
				selectedDiamond = diamondValues[which];
				jewelView2.setText(diamondPrices[which] + "");
			}
		}).show();
	}

	private void showGoldingotDialog() {
		new AlertDialog.Builder(this).setItems(goldingotLabels, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				selectedCId = goldingotCIds[which];
				jewelView1.setText(goldingotValues[which] + "");
				selectedGoldingot = goldingotValues[which];
				jewelView2.setText(goldingotPrices[which] + "");
			}
		}).show();
	}

	/**
	 * Checks run before any request: a zero amount shows the choose-amount toast, and an amount
	 * above the balance shows the shortage toast. For example, jewel 50 with 100 selected stops
	 * here.
	 */
	private void submitExchange() {
		if (tabType == 1) {
			if (selectedDiamond == 0) {
				Utils.showToast(this, getResources().getString(R.string.exchange_coin_reminder_number));
				return;
			} else if (selectedDiamond > jewel) {
				Utils.showToast(this, getResources().getString(R.string.exchange_lack_jewel));
				return;
			}
		} else {
			if (selectedGoldingot == 0) {
				Utils.showToast(this, getResources().getString(R.string.exchange_coin_reminder_number));
				return;
			} else if (selectedGoldingot > goldingot) {
				Utils.showToast(this, getResources().getString(R.string.exchange_lack_goldingot));
				return;
			}
		}
		Utils.showProgressDialog(this);
		HashMap<Object, Object> map = new HashMap<Object, Object>();
		// Only the picked c_id is sent; the amount and price stay on the client.
		map.put("c_id", selectedCId);
		addTask(new ServiceTask(20011, map), this);
	}

	/**
	 * Clears both tabs' amounts, so submit is refused until an option is picked from the new tab's
	 * list.
	 */
	private void resetSelection() {
		jewelView1.setText("");
		jewelView2.setText("");
		selectedDiamond = 0;
		selectedGoldingot = 0;
	}

	@Override
	public void init() {
		String[] selectors = new String[]{getString(R.string.exchange_xiuzuan_toxiubi),
				getString(R.string.exchange_yuanbao_toxiubi)};
		segmentView = (EnCustomSegmentView) this.findViewById(R.id.cs_activity_list_top_segment);
		segmentView.setData(selectors, segmentListener, 0);

		findViewById(R.id.btn_nav_left).setOnClickListener(this);
		findViewById(R.id.bt_selecter).setOnClickListener(this);
		findViewById(R.id.bt_action).setOnClickListener(this);
		jewelView1 = (TextView) this.findViewById(R.id.tv_show_jewel1);
		jewelView2 = (TextView) this.findViewById(R.id.tv_show_jewel2);
		myMoneyView = (TextView) this.findViewById(R.id.tv_product_my_money);
		myJewelView = (TextView) this.findViewById(R.id.tv_product_my_jewel);
		exchangeView = (TextView) this.findViewById(R.id.exchange);
		ruleView = (TextView) this.findViewById(R.id.textView_rule);
		// The picker opens immediately on entry for the default diamond tab.
		showCurrentOptions();
		updateBalanceViews();
	}

	@Override
	public void onBackPressed() {
		// RESULT_OK is set whether or not an exchange happened; the nav back button also comes
		// through here.
		setResult(RESULT_OK);
		super.onBackPressed();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.btn_nav_left:
				onBackPressed();
				break;
			case R.id.bt_selecter:
				showCurrentOptions();
				break;
			case R.id.bt_action:
				submitExchange();
				break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.convert_layout2);
		Intent intent = this.getIntent();
		try {
			JSONArray jsonArray = new JSONArray(intent.getStringExtra("jsonArray"));
			JSONArray jsonArrayGoldingot = new JSONArray(intent.getStringExtra("jsonArray_goldingot"));
			// The arrays are filled when at least one list is non-empty; otherwise they stay null
			// and the picker has no items.
			if (jsonArray.length() > 0 || jsonArrayGoldingot.length() > 0) {
				// Both tabs' arrays are allocated together, so a tab whose JSON list is empty gets
				// zero-length arrays rather than null.
				diamondLabels = new String[jsonArray.length()];
				diamondCIds = new int[jsonArray.length()];
				diamondValues = new int[jsonArray.length()];
				diamondPrices = new int[jsonArray.length()];
				goldingotLabels = new String[jsonArrayGoldingot.length()];
				goldingotCIds = new int[jsonArrayGoldingot.length()];
				goldingotValues = new int[jsonArrayGoldingot.length()];
				goldingotPrices = new int[jsonArrayGoldingot.length()];

				for (int i = 0; i < jsonArray.length(); i++) {
					JSONObject convertJObject = jsonArray.optJSONObject(i);
					StringBuilder sb = new StringBuilder();
					// Label reads as amount, connector string, money, coin string, built from the
					// same fields stored in the arrays below.
					sb.append(convertJObject.optString("diamond"))
							.append(getResources().getString(R.string.exchange_xiuzuan_toxiubi2))
							.append(convertJObject.optString("money"))
							.append(getResources().getString(R.string.showself_coin));
					diamondLabels[i] = sb.toString();
					diamondCIds[i] = convertJObject.optInt("c_id");
					diamondPrices[i] = convertJObject.optInt("money");
					diamondValues[i] = convertJObject.optInt("diamond");
				}
				for (int i = 0; i < jsonArrayGoldingot.length(); i++) {
					JSONObject convertJObject = jsonArrayGoldingot.optJSONObject(i);
					StringBuilder sb = new StringBuilder();
					sb.append(convertJObject.optString("goldingot"))
							.append(getResources().getString(R.string.exchange_yuanbao_toxiubi2))
							.append(convertJObject.optString("money"))
							.append(getResources().getString(R.string.showself_coin));
					goldingotLabels[i] = sb.toString();
					goldingotCIds[i] = convertJObject.optInt("c_id");
					goldingotPrices[i] = convertJObject.optInt("money");
					goldingotValues[i] = convertJObject.optInt("goldingot");
				}
			}

		} catch (JSONException e) {
			// A malformed extra skips all parsing, but balances are still read and init still
			// runs.
			e.printStackTrace();
		}
		this.money = intent.getIntExtra("money", 0);
		this.goldingot = intent.getIntExtra("goldingot", 0);
		this.jewel = intent.getIntExtra("jewel", 0);
		this.wealthGrade = intent.getIntExtra("wealthgrade",0);
		init();
	}

	@Override
	public void refresh(Object... params) {
		Utils.dismissProgressDialog((Context) null);
		// Unregisters from the request center after each result, before the map is checked.
		RequestCenter.unregisterUi(this);
		int id = (Integer) params[0];
		HashMap<String, ?> map = (HashMap<String, ?>) params[1];
		if (map == null)
			return;
		if (id == 20011) {
			int statuscode = (Integer) map.get(ApiPaths.statusCodeKey);
			String message = (String) map.get(ApiPaths.messageKey);
			// Success here means the status equals ApiPaths.lastStatus; money always updates, but
			// only the active tab's balance is read from "diamonds" or "goldingot".
			if (ApiPaths.lastStatus == statuscode) {
				money = (Integer) map.get("money");
				if (tabType == 1) {
					jewel = (Integer) map.get("diamonds");
				} else if (tabType == 2) {
					goldingot = (Integer) map.get("goldingot");
				}
				updateBalanceViews();
			}
			// The returned message is toasted whether the exchange succeeded or not.
			Utils.showToast(this, message);
		}
	}
}
