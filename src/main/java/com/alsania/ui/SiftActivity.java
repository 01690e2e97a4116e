/*
 * Filter screen where the user picks a gender and a city and sends the choice back to the caller.
 * onCreate reads the area name, gender and area id from the intent before init, so init can show
 * the current area and select the matching gender button. It then fills the city list from
 * RoomState.getCurrentList through a CityAdapter that receives the area label and this activity.
 * The right button returns area id, gender and area name with result code 333; the public setters
 * change the area values that will be returned.
 */
package com.alsania.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.alsania.adapter.CityAdapter;
import com.alsania.domain.AreaInfo;

import java.util.List;

/**
 * 筛选页面
 */
public class SiftActivity extends BaseActivity {
    Button leftButton;
    Button rightButton;
    private Button manButton;

    private Button womanButton;

    private TextView cityLabel;
    private ListView cityList;
    private CityAdapter cityAdapter;

    private List<AreaInfo> cities;

    private String areaName;
    /**
     * 1 means man and 2 means woman; any other value leaves both buttons unselected.
     */
    private int gender;
    private int areaId;

    public void setAreaId(int areaId) {
        this.areaId = areaId;
    }

    public void setAreaName(String areaName) {
        this.areaName = areaName;
    }

    @Override
    public void init() {
        leftButton = (Button) findViewById(R.id.btn_board_left);
        rightButton = (Button) findViewById(R.id.btn_board_right);
        manButton = (Button) findViewById(R.id.btn_register_gender_man);
        womanButton = (Button) findViewById(R.id.btn_register_gender_woman);
        cityLabel = (TextView) findViewById(R.id.tv_city_selected);
        cityList = (ListView) findViewById(R.id.lv_city_list);
        clickListener = new SiftClickListener();
        leftButton.setOnClickListener(clickListener);
        manButton.setOnClickListener(clickListener);
        womanButton.setOnClickListener(clickListener);
        rightButton.setOnClickListener(clickListener);
        // The area name is shown in parentheses; a missing extra shows "(null)".
        cityLabel.setText("(" + areaName + ")");
        if (gender == 1) {
            manButton.setSelected(true);
            womanButton.setSelected(false);
        } else if (gender == 2) {
            manButton.setSelected(false);
            womanButton.setSelected(true);
        }
    }

    @Override
    public void refresh(Object... params) {

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.home_sift);
        areaName = getIntent().getStringExtra("area_name");
        // Without extras, gender defaults to 2 (woman) and area id to 0.
        gender = getIntent().getIntExtra("gender", 2);
        areaId = getIntent().getIntExtra("area_id", 0);
        // init must run after the extras are read because it uses areaName and gender.
        this.init();
        cities = RoomState.getCurrentList();
        // The adapter gets the label view along with the list, so it can change the label.
        cityAdapter = new CityAdapter(cities, cityLabel, this);
        cityList.setAdapter(cityAdapter);
    }

    private SiftClickListener clickListener;

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    private class SiftClickListener implements View.OnClickListener {

        @Override
        public void onClick(View arg0) {
            switch (arg0.getId()) {
                case R.id.btn_board_left:
                    finish();
                    break;
                case R.id.btn_register_gender_man:
                    // A gender tap only updates the buttons and the field; nothing is returned
                    // until the confirm button is pressed.
                    manButton.setSelected(true);
                    womanButton.setSelected(false);
                    gender = 1;
                    break;
                case R.id.btn_register_gender_woman:
                    manButton.setSelected(false);
                    womanButton.setSelected(true);
                    gender = 2;
                    break;
                case R.id.btn_board_right:
                    // Confirm sends the current values with result code 333; the back button
                    // finishes without setting a result.
                    Intent result = new Intent();
                    result.putExtra("area_id", areaId);
                    result.putExtra("gender", gender);
                    result.putExtra("area_name", areaName);
                    setResult(333, result);
                    finish();
                    break;
                default:
                    break;
            }
        }

    }

    @Override
    protected void onResume() {
        super.onResume();
    }

}
