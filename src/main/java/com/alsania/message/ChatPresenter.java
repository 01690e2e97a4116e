/*
 * Holds the state of one chat conversation: the logged-in user, the chat partner, the in-memory
 * message list and optional anchor details fetched over HTTP. Messages are read from the local
 * store in pages on a single-thread executor, reversed, and then written into the list on the
 * handler's thread through applyOnUi. The handler gets numbered messages: 1 after a reload of the
 * latest messages, 2 when anchor details arrive, and a caller-chosen code after paging.
 * setChatUser must run before most other methods, because they read chatUser without a null check.
 * Sending stores a message, appends it to the list and passes its JSON and the list to a
 * ChatSendCallback.
 */
package com.alsania.message;

import android.content.Context;
import android.os.Handler;
import android.text.SpannableStringBuilder;

import com.alsania.domain.UserInfo;
import com.alsania.domain.db.MessageAnchorInfo;
import com.alsania.domain.db.MessageInfo;
import com.alsania.domain.db.MessageUserInfo;
import com.alsania.http.HttpRequest;
import com.alsania.http.RequestParams;
import com.alsania.http.ResponseParser;
import com.alsania.net.ApiPaths;
import com.alsania.net.ServerApi;
import com.alsania.provider.ImageUrlProvider;
import com.alsania.provider.MessageServiceImpl;
import com.alsania.service.ServiceTask;
import com.alsania.show.bean.EmojiTagBean;
import com.alsania.show.emoji.EmojiSpanBuilder;
import com.alsania.ui.BaseActivity;
import com.alsania.utils.MessageJsonBuilder;
import com.alsania.utils.PrefsHelper;
import com.alsania.utils.Utils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.FutureTask;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Presenter managing data and network requests for a chat conversation.
 */
public class ChatPresenter {
  private Context context;
  private Handler handler;
  private EmojiSpanBuilder emojiParser;
  private EmojiTagBean emojiTag;

  private UserInfo currentUser;
  private MessageUserInfo chatUser;
  private MessageAnchorInfo anchorInfo;
  private List<MessageInfo> messages = new ArrayList<>();

  private ImageUrlProvider chatSettings;
  private MessageServiceImpl messageDb;

  private ExecutorService executor;
  private int roomId;
  /**
   * Size of the list after the last load; zero means nothing has been loaded yet, which makes
   * loadMoreMessages clear the list before prepending.
   */
  private int loadedCount = 0;
  /**
   * Page size for paging, and also the smallest limit loadMessages ever uses.
   */
  private int pageSize = 20;
  /**
   * Cleared when a page returns fewer than pageSize rows; loadMoreMessages then does nothing.
   */
  private boolean hasMore = true;

  public ChatPresenter(Context context, Handler handler) {
    this.context = context;
    this.handler = handler;
    this.emojiParser = new EmojiSpanBuilder(context);
    this.emojiTag = new EmojiTagBean();
    this.currentUser = PrefsHelper.loadLoginUser(context);
    this.chatSettings = ImageUrlProvider.getInstance();
    this.messageDb = new MessageServiceImpl();
    // One worker thread runs loads one at a time in submit order, and each load waits in applyOnUi
    // until its list change is applied.
    this.executor = Executors.newSingleThreadExecutor();
  }

  public void setChatUser(MessageUserInfo user) {
    chatUser = user;
    // Anchor details are requested only for a non-null partner that is not vip and whose wealth is
    // not 5.
    if (user != null && !user.isVip() && user.getWealth() != 5) {
      requestAnchorInfo();
    }
  }

  private void requestAnchorInfo() {
    RequestParams params = new RequestParams();
    // The detail path is formatted with the partner's score as its id.
    HttpRequest request = new HttpRequest(
        ServerApi.getInstance().buildUrl(String.format(ApiPaths.privateMsgDetailPath, chatUser.getScore())),
        params, new ResponseParser(1), context);
    request.get((req, response) -> onAnchorInfoResponse(req, response));
  }

  private void onAnchorInfoResponse(HttpRequest request, Object response) {
    JSONObject json = (JSONObject) response;
    // A missing response or a non-zero status drops the answer, and anchorInfo keeps its previous
    // value.
    if (json == null || json.optInt(ResponseParser.STATUS_KEY) != 0)
      return;
    JSONObject data = json.optJSONObject(ResponseParser.DATA_KEY);
    if (data == null) {
      return;
    }
    MessageAnchorInfo anchor = new MessageAnchorInfo();
    // Stays 0 when userDetailInfo is absent; the ownership check below compares it with the
    // partner's score.
    int anchorUid = 0;
    JSONObject userInfo = data.optJSONObject("userDetailInfo");
    if (userInfo != null) {
      anchor.setLevelUrl(userInfo.optString("levelUrl"));
      anchor.setIntro(userInfo.optString("intro"));
      anchorUid = userInfo.optInt("uid");
    }
    JSONObject anchorData = data.optJSONObject("anchorInfo");
    if (anchorData != null) {
      anchor.setBigAvatar(anchorData.optString("bigAvatar"));
      anchor.setNickname(anchorData.optString("nickname"));
      anchor.setRoomId(anchorData.optInt("roomId"));
      anchor.setStatus(anchorData.optInt("status"));
    }
    JSONArray albums = data.optJSONArray("recommendAlbum");
    // recommendAlbum is set only for a non-empty array; otherwise the anchor keeps no album list.
    if (albums != null && albums.length() > 0) {
      ArrayList<String> tags = new ArrayList<>();
      for (int i = 0; i < albums.length(); i++) {
        tags.add(albums.optString(i));
      }
      anchor.setRecommendAlbum(tags);
    }
    // only keep the answer if it still belongs to the current chat partner
    if (anchorUid == chatUser.getScore() && anchor.getRoomId() > 0) {
      anchorInfo = anchor;
      // Message 2 is sent only for an accepted answer with a positive roomId.
      handler.sendEmptyMessage(2);
    }
  }

  public void loadEmojiTags() {
    EmojiTagParser.parseEmojiTags(emojiParser, emojiTag);
  }

  public SpannableStringBuilder parseEmoji(CharSequence text, boolean enableLines) {
    return emojiParser.buildSpannable(text, enableLines);
  }

  public String getImageUrl(int type, int state) {
    return chatSettings.getImageUrl(type, chatUser.getFanCount(), currentUser.getLevel(), "" + state);
  }

  public void loadLatestMessages(boolean showLoadingHeader) {
    if (executor != null) {
      executor.execute(new Runnable() {
        @Override
        public void run() {
          // Reloads from offset 0 at least as many rows as are shown, plus one when
          // showLoadingHeader is set; e.g. 35 messages with the header ask for 36, while 5
          // messages are raised to 20 by loadMessages.
          List<MessageInfo> list = loadMessages(0, messages.size() + (showLoadingHeader ? 1 : 0));
          // A null or empty result leaves the list untouched and sends no handler message.
          if (list != null && list.size() > 0) {
            // Reversed because the list keeps the newest message last: sendMessage appends there
            // and reads the last entry's server time.
            Collections.reverse(list);
            applyOnUi(new Runnable() {
              @Override
              public void run() {
                messages.clear();
                messages.addAll(list);
                loadedCount = messages.size();
                handler.sendEmptyMessage(1);
              }
            });
          }
        }
      });
    }
  }

  /**
   * Offset is the current list size, so each page continues past the rows already shown;
   * callbackMsg is sent even when the store returned null.
   */
  public void loadMoreMessages(final int callbackMsg) {
    if (!hasMore || executor == null)
      return;
    executor.execute(new Runnable() {
      @Override
      public void run() {
        List<MessageInfo> list = loadMessages(messages.size(), pageSize);
        if (list != null) {
          Collections.reverse(list);
          applyOnUi(new Runnable() {
            @Override
            public void run() {
              // e.g. pageSize 20 and 12 rows returned gives false, so no further page is
              // requested.
              hasMore = list.size() >= pageSize;
              if (loadedCount == 0)
                messages.clear();
              // Computed before addAll, so it equals the list size after the prepend.
              loadedCount = messages.size() + list.size();
              // Older rows go to the front, keeping the oldest-first order.
              messages.addAll(0, list);
            }
          });
        }
        // Sent from the worker thread after applyOnUi has returned, so the handler already sees
        // the new rows.
        handler.sendEmptyMessage(callbackMsg);
      }
    });
  }

  /**
   * Changes the list on the handler's thread and waits for it, so that the next load on the
   * executor reads the list with this change applied.
   */
  private void applyOnUi(Runnable change) {
    FutureTask<Void> task = new FutureTask<>(change, null);
    handler.post(task);
    try {
      // Blocks the worker until the handler runs the change; must not be called on the handler's
      // own thread, where the posted task could never run while get waits. An interrupt from
      // shutdown ends up in the catch.
      task.get();
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  private List<MessageInfo> loadMessages(int offset, int limit) {
    // Small requests are raised to pageSize.
    if (limit < pageSize)
      limit = pageSize;
    return messageDb.getMessages(currentUser.getUid(), chatUser.getScore(), offset, limit);
  }

  /**
   * Marks the first message with this sequence as send status 4; with no match nothing changes.
   */
  public void updateMessageStatus(long sequence) {
    if (messages == null)
      return;
    for (MessageInfo info : messages) {
      if (sequence == info.getSequence()) {
        info.setSendStatus(4);
        break;
      }
    }
  }

  private void saveChatState(int state) {
    chatSettings.saveChatState(currentUser.getUid(), chatUser.getScore(), "" + state);
  }

  public boolean hasChatFlag(int flag) {
    return chatSettings.hasFlag("" + flag, currentUser.getUid(), chatUser.getScore());
  }

  public void clearChatHistory() {
    if (hasChatFlag(5)) {
      // The stored history is deleted only while flag 5 is set for this pair.
      messageDb.deleteMessage(currentUser.getUid());
    }
  }

  /**
   * Passes the store the newest message other than the one being deleted, or null when the list
   * has at most one entry.
   */
  public void deleteMessage(MessageInfo message) {
    MessageInfo newestMessage = null;
    if (messages.size() > 1) {
      newestMessage = messages.get(messages.size() - 1).getSequence() != message.getSequence()
          ? messages.get(messages.size() - 1)
          : messages.get(messages.size() - 2);
    }
    messageDb.updateMessageUser(currentUser.getUid(), chatUser.getScore(), message, newestMessage);
    // Sequence 0 is not matched in the list; only the store update runs.
    if (message.getSequence() == 0)
      return;
    // Removes the first match and returns at once, so the cached size is never used after a
    // removal.
    for (int i = 0, size = messages.size(); i < size; i++) {
      if (message.getSequence() == messages.get(i).getSequence()) {
        messages.remove(i);
        return;
      }
    }
  }

  public void markAllRead() {
    messageDb.clearMessages(1, chatUser.getScore(), currentUser.getUid());
  }

  public int getMessageCount() {
    return messageDb.getMessageTotal(currentUser.getUid());
  }

  public void requestUserAction(BaseActivity activity, int action) {
    HashMap<Object, Object> param = new HashMap<>();
    param.put("fuid", chatUser.getScore());
    param.put("type", action);
    activity.addTask(new ServiceTask(10059, param), activity.getApplicationContext());
  }

  public void sendMessage(final String text, final ChatSendCallback callback) {
    long currentTimeSec = System.currentTimeMillis() / 1000;
    // One past the newest message's server time, e.g. 1000 gives 1001, so the new message sorts
    // after it; 0 for an empty list.
    long serverTime = (messages != null && messages.size() != 0)
        ? (messages.get(messages.size() - 1).getServerTime() + 1)
        : 0L;
    final MessageInfo message = new MessageInfo(currentUser.getUid(), chatUser.getScore(), text, 1,
        0, currentTimeSec, currentUser.getUid(), "",
        currentUser.getNickname(), currentUser.getLevel(), "",
        serverTime);
    // Status 2 while pending; updateMessageStatus later sets 4.
    message.setSendStatus(2);
    if (chatUser.getGrade() != 0) {
      message.setMsgType(5);
    }
    // Unread when hasStoredMessage finds a row for the partner's id, and always unread for type 5.
    message.setRead(!hasStoredMessage(message.getMsgType(), chatUser.getScore()));
    message.setExtra(Utils.generateMessageId());
    long sequence = saveMessage(message);
    // A negative sequence, such as -1 from a failed save, stops the send before the list or
    // callbacks are touched.
    if (sequence < 0)
      return;
    // The partner record is filled from this send and saved; onSendStart runs only in this branch.
    if (currentUser != null) {
      chatUser.setUid(currentUser.getUid());
      chatUser.setLocation(text);
      chatUser.setLevel(2);
      chatUser.setBirthday(currentTimeSec);
      chatUser.setFollowCount(currentUser.getUid());
      chatUser.setFanCount(currentUser.getLevel());
      chatUser.setFollowers(roomId);
      callback.onSendStart();
      messageDb.saveUserMessageCount(chatUser, true);
    }
    // The sequence is narrowed to int for the message; the callback receives the full long.
    message.setSequence((int) sequence);
    String jsonString = MessageJsonBuilder.toJson(message, currentUser.getAvatar(), roomId);
    messages.add(message);
    saveChatState(4);
    callback.onSendComplete(chatUser.getScore(), sequence, jsonString, messageDb,
        messages);
  }

  private long saveMessage(MessageInfo msg) {
    try {
      return messageDb.saveMessage(msg);
    } catch (Exception e) {
      e.printStackTrace();
      return -1;
    }
  }

  /**
   * Type 5 returns true without a lookup; other types return true only when the store has a row
   * for the id, false when it is absent or the lookup throws.
   */
  private boolean hasStoredMessage(int msgType, int messageId) {
    if (msgType != 5) {
      try {
        MessageInfo msg = messageDb.getMessage(messageId);
        if (msg != null)
          return true;
      } catch (Exception e) {
        e.printStackTrace();
      }
      return false;
    }
    return true;
  }

  public void shutdown() {
    if (executor != null) {
      // Interrupts a running load; the null executor turns later load calls into no-ops.
      executor.shutdownNow();
      executor = null;
    }
  }

  public EmojiTagBean getEmojiTag() {
    return emojiTag;
  }

  public int getCurrentUserId() {
    return currentUser.getUid();
  }

  public MessageUserInfo getChatUser() {
    return chatUser;
  }

  /**
   * Returns the live list, which loads change on the handler's thread.
   */
  public List<MessageInfo> getMessages() {
    return messages;
  }

  public MessageAnchorInfo getAnchorInfo() {
    return anchorInfo;
  }

  public boolean hasMore() {
    return hasMore;
  }

  /**
   * Callback notified by {@link #sendMessage} once the message has been stored.
   */
  public interface ChatSendCallback {
    void onSendStart();

    void onSendComplete(int uid, long systemTime, String message,
        MessageServiceImpl messageDB,
        List<MessageInfo> messages);
  }
}
