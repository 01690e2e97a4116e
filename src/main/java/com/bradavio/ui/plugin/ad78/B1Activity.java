/*
 * Activity that only sets its own fixed layout resource as content when created, holding no state.
 */
package com.bradavio.ui.plugin.ad78;

import android.app.Activity;
import android.os.Bundle;

import com.bradavio.ui.R;

public class B1Activity extends Activity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.bradavio_plugin_com_bradavio_ui_plugin_ad78_activity_b1);
	}
}
