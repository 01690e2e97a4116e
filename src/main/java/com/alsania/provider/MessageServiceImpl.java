package com.alsania.provider;

import com.alsania.domain.db.MessageInfo;
import com.alsania.domain.db.MessageUserInfo;
import com.alsania.image.ChatDatabaseHolder;
import com.alsania.image.ResourceConstants;
import com.alsania.ui.notificationbox.NotificationBox;
import com.alsania.utils.PrefsHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * Local message store facade; every public method is synchronized on this instance, so DAO call
 * sequences such as delete-then-reinsert never interleave between threads.
 */
public class MessageServiceImpl implements MessageSendChecker {
    /**
     * The DAO is taken once when the service is constructed, so the chat database must already be
     * available at that point.
     */
    private MessageDao messageDao = ChatDatabaseHolder.getDatabase().getChatDao();

    public synchronized int getUnreadCount(int fromId, int myId) {
        MessageUserInfo messageUserInfo = messageDao.getMessageUserByIds(fromId,
                myId);
        if (messageUserInfo == null) {
            return 0;
        }

        return messageUserInfo.getGender();
    }

    @Override
    public synchronized int getUnreadCountByKey(String keyMDT) {
        //根据rowkey获取未读消息
        try {
            MessageInfo messageInfo = messageDao.getMessageByKey(keyMDT);
            if(messageInfo != null){
                return messageInfo.getSendStatus();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return 0;
    }

    public synchronized long saveMessage(MessageInfo message) {
        return messageDao.insertMessage(message);
    }

    public synchronized MessageInfo getMessage(int to) {
        return messageDao.getLatestMessage(to);
    }

    public synchronized MessageUserInfo getMessageUser(int sendId, String recId) {
        try {
            // recId must be a decimal integer string; anything else throws inside the try and
            // yields null.
            MessageUserInfo info = messageDao.getMessageUserByIds(sendId, Integer.parseInt(recId));
            return info;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    public synchronized List<MessageInfo> getMessages(int sendId, int recId,
                                                      int to, int page)
    {
        try {
            return messageDao.listMessages(sendId,recId,to,page);

        } catch (Exception e) {
            e.printStackTrace();

            return new ArrayList<MessageInfo>();
        }
    }

    public synchronized List<MessageInfo> getMessagesPage(int sendId, int recId,
                                                          int to, int page, int pageCount)
    {
        try {
            return messageDao.listMessagesPage(sendId,recId,to,page,pageCount);

        } catch (Exception e) {

            return new ArrayList<MessageInfo>();
        }
    }

    public synchronized void markRead(int sendId, int recId, int to) {
        try {
            // Clears the unread flags on the messages first, then removes the matching
            // conversation rows; note the second call passes its arguments in a different order.
            messageDao.updateMessageUnread(sendId,recId,to);
            messageDao.deleteMessageUsers(sendId,to,recId);

        } catch (Exception e) {
            e.printStackTrace();

        }
    }

    public synchronized void updateMessageUser(int uid, int to,
                                               MessageInfo oldMessage, MessageInfo messageInfo) {
        try {
            // The old message is deleted before the conversation row is read; if no conversation
            // row exists, messageUserInfo is null and the resulting exception is caught, leaving
            // the delete already applied.
            messageDao.deleteMessageById(oldMessage.getSequence());
            MessageUserInfo messageUserInfo = messageDao.getMessageUserByIds(uid, to);

            // With a replacement message the conversation preview takes its content and time;
            // without one the record is updated as stored.
            if (messageInfo != null) {
                messageUserInfo.setLocation(messageInfo.getContent());
                messageUserInfo.setBirthday(messageInfo.getTimestamp());
                messageDao.updateMessageUser(messageUserInfo);
            } else {
                messageDao.updateMessageUserRecord(messageUserInfo);
            }

        } catch (Exception e) {
            e.printStackTrace();

        }
    }

    public synchronized void saveMessageUser(MessageUserInfo messageUserInfo) {
        try {
            messageDao.updateMessageUser(messageUserInfo);

        } catch (Exception e) {
            e.printStackTrace();

        }
    }

    public synchronized void saveNotification(MessageUserInfo messageUserInfo,
                                              boolean current)
    {

        // System notification targets share one aggregated conversation across the
        // customer-service uid range; all other targets keep a per-user row.
        if (NotificationBox.isInServiceRange(messageUserInfo.getScore()))
        {
            saveUserMessageWithCount(messageUserInfo, current);
        } else {
            saveUserMessageCount(messageUserInfo, current);
        }
    }

    public synchronized void updateMessageStatus(String keyMHT, int state) {
        try {
            // The type is updated first so the read state propagated below is taken from the same
            // message row.
            messageDao.updateMessageType(keyMHT, state);

            MessageInfo info = messageDao.getMessageByKey(keyMHT);
            if(info != null){
                messageDao.updateMessageRead(state,info.getChatId(),info.getSenderId());
            }
        } catch (Exception e) {
            e.printStackTrace();

        }

    }

    public synchronized void updateMessageContent(String rowkey,String msgContent,String msgExt) {
        try {
            messageDao.updateMessageContentByKey(rowkey,msgContent,msgExt);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public synchronized boolean updateMessageState(String rowKey, int type, int status) {
        try {
            MessageInfo messageInfo = messageDao.getMessageByKeyAndType(rowKey,type);
            if (messageInfo != null) {
                messageInfo.setSendStatus(status);
                messageDao.updateMessage(messageInfo);
                messageDao.updateMessageFlags(status, messageInfo.getChatId(), messageInfo.getSenderId(), type);
                // Returns false when a message was found and updated and true when no message
                // matched; a failure also returns false.
                return false;
            }
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    public synchronized List<MessageUserInfo> getMessageUsers(int custom) {
        return messageDao.listMessageUsers(custom);
    }

    public synchronized void clearMessageUser(int from, int to) {
        try {
            // For a system notification target every record in the customer-service uid range is
            // cleared, not only the one for "to".
            if (NotificationBox.isInServiceRange(to)) {
                int min = ResourceConstants.getCustomerServiceUidMin(), max =
                        ResourceConstants.getCustomerServiceUidMax();

                messageDao.clearMessageRecords(from,min,max);
            } else {

                messageDao.deleteMessageUserRecord(from,to);
            }

            // Runs in both branches, after the records are cleared.
            messageDao.deleteMessageUserById(from, to);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public synchronized void clearMessages(int from, int to, int custom) {
        try {
            messageDao.deleteMessageUserRecords(from,to,custom);
            messageDao.updateMessageCount(custom,to);
        } catch (Exception e) {
            e.printStackTrace();

        }
    }

    public synchronized void refreshLatestMessage(int from, int user, int to, int custom) {
        try {
            // Deletes by the id in "from" before loading the newest remaining message, so the
            // refreshed preview never shows the deleted one.
            messageDao.deleteMessageById(from);
            List<MessageInfo> list = messageDao.listMessagesPage(user,to,custom,0,1);
            if (list != null && list.size() > 0) {
                MessageInfo messageInfo = list.get(0);
                // The other party is whichever side of the newest message is not "user".
                int uid;
                if(user == messageInfo.getChatId()){
                    uid = messageInfo.getSenderId();
                }else{
                    uid = messageInfo.getChatId();
                }
                messageDao.insertMessageRecord(uid,messageInfo.getContent(),messageInfo.getMsgType(),messageInfo.getTimestamp(),user,to,custom);
            }else{
                // No messages remain, so the conversation row is reset instead of refreshed.
                messageDao.resetMessageUser(user, to, custom);
            }
        } catch (Exception e) {
            e.printStackTrace();

        }
    }

    public synchronized void updateMessageText(int id, String msgContent) {
        try {
            messageDao.updateMessageTextById(id,msgContent);
        } catch (Exception e) {
            e.printStackTrace();

        }
    }

    public synchronized void saveUserMessageCount(MessageUserInfo messageUserInfo,
                                                  boolean current)
    {
        try {
            MessageUserInfo newest = messageDao.getMessageUserByIds(messageUserInfo.getFollowCount(),
                    messageUserInfo.getScore());
            if (newest == null) {
                // A message in the currently open conversation counts as read, so the unread count
                // starts at 0; otherwise at 1.
                messageUserInfo.setGender(current ? 0 : 1);
                messageDao.insertMessageUser(messageUserInfo);
            } else {
                // Increments the stored count, e.g. 4 unread becomes 5, unless the conversation is
                // open, where it resets to 0.
                messageUserInfo.setGender(current ? 0 : newest.getGender() + 1);
                messageDao.updateMessageUser(messageUserInfo);
            }
        } catch (Exception e) {
            e.printStackTrace();

        }
    }

    public synchronized void removeMessage(String rowkey){
        try {
            MessageInfo messageInfo = messageDao.getMessageByKeyOnly(rowkey);
            if(messageInfo != null) {
                messageDao.deleteMessageByKey(rowkey);
                // This branch always works on the customer-service range of the logged-in user,
                // whichever conversation the removed message belonged to.
                int uid, account, min, max;
                uid = PrefsHelper.getLoginUser().getUserId();
                min = ResourceConstants.getCustomerServiceUidMin();
                max = ResourceConstants.getCustomerServiceUidMax();

                List<MessageInfo> list = messageDao.listMessagesPage(uid, min, max, 0, 1);
                if (list != null && list.size() > 0) {
                    MessageInfo latest = list.get(0);
                    // Without an aggregated conversation row nothing is rewritten, even though
                    // newer messages exist.
                    MessageUserInfo messageUserInfo = messageDao.getMessageUserByKeys(uid, min, max);
                    if (messageUserInfo != null) {
                        account = uid == latest.getChatId() ? latest.getSenderId() : latest.getChatId();
                        int count = messageUserInfo.getGender();
                        // the removed message was still unread, so the count shrinks by one
                        if (messageInfo.getSendStatus() != 1 && latest.getSenderId() == uid) {
                            count--;
                        }
                        messageDao.insertMessageRecordWithCount(account, latest.getContent(), latest.getMsgType(), latest.getTimestamp(),
                                count, uid, min, max);
                    }
                } else {
                    messageDao.resetMessageUser(uid, min, max);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();

        }
    }

    public synchronized boolean hasMessage(MessageInfo messageInfo) {
        // Seq 0 marks a letter without the writer's number, so it is never taken as stored.
        if (messageInfo.getSequence() == 0)
            return false;
        return messageDao.getMessageById(messageInfo.getDirection(), messageInfo.getChatId(), messageInfo.getSequence()) != null;
    }

    public synchronized int getMessageTotal(int uid) {
        try {
            return messageDao.countUnread(uid);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return 0;
    }

    public synchronized void deleteMessageRecord(int id, int ouid, int type) {
        try {
            messageDao.updateMessageLatest(id,ouid,type);
            // The conversation's unread count is set to 1 after its latest message is updated.
            messageDao.updateMessageUserCount(1,id,ouid,type);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public synchronized void saveUserMessageWithCount(MessageUserInfo messageUserInfo,
                                                      boolean current)
    {
        try {
            int min = ResourceConstants.getCustomerServiceUidMin(), max =
                    ResourceConstants.getCustomerServiceUidMax();

            MessageUserInfo newest = messageDao.getMessageUserByKeys(messageUserInfo.getFollowCount(), min, max);
            if (newest == null) {
                messageUserInfo.setGender(current ? 0 : 1);
                messageDao.insertMessageUser(messageUserInfo);
            } else {
                // Adds one for a message outside the open conversation, e.g. 2 becomes 3; when it
                // is open the count stays as it was.
                int count = newest.getGender() + (current ? 0 : 1);
                messageDao.insertMessageRecordWithCount(messageUserInfo.getScore(), messageUserInfo.getLocation(),messageUserInfo.getWealth(),
                        messageUserInfo.getBirthday(), count, messageUserInfo.getFollowCount(),min,max);
            }
        } catch (Exception e) {
            e.printStackTrace();

        }
    }

    public synchronized void deleteMessage(int messageId){
        try {
            messageDao.clearMessages(messageId);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
