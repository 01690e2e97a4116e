/*
 * Shows the VIP levels in a list and handles two kinds of reply from the base handler: 200025
 * reloads the levels and the balance, and 10080 reports a purchase. Levels arrive either through
 * the constructor, which also puts them into the arguments, or from a pull-to-refresh. showItems
 * draws whatever list is held when the view is built.
 */
package com.alsania.ui.fragment;

import android.os.Bundle;

import com.alsania.adapter.VipBoardAdapter;
import com.alsania.army.StoreFragment;
import com.alsania.domain.VipInfo;
import com.alsania.image.ActivityLauncher;
import com.alsania.net.ApiPaths;
import com.alsania.utils.Utils;

import java.io.Serializable;
import java.util.HashMap;
import java.util.List;

/**
 * The store's VIP tab: the VIP levels with their privileges and prices. Buying one (task 10080)
 * spends coins; without enough coins the user is offered a recharge.
 */
public class VipFragment extends StoreTabFragment {

	private VipBoardAdapter adapter;
	private List<VipInfo> vips;

	/**
	 * The system needs this constructor to recreate the tab; header then starts null, and the base
	 * onCreate sets it from the parent fragment.
	 */
	public VipFragment() {
		super(null);
	}

	public VipFragment(List<VipInfo> vips, StoreFragment header) {
		super(header);
		this.vips = vips;
		Bundle args = new Bundle();
		args.putSerializable("vips", (Serializable) vips);
		setArguments(args);
	}

	/** The levels are kept in the arguments, so a tab the system recreates lists them again. */
	@SuppressWarnings("unchecked")
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		vips = (List<VipInfo>) getArguments().getSerializable("vips");
	}

	@SuppressWarnings("unchecked")
	public void handleResponse(Object... objects) {
		// objects holds msg.what, msg.obj and msg.arg1 in that order, as the base handler passes
		// them.
		int what = (Integer) objects[0];
		HashMap<Object, Object> map = (HashMap<Object, Object>) objects[1];
		if (what == 200025) {
			loading = false;
			refreshView.stopHeaderRefresh();
		} else {
			// Any reply other than the refresh closes the progress dialog, whether or not its map
			// is null.
			Utils.dismissProgressDialog(activity);
		}
		if (map == null) {
			return;
		}
		int status = (Integer) map.get(ApiPaths.statusCodeKey);
		String message = (String) map.get(ApiPaths.messageKey);
		if (what == 200025) {
			if (status == 0) {
				vips = (List<VipInfo>) map.get("vips");
				adapter = new VipBoardAdapter(activity, vips, handler);
				listView.setAdapter(adapter);
				if (header != null) {
					header.moneyText.setText("" + map.get("money"));
				}
			} else {
				Utils.showToast(activity, message);
			}
		} else if (what == 10080) {
			Utils.showToast(activity, message);
			if (status == 0) {
				refreshView.startHeaderRefresh();
			} else if (status == -300) {
				ActivityLauncher.openRechargeIfLoggedIn(activity);
			}
		}
	}

	@Override
	protected void showItems() {
		if (vips != null && vips.size() > 0) {
			adapter = new VipBoardAdapter(activity, vips, handler);
			listView.setAdapter(adapter);
		}
	}
}
