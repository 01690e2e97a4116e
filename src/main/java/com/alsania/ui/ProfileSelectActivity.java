package com.alsania.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.alsania.adapter.ProfileSelectAdapter;
import com.alsania.domain.City;
import com.alsania.domain.Province;
import com.alsania.domain.Zone;
import com.alsania.provider.RegionProvider;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * 个人资料的选择页：标题（"title"）定下选项，选中后把结果交回 ProfileActivity：
 * 地区依次选省、市、区，交回 pid、cid、zid；其余交回所选文字"context"（身高如"170cm"，体重如"55kg"）。
 */
public class ProfileSelectActivity extends BaseActivity implements AdapterView.OnItemClickListener {
    private TextView titleText;
    private ListView listView;
    private ProfileSelectAdapter adapter;
    private String title;
    private boolean isLocation;
    private List<String> stringItems = new ArrayList<String>();
    private List<Province> provinces = new ArrayList<Province>();
    private List<City> cities = new ArrayList<City>();
    private List<Zone> zones = new ArrayList<Zone>();
    private int level;
    private int pid;
    private int cid;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.profile_select);
        Bundle extras = getIntent().getExtras();
        title = extras == null ? "" : extras.getString("title", "");
        init();
    }

    @Override
    public void init() {
        findViewById(R.id.btn_nav_left).setOnClickListener(this);
        titleText = (TextView) findViewById(R.id.tv_nav_title);
        titleText.setText(title);
        listView = (ListView) findViewById(R.id.lv_profile_select);
        isLocation = title.equals(getString(R.string.shengzhixiashi));
        if (isLocation) {
            List<Province> list = RegionProvider.getProvinces();
            if (list != null) {
                provinces.addAll(list);
            }
            level = 2;
        } else {
            stringItems.addAll(optionsFor(title));
            level = 1;
        }
        adapter = new ProfileSelectAdapter(this, stringItems, provinces, cities, zones);
        adapter.setArrowMode(isLocation ? 0 : 1);
        adapter.setType(level);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(this);
    }

    private List<String> optionsFor(String title) {
        List<String> items = new ArrayList<String>();
        if (title.equals(getString(R.string.stature))) {
            for (int i = 140; i <= 210; i++) {
                items.add(i + "cm");
            }
        } else if (title.equals(getString(R.string.weight))) {
            for (int i = 35; i <= 120; i++) {
                items.add(i + "kg");
            }
        } else if (title.equals(getString(R.string.marry_status))) {
            items.addAll(Arrays.asList(getResources().getStringArray(R.array.profile_marry_status)));
        } else if (title.equals(getString(R.string.blood))) {
            items.addAll(Arrays.asList(getResources().getStringArray(R.array.profile_blood_type)));
        } else if (title.equals(getString(R.string.monthly_pay))) {
            items.addAll(Arrays.asList(getResources().getStringArray(R.array.profile_monthly_pay)));
        } else if (title.equals(getString(R.string.xiongwei))) {
            items.addAll(Arrays.asList(getResources().getStringArray(R.array.profile_measurements)));
        }
        return items;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if (level == 1) {
            Intent data = new Intent();
            data.putExtra("context", stringItems.get(position));
            setResult(RESULT_OK, data);
            finish();
        } else if (level == 2) {
            pid = provinces.get(position).getSort();
            cities.clear();
            List<City> list = RegionProvider.getCities(pid);
            if (list != null) {
                cities.addAll(list);
            }
            if (cities.isEmpty()) {
                finishWithLocation(0, 0);
                return;
            }
            showLevel(3);
        } else if (level == 3) {
            cid = cities.get(position).getSort();
            zones.clear();
            List<Zone> list = RegionProvider.getZones(cid);
            if (list != null) {
                zones.addAll(list);
            }
            if (zones.isEmpty()) {
                finishWithLocation(cid, 0);
                return;
            }
            showLevel(4);
        } else if (level == 4) {
            finishWithLocation(cid, zones.get(position).getId());
        }
    }

    private void showLevel(int level) {
        this.level = level;
        adapter.setArrowMode(level == 4 ? 1 : 0);
        adapter.setType(level);
        adapter.notifyDataSetChanged();
        listView.setSelection(0);
    }

    private void finishWithLocation(int cid, int zid) {
        Intent data = new Intent();
        data.putExtra("pid", pid);
        data.putExtra("cid", cid);
        data.putExtra("zid", zid);
        setResult(RESULT_OK, data);
        finish();
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btn_nav_left) {
            // 在市、区一级返回上一级
            if (level == 4) {
                showLevel(3);
            } else if (level == 3) {
                showLevel(2);
            } else {
                finish();
            }
        }
    }

    @Override
    public void refresh(Object... param) {
    }
}
