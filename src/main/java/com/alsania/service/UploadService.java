/*
 * Runs an upload as an IntentService. onHandleIntent, on the service's worker thread, copies the
 * upload options from the intent extras into a ServiceTask, registers this service with
 * RequestCenter, starts the request and blocks on its own monitor. onResult, reached through
 * RequestCenter's callback handler, unregisters the service, reports the outcome by toast,
 * broadcasts and an EventBus refresh, then calls wakeUp to release the waiting worker. albumId and
 * dynspace are written before the request and read in onResult; the blocking wait stops the next
 * intent from overwriting them before the result is handled.
 */
package com.alsania.service;

import android.app.IntentService;
import android.content.Intent;
import android.os.Handler;

import com.alsania.domain.FeedItem;
import com.alsania.domain.Post;
import com.alsania.net.ApiPaths;
import com.alsania.show.event.ListEvent;
import com.alsania.utils.Utils;
import com.bradavio.ui.R;

import org.greenrobot.eventbus.EventBus;

import java.util.HashMap;

public class UploadService extends IntentService implements
		ResponseListener {

	private int uploadType;

	public UploadService() {
		super("upload_service");
	}

	private Handler handler = new Handler();

	/**
	 * Condition flag for the wait loop, guarded by this monitor, so a notify that fires before the
	 * worker starts waiting is not lost.
	 */
	private boolean resultReady;

	private void wakeUp() {
		synchronized (this) {
			resultReady = true;
			this.notify();
		}
	}

	@Override
	public void onResult(Object... objects) {
		RequestCenter.unregisterListener(this);
		int requestType = (Integer) objects[0];
		HashMap<String, Object> map = (HashMap<String, Object>) objects[1];
		if (map != null) {
			int code = (Integer) map.get(ApiPaths.statusCodeKey);
			String msg = (String) map.get(ApiPaths.messageKey);
			switch (requestType) {
			case 1005:
				if (code == 0) {
					Utils.showToast(this, R.string.put_success);
					phont = (Post) map.get("photo");
					Intent intent;
					// When albumId is 0 the upload is announced as a dynamic entry carrying
					// dynspace; for any other album, "activity_notify" carries the returned Post.
					if (albumId == 0){
						sendBroadcast(new Intent("com.alsania.updata"));
						intent = new Intent("com.alsania.action_dynamic_add");
						intent.putExtra("dynspace", dynspace);
					}else {
						intent = new Intent(
								"activity_notify")
								.putExtra("photo", phont);
					}
					sendBroadcast(intent);
					EventBus.getDefault().post(new ListEvent(ListEvent.ListEventType.REFRESH_USER_INFO));
				} else {
					Utils.showToast(this, msg);
				}
				wakeUp();
				break;
			case 10096:
				if (code == 0) {
					Utils.showToast(this, R.string.put_success);
					info = (FeedItem) map.get("MediaInfo");
					Intent intent;
					// When albumId is 0, the dynamic-add broadcast goes out first and
					// "com.alsania.updata" is sent below; otherwise "com.alsania.updata.activity"
					// carries the MediaInfo.
					if (albumId == 0){
						intent = new Intent("com.alsania.action_dynamic_add");
						intent.putExtra("dynspace", dynspace);
						sendBroadcast(intent);
						intent = new Intent(
								"com.alsania.updata");
					}else {
						intent = new Intent(
								"com.alsania.updata.activity").putExtra(
								"MediaInfo", info);
					}
					sendBroadcast(intent);
				} else {
					Utils.showToast(this, msg);
				}
				wakeUp();
				EventBus.getDefault().post(new ListEvent(ListEvent.ListEventType.REFRESH_USER_INFO));
				break;
			default:
				return;
			}
			wakeUp();
		} else {
			wakeUp();
		}
	}

	private int albumId;
	private String note;
	private String phontPath;
	private int dynspace;
	private FeedItem info;
	private Post phont;

	@Override
	protected void onHandleIntent(Intent intent) {
		String action = intent.getAction();
		ServiceTask task;
		int software = 0;
		String filePathKey = "";
		String filePath = "";
		albumId = intent.getExtras().getInt("aid");
		String tags = intent.getExtras().getString("tags");
		note = intent.getExtras().getString("note");
		phontPath = intent.getExtras().getString("phontPath");
		int edbug = intent.getExtras().getInt("duration");
		dynspace = intent.getExtras().getInt("dynspace");
		int gift = intent.getExtras().getInt("showLocation");
		// Only this action sets a file path, uploadType 1 and request type 1005.
		if (action.equals("com.alsania.upload.AUDIO")){
			filePath = intent.getExtras().getString("audiopath");
			filePathKey = "audiopath";
			uploadType = 1;
			software = 1005;
		}
		HashMap<Object, Object> args = new HashMap<Object, Object>();
		args.put("aid", albumId);
		args.put("tags", tags);
		args.put("note", note);
		args.put(filePathKey, filePath);
		args.put("duration", edbug);
		args.put("imagePath", phontPath);
		args.put("dynspace", dynspace);
		args.put("showLocation", gift);
		task = new ServiceTask(software, args);
		// Reset before the request starts, so a flag left true by the previous intent cannot skip
		// the wait.
		synchronized (this) {
			resultReady = false;
		}
		// Registration must come before the start so the result finds this listener by its simple
		// class name.
		RequestCenter.registerListener(this);
		RequestCenter.startRequestFromActivity(task, this);
		// 阻塞直到请求结果回调唤醒
		synchronized (this) {
			try {
				// The loop re-checks the flag after each wakeup; an interrupt ends the wait and
				// the method returns without a result.
				while (!resultReady) {
					this.wait();
				}
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
	}

}
