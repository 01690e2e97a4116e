/*
 * Lists guard props with StorePropAdapter and reloads them, together with the balance, when the
 * refresh reply 200025 succeeds. The props come from the constructor, which also saves them in the
 * arguments so onCreate can restore them.
 */
package com.alsania.ui.fragment;

import android.os.Bundle;

import com.alsania.adapter.StorePropAdapter;
import com.alsania.army.StoreFragment;
import com.alsania.net.ApiPaths;
import com.alsania.show.bean.StorePropBean;
import com.alsania.utils.Utils;

import java.io.Serializable;
import java.util.HashMap;
import java.util.List;

/**
 * The store's guard tab: the guard props, three to a row; tapping one shows its details.
 */
public class WardFragment extends StoreTabFragment {

	private List<StorePropBean> props;

	public WardFragment() {
		super(null);
	}

	public WardFragment(List<StorePropBean> props, StoreFragment header) {
		super(header);
		this.props = props;
		Bundle args = new Bundle();
		args.putSerializable("props", (Serializable) props);
		setArguments(args);
	}

	/** The props are kept in the arguments, so a tab the system recreates lists them again. */
	@SuppressWarnings("unchecked")
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		props = (List<StorePropBean>) getArguments().getSerializable("props");
	}

	@SuppressWarnings("unchecked")
	public void handleResponse(Object... objects) {
		// Unlike the VIP tab, every reply first ends the refresh state, including a null map or
		// another task code; only a non-null 200025 reply changes the list.
		loading = false;
		refreshView.stopHeaderRefresh();
		HashMap<Object, Object> map = (HashMap<Object, Object>) objects[1];
		if (map != null && (Integer) objects[0] == 200025) {
			int status = (Integer) map.get(ApiPaths.statusCodeKey);
			if (status == 0) {
				// A successful reply replaces the list held for showItems, so a rebuilt view shows
				// the newest props.
				props = (List<StorePropBean>) map.get("wardPropsBean");
				listView.setAdapter(new StorePropAdapter(activity, props));
				if (header != null) {
					header.moneyText.setText("" + map.get("money"));
				}
			} else {
				Utils.showToast(activity, (String) map.get(ApiPaths.messageKey));
			}
		}
	}

	@Override
	protected void showItems() {
		if (props != null && props.size() > 0) {
			listView.setAdapter(new StorePropAdapter(activity, props));
		}
	}
}
