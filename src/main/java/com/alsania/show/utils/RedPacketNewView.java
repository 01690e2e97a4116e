/*
 * Keeps a queue of multi-user red packets, each with its own running CountDownTimer. Only the head
 * packet's timer carries the view callback that drives the icon and seconds text. When a timer
 * finishes, it removes its packet by gameId and may open the detail dialog. The view callback then
 * hands the text to the new head or hides the layout. Packets arrive from push messages through
 * onRedPacketMessage and from the room list through fetchRoomRedPackets. A click opens one
 * packet's detail page or the list page, and clear and release cancel every timer and empty the
 * queue.
 */
package com.alsania.show.utils;

import android.os.CountDownTimer;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alsania.image.ImageLoader2;
import com.alsania.image.ResourceConstants;
import com.alsania.http.HttpRequest;
import com.alsania.http.RequestParams;
import com.alsania.http.ResponseParser;
import com.alsania.net.ServerApi;
import com.alsania.show.bean.redpacket.RedPacketNewBean;
import com.alsania.ui.show.AudioShowActivity;
import com.alsania.utils.DebugLog;
import com.alsania.utils.Utils;
import com.alsania.view.redpacket.RedPacketWebDialog;
import com.bradavio.ui.R;

import java.util.ArrayList;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 多人拼手气红包界面
 */
public class RedPacketNewView implements GlobalMsgObserver{

    //活动
    private AudioShowActivity activity;
    //主视图
    private LinearLayout rootLayout;
    //类型图标
    private ImageView typeIcon;
    //倒计时文字
    private TextView countText;
    //储存红包
    private ArrayList<RedPacketNewBean> redPackets = new ArrayList<>();
    //倒计时回调，背景图标的倒计时
    private CountDownCallback timerCallback = new CountDownCallback() {
        @Override
        public void onFinish3(RedPacketNewCountDown timer) {
            //有下一个红包则显示下一个，没有下一个则关闭该红包view
            if (redPackets.size() != 0) {
                redPackets.get(0).getTimer().setCallback(timerCallback);
	            ImageLoader2.loadImageWithViewContext(redPackets.get(0).getImageKey(), typeIcon);
            } else {
                rootLayout.setVisibility(View.GONE);
            }
        }

        @Override
        public void onTick3(RedPacketNewCountDown timer, int second) {
            // Shows whole seconds, so a tick at 12999 ms shows "12s".
            countText.setText(second + "s");
        }
    };

    /**
     * 初始化红包view
     *
     * @param activity   活动
     * @param rootLayout mainview
     */
    public RedPacketNewView(AudioShowActivity activity, LinearLayout rootLayout) {
        this.activity = activity;
        this.rootLayout = rootLayout;
        register();
        // The layout must already contain the type icon and count text ids.
        bindViews();
    }

    /**
     * 初始化bindView
     */
    private void bindViews() {
        typeIcon = (ImageView) rootLayout.findViewById(R.id.iv_red_packet_new_type);
        countText = (TextView) rootLayout.findViewById(R.id.tv_red_packet_new_count_down);

        //显示抢红包view
        rootLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //多个则显示列表
                if (redPackets.size() == 1) {
                    //只有一个红包时直接打开该红包
                    if (Utils.isFastClick()) {
                        return;
                    }
                    loadRedPacketsForGame(redPackets.get(0).getGameId());
                } else {
                    showRedPacketList();
                }
            }
        });
    }

    /**
     * 清空重置view
     */
    private void resetViews() {
        // Resource 0 clears the icon.
        typeIcon.setImageResource(0);
        countText.setText("");
        rootLayout.setVisibility(View.GONE);
        //未消耗完的红包定时器也要重置一下
        for (int j = 0; j < redPackets.size(); j++) {
            redPackets.get(j).getTimer().cancel();
        }
        redPackets.clear();
    }

    /**
     * 打开红包界面，弹出发送红包的dialog对话框
     */
    public void loadRedPackets() {
        // This is the only caller that passes isMsg true; gameId and sort are 0.
        showRedPacketWebDialog(ResourceConstants.getRedPacketSendH5Url(), 0, 0, true);
    }

    /**
     * 打开红包界面，弹出抢红包dialog窗
     *
     * @param gameId 游戏id
     */
    public void loadRedPacketsForGame(int gameId) {
        showRedPacketWebDialog(ResourceConstants.getRedPacketDetailH5Url(), gameId, 0, false);
    }

    /**
     * 打开红包界面，弹出战绩排名
     *
     * @param gameId 游戏id
     */
    public void loadPagedRedPackets(int gameId, int sort) {
        showRedPacketWebDialog(ResourceConstants.getRedPacketResultH5Url(), gameId, sort, false);
    }

    /**
     * 弹出网页
     *
     * @param url 网址
     */
    public void showRedPacketWebDialog(String url, int gameId, int sort, boolean isMsg) {
        new RedPacketWebDialog().showRedPacketDialog(activity, url, activity.getRoomId(), gameId, sort, isMsg,()->{
        });
    }

    /**
     * 收到新的红包消息
     *
     * @param jsonObject 红包数据
     */
    public void onRedPacketMessage(JSONObject jsonObject) {
        // jsonToBeanMsg may return null, which addRedPacket ignores.
        RedPacketNewBean newRedPack = RedPacketNewBean.jsonToBeanMsg(jsonObject);
        addRedPacket(newRedPack);
    }

    /**
     * 加入新的红包，倒计时已结束则直接打开红包页面
     *
     * @param newPack  红包
     */
    private void addRedPacket(RedPacketNewBean newPack) {
        if (newPack == null) {
            return;
        }
        // A countdown of zero or less opens the detail page at once, and the packet is never
        // queued.
        if (newPack.getCountDown() <= 0) {
            loadRedPacketsForGame(newPack.getGameId());
        } else {
            // The countdown is converted to milliseconds; 30 becomes 30000 ms with one-second
            // ticks.
            RedPacketNewCountDown tikTok = new RedPacketNewCountDown(newPack.getCountDown() * 1000, 1 * 1000);
            // Only a packet added to an empty queue shows the layout, gets the view callback and
            // loads the icon. Later packets count down unseen until they become the head.
            if (redPackets.size() == 0) {
                rootLayout.setVisibility(View.VISIBLE);
                tikTok.setCallback(timerCallback);
	            ImageLoader2.loadImageWithViewContext(newPack.getImageKey(), typeIcon);
            }
            tikTok.setGameId(newPack.getGameId());
            // Every queued timer starts immediately, so all packets count down in parallel rather
            // than one after another.
            tikTok.start();
            newPack.setTimer(tikTok);
            //红包列表中加入该新红包
            redPackets.add(newPack);
        }
    }

    /**
     * 打开红包列表页
     */
    public void showRedPacketList() {
        showRedPacketWebDialog(ResourceConstants.getRedPacketListH5Url(), 0, 0, false);
    }

    /**
     * view倒计时回调接口
     */
    public interface CountDownListener {
        //每次倒计时之后进行的回调
        void onTick2(RedPacketNewCountDown timer, int second);

        //倒计时结束后进行的回调
        void onFinish2(RedPacketNewCountDown timer);
    }

    /**
     * setCallback fills this slot with the view's timerCallback. CountDownListener is the
     * secondaryCallback slot, which is only read in this class.
     */
    public interface CountDownCallback {
        //每次倒计时之后进行的回调
        void onTick3(RedPacketNewCountDown timer, int second);

        //倒计时结束后进行的回调
        void onFinish3(RedPacketNewCountDown timer);
    }

    /**
     * 红包view倒计时
     */
    public class RedPacketNewCountDown extends CountDownTimer {
        //剩余秒数
        public int remainingSeconds;
        //红包id
        public int gameId;
        //用于view的回调
        public CountDownCallback callback;
        //外部的二次回调
        public CountDownListener secondaryCallback;

        /**
         * 初始化倒计时类
         *
         * @param millisInFuture    总时长(毫秒)
         * @param countDownInterval 递减周期(毫秒)
         */
        public RedPacketNewCountDown(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        /**
         * 设置红包id
         *
         * @param gameId id
         */
        public void setGameId(int gameId) {
            this.gameId = gameId;
        }

        /**
         * 设置回调
         *
         * @param callback 回调
         */
        public void setCallback(CountDownCallback callback) {
            this.callback = callback;
        }

        @Override
        public void onFinish() {
            remainingSeconds = 0;
            for (int i = 0; i < redPackets.size(); i++) {
                RedPacketNewBean redPacket = redPackets.get(i);
                //找到相对的红包
                if (redPacket.getGameId() == gameId) {
                    // The detail page opens on its own only when no secondaryCallback is set and
                    // the RedPacketWebDialog map has no entry for this gameId.
                    if (secondaryCallback == null) {
                    	//取出单例中的dialogMap（其中有红包的gameId和对应的dialog）
                    	Map map = RedPacketWebDialog.getInstance().getDialogMap();
	                    DebugLog.logDebug("RedPacketWebDialog", "倒计时结束：dialogMap内容  === "+ map.toString());
                    	//dialogMap中不包含该gameId则代表已经关闭了界面，则打开界面
                    	if (!map.containsKey(redPacket.getGameId())) {
		                    DebugLog.logDebug("RedPacketWebDialog", "倒计时结束：dialogMap中不包含该gameId，展示dialog  === "+ redPacket.getGameId());
	                        //打开动画界面
	                        loadRedPacketsForGame(redPacket.getGameId());
	                    }
                    }
                    // break follows the removal, so the loop never reads past the shifted list.
                    redPackets.remove(redPacket);
                    break;
                }
            }
            // The callback runs after the removal, so timerCallback sees the next head or an empty
            // queue.
            if (callback != null) {
                callback.onFinish3(this);
            }
            if (secondaryCallback != null) {
                secondaryCallback.onFinish2(this);
            }
        }

        @Override
        public void onTick(long millisUntilFinished) {
            // The millisecond count is truncated to seconds, so 4999 ms gives 4. The count must
            // fit in an int for parseInt.
            remainingSeconds = Integer.parseInt(String.valueOf(millisUntilFinished)) / 1000;
            if (callback != null) {
                callback.onTick3(this, remainingSeconds);
            }
            if (secondaryCallback != null) {
                secondaryCallback.onTick2(this, remainingSeconds);
            }
        }
    }

    /**
     * 红包的清空，重置等处理
     */
    @Override
    public void clear() {
        resetViews();
    }

    /***
     * 释放红包定时器，清除list
     */
    @Override
    public void release() {
        resetViews();
    }

    /**
     * 从服务器拉取红包列表，更新界面
     */
    public void fetchRoomRedPackets() {
        RequestParams params = new RequestParams();
        // The room id is captured so onRoomRedPacketsLoaded can spot a room switch during the
        // request.
        final int roomID = activity.getRoomId();
        ResponseParser parser = new ResponseParser(1);
        // For example, room 123 gives the path "v2/multiRedPacket/room/123".
        String url = ServerApi.getInstance().buildUrl(String.format("v2/multiRedPacket/room/%d", roomID));
        HttpRequest request = new HttpRequest(url, params, parser, activity);
        request.get((request1, response) -> onRoomRedPacketsLoaded(roomID, request1, response));
    }

    /**
     * 获取了房间的红包列表
     *
     * @param roomID  房间ID
     * @param request 请求
     * @param obj     response
     */
    private void onRoomRedPacketsLoaded(int roomID, HttpRequest request, Object obj) {
        // Ignores a response that is not JSON, and any response that arrives once the activity is
        // null or finishing.
        if (!(obj instanceof JSONObject) || activity == null || activity.isFinishing()) {
            return;
        }
        // A result for a room the user has already left is discarded.
        if (roomID != activity.getRoomId()) {
            return;
        }
        //红包信息(等待的红包列表)
        JSONObject bodyObj = (JSONObject) obj;
        int code = bodyObj.optInt("statuscode");
        String errorMsg = bodyObj.optString("message");
        // A nonzero statuscode shows the server message and adds nothing.
        if (code != 0) {
            Utils.showMessage(errorMsg);
            return;
        }
        JSONObject data = bodyObj.optJSONObject("data");
        if (data == null) {
            return;
        }
        JSONArray array = data.optJSONArray("roomRedPackets");
        if (array == null) {
            return;
        }
        // Entries are appended to the current queue without checking for gameIds already present.
        // Each gets its own timer, and a zero countdown opens its detail page at once.
        ArrayList<RedPacketNewBean> list = RedPacketNewBean.jsonToList(array);
        for (int i = 0; i < list.size(); i++) {
            //添加红包
            addRedPacket(list.get(i));
        }
    }
}
