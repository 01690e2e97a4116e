/*
 * Shows the store's vehicles through StoreVehicleAdapter in a pull-to-refresh list and keeps the
 * balance shown by the parent store screen current. A pull, or a "com.alsania.refresh.stor"
 * broadcast that starts the header refresh, sends request 200025 with the user's gender through
 * the host activity, and the reply comes back through the handler into handleResponse. A
 * successful reply only updates the parent's moneyText; the vehicle list stays as it was built
 * from the arguments. The loading flag allows one request at a time, and refreshView must exist
 * before a reply arrives.
 */
package com.alsania.ui.fragment;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import androidx.fragment.app.Fragment;

import com.alsania.adapter.StoreVehicleAdapter;
import com.alsania.army.StoreFragment;
import com.alsania.domain.UserInfo;
import com.alsania.net.ApiPaths;
import com.alsania.service.ServiceTask;
import com.alsania.show.bean.StoreVehicleBean;
import com.alsania.ui.BaseActivity;
import com.alsania.ui.R;
import com.alsania.utils.PrefsHelper;
import com.alsania.utils.Utils;
import com.alsania.view.PullToRefreshView;

import java.io.Serializable;
import java.util.HashMap;
import java.util.List;

public class VehicleBalanceFragment extends Fragment implements PullToRefreshView.OnHeaderRefreshListener {
    private StoreVehicleAdapter adapter;
    private List<StoreVehicleBean>  vehicles;
    private PullToRefreshView refreshView;
    private boolean loading;
    private ListView listView;
    private BaseActivity activity;
    private Context context;
    private UserInfo userInfo;
    private RefreshReceiver receiver;
    private StoreFragment header;

    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (handler == null) {
                return;
            }
            handleResponse(msg.what, msg.obj, msg.arg1);
        }
    };

    /**
     * Public no-argument constructor the fragment framework calls when it recreates the fragment;
     * the list then comes from the arguments in onCreate.
     */
    public VehicleBalanceFragment(){
    }

    /**
     * The vehicle list and header are passed in through the constructor. The list is kept in the
     * arguments and the header is the parent fragment, so a fragment the system recreates gets both
     * again.
     */
    public VehicleBalanceFragment(List<StoreVehicleBean>  vehicles,StoreFragment header){
        this.vehicles = vehicles;
        this.header = header;
        Bundle args = new Bundle();
        args.putSerializable("vehicles", (Serializable) vehicles);
        setArguments(args);
    }

    /**
     * objects starts with what and the reply map, as handleMessage passes them. loading and the
     * refresh header are reset before anything else, so a null map or another request code still
     * ends the refresh. Example: status 0 with money 320 shows "320" in the header; a non-zero
     * status shows the server message as a toast.
     */
    public void handleResponse(Object... objects) {
        loading = false;
        refreshView.stopHeaderRefresh();
        int what = (Integer) objects[0];
        HashMap<String, Object> map = (HashMap<String, Object>) objects[1];
        if (map != null) {
            int status = (Integer) map.get(ApiPaths.statusCodeKey);
            String message = (String) map.get(ApiPaths.messageKey);
            if (what == 200025) {
                if (status == 0) {
                    int money = (Integer)map.get("money");
                    if (header != null) {
                        header.moneyText.setText(""+money);
                    }
                } else {
                    Utils.showToast(context, message);
                }
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Values from the constructor are replaced by the arguments and the parent fragment, so a
        // recreated fragment is set up the same way. A missing parent leaves header null and the
        // balance untouched.
        vehicles = (List<StoreVehicleBean>) getArguments().getSerializable("vehicles");
        header = (StoreFragment) getParentFragment();
        activity = (BaseActivity) getActivity();
        context = activity.getApplicationContext();
        receiver = new RefreshReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.alsania.refresh.stor");
        // Registered on the activity and removed again in onDestroy.
        activity.registerReceiver(receiver, filter);
        userInfo = PrefsHelper.loadLoginUser(context);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.refresh_layout, null, false);
        refreshView = (PullToRefreshView) view.findViewById(R.id.refresh_activity);
        refreshView.setOnHeaderRefreshListener(this);
        listView = (ListView) view.findViewById(R.id.lv_store_content);
        // With a null or empty list adapter stays null, so the list view gets no adapter.
        if(vehicles!=null&&vehicles.size()>0){
            adapter = new StoreVehicleAdapter(getActivity(),vehicles);
        }
        listView.setAdapter(adapter);
        return view;
    }

    @Override
    public void onDestroy() {
        // Cleared before super.onDestroy so a reply still in the queue is dropped by
        // handleMessage.
        handler = null;
        super.onDestroy();
        if (receiver != null) {
            activity.unregisterReceiver(receiver);
        }
    }

    @Override
    public void onHeaderRefresh(PullToRefreshView view) {
        // loading blocks further requests until handleResponse clears it.
        if (!loading) {
            loading = true;
            HashMap<Object, Object> data = new HashMap<Object, Object>();
            data.put("gender", userInfo.getGender());

            ServiceTask task = new ServiceTask(200025, data);
            activity.addTask(task, context, handler);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * Starts the header refresh on refreshView, whose header-refresh listener is this fragment.
     */
    private class RefreshReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            refreshView.startHeaderRefresh();
        }
    }
}
