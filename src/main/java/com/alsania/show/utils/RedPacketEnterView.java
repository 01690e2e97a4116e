/*
 * Shows a red-packet entry inside a parent view, counts down to the packet and then opens it.
 * inflate2 must run before show, because show and the timer use parentView and the bound views.
 * show stores the bean, picks the icon and restarts a one-second countdown. Ticks above five
 * seconds show mm:ss text in the layout. The last five seconds swap to a frame icon. On finish the
 * open dialog appears and the parent is hidden. A handler message with what 1 opens the rank list,
 * and clear and release stop the timer and hide both views.
 */
package com.alsania.show.utils;

import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alsania.show.bean.GetRedPacketEnterBean;
import com.alsania.ui.show.AudioShowActivity;
import com.alsania.utils.DensityUtils;
import com.alsania.utils.Utils;
import com.alsania.view.DialogHelper;
import com.alsania.view.OpenRedPacketDialog;
import com.alsania.view.RedPacketRankDialog;
import com.alsania.view.RedPacketSendDialog;
import com.bradavio.ui.R;

public class RedPacketEnterView implements GlobalMsgObserver {

	private View rootView;
	private ViewGroup parentView;
	private ImageView redPacketIcon;
	private RelativeLayout redPacketLayout;
	private TextView countText;
	private GetRedPacketEnterBean enterBean;
	private AudioShowActivity activity;
	private RedPacketCountDownTimer countDownTimer;
	/**
	 * This handler is given to OpenRedPacketDialog. Message 1 opens the rank dialog using the
	 * enterBean saved by show.
	 */
	private Handler handler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			if (handler==null) return;
			switch (msg.what) {
				case 1:	//打开红包领取排名列表
					showRedPacketListDialog();
					break;

				default:
					break;
			}
		}
	};
	private ImageView audioRedPacketIcon;

	public RedPacketEnterView(AudioShowActivity audioAct) {
		activity = audioAct;
		// Views are not bound here; they are bound by inflate2.
		register();
	}

	//设置动态的topMargin值
	private void updateMargins() {
		//红包图标初始位置（底部）
		int marginBottom = Utils.getScreenHeight() - DensityUtils.dp2px(130.0F);
        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) redPacketLayout.getLayoutParams();
        lp.setMargins(DensityUtils.dp2px(8.0F), marginBottom, 0, 0);
        redPacketLayout.setLayoutParams(lp);
	}

	public View findView(int resId) {
		return rootView.findViewById(resId);
	}

	public View inflate2(ViewGroup parentView){
		this.parentView = parentView;
		// With attachToRoot true, LayoutInflater returns the parent itself, so rootView is
		// parentView and findView searches all of its children.
		rootView = LayoutInflater.from(activity).inflate(R.layout.room_red_packet_layout,
				this.parentView, true);
		bindViews();
		return rootView;
	}

	private void bindViews() {
		redPacketLayout = (RelativeLayout) findView(R.id.rl_home_red_packet);
		countText = (TextView) findView(R.id.tv_home_red_packet);
		redPacketIcon = (ImageView) findView(R.id.iv_home_red_packet);
		audioRedPacketIcon = (ImageView) findView(R.id.iv_audio_red_packet);
		updateMargins();
	}

    private int[] redPacketDrawables;
    /**
     * Builds the five-frame array lazily. Valid indices are 0 to 4, which onTick derives from
     * remaining seconds 1 to 5.
     */
    private int getDrawableRes(int index) {
        if (redPacketDrawables == null) {
            //红包倒计时图片资源
            redPacketDrawables = new int[]{R.drawable.red_packet_gf1, R.drawable.red_packet_gf2, R.drawable.red_packet_gf3,
                    R.drawable.red_packet_gf4, R.drawable.red_packet_gf5};
        }
        return redPacketDrawables[index];
    }


	public void show(GetRedPacketEnterBean resultBean){
		// A null bean changes nothing, and any running timer keeps going.
		if (resultBean!=null) {
			parentView.setVisibility(View.VISIBLE);
			enterBean = resultBean; //保存红包信息数据
			if(enterBean.hasPassword()){
				redPacketIcon.setImageResource(R.drawable.icon_psw_red_logo);
			}else{
				redPacketIcon.setImageResource(R.drawable.home_red_packet);
			}
			// Cancelling first means only one timer drives the views when show is called again for
			// a new packet.
			if (countDownTimer!=null) {
				countDownTimer.cancel();
            }
			//获取到EnterRed信息开始倒计时
			countDownTimer = new RedPacketCountDownTimer(enterBean.getRemainder() * 1000, 1 * 1000);
            countDownTimer.start();
		}
	}

	/*
	 * 创建并显示弹红包对话框,计时器倒计时结束之后才会调用
	 */
	private void showRedPacketDialog() {
		DialogHelper dialogHelper = new DialogHelper();
		OpenRedPacketDialog dialog = new OpenRedPacketDialog(activity, activity, dialogHelper,
				activity.getRoomId(), handler, enterBean.getAvatar(), enterBean.getNickName(),
				enterBean.getRed_packet_display_time()*1000,enterBean.getGameId(), enterBean.hasPassword(),enterBean.getPassword());
		View view = dialog.createView();
		dialogHelper.showDialog(activity, view, 1.0f, Gravity.BOTTOM, ViewGroup.LayoutParams.WRAP_CONTENT,ViewGroup.LayoutParams.WRAP_CONTENT, 0);
	}

	/**
	 * 弹红包领取排名列表对话框
 	 */
	private void showRedPacketListDialog(){
		DialogHelper dialogHelper = new DialogHelper();
		// The display time is multiplied by 1000 in the same way as in the open dialog.
		RedPacketRankDialog rankDialog = new RedPacketRankDialog(activity, activity, dialogHelper, activity.getRoomId(),
			enterBean.getGameId(), enterBean.getRed_packet_list_display_time()*1000,
				activity.roomBaseInfo,
				activity.anchor.getAnchor_uid()
		);
		View view = rankDialog.createView();
		dialogHelper.showDialog(activity, view, 1.0f, Gravity.BOTTOM, ViewGroup.LayoutParams.WRAP_CONTENT,ViewGroup.LayoutParams.WRAP_CONTENT, 0);
	}

    class RedPacketCountDownTimer extends CountDownTimer {
        /**
         * @param millisInFuture    总的时间
         * @param countDownInterval 间隔时间
         */
        public RedPacketCountDownTimer(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onFinish() {
            //倒计时结束，打开红包弹窗
            audioRedPacketIcon.setVisibility(View.GONE);
            showRedPacketDialog();
            parentView.setVisibility(View.GONE);
        }

        @Override
        public void onTick(long millisUntilFinished) {

            String millisUntilFinishedStr = String.valueOf(millisUntilFinished);
            // Whole seconds are truncated; 64999 ms gives 64. A tick below one second updates
            // nothing.
            long second = Integer.parseInt(millisUntilFinishedStr) / 1000;
            if (second == 0) {
                return;
            }
            StringBuffer minuteS = new StringBuffer();
            // Above five seconds the text shows mm:ss. For example, 65 s gives minute 1, shown as
            // "01:", and second1 5, shown as "05", so the text is "01:05".
            if (second > 5) {
                long minute = second / 60;//计算分钟
                if (minute >= 10) {
                    minuteS.append(minute + ":");//分钟
                } else if (minute < 10 && minute > 0) {
                    minuteS.append("0" + minute + ":");
                } else {
                    minuteS.append("00:");
                }
                long second1 = second % 60;//计算秒
                if (second1 >= 10) {
                    minuteS.append(second1);//秒
                } else if (second1 < 10 && second1 > 0) {
                    minuteS.append("0" + second1);//秒
                } else {
                    minuteS.append("00");
                }
                countText.setText(minuteS);
                // Visibility is set only when it differs, and this repeats on every tick.
                if(redPacketLayout.getVisibility() != View.VISIBLE){
                    redPacketLayout.setVisibility(View.VISIBLE);
                }
                if(audioRedPacketIcon.getVisibility() != View.GONE){
                    audioRedPacketIcon.setVisibility(View.GONE);
                }
            } else {
				// From five seconds down to one, the text layout is hidden and the frame icon
				// shown instead.
				if(redPacketLayout.getVisibility() != View.GONE){
					redPacketLayout.setVisibility(View.GONE);
				}
				if (audioRedPacketIcon.getVisibility() != View.VISIBLE) {
					audioRedPacketIcon.setVisibility(View.VISIBLE);
				}
                // The frame index is second - 1, so 5 s shows red_packet_gf5 and 1 s shows
                // red_packet_gf1.
                audioRedPacketIcon.setBackgroundResource(getDrawableRes((int)second - 1));
            }
        }
    }

	/**
	 * 功能描述：显示发红包的对话框
	 */
	public void showGiftDialog(int exchangerType){
		DialogHelper dialogHelper = new DialogHelper();
		RedPacketSendDialog gift = new RedPacketSendDialog(activity, dialogHelper, activity.getRoomId());
		gift.setMode(exchangerType);
		View view = gift.createView();
		dialogHelper.showDialog(activity, view, 1.0f, Gravity.BOTTOM, ViewGroup.LayoutParams.WRAP_CONTENT,ViewGroup.LayoutParams.WRAP_CONTENT, 0);
	}

	@Override
	public void clear() {
		resetViews();
	}

	@Override
	public void release() {
		resetViews();
	}

	/**
	 * Null checks cover clear or release arriving before inflate2 binds the views or before show
	 * creates a timer. parentView's own visibility is left as it is.
	 */
	private void resetViews() {
		if (countDownTimer != null) {
			countDownTimer.cancel();
		}
		if (handler != null) {
			// Drops any pending message 1, so no rank dialog opens after reset.
			handler.removeCallbacksAndMessages(null);
		}
		if (audioRedPacketIcon != null) {
			audioRedPacketIcon.setVisibility(View.GONE);
		}
		if (redPacketLayout != null) {
			redPacketLayout.setVisibility(View.GONE);
		}
	}
}
