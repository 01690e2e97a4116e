/*
 * Runs one side of a chat with a peer whose uid lies in a configured range. It keeps an in-memory
 * list of messages, loads it in pages from the local message database, and sends text, images and
 * videos. Each outgoing message is saved locally and its JSON is handed to MessageRetryManager;
 * images and videos are uploaded first through ServiceTask jobs, whose results come back through
 * MessageHandler into onRequestResult. Background work changes the list through applyOnUi, which
 * runs the change on the UI handler's thread and waits for it. The UI hears about changes through
 * uiHandler: what 0 carries the title text after login, 1 asks for a redraw with a clear flag, and
 * 2 reports a newly sent text.
 */
package com.alsania.message;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.huantansheng.easyphotos.models.album.entity.Photo;
import com.alsania.domain.UnreadBadge;
import com.alsania.domain.UserInfo;
import com.alsania.domain.db.MessageInfo;
import com.alsania.domain.db.MessageUserInfo;
import com.alsania.http.HttpRequest;
import com.alsania.http.RequestParams;
import com.alsania.http.ResponseParser;
import com.alsania.image.ResourceConstants;
import com.alsania.net.ApiPaths;
import com.alsania.net.NetClient;
import com.alsania.provider.MessageServiceImpl;
import com.alsania.service.ServiceTask;
import com.alsania.ui.BaseActivity;
import com.alsania.ui.ShowSelfApp;
import com.alsania.ui.notificationbox.MessageRetryManager;
import com.alsania.utils.AppConfig;
import com.alsania.utils.DebugLog;
import com.alsania.utils.MessageJsonBuilder;
import com.alsania.utils.PhotoFileHelper;
import com.alsania.utils.PrefsHelper;
import com.alsania.utils.Utils;
import com.alsania.utils.XmppManager;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.FutureTask;

public class ChatServiceModel {

  private BaseActivity activity;

  private Handler uiHandler;
  /**
   * Receives upload results. release() sets it to null, which makes MessageHandler drop any result
   * that arrives after that.
   */
  private Handler messageHandler;

  /**
   * Kept oldest first: pages come from the database newest first and are reversed before they are
   * inserted, and new sends are appended at the end.
   */
  private List<MessageInfo> messages;
  private MessageServiceImpl chatDb;
  private XmppManager connectionManager;

  private UserInfo currentUser;
  private int selfUid;
  private String selfNickname;
  private String selfAvatar;
  private int selfLevel;

  /**
   * Inclusive uid range of the peers this chat covers; database reads and deletes, and the sender
   * check in loadFromIntent, all use it.
   */
  private int startUid;
  private int endUid;
  private int peerUid;
  private String peerNickname;
  private String peerAvatar;
  private int peerLevel;
  private String peerRole;
  private int peerFlag;

  private Thread loadThread;
  /**
   * Set by release() and checked by sendPhotos before each item, so a batch stops after the item
   * in progress.
   */
  private boolean cancelled;
  /**
   * Rows the list held after the last page load. Zero means the next page is the first one, which
   * triggers duplicate removal and a full redraw.
   */
  private int loadedCount;
  private int pageSize;
  private boolean hasMore;

  /**
   * One worker thread, so logins and photo batches run one after another in the order they were
   * submitted.
   */
  private ExecutorService executor;

  public ChatServiceModel(BaseActivity activity, int peerUid, Bundle arguments, Handler uiHandler) {
    this.messages = new ArrayList();
    this.startUid = ResourceConstants.getCustomerServiceUidMin();
    this.endUid = ResourceConstants.getCustomerServiceUidMax();
    this.loadedCount = 0;
    this.pageSize = 20;
    this.hasMore = true;
    this.activity = activity;
    this.uiHandler = uiHandler;
    this.messageHandler = new MessageHandler();
    this.chatDb = new MessageServiceImpl();
    this.connectionManager = XmppManager.getInstance();
    this.currentUser = PrefsHelper.loadLoginUser(activity);
    this.selfUid = this.currentUser.getUid();
    this.selfNickname = this.currentUser.getNickname();
    this.selfAvatar = this.currentUser.getAvatar();
    this.selfLevel = this.currentUser.getLevel();
    this.peerUid = peerUid;
    // A configured avatar wins; the favatar argument is used only when it is empty.
    this.peerAvatar = ResourceConstants.getConstantByKeyAlt("user.customer.service.avatar");
    if (TextUtils.isEmpty(this.peerAvatar)) {
      this.peerAvatar = arguments.getString("favatar");
    }

    this.peerNickname = ResourceConstants.getConstantByKeyAlt("user.customer.service.nickname");
    this.peerLevel = 0;
    this.peerRole = "1";
    // A start of -1 means no range is configured, so both ends come from the startUid and endUid
    // arguments instead.
    if (this.startUid == -1) {
      this.startUid = arguments.getInt("startUid");
      this.endUid = arguments.getInt("endUid");
    }

    this.peerFlag = 0;
    this.executor = Executors.newSingleThreadExecutor();
  }

  public void queryConnection() {
    executor.execute(new Runnable() {
      public void run() {
        try {
          // The finally block still runs after the catch returns, so the UI always gets what=0:
          // the peer nickname when logged in, and a fixed status text otherwise.
          connectionManager.loginAccount(selfUid);
        } catch (Exception e) {
          e.printStackTrace();
          return;
        } finally {
          Message message = Message.obtain();
          message.what = 0;
          message.obj = connectionManager.isLoggedIn() ? peerNickname : "未连接";
          uiHandler.sendMessage(message);
        }
      }
    });
  }

  public void onActivityResult(int requestCode, int resultCode, Intent data) {
    // -1 is Activity.RESULT_OK; 100 is the request code that openPhotoPicker starts the picker
    // with.
    if (resultCode == -1 && requestCode == 100) {
      if (data != null) {
        ArrayList<Photo> photos = data.getParcelableArrayListExtra("keyOfEasyPhotosResult");
        if (photos != null && photos.size() > 0) {
          // Sending runs on the executor so that file access and database writes stay off the
          // calling thread.
          executor.execute(new Runnable() {
            public void run() {
              sendPhotos(photos);
            }
          });
        }
      }
    }
  }

  public void markMessageFailed(Intent intent) {
    // Marks the first list entry whose sequence equals msgid with status 4, the same value failed
    // uploads get. The database is not changed here.
    long id = intent.getLongExtra("msgid", -1L);

    for (MessageInfo info : messages) {
      if (id == (long) info.getSequence()) {
        info.setSendStatus(4);
        this.refresh();
        break;
      }
    }
  }

  public void deleteMessage(MessageInfo msg) {
    // The database call runs before the check, so a message with sequence 0 still reaches it; only
    // the list removal is skipped for 0.
    chatDb.refreshLatestMessage(msg.getSequence(), selfUid, startUid, endUid);
    if (msg.getSequence() == 0) {
      return;
    }
    int i = 0;
    for (int j = messages.size(); i < j; i++) {
      MessageInfo info = messages.get(i);
      if (msg.getSequence() == info.getSequence()) {
        this.messages.remove(i);
        this.refresh();
        break;
      }
    }
  }

  /**
   * 发送消息
   */
  public void sendText(String content) {
    // The regex matches strings made only of spaces, tabs or newlines, so such input sends
    // nothing.
    if (TextUtils.isEmpty(content) || content.matches("\\s*")) {
      return;
    }
    long time = System.currentTimeMillis() / 1000L;
    long serverTime0;
    // serverTime is one more than the last listed message's value, so the new message sorts last.
    // For example, a last value of 1500 gives 1501, and an empty list gives 0.
    if (messages == null || messages.size() == 0) {
      serverTime0 = 0;
    } else {
      serverTime0 = (messages.get(messages.size() - 1)).getServerTime() + 1;
    }
    MessageInfo message = new MessageInfo(selfUid, peerUid, content, 1, 0, time, selfUid, "",
        selfNickname, selfLevel, "", serverTime0, selfAvatar);
    message.setSendStatus(2);
    message.setExtra(Utils.generateMessageId());
    long extra = -1L;
    try {
      // The returned value becomes the sequence. A negative value, or an exception that leaves it
      // at -1, aborts before anything is queued or listed.
      extra = chatDb.saveMessage(message);
    } catch (Exception e) {
      e.printStackTrace();
    }
    if (extra < 0L) {
      return;
    }
    MessageUserInfo user = new MessageUserInfo(selfUid, peerUid, content, 1, 2,
        time, selfUid, peerAvatar, selfLevel, peerNickname, peerLevel, peerUid, peerRole, peerFlag);
    user.setVip(peerRole);
    try {
      // A failure here is only logged; the message is still sent.
      chatDb.saveUserMessageWithCount(user, true);
    } catch (Exception e) {
      e.printStackTrace();
    }
    message.setSequence((int) extra);
    String jsonMessage = MessageJsonBuilder.toJson(message, selfAvatar, peerLevel);
    MessageRetryManager.getInstance(ShowSelfApp.getAppContext())
        .scheduleSend(peerUid, extra, jsonMessage, chatDb);
    messages.add(message);
    // what=2 tells the UI that a sent text was appended, with no clear flag.
    uiHandler.sendEmptyMessage(2);
  }


  public void loadMessages(final boolean clear) {
    // A call made while a page is still loading is dropped, not queued.
    if (loadThread != null && loadThread.isAlive()) {
      return;
    }
    if (clear) {
      loadedCount = 0;
      messages.clear();
      hasMore = true;
    }
    if (!hasMore) {
      return;
    }
    // Rows already listed are skipped. With 20 listed and pageSize 20, the thread reads rows 20 to
    // 39 newest first, then reverses them so they fit in order before index 0.
    final int offset = messages.size();
    loadThread = new Thread(new Runnable() {
      public void run() {
        final List<MessageInfo> infos = chatDb
            .getMessagesPage(selfUid, startUid, endUid, offset, pageSize);
        if (infos != null) {
          Collections.reverse(infos);
          applyOnUi(new Runnable() {
            public void run() {
              boolean needRefresh = false;
              if (loadedCount == 0) {
                // Messages the page already holds are dropped; one stored after the page was read
                // (sent while it loaded) stays after it.
                for (MessageInfo info : infos) {
                  for (int i = messages.size() - 1; i >= 0; i--) {
                    if (messages.get(i).getSequence() == info.getSequence()) {
                      messages.remove(i);
                    }
                  }
                }
                needRefresh = true;
              }
              // A short page ends paging: 7 rows with pageSize 20 sets hasMore to false, while a
              // full page of 20 keeps it true.
              if (infos.size() < (pageSize)) {
                hasMore = false;
              } else {
                hasMore = true;
              }

              // Computed before addAll, so it equals the list size after the insertion.
              loadedCount = messages.size() + infos.size();
              messages.addAll(0, infos);
              // Only the first page asks the UI to clear and redraw; later pages pass false.
              notifyUi(needRefresh);
            }
          });
        }
      }
    });
    loadThread.start();
  }

  /**
   * Changes the list on the UI handler's thread and waits for it, so the loading thread stays
   * alive until its page is in the list.
   */
  private void applyOnUi(Runnable change) {
    // Never call this on the UI handler's own thread: get() would then wait for a task that thread
    // can never run. Exceptions from the change, and interrupts, are only logged.
    FutureTask<Void> task = new FutureTask<Void>(change, null);
    uiHandler.post(task);
    try {
      task.get();
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  public void onRequestResult(Object... params) {
    // params holds what, the result map and arg1, as packed by MessageHandler; arg1 is not read
    // here.
    int what = (Integer) params[0];
    HashMap<String, Object> unpacked = (HashMap) params[1];
    if (unpacked != null) {
      int statusCode = (Integer) unpacked.get(ApiPaths.statusCodeKey);
      MessageInfo message;
      String image;
      String video;
      switch (what) {
        case 10116:
          message = null;
          Object messageInfo = unpacked.get("messageInfo");
          if (messageInfo instanceof MessageInfo) {
            message = (MessageInfo) messageInfo;
          }

          if (statusCode == 0) {
            if (message != null) {
              // On success the two returned image URLs go into the sender name and gift name
              // fields, which refreshMessage then persists and sends.
              message.setSenderName((String) unpacked.get("bigImg"));
              message.setGiftName((String) unpacked.get("smallImg"));
              this.refreshMessage(message, 2, "");
            }
          } else if (message != null) {
            // On failure, status 4 is written to the database by the message's extra id and
            // mirrored in the list.
            this.chatDb.updateMessageText(4, message.getExtra());
            message.setSendStatus(4);
            this.refresh();
          }
          break;
        case 10117:
          message = (MessageInfo) unpacked.get("messageInfo");
          image = (String) unpacked.get("videoPath");
          if (statusCode == 0) {
            video = (String) unpacked.get("videoUrl");
            if (!TextUtils.isEmpty(image) && !TextUtils.isEmpty(video) && message != null) {
              // Both name fields get the local path. refreshMessage stores that path in the
              // database, then swaps in videoUrl for the outgoing JSON.
              message.setSenderName(image);
              message.setGiftName(image);
              this.refreshMessage(message, 8, video);
            }
          } else {
            if (message != null) {
              message.setSendStatus(4);
              this.chatDb.updateMessageText(4, message.getExtra());
              this.refresh();
            }

            // The flag that sendVideoTask stored decides whether the uploaded file is deleted
            // after a failed upload.
            boolean compress = (Boolean) unpacked.get("compressed");
            if (!TextUtils.isEmpty(image) && compress) {
              File file = new File(image);
              if (file.exists()) {
                file.delete();
              }
            }
          }
      }
    }

  }

  public void loadFromIntent(Intent intent) {
    Bundle extras = intent.getExtras();
    String from = extras.getString("from");

    // A non-numeric from leaves -1, which falls outside any range with a non-negative start.
    int mail_sender = -1;
    try {
      mail_sender = Integer.parseInt(from);
      DebugLog.logError("ChatServiceCenterModel", "" + mail_sender);
    } catch (NumberFormatException e) {
      e.printStackTrace();
    }
    // Only senders inside the inclusive range are taken: with a range of 1000 to 1099, a from of
    // 1050 passes and 1100 returns here.
    if (mail_sender < startUid || mail_sender > endUid) {
      return;
    }
    peerUid = mail_sender;
    this.clearHistory();
    // Reads up to one row more than the list held, newest first, and replaces the list only when
    // at least one row comes back.
    List<MessageInfo> tmp = chatDb.getMessagesPage(selfUid, startUid, endUid, 0, messages.size() + 1);
    if (tmp != null && tmp.size() > 0) {
      messages = tmp;
      loadedCount = tmp.size();
      Collections.reverse(messages);
      this.refresh();
    }
  }

  public boolean hasMore() {
    return hasMore;
  }

  public List<MessageInfo> getMessages() {
    // Returns the live list, which loads and sends keep changing.
    return messages;
  }

  public void clearHistory() {
    chatDb.deleteMessageRecord(selfUid, startUid, endUid);
    // After the delete, the unread badge is reset to the database total, and the broadcast lets
    // listeners update their counts.
    UnreadBadge.getInstance().setChatUnreadCount(chatDb.getMessageTotal(selfUid));
    activity.sendBroadcast(new Intent(AppConfig.notificationNumAction));
  }

  private MessageInfo createMessage(String content, String filesize, int contenttype) {
    long time = System.currentTimeMillis() / 1000L;
    long serverTime;
    if (messages == null || messages.size() == 0) {
      serverTime = 0;
    } else {
      serverTime = messages.get(messages.size() - 1).getServerTime() + 1;
    }
    // The path or content goes into the eighth argument and the text stays null, unlike in
    // sendText.
    MessageInfo message = new MessageInfo(selfUid, peerUid, null, contenttype, 2, time,
        selfUid, content, selfNickname, selfLevel, filesize, serverTime, selfAvatar);
    message.setExtra(Utils.generateMessageId());
    // The message is listed before it is saved, so it shows while the save and upload run. This
    // call waits on the UI thread, so callers must be off that thread.
    applyOnUi(new Runnable() {
      public void run() {
        messages.add(message);
      }
    });
    long extra = -1L;
    try {
      extra = chatDb.saveMessage(message);
    } catch (Exception e) {
      e.printStackTrace();
    }
    // A failed save returns null, and callers then start no upload.
    if (extra < 0L) {
      return null;
    }
    message.setSequence((int) extra);
    MessageUserInfo user = new MessageUserInfo(selfUid, peerUid, null, contenttype, 2,
        time, selfUid, peerAvatar, selfLevel, peerNickname, peerLevel, peerUid, peerRole, peerFlag);
    try {
      chatDb.saveUserMessageWithCount(user, true);
    } catch (Exception e) {
      e.printStackTrace();
    }
    this.refresh();
    return message;
  }

  private void refreshMessage(MessageInfo message, int messagetype, String content) {
    if (message == null) {
      return;
    }
    // Stores the name fields by extra id before any swap, so the database keeps what
    // onRequestResult put there.
    chatDb.updateMessageContent(message.getExtra(),
        message.getSenderName(), message.getGiftName());
    // For type 8 (video), the in-memory fields switch to the remote URL so that the JSON carries
    // it.
    if (messagetype == 8) {
      message.setSenderName(content);
      message.setGiftName(content);
    }
    String json = MessageJsonBuilder.toJson(message, selfAvatar, peerLevel);
    MessageRetryManager.getInstance(ShowSelfApp.getAppContext())
        .scheduleSend(peerUid, message.getSequence(), json, chatDb);
  }

  public void openPhotoPicker() {
    // Up to 9 items, videos allowed; the result comes back to onActivityResult with request code
    // 100. The authority must match the app's declared FileProvider.
    com.huantansheng.easyphotos.EasyPhotos.createAlbum(activity, false, true,
            GlideEngine.getInstance())
        .setFileProviderAuthority(ShowSelfApp.getInstance().getPackageName() + ".fileprovider")
        .setCount(9)
        .setVideo(true)
        .start(100);
  }

  private void sendPhotos(ArrayList<Photo> photos) {
    // Reset at the start of each batch; release() sets it to stop the loop before the next item.
    cancelled = false;
    for (int i = 0; i < photos.size(); ++i) {
      if (cancelled) {
        return;
      }
      Photo photo = photos.get(i);
      // Items with no type are skipped. A type containing "video" takes the video path; anything
      // else is sent as an image.
      if (TextUtils.isEmpty(photo.type)) {
        continue;
      }
      try {
        if (photo.type.contains("video")) {
          sendVideo(photo);
        } else {
          sendImage(photo);
        }
      } catch (Exception e) {
        // A failure on one item is logged, and the rest of the batch still goes.
        e.printStackTrace();
      }
    }
  }

  private void sendImage(Photo photo) {
    if (photo.uri == null) {
      return;
    }
    File file = PhotoFileHelper.rotatePhoto(PhotoFileHelper.getPathFromUri(photo.uri, activity), -1);
    // If no file results, no message is created or listed.
    if (file == null) {
      return;
    }
    MessageInfo message = createMessage("", "", 2);
    if (message == null) {
      return;
    }
    sendImageTask(file.getAbsolutePath(), message);
  }

  private void sendImageTask(String path, MessageInfo message) {
    HashMap<Object, Object> param = new HashMap<Object, Object>();
    param.put("uid", selfUid);
    param.put("imagePath", path);
    param.put("newHandle", true);
    param.put("messageInfo", message);
    // Code 10116 routes the result through messageHandler to onRequestResult, which reads the
    // message back under the messageInfo key.
    ServiceTask task = new ServiceTask(10116, param);
    activity.addTask(task, activity, messageHandler);
  }

  private void sendVideo(Photo photo) {
    // The message is created and listed before compression starts, so a compression failure can
    // still mark it failed.
    final MessageInfo message = createMessage("", "", 8);
    if (message == null) {
      return;
    }
    com.vincent.videocompressor.i.a(photo.path, photo.size, new com.vincent.videocompressor.i.a_2() {
      // Passes two of the result's values to sendVideoTask as the file path and the compressed
      // flag.
      public void a(com.vincent.videocompressor.e result) {
        sendVideoTask(result.c, result.b, message);
      }

      // This callback marks the message failed (status 4) in both the list and the database.
      public void a() {
        message.setSendStatus(4);
        chatDb.updateMessageText(4, message.getExtra());
        refresh();
      }
    });
  }

  private void sendVideoTask(String videoPath, boolean needCompress, MessageInfo message) {
    HashMap<Object, Object> param = new HashMap<Object, Object>();
    param.put("uid", selfUid);
    param.put("videoPath", videoPath);
    param.put("compressed", needCompress);
    param.put("messageInfo", message);
    ServiceTask task = new ServiceTask(10117, param);
    activity.addTask(task, activity, messageHandler);
  }

  private void notifyUi(boolean clear) {
    Message message = Message.obtain();
    message.what = 1;
    // obj is a Boolean; true asks the UI to clear and redraw.
    message.obj = clear;
    uiHandler.sendMessage(message);
  }

  private void refresh() {
    this.notifyUi(true);
  }

  public void loadLatest() {
    // Rereads as many newest rows as the list holds and reverses them into oldest-first order;
    // this runs on the caller's thread.
    List<MessageInfo> infos = chatDb
        .getMessagesPage(selfUid, startUid, endUid, 0, messages.size());
    if (infos != null && infos.size() > 0) {
      messages = infos;
      Collections.reverse(messages);
      loadedCount = messages.size();
      refresh();
    }
  }

  public void reportUserInfo() {
    RequestParams params = new RequestParams();
    params.put("uid", selfUid);
    params.put("appVersion", Utils.getPackageInfo(activity).versionName);
    params.put("phoneType", Build.MODEL);
    // Any connection other than Wi-Fi is reported as 4G.
    params.put("network", Utils.isWifiConnected(activity) ? "WIFI" : "4G");
    params.put("createDateTime", currentUser.getCreateDateTime());
    ResponseParser parser = new ResponseParser(1);
    String path = HttpRequest.sign(ApiPaths.saveUserInfoPath, 1);
    // No callback is given, so the response is not used.
    new HttpRequest(path, params, parser, activity).sendAsync(null);
  }

  public void release() {
    if (executor != null) {
      // Stops sendPhotos at its next item; shutdownNow also interrupts the running task.
      cancelled = true;
      executor.shutdownNow();
      com.vincent.videocompressor.i.a();
    }
    NetClient.abortAll();
    if (messageHandler != null) {
      // Setting the field to null makes MessageHandler drop results that are already queued or
      // that arrive later.
      messageHandler.removeCallbacksAndMessages(null);
      messageHandler = null;
    }
  }

  /**
   * Runs on the thread that built the model, since the no-argument Handler constructor binds to
   * that thread's Looper.
   */
  private class MessageHandler extends Handler {
    private MessageHandler() {
    }

    public void handleMessage(Message msg) {
      if (messageHandler != null) {
        onRequestResult(new Object[]{msg.what, msg.obj, msg.arg1});
      }
    }
  }
}
