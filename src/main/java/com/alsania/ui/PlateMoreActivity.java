/*
 * Shows a user's licence plates, received as a serialized list in the intent, and lets the viewer
 * renew one. init compares the "id" extra with the logged-in user's id to get an owner flag, then
 * builds the adapter with that flag and a single click listener shared with the back button. A
 * renew tap opens a custom dialog, its buy button opens a confirmation AlertDialog, and its
 * positive button calls renewPlate. The renewal response goes to handleBuyResponse, which either
 * reloads the list through requestPlateList and onPlateListLoaded or, for status -300, offers a
 * recharge.
 */
package com.alsania.ui;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.alsania.image.ImageLoader;
import com.alsania.adapter.PlateListAdapter;
import com.alsania.domain.MedalPropsParser;
import com.alsania.domain.PlateBeansParser;
import com.alsania.domain.UserInfo;
import com.alsania.http.HttpRequest;
import com.alsania.http.OnRequestFinishListener;
import com.alsania.http.RequestParams;
import com.alsania.image.ActivityLauncher;
import com.alsania.image.DialogManager;
import com.alsania.net.ApiPaths;
import com.alsania.show.bean.PropShallBean;
import com.alsania.utils.PrefsHelper;
import com.alsania.utils.Utils;
import com.alsania.view.DialogHelper;

import java.util.ArrayList;
import java.util.HashMap;

public class PlateMoreActivity extends BaseActivity {

    private TextView titleView;
    private Button leftNavButton;
    private ListView gloryUserList;
    private View emptyView;
    /**
     * Replaced in onCreate by the intent's "list" extra, which may be null; updateEmptyView treats
     * null as empty.
     */
    private ArrayList<PropShallBean> plateBeans = new ArrayList<>();
    private PlateListAdapter adapter;
    private UserInfo userInfo;
    private PlateClickListener clickListener;
    private ImageLoader imageLoader;
    private int anchorId;
    /**
     * 1 when the anchor is the logged-in user, otherwise 0; passed to the adapter as-is.
     */
    private int isOwner = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.motoring_more_layout);
        Intent intent = getIntent();
        plateBeans = (ArrayList<PropShallBean>) intent.getSerializableExtra("list");
        // Anchor id defaults to 0; it is sent as anchor_uid when listing and as both fuid and uid
        // when renewing.
        anchorId = intent.getIntExtra("id", 0);
        imageLoader = ImageLoader.getInstance(this);
        userInfo = PrefsHelper.loadLoginUser(this);
        clickListener = new PlateClickListener();
        init();
    }

    /**
     * Handles back and both renew-button ids for the activity and the adapter rows.
     */
    private class PlateClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
            case R.id.btn_nav_left:
                finish();
                break;
            case R.id.user_card_motoring_cancleuser1:
            case R.id.user_card_motoring_cancleuser2:
                // When tryShowPatriarchalDialog returns true the renewal flow is skipped.
                if (DialogManager.tryShowPatriarchalDialog(PlateMoreActivity.this)) {
                    return;
                }
                // The tapped view's tag is cast to PropShallBean, so any view bound here with
                // these ids must carry one as its tag.
                PropShallBean propShallBean = (PropShallBean) v.getTag();
                showRenewDialog(propShallBean);
                break;
            default:
                break;
            }
        }
    }

    @Override
    public void init() {
        leftNavButton = (Button) findViewById(R.id.btn_nav_left);
        titleView = (TextView) findViewById(R.id.tv_nav_title);
        titleView.setText("车牌");
        titleView.setSelected(true);
        leftNavButton.setOnClickListener(clickListener);

        gloryUserList = (ListView) findViewById(R.id.lv_glory_user);
        // Both ids are ints, so ownership is plain equality between the "id" extra and the stored
        // login user's id.
        if(anchorId == userInfo.getUserId()) {
            isOwner = 1;
        }
        adapter = new PlateListAdapter(this,isOwner,clickListener);
        gloryUserList.setAdapter(adapter);
        adapter.setProps(plateBeans);
        updateEmptyView();

    }

    private void updateEmptyView() {
        // The empty view is found and its prompt text set only on the first call; later calls just
        // toggle visibility.
        if (emptyView == null) {
            emptyView = findViewById(R.id.ll_empty_view_root);
            TextView promptView = (TextView) emptyView.findViewById(R.id.tv_empty_view_prompt);
            promptView.setText(R.string.no_more_plate);
        }
        // Hidden only for a non-null list with at least one entry, e.g. null or size 0 shows the
        // "no more plate" prompt.
        if (plateBeans != null && plateBeans.size() > 0) {
            emptyView.setVisibility(View.GONE);
        } else {
            emptyView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void refresh(Object... params) {

    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    /**
     * Offers a recharge when a renewal fails for lack of gold; the positive button ignores rapid
     * repeat taps and opens recharge only for a logged-in user.
     */
    private void showNotEnoughGoldDialog(String message) {
        new AlertDialog.Builder(this).setTitle(R.string.sweet_hint).setMessage(message).setPositiveButton(R.string.get_money_free,
            new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    if (Utils.isFastClick())
                        return;
                    ActivityLauncher.openRechargeIfLoggedIn(PlateMoreActivity.this);
                }
            }).setNegativeButton(R.string.negative, null).show();
    }

    /**
     * 获得车牌数据返回事件处理
     */
    private void onPlateListLoaded(HashMap<Object, Object> response) {
        if (response != null) {
            int status = (Integer) response.get(ApiPaths.statusCodeKey);
            String message = (String) response.get(ApiPaths.messageKey);
            // Only a status equal to ApiPaths.lastStatus counts as success; any other status just
            // toasts the server message and keeps the current list.
            if (status == ApiPaths.lastStatus) {
                adapter.notifyDataSetChanged();
                // The list under the "plateBeans" key replaces the field, so the following
                // setProps and empty-view check both see the new data.
                plateBeans = (ArrayList<PropShallBean>) response.get("plateBeans");

                adapter.setProps(plateBeans);

                updateEmptyView();
            } else {
                Utils.showToast(this, message);
            }
        }
    }

    /**
     * 续费结果返回事件处理
     */
    private void handleBuyResponse(HashMap<Object, Object> response) {
        if (response != null) {
            int status = (Integer) response.get(ApiPaths.statusCodeKey);
            String message = (String) response.get(ApiPaths.messageKey);
            // True for every status except -300 (and for -300 too if it equals lastStatus), so
            // both success and other failures reload the list and toast the message; only -300
            // opens the recharge dialog.
            if (status == ApiPaths.lastStatus || status != -300) {
                requestPlateList();
                Utils.showToast(this, message);
            } else {
                showNotEnoughGoldDialog(message);
            }
        }
    }

    /**
     * Fetches the first page, 20 records from index 0, of type-2 props for the anchor;
     * MedalPropsParser parses the response and onPlateListLoaded receives it as a map.
     */
    private void requestPlateList() {
        RequestParams params = new RequestParams();
        params.put("anchor_uid", anchorId);
        params.put("type", 2);
        params.put("startindex", 0);
        params.put("recordnum", 20);
        String apiPath = HttpRequest.sign("serv_getprop_shall.php", 0);
        MedalPropsParser parser = new MedalPropsParser();
        HttpRequest motoringTask = new HttpRequest(apiPath, params, parser, PlateMoreActivity.this);
        motoringTask.sendAsync(new OnRequestFinishListener() {
            @Override
            public void onRequestFinish(HttpRequest request, Object response) {
                // The listener hands over Object, so the parsed result is cast to the map shape
                // both response handlers read.
                HashMap<Object, Object> result = (HashMap<Object, Object>) response;
                PlateMoreActivity.this.onPlateListLoaded(result);
            }
        });
    }

    /**
     * 续费车牌
     */
    public void renewPlate(int propId) {
        // Renews using the renewal prop id from the dialog's prop, with the anchor as both target
        // and user; the response is parsed by PlateBeansParser and handled by handleBuyResponse.
        RequestParams params = new RequestParams();
        params.put("admin_pid", propId);
        params.put("fuid", anchorId);
        params.put("uid", anchorId);
        params.put("type", 2);
        params.put("used", 2);
        params.put("roomid", 7000000);

        String apiPath = HttpRequest.sign(ApiPaths.buyPropPath, 0);
        PlateBeansParser parser = new PlateBeansParser();
        HttpRequest motoringTask = new HttpRequest(apiPath, params, parser, PlateMoreActivity.this);
        motoringTask.sendAsync(new OnRequestFinishListener() {
            @Override
            public void onRequestFinish(HttpRequest request, Object response) {
                HashMap<Object, Object> result = (HashMap<Object, Object>) response;
                PlateMoreActivity.this.handleBuyResponse(result);
            }
        });
    }

    /**
     * 弹出续费对话框
     */
    public void showRenewDialog(final PropShallBean prop) {
        // Declared final so the close button and both confirmation buttons can cancel the same
        // custom dialog.
        final DialogHelper dialog = new DialogHelper();
        View layout = View.inflate(this, R.layout.show_plate_dialog, null);
        ScrollView sv = (ScrollView) layout.findViewById(R.id.sv_show_prop);
        // The scroll view is hidden, leaving only the plate name, image and price lines in the
        // dialog.
        sv.setVisibility(View.GONE);
        ImageView iv_prop = (ImageView) layout.findViewById(R.id.iv_show_prop_pic);
        TextView textView = (TextView) layout.findViewById(R.id.tv_dialog_plate_name);
        textView.setText(prop.getName());
        // getNumColor must be a string Color.parseColor accepts, such as "#RRGGBB", or this line
        // throws IllegalArgumentException.
        textView.setTextColor(Color.parseColor(prop.getNumColor()));
        imageLoader.displayImage(prop.getV_url(), iv_prop);
        TextView content = (TextView) layout.findViewById(R.id.tv_content);
        TextView gold = (TextView) layout.findViewById(R.id.tv_show_prop_gold);
        TextView renewGold = (TextView) layout.findViewById(R.id.tv_show_prop_renewals);
        content.setText("车牌");
        // Each price line is label + number + unit, e.g. the buy label, then getPrice(), then the
        // unit string.
        gold.setText(getString(R.string.text_buy_price) + prop.getPrice() + getString(R.string.text_buy_unit));
        renewGold.setText(getString(R.string.text_renew_price) + prop.getRenew_price() + getString(R.string.text_buy_unit));
        Button sendButton = (Button) layout.findViewById(R.id.bt_buy);
        sendButton.setText("续费");
        sendButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Rapid repeat taps on the renew button are ignored, so one tap makes one
                // confirmation dialog.
                if (Utils.isFastClick())
                    return;
                AlertDialog.Builder builder = new AlertDialog.Builder(PlateMoreActivity.this);
                builder.setMessage(R.string.buy_prop_prompt);
                builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int which) {
                        // The custom dialog is cancelled before the request starts, and the
                        // renewal id comes from getRenew_pid, not the plate's own id.
                        dialog.cancelIfAttached();
                        renewPlate(prop.getRenew_pid());
                    }
                });
                builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int which) {
                        if (Utils.isFastClick())
                            return;
                        dialog.cancelIfAttached();
                    }
                });
                AlertDialog ad = builder.create();
                ad.show();
            }
        });
        View close = layout.findViewById(R.id.iv_close);
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.cancelIfAttached();
            }
        });
        // The custom dialog is centred and uses the scale in/out animation style.
        dialog.showDialog(this, layout, 1.0F, Gravity.CENTER, R.style.anim_sclae_inout_style);

    }

    @Override
    protected void onResume() {
        super.onResume();
    }
}
