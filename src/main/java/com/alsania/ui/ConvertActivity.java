/*
 * Shows a wheel of exchange tiers, passed in as a JSON array in the "jsonArray" extra, and
 * converts jewels to money for the chosen tier. onCreate fills four parallel arrays indexed by
 * tier, and init binds the picker so its value is that index. Each selection copies the tier's
 * c_id and jewel count into fields that exchangeJewels checks and sends as task 20011. refresh
 * reads the reply and updates the two balances only when the status equals ApiPaths.lastStatus.
 * Those balances start from the "money" and "jewel" extras.
 */
package com.alsania.ui;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.SpannableString;
import android.view.View;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.alsania.image.MessageSpanBuilder;
import com.alsania.service.RequestCenter;
import com.alsania.service.ServiceTask;
import com.alsania.net.ApiPaths;
import com.alsania.utils.NumberPickerUtils;
import com.alsania.utils.Utils;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ConvertActivity extends BaseActivity implements View.OnClickListener {

    private String[] diamondLabels;

    private TextView jewelCountText;

    private TextView moneyCountText;

    /**
     * c_id of the selected tier, sent as the only request parameter.
     */
    private int selectedId;

    private int[] diamondCounts;

    private int[] moneyValues;

    private int myMoney;

    private int myJewel;

    private TextView myMoneyText;

    private TextView myJewelText;

    /**
     * Jewels the selected tier costs. It stays 0 when no tiers were parsed, which exchangeJewels
     * treats as no selection.
     */
    private int selectedJewelCount;

    private int[] cIds;

    private NumberPicker picker;


    @SuppressWarnings("deprecation")
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.convert_layout);
        Intent intent = getIntent();
        try {
            // All four arrays share one index per tier. If the array is empty or fails to parse
            // they stay null, and init() then leaves the picker and the tier values unset.
            JSONArray jjj = new JSONArray(intent.getStringExtra("jsonArray"));
            if (jjj.length() > 0) {
                diamondLabels = new String[jjj.length()];
                cIds = new int[jjj.length()];
                diamondCounts = new int[jjj.length()];
                moneyValues = new int[jjj.length()];
                for (int i = 0; i < jjj.length(); i++) {
                    JSONObject jobj = jjj.optJSONObject(i);
                    diamondLabels[i] = jobj.optString("diamond");
                    cIds[i] = jobj.optInt("c_id");
                    moneyValues[i] = jobj.optInt("money");
                    // The "diamond" key is read twice: once as the label text and once as the
                    // number used for the cost check.
                    diamondCounts[i] = jobj.optInt("diamond");
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Balances default to 0 when the extras are missing; init must run after these lines
        // because it draws them.
        myMoney = intent.getIntExtra("money", 0);
        myJewel = intent.getIntExtra("jewel", 0);
        init();
    }

    @Override
    public void init() {
        findViewById(R.id.btn_nav_left).setOnClickListener(this);
        TextView title = (TextView) findViewById(R.id.tv_nav_title);
        title.setText(R.string.convert_money);
        findViewById(R.id.layout_jewel).setOnClickListener(this);
        findViewById(R.id.bt_action).setOnClickListener(this);
        jewelCountText = (TextView) findViewById(R.id.tv_show_jewel1);
        moneyCountText = (TextView) findViewById(R.id.tv_show_jewel2);
        myMoneyText = (TextView) findViewById(R.id.tv_product_my_money);
        myJewelText = (TextView) findViewById(R.id.tv_product_my_jewel);
        // Balances are drawn before the tier check, so they appear even when the picker stays
        // empty.
        updateBalanceViews();
        picker = (NumberPicker) findViewById(R.id.number_picker);
        if (diamondLabels == null || diamondLabels.length == 0) {
            return;
        }
        picker.setDisplayedValues(diamondLabels);
        NumberPickerUtils.setDividerColor(picker, Color.parseColor("#c6c6c6"));
        NumberPickerUtils.setDividerHeight(picker, 1);
        picker.setMinValue(0);
        // The range 0 to length - 1 makes the picker value a direct index into all four arrays,
        // e.g. three tiers give the values 0, 1 and 2.
        picker.setMaxValue(diamondLabels.length - 1);
        // Blocking descendant focus keeps the picker's inner text field from taking focus, so a
        // tier is chosen only by scrolling.
        picker.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
        picker.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {

            @Override
            public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                selectedId = cIds[newVal];
                jewelCountText.setText("" + diamondCounts[newVal]);
                selectedJewelCount = diamondCounts[newVal];
                moneyCountText.setText("" + moneyValues[newVal]);
            }
        });
        picker.setWrapSelectorWheel(false);
        // Setting the value in code does not call the change listener, so tier 0's fields and
        // labels are filled in by hand below.
        picker.setValue(0);
        selectedId = cIds[0];
        jewelCountText.setText("" + diamondCounts[0]);
        selectedJewelCount = diamondCounts[0];
        moneyCountText.setText("" + moneyValues[0]);
    }

    @SuppressWarnings("deprecation")
    private void updateBalanceViews() {
        // Each line is a label in one color followed by the number in a second color. Both lines
        // are rebuilt from myMoney and myJewel whenever those change.
        SpannableString moneyText = MessageSpanBuilder.buildTwoColorText(getString(R.string.my_money),
                Color.parseColor("#616161"), "" + myMoney, Color.parseColor("#e22f5a"));
        myMoneyText.setText(moneyText);
        SpannableString jewelText = MessageSpanBuilder.buildTwoColorText(getString(R.string.my_jewel),
                Color.parseColor("#616161"), "" + myJewel, Color.parseColor("#e22f5a"));
        myJewelText.setText(jewelText);
    }

    public void refresh(Object... params) {
        // The progress dialog from exchangeJewels is dismissed and the UI unregistered on every
        // reply, before a null result is checked.
        Utils.dismissProgressDialog((Context) null);
        RequestCenter.unregisterUi(this);
        int what = (Integer) params[0];
        HashMap<Object, Object> result = (HashMap<Object, Object>) params[1];
        if (result == null) {
            return;
        }
        switch (what) {
            case 20011:
                int status = (Integer) result.get(ApiPaths.statusCodeKey);
                String message = (String) result.get(ApiPaths.messageKey);
                // Balances change only when the status equals ApiPaths.lastStatus, taking the new
                // values from "money" and "diamonds". The server message is shown for every
                // status.
                if (status == ApiPaths.lastStatus) {
                    myMoney = (Integer) result.get("money");
                    myJewel = (Integer) result.get("diamonds");
                    updateBalanceViews();
                }
                Utils.toast(this, message);
                break;

            default:
                break;
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_nav_left:
                onBackPressed();
                break;

            case R.id.bt_action:
                exchangeJewels();
                break;
            default:
                break;
        }
    }

    private void exchangeJewels() {
        // Nothing is sent when the selected cost is 0 or exceeds myJewel. For example, a 100-jewel
        // tier with 80 jewels on hand shows a toast and stops.
        if (selectedJewelCount == 0) {
            Utils.toast(this, "请选择兑换数量");
        } else if (selectedJewelCount > myJewel) {
            Utils.toast(this, "您的秀钻数量不够");
        } else {
            // The dialog stays up until refresh dismisses it.
            Utils.showProgressDialog(this);
            HashMap<Object, Object> service = new HashMap<Object, Object>();
            service.put("c_id", selectedId);
            addTask(new ServiceTask(20011, service), this);
        }
    }

}
