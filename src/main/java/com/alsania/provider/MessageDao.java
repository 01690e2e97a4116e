/*
 * Declares the data-access contract for stored chat messages (MessageInfo) and per-conversation
 * entries (MessageUserInfo), with no implementation here. Messages are looked up by a String row
 * key, an int row key, a uid/toUid pair or a uid/from/seq triple. Conversation entries are keyed
 * by a pair of user ids, or by three ints in getMessageUserByKeys. Callers must pass the
 * identifier form that each method declares.
 */
package com.alsania.provider;

import com.alsania.domain.db.MessageInfo;
import com.alsania.domain.db.MessageUserInfo;

import java.util.List;

public interface MessageDao {
    /**
     * Both insert methods return a long, while every update and delete returns nothing, so callers
     * learn about failures only through the returned value of an insert.
     */
    long insertMessage(MessageInfo messageInfo);

    long insertMessageUser(MessageUserInfo messageUserInfo);

    MessageInfo getMessageByKey(String rowKey);

    MessageInfo getMessageByKeyAndType(String rowKey,int type);

    MessageUserInfo getMessageUserByIds(int uid,int toUid);

    List<MessageUserInfo> listMessageUsers(int uid);

    /**
     * Unlike listMessages, this takes an extra pageCount argument alongside the page index and
     * count.
     */
    List<MessageInfo> listMessagesPage(int uid,int toUid,int pageIndex,int count,int pageCount);

    void updateMessageRead(int unRead,int uid,int toUid);

    void updateMessageFlags(int unRead,int uid,int toUid,int type);

    void updateMessageTextById(int rowKey ,String msgText);

    /**
     * The two record inserts differ only by the extra count argument; both also take the min/max
     * pair used by clearMessageRecords and resetMessageUser.
     */
    void insertMessageRecord(int toUid,String msgText,int type,long updateTime,int uid,int min,int max) ;

    void insertMessageRecordWithCount(int toUid,String msgText,int type,long updateTime, int count,int uid,int min ,int max) ;

    /**
     * Stores two lists of message ids as Strings on the message found by rowKey, one for unread
     * ids and one for read ids.
     */
    void updateMessageContentByKey(String rowKey,String unReadMsgIds,String readMsgIds);

    int countUnread(int uid);

    /**
     * One lookup takes only the key, while getMessageByKeyAndType also filters by an int type.
     */
    MessageInfo getMessageByKeyOnly(String rowKey);

    List<MessageInfo> listMessages(int uid,int toUid,int pageIndex,int count);

    void updateMessage(MessageInfo messageInfo);

    void updateMessageUser(MessageUserInfo messageUserInfo);

    void updateMessageType(String rowkey,int type);

    MessageInfo getMessageById(int uid,int from,int seq);

    void deleteMessageUserById(int uid,int toUid);

    void deleteMessageUsers(int uid,int toUid,int unRead);

    void updateMessageUserRecord(MessageUserInfo messageUserInfo);

    void deleteMessageByKey(String rowKey);

    void updateMessageCount(int type,int toUid);

    void updateMessageUnread(int unRead,int uid,int toUid);

    void updateMessageUserCount(int unReadCount,int uid,int toUid,int count);

    void deleteMessageById(int rowKey);

    void deleteMessageUserRecord(int to, int from);

    void deleteMessageUserRecords(int uid,int to,int unRead);

    MessageInfo getLatestMessage(int uid);

    void updateMessageLatest(int uid,int to,int toUid);

    void clearMessages(int from);

    /**
     * clearMessages takes only the sender, while this method and resetMessageUser also take a
     * min/max range.
     */
    void clearMessageRecords(int from, int min,int max);

    void resetMessageUser(int from, int min,int max);

    MessageUserInfo getMessageUserByKeys(int from, int to, int custom);

}
