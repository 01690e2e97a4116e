/*
 * Builds the content of a dialog for sending a coin red packet in a room, in one of two modes that
 * setMode must choose before createView. Mode 0 is a plain packet with a countdown that closes the
 * dialog; any other value is a password packet with a text field. createView inflates the views,
 * prepares a popup list of amounts and submits a task for packet info. The reply comes back
 * through the handler, which fills the amount list, takes the first amount as the default and, in
 * mode 0, starts the countdown. Sending passes the chosen amount to the room's packet endpoint,
 * and the reply is handled in handleSendResult. All closing goes through the DialogHelper
 * callback.
 */
package com.alsania.view;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alsania.adapter.RankListAdapter;
import com.alsania.domain.StatusRequest;
import com.alsania.domain.UserInfo;
import com.alsania.http.HttpRequest;
import com.alsania.http.OnRequestFinishListener;
import com.alsania.http.RequestParams;
import com.alsania.net.ApiPaths;
import com.alsania.service.ServiceTask;
import com.alsania.ui.BaseActivity;
import com.alsania.utils.DensityUtils;
import com.alsania.utils.PrefsHelper;
import com.alsania.utils.Utils;
import com.bradavio.ui.R;

import java.util.ArrayList;
import java.util.HashMap;

import org.cocos2dx.lib.Cocos2dxHelper;

public class RedPacketSendDialog implements View.OnClickListener{
	private Context context;
	private AlertDialog dialog;
	private PopupWindow popupWindow;
	private ListView listView;
	/**
	 * 0 means a timed plain packet and any other value a password packet. It is read by
	 * createView, showPopup, item clicks and sendRedPacket.
	 */
	private int mode = 0;
	
	private int roomId;
	/**
	 * Amount strings taken from the info reply. The popup adapter shows this list, and an item
	 * click parses the chosen entry into coinAmount. Entries are appended here and never cleared.
	 */
	private ArrayList<String> amountList = new ArrayList<String>();
	/**
	 * The amount sendRedPacket sends. It starts as the first entry of the info reply and is
	 * replaced by each later popup selection.
	 */
	private int coinAmount;
	private RedPacketCountdownTimer countdownTimer;
	private DialogHelper callback;
	private UserInfo user;
	
	//红包的文本框和红包列表
	private View dialogView;
	private Button selectButton;
	private RankListAdapter adapter;
	
	private RelativeLayout jewelLayout;
	
	private ImageView closeButton;
	
	private TextView sendButton;
	private TextView sendTimeText;
	private TextView jewelText;
	private String[] packetParts;
	//口令红包相关控件
	private EditText passwordEdit;
	private TextView passwordRulerText;
	private TextView passwordMoneyText;
	private Button passwordSelectButton;

	//线程获取服务器发过来的值
	private Handler handler = new Handler(){
		public void handleMessage(Message message) {
			if(null != handler){
				handleRedPacketResult(message.what, message.obj, message.arg1);
			}
		};
	};
	
	public RedPacketSendDialog(Context context, DialogHelper callback, int roomId){
		this.context = context;
		this.callback = callback;
		this.roomId = roomId;
		// The logged-in user is loaded here because its uid goes into the send request. Views are
		// not bound until createView.
		user = PrefsHelper.loadLoginUser(this.context);
	}
	
	/**显示popwindow**/
	private void showPopup(View parent){
		// The popup is anchored to the selector button for the current mode, not to the clicked
		// view. Its position is read in window coordinates, then shifted left by 84 dp (mode 0) or
		// 104 dp (password mode) and down by 20 dp.
		int[] location = new int[2]; 
		if (mode == 0) {
			selectButton.getLocationInWindow(location);
		} else {
			passwordSelectButton.getLocationInWindow(location);
		}
        
        int x = location[0];
        int y = location[1];
        if (mode == 0) {
        	popupWindow.showAtLocation(parent, Gravity.NO_GRAVITY, x-DensityUtils.dip2px(Cocos2dxHelper.getActivity(),84), y+DensityUtils.dip2px(Cocos2dxHelper.getActivity(),20));
		} else {
			popupWindow.showAtLocation(parent, Gravity.NO_GRAVITY, x-DensityUtils.dip2px(Cocos2dxHelper.getActivity(),104), y+DensityUtils.dip2px(Cocos2dxHelper.getActivity(),20));
		}
        refreshAdapter();					//界面上有数据，所以有数据队列的时候刷新
	}
	
	/**处理服务器返回发送红包的结果**/
	private void handleSendResult(HashMap<Object, Object> resultInfo){
		Utils.dismissProgressDialog(context);
		if(null != resultInfo){
			// Code 0 shows the server message, stops the countdown and dismisses. Code -110010
			// only reveals the password rule text and leaves the dialog open. Any other code shows
			// the message. A null map only hides the progress dialog.
			int code = (Integer)resultInfo.get(ApiPaths.statusCodeKey);
			String message = (String)resultInfo.get(ApiPaths.messageKey);
			if (code == 0) {
				Utils.showToast(context, message);
				if(null != countdownTimer){
					countdownTimer.cancel();
				}
				callback.dismissIfAttached();
			} else if (code == -110010) {
				if (null != passwordRulerText) {
					passwordRulerText.setVisibility(View.VISIBLE);
				}
			} else {
				Utils.showToast(context, message);
			}
		}
	}
	
	/**处理展示的数据**/
	private void handleRedPacketResult(Object... results){
		// The results arrive in the order what, map, arg1, as passed from the handler.
		int what = (Integer)results[0];
		@SuppressWarnings("unchecked")
		HashMap<Object, Object> resultInfo = (HashMap<Object, Object>) results[1];
		if(null != resultInfo){
			int code = (Integer)resultInfo.get(ApiPaths.statusCodeKey);
			String message = (String)resultInfo.get(ApiPaths.messageKey);
			switch (what) {
			// Matches the task code that requestRedPacketInfo submits.
			case 200026:
				if (code == 0) {
					String redPacket = (String) resultInfo.get("redPacket");
					int sendTime = (Integer) resultInfo.get("redPacketSendTime");
					// The redPacket value is a space-separated list of amounts. For example, "10
					// 50 100" adds the entries 10, 50 and 100 and makes 10 the default coinAmount.
					packetParts = redPacket.split(" ");
					//修改listView数据
					for (int i = 0; i < packetParts.length; i++) {
						amountList.add(packetParts[i]);
					}
					
					coinAmount = Integer.valueOf(packetParts[0]);		//得到默认的秀币金额
					//更新界面数据
					if (mode == 0) {
						jewelText.setText(coinAmount + "");			
						// redPacketSendTime is in seconds, so 30 gives a 30000 ms timer that ticks
						// every second. Only mode 0 creates the timer.
						countdownTimer = new RedPacketCountdownTimer(sendTime*1000, 1000); //设置到期
						countdownTimer.start();
					} else {
						passwordMoneyText.setText(coinAmount + "秀币");		
					}
				} else {
					// When the info request fails there is no amount to offer, so the message is
					// shown and the dialog is closed.
					Utils.showToast(context, message);
					callback.dismissIfAttached();
				}
				
				break;
			}
		}
	}
	
	/**
	 * Counts down the time allowed for sending. Each tick rewrites the label, and finishing closes
	 * the dialog in the same way as the close button.
	 */
	class RedPacketCountdownTimer extends CountDownTimer{
		public RedPacketCountdownTimer(long millisInFuture,long countDownInterval) {
			super(millisInFuture, countDownInterval);
		}

		@Override
		public void onFinish() {				//结束整个红包赠送的界面
			if (dialog != null && dialog.isShowing()) {
				dialog.dismiss();
			}
			if (callback != null && callback.isShowing()) {
				callback.dismissIfAttached();
			}
		}

		@SuppressLint("SetTextI18n")
		@Override
		public void onTick(long millisUntilFinished) {
			// Integer division floors the value, so 29999 ms left shows as 29 seconds.
			int sendTime = Integer.parseInt(String.valueOf(millisUntilFinished)) / 1000;
			sendTimeText.setText("恭喜您获得一次发红包的资格，" + sendTime + "秒后本窗口自动关闭");
		}
	}
	
	/**刷新金额列表的适配器**/
	private void refreshAdapter(){
		// Setting the adapter again makes the list show amounts that arrived after createView
		// bound it.
		listView.setAdapter(adapter);
	}
	
	/**获取发红包的信息**/
	private void requestRedPacketInfo(){
		// The params map is empty because the task code alone selects the request. The reply
		// returns through handler, and context must be a BaseActivity for the cast below.
		HashMap<Object, Object> info = new HashMap<Object, Object>();
		ServiceTask task = new ServiceTask(200026, info);
		((BaseActivity)context).addTask(task, context, handler);
	}
	
	/** 发送红包**/
	@SuppressWarnings("static-access")
	private void sendRedPacket(){
		RequestParams params = new RequestParams();
		params.put("uid", user.getUid());
		params.put("coinAmount", coinAmount);
		// Type 1 is a plain packet and type 2 a password packet. In password mode the text is
		// checked for being empty, all spaces such as "   ", or longer than 20 characters. Each
		// failure shows a toast and returns before the progress dialog, so nothing is sent.
		if (mode == 0) {
			params.put("type", 1);
		} else {
			params.put("type", 2);
			String passwordContent = passwordEdit.getText().toString();
			if (TextUtils.isEmpty(passwordContent)) {
				Utils.showToast(context, "口令不可为空");
				return;
			} else if (!TextUtils.isEmpty(passwordContent) &&  TextUtils.isEmpty(passwordContent.trim())) {
				Utils.showToast(context, "口令不可全部为空格");
				return;
			} else if (passwordContent.length() > 20) {
				Utils.showToast(context, "口令不可超过二十个字");
				return;
			}
			params.put("password", passwordContent);
		}
		
		Utils.showProgressDialog(context);
		// The path carries the room id, so room 42 gives "games/redpacket/rooms/42/packetgames"
		// before it is signed.
		String url = HttpRequest.sign(String.format("games/redpacket/rooms/%s/packetgames", roomId+""), 1);
		StatusRequest statusRequest = new StatusRequest();
		// The reply map goes to handleSendResult, which also hides the progress dialog shown
		// above.
		new HttpRequest(url, params, statusRequest, context).sendAsync(new OnRequestFinishListener() {
			@Override
			public void onRequestFinish(HttpRequest httpRequest, Object object) {
				@SuppressWarnings("unchecked")
				HashMap<Object, Object> map = (HashMap<Object, Object>) object;
				handleSendResult(map);
			}
		});
		
	}

	
	/**对话框的view**/
	public View createView(){
		// The popup list is inflated from the Cocos2dx activity rather than from context. It is
		// 141 by 120 dp and backed by amountList.
		View mSettingView= Cocos2dxHelper.getActivity().getLayoutInflater().inflate(R.layout.ranklist_popwindow_money, null);     
        adapter = new RankListAdapter(Cocos2dxHelper.getActivity(), amountList); 		//listView里面的适配器
 	    listView = (ListView) mSettingView.findViewById(R.id.popuwindow_listview);
 	    listView.setAdapter(adapter);  
 	    listView.setFocusableInTouchMode(true);    
 	    listView.setFocusable(true);         
 	    // 创建一个PopuWidow对象    
 	    popupWindow = new PopupWindow(mSettingView, DensityUtils.dip2px(Cocos2dxHelper.getActivity(),141),DensityUtils.dip2px(Cocos2dxHelper.getActivity(),120));    
 	    // 使其聚集    
 	    popupWindow.setFocusable(true);      
 	    // 设置允许在外点击消失    
 	    popupWindow.setOutsideTouchable(true);      
 	    // 刷新状态     
 	    popupWindow.update();
 	    // 点back键和其他地方使其消失
 	    popupWindow.setBackgroundDrawable(new BitmapDrawable()); 
 	    listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				popupWindow.dismiss();
				//点击item的时候获取金额
				coinAmount = Integer.valueOf(amountList.get(position));
				if (mode == 0) {
					jewelText.setText(amountList.get(position));
				} else {
					passwordMoneyText.setText(amountList.get(position) + "秀币");
				}
				adapter.notifyDataSetChanged();						//刷新数据
			}
		});
		//dialog需要添加的布局
		dialogView = View.inflate(context, R.layout.show_send_red_packet_dialog, null);
		closeButton = (ImageView) dialogView.findViewById(R.id.show_send_red_packet_close);
		jewelText = (TextView) dialogView.findViewById(R.id.tv_show_jewel1);
		sendButton = (TextView) dialogView.findViewById(R.id.show_send_red_packet_send);
		sendTimeText = (TextView) dialogView.findViewById(R.id.red_packet_send_time);
		
		selectButton = (Button) dialogView.findViewById(R.id.bt_selecter);
		selectButton.setOnClickListener(this);
		sendButton.setOnClickListener(this);
		jewelLayout = (RelativeLayout) dialogView.findViewById(R.id.layout_jewel);
		closeButton.setOnClickListener(this);
		jewelLayout.setOnClickListener(this);
		
		// The info request is issued before the mode-specific views below are bound, and its reply
		// writes into those views.
		requestRedPacketInfo();							//从网络获取数据
		
		TextView titleText = (TextView) dialogView.findViewById(R.id.tv_red_packet_title);
		if (mode == 0) {
			titleText.setText(R.string.tex_red_result_title);
			RelativeLayout mAbandorLayout = (RelativeLayout) dialogView.findViewById(R.id.show_send_abandon1);
			mAbandorLayout.setVisibility(View.VISIBLE);
		} else {
			titleText.setText(R.string.tex_red_pswd_result_title);
			LinearLayout passwordLayout = (LinearLayout) dialogView.findViewById(R.id.lv_password_red_bg);
			passwordLayout.setVisibility(View.VISIBLE);
			
			passwordEdit = (EditText) dialogView.findViewById(R.id.tv_psd_red_tex);
			passwordEdit.addTextChangedListener(new TextWatcher() {
				
				@Override
				public void onTextChanged(CharSequence s, int start, int before,
						int count) {
					// Typing hides the rule text again; handleSendResult reveals it for code
					// -110010.
					passwordRulerText.setVisibility(View.GONE);
				}
				
				@Override
				public void beforeTextChanged(CharSequence s, int start, int count,
						int after) {
				}
				
				@Override
				public void afterTextChanged(Editable s) {
				}
			});
			passwordMoneyText = (TextView) dialogView.findViewById(R.id.tv_psd_red_money);
			passwordRulerText = (TextView) dialogView.findViewById(R.id.tv_psd_red_ruler);
			passwordRulerText.setVisibility(View.GONE);
			passwordSelectButton = (Button) dialogView.findViewById(R.id.bt_psd_red_eslecter);
			passwordSelectButton.setOnClickListener(this);
		}
		
		return dialogView;
	}
	
	public void setMode(int mode){
		this.mode = mode;
	}
	
	@Override
	public void onClick(View view) {		
		// A click that Utils.isFastDoubleClick reports as a fast repeat does nothing, including
		// send.
		if (Utils.isFastDoubleClick()) {
			return;
		}
		switch (view.getId()) {
		case R.id.bt_selecter:
		case R.id.bt_psd_red_eslecter:
		// All three views open the same popup.
		case R.id.layout_jewel:
			showPopup(view);
			break;
		case R.id.show_send_red_packet_close:				//关闭所有赠送红包的界面
			if (dialog != null && dialog.isShowing()) {
				dialog.dismiss();
			} 
			if (callback != null && callback.isShowing()) {
				callback.dismissIfAttached();
			}
			// Cancelling stops later ticks and keeps onFinish from dismissing again after the
			// dialog has been closed here.
			if(null != countdownTimer){
				countdownTimer.cancel();
			}
			break;
		case R.id.show_send_red_packet_send:
			sendRedPacket();
			break;
		default:
			break;
		}
	}
	
}
