package com.alsania.ui;

import android.os.Bundle;

/**
 * The store opened on its VIP tab, where a VIP level is bought.
 */
public class VIPActivity extends StoreActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        getIntent().putExtra("enter_vip", true);
        super.onCreate(savedInstanceState);
    }
}
