/*
 * Pulls a group's messages from the server, stores them in the local database, and sends the
 * user's own group messages with status updates. On the pull side, pullGroupMessages builds one
 * request envelope and requestServiceMessages sends it. A response either stores a page of history
 * (when a count is given) or goes to fillMissingMessages, which writes placeholder rows for gaps,
 * stores each message, records the last id and pulls again from there. saveMessage sorts incoming
 * messages by type into helpers that decode or decrypt the body; all of them end in storeMessage,
 * which may in turn notify the conversation list through notifyNewMessage. On the send side, a row
 * is built and saved first so it has a rowid, then sendGroupMessageWithCallback and
 * deliverToServer send it and mark that row and its mailbox as succeeded or failed. The
 * fetchingGroups map is the only shared state; it blocks a second catch-up pull for the same group
 * while one is in flight.
 */
package com.lorvelix.engine;

import android.text.TextUtils;

import campus.protocol.messages.qd_mailer;
import campus.protocol.messages.qd_message;
import campus.protocol.messages.qd_service_envelope;

import com.lorvelix.cache.GroupCache;
import com.lorvelix.cache.ConnectionState;
import com.lorvelix.cache.SessionManager;
import com.lorvelix.callback.DataCallback;
import com.lorvelix.callback.SerialCallback;
import com.lorvelix.connection.AppInitializer;
import com.lorvelix.connection.SyncState;
import com.lorvelix.db.IMDBHelper;
import com.lorvelix.db.bean.MailBox;
import com.lorvelix.db.bean.QdGroupMsg;
import com.lorvelix.db.dao.ConfigDataDAO;
import com.lorvelix.db.dao.MailBoxDAO;
import com.lorvelix.db.dao.QdGroupMsgDAO;
import com.lorvelix.entity.SaveRet;
import com.lorvelix.message.MessageCipher;
import com.lorvelix.message.MessageFactory;
import com.lorvelix.message.MessageFormatter;
import com.lorvelix.message.MsgContentParser;
import com.lorvelix.message.MsgIdGenerator;
import com.lorvelix.message.content.body.IMsgContent;
import com.lorvelix.im.model.content.ImageContent;
import com.lorvelix.message.content.extra.GroupRefExtra;
import com.lorvelix.message.content.extra.ReserveInfo;
import com.lorvelix.network.http.data.result.Group;
import com.lorvelix.network.http.data.result.GroupMember;
import com.lorvelix.protocol.base.MsgType;
import com.lorvelix.protocol.model.GetServiceMessagesReq;
import com.lorvelix.protocol.model.GetServiceMessagesResp;
import com.lorvelix.protocol.model.GroupDeliverMessageReq;
import com.lorvelix.protocol.model.GroupDeliverMessageResp;
import com.lorvelix.protocol.util.ProtoUtils;
import com.lorvelix.app.AppContainer;
import com.lorvelix.task.BackgroundTask;
import com.lorvelix.util.ChatSession;
import com.lorvelix.util.ErrorReporter;
import com.lorvelix.util.Logger;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 群组消息处理引擎
 */
public class GroupMessageEngine {

    /**
     * Lazily created singleton; volatile makes the double-checked locking in getInstance publish a
     * fully constructed instance to other threads.
     */
    private static volatile GroupMessageEngine instance;
    /**
     * Keyed by the group id as a string; holds true while a catch-up pull (num <= 0) for that
     * group is running. Every end path of that pull removes the key. Page fetches with num > 0
     * never read or write it.
     */
    private HashMap<String, Boolean> fetchingGroups = new HashMap<>();

    private GroupMessageEngine() {
    }

    /**
     * Double-checked locking: the first check skips the lock once the instance exists, and the
     * second check inside the lock stops two threads from both creating one.
     */
    public static GroupMessageEngine getInstance() {
        if (instance != null) {
            return instance;
        }
        synchronized (GroupMessageEngine.class) {
            if (instance == null) {
                instance = new GroupMessageEngine();
            }
        }
        return instance;
    }

    /**
     * 拉取群消息
     *
     * @param groupId 群id
     * @param startMsgId 起始消息id
     * @param num 偏移数量
     * @param callback 回调
     */
    public void pullGroupMessages(final long groupId, final long startMsgId, final int num, final DataCallback callback) {
        // A positive num means a bounded page fetch with message_offset set, as loadMessageList
        // does with its limit. A num of 0 or less is a catch-up pull from startMsgId, as
        // fillMissingMessages does with 0, and only that kind goes through the in-flight guard.
        final boolean isFetchOneGroup = num > 0;
        if (!isFetchOneGroup) {
            // If a catch-up pull for this group is already running, the call returns at once and
            // the given callback is never invoked.
            Boolean isFetching = fetchingGroups.get(String.valueOf(groupId));
            if (null != isFetching && isFetching) {
                Logger.debug("GroupEngine", "gid:" + groupId + ", msgid:" + startMsgId + ", offset:" + num + " do nothing.");
                return;
            } else {
                fetchingGroups.put(String.valueOf(groupId), true);
            }
        }

        List<qd_service_envelope> envelopeList = new ArrayList<>();
        // One envelope names the group and the starting message id. Only page fetches add an
        // offset, so a catch-up request carries none.
        qd_service_envelope.Builder bb = new qd_service_envelope.Builder()
                .refer_to(String.valueOf(groupId))
                .message_id(startMsgId);
        if (num > 0) {
            bb.message_offset(num);
        }
        envelopeList.add(bb.build());
        Logger.debug("GroupEngine", "getGroupMsg >>> build");

        // isFetchOneGroup travels into the response handler, which uses it to choose between page
        // storage and gap filling and to decide whether to clear the in-flight flag.
        requestServiceMessages(groupId, envelopeList, isFetchOneGroup, callback);
    }

    /**
     * 请求服务端消息列表
     */
    private void requestServiceMessages(final long groupId, List<qd_service_envelope> addrList, final boolean isFetchOneGroup, final DataCallback callback) {
        Logger.debug("GroupEngine", "getGroupMsg >>> service_envelopes >>> " + addrList.size());
        // The mailer serial of the request is handed to SerialCallback so that the response, error
        // or timeout for this request reaches the handler below.
        GetServiceMessagesReq qdMessage = new GetServiceMessagesReq(addrList);
        ErrorReporter.report("get_service_msgs_req seriid: " + qdMessage.getMailerSerial());
        // Error, timeout, a non-zero ret and a null or empty envelope list each clear the catch-up
        // flag here. A successful catch-up clears it in fillMissingMessages instead.
        AppInitializer.getInstance().send(qdMessage, new SerialCallback(qdMessage.getMailerSerial()) {
            @Override
            public void onError(Object obj) {
                if (!isFetchOneGroup) {
                    fetchingGroups.remove(String.valueOf(groupId));
                }
            }

            @Override
            public void onResponse(Object obj) {
                // Every outcome except a ret of 0 with a non-empty envelope list ends the catch-up
                // at this level. A successful catch-up continues in fillMissingMessages.
                GetServiceMessagesResp resp = new GetServiceMessagesResp((qd_mailer) obj);
                if (resp.ret == 0) {  // success
                    // The sync state is marked as soon as ret is 0, even if no envelopes come
                    // back.
                    SyncState.getInstance().markSynced();
                    List<qd_service_envelope> serviceEnvelopes = resp.serviceEnvelopes;
                    if (serviceEnvelopes != null && !serviceEnvelopes.isEmpty()) {
                        for (int i = 0, len = serviceEnvelopes.size(); i < len; i++) {
                            qd_service_envelope envelope = serviceEnvelopes.get(i);
                            // 群id
                            long dialogId = Long.parseLong(envelope.refer_to);
                            // Missing last id and unread count fall back to 0, so the recount
                            // below is skipped for them.
                            Long lastMsgId = (envelope.last_message_id == null ? 0 : envelope.last_message_id);
                            Integer unRead = envelope.unread_message_count == null ? 0 : envelope.unread_message_count;
                            // 存在未读消息 && 有最后一条的消息
                            if (unRead != 0 && lastMsgId > 0) {
                                // Unread is recounted against the locally stored read id, minus
                                // the messages already delivered in this envelope. Example:
                                // lastMsgId 120, readId 100 and 5 messages give 120 - 100 - 5 =
                                // 15. A negative result is clamped to 0. When the server reports 0
                                // unread or no last id, its count is kept as is.
                                long readId = ConfigDataDAO.queryGroupReadId(dialogId);
                                unRead = (int) (lastMsgId - readId) - envelope.messages.size();
                                if (unRead < 0) unRead = 0;
                            }
                            // A catch-up hands the recount to gap filling. A page fetch stores
                            // with updatehistory set and calls onSuccess once for each envelope
                            // returned.
                            if (!isFetchOneGroup) {
                                fillMissingMessages(dialogId, unRead, envelope.messages, lastMsgId);
                            } else {
                                // 根据消息的类型进行对应的存储
                                saveMessages(dialogId, envelope.messages);
                                if (callback != null) callback.onSuccess(null);
                            }
                        }
                    } else {
                        // An empty or missing envelope list means there is nothing to fill, so
                        // only the catch-up flag is cleared.
                        if (!isFetchOneGroup) {
                            fetchingGroups.remove(String.valueOf(groupId));
                        }
                    }
                } else {  // failed
                    if (!isFetchOneGroup) {
                        fetchingGroups.remove(String.valueOf(groupId));
                    }
                }
            }

            @Override
            public void onTimeout() {
                if (!isFetchOneGroup) {
                    fetchingGroups.remove(String.valueOf(groupId));
                }
            }
        });
    }



    /**
     * 填补获取到的消息周边缺失的id
     *
     * @param groupId 群id
     * @param unRead 未读消息数目
     * @param messages 消息
     * @param lastMsgId 最后一条消息id
     */
    private void fillMissingMessages(long groupId, int unRead, List<qd_message> messages, long lastMsgId) {
        // Size and first id of the fetched batch, both 0 when the list is null or empty.
        int msgGetNum = (messages == null || messages.size() <= 0 ? 0 : messages.size());
        long msgGetIdStart = (messages == null || messages.size() <= 0 ? 0 : messages.get(0).message_id);
        // Writes placeholder rows for the unRead ids just before the first fetched id. Example:
        // first id 50 and unRead 3 write rows for ids 47, 48 and 49 with content "invalid", sender
        // "0" and time 0. If the start would be negative, only a log line is written.
        if (unRead > 0 && msgGetIdStart > 0) {
            Logger.debug("GroupEngine", "execute insert invalid msg. msgGetIdStart:" + msgGetIdStart + ",unread:" + unRead);
            long start = msgGetIdStart - unRead;
            if (start >= 0) {
                for (int i = 0; i < unRead; i++) {
                    QdGroupMsg qdGroupMsg = MessageFactory.createGroupMsg(20001, groupId, String.valueOf(start + i), "invalid", false, "0", -1, 0, 0, null);
                    QdGroupMsgDAO.save(qdGroupMsg);
                }
            } else {
                Logger.debug("GroupEngine", "start < 0 so is error...");
            }
        }
        // An empty batch ends the catch-up loop. The server's last id becomes the group's stored
        // read id and the flag is cleared.
        if (messages == null || msgGetNum == 0) {
            ConfigDataDAO.saveOrUpdate(groupId, lastMsgId);
            fetchingGroups.remove(String.valueOf(groupId));
        } else {
            boolean unreadFound = false;
            String myJid = SessionManager.getCurrentUser().jid;
            if (messages != null && messages.size() > 0) {
                // Runs over every message in the batch in order. The count starts at unRead plus
                // the batch size. It drops by one for each message sent by the current user and
                // again for each type outside the listed set, so an own message of an unlisted
                // type drops it twice. It also drops after each duplicate, but only after that
                // message's save. Example: unRead 2 and 3 messages give 5. An own message of a
                // listed type is saved with 4; a duplicate from someone else is also saved with 4
                // and leaves 3 for the next.
                int unReadOffset = unRead + messages.size();
                // Only the message at this index is saved with notification on, so each batch
                // gives at most one conversation-list update. If every message has type 200141028,
                // the index is -1 and none notifies.
                int lastRealMsgidIdx = indexOfLastRealMessage(messages);
                int len = messages.size();
                for (int i = 0; i < len; i++) {
                    qd_message msg = messages.get(i);
                    if (null != msg.sender_jid && msg.sender_jid.equals(myJid)) {
                        --unReadOffset;
                    }
                    if (!(msg.message_type == 20001 || msg.message_type == 20003 || msg.message_type == 20002 || 20004 == msg.message_type ||
                            20005 == msg.message_type || 20014 == msg.message_type || msg.message_type == 20006 || msg.message_type == 20007 || msg.message_type == 20008)) {
                        --unReadOffset;
                    }
                    int saveRet = saveMessage(groupId, msg, lastRealMsgidIdx == i, unReadOffset, false);
                    if (saveRet == 1) {
                        unreadFound = true;
                    } else if (saveRet < 0) {
                        --unReadOffset;
                    }
                    // After the last message, its id becomes the read id and the flag is cleared
                    // before the next catch-up pull starts from that id. Clearing first is
                    // required, or the guard in pullGroupMessages would drop the follow-up. The
                    // loop ends when a response carries no messages or fails.
                    if (i == len - 1) {
                        ConfigDataDAO.saveOrUpdate(groupId, ProtoUtils.unwrap(msg.message_id));
                        Logger.debug("WLTest", "gid:" + groupId + " handle finished.");
                        fetchingGroups.remove(String.valueOf(groupId));
                        pullGroupMessages(groupId, ProtoUtils.unwrap(msg.message_id), 0, null);
                    }
                }
            }
        }
    }

    /**
     * Scans backwards and returns the index of the last message whose type is not 200141028, or -1
     * for a null or empty list or when every type matches.
     */
    private int indexOfLastRealMessage(List<qd_message> messages) {
        int ret = -1;
        if (messages != null && messages.size() > 0) {
            for (int i = messages.size() - 1; i >= 0; i--) {
                if (messages.get(i).message_type != 200141028) {
                    return i;
                }
            }
        }
        return ret;
    }

    /**
     * Page-fetch storage: each message goes through saveMessage with updatehistory true, no
     * notification and an unread count of 0.
     */
    private void saveMessages(long groupId, List<qd_message> messages) {
        if (messages != null) {
            for (int i = 0; i < messages.size(); i++) {
                qd_message msg = messages.get(i);
                saveMessage(groupId, msg, false, 0, true);
            }
        }
    }

    /**
     * Returns -1 when a row for this id and direction already exists with a stat other than -1;
     * such duplicates are skipped. Otherwise it returns 1 if unreadNew was set, and only the 20012
     * branch sets it, or 0.
     */
    private int saveMessage(long groupId, qd_message msg, boolean notifyUnread, int unRead, boolean updatehistory) {
        // 先判断msgid是否落地，落地了则不处理
        boolean unreadNew = false;
        final String myJid = SessionManager.getCurrentUser().jid;
        // A message counts as received whenever its sender jid differs from the current user's,
        // including a null sender. The duplicate lookup passes 1 or 0 for direction, so the same
        // id in the other direction is not a match.
        boolean isRecv = !myJid.equals(msg.sender_jid);
        QdGroupMsg qdGroupMsg = QdGroupMsgDAO.queryByMsgId(groupId, String.valueOf(msg.message_id), isRecv ? 1 : 0);
        if (qdGroupMsg != null && qdGroupMsg.stat != -1) {  // status==-1代表无效的msgid。所以重复写入也要执行
            return -1;
        } else {
            final int msgType = msg.message_type;
            Logger.debug("GroupEngine", "messageType >>> " + msgType);
            // Type 20014 carries its real kind in the JSON extra under "messagesubtype". An empty
            // subtype, or a JSON parse error, means nothing is stored and 0 is returned.
            if (msgType == 20014) {
                String extraBody = ProtoUtils.decode(msg.message_extra);
                JSONObject extra;
                try {
                    extra = new JSONObject(extraBody);
                    Logger.debug("GroupEngine", "extraJson >>> " + extra);
                    String messageSubtype = extra.optString("messagesubtype");
                    if (!TextUtils.isEmpty(messageSubtype)) {
                        StringBuilder subtype = new StringBuilder();
                        // The subtype is appended as digits to the type, e.g. 20014 and "1001"
                        // give 200141001. A non-numeric subtype makes parseInt throw, and the
                        // message is not stored.
                        subtype.append(String.valueOf(msgType)).append(messageSubtype);
                        unreadNew = dispatchSubtypeMessage(unreadNew, groupId, msg, Integer.parseInt(subtype.toString()), notifyUnread, unRead, updatehistory);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                }
            } else {
                // Types 20005 and any unlisted type are not stored. Type 20012 is not stored here
                // either, but it makes saveMessage return 1.
                switch (msg.message_type) {
                    case 20001:
                    case 20011:
                        saveTextMessage(groupId, msg, updatehistory, notifyUnread, unRead);
                        break;
                    case 20002:
                        saveOtherKeyedMessage(groupId, msg, updatehistory, notifyUnread, unRead);
                        break;
                    case 20003:
                        saveKeyedMessage(groupId, msg, updatehistory, notifyUnread, unRead);
                        break;
                    case 20005:
                        break;
                    case 20006:
                    case 20008:
                    case 20007:
                        saveMessageAfterGroupLookup(groupId, msg, updatehistory, notifyUnread, unRead);
                        break;
                    case 20012:
                        Logger.debug("GroupEngine", "有人加入群：" + ProtoUtils.decode(msg.message_body));
                        unreadNew = true; // 入群
                        break;
                    default:
                        Logger.debug("GroupEngine", "未知的消息：" + ProtoUtils.decode(msg.message_body));
                        break;
                }
            }
            return (unreadNew ? 1 : 0);
        }
    }

    /**
     * Only the combined codes 200141001 and 200141004 are stored; any other subtype is dropped.
     * The passed unreadNew value is returned as given.
     */
    private boolean dispatchSubtypeMessage(boolean unreadNew, long groupId, qd_message msg, int subtypeFlag, boolean notifyUnread, int unread, boolean updatehistory) {
        switch (subtypeFlag) {
            case 200141001:
                saveSubtypeTextMessage(msg, subtypeFlag, groupId, updatehistory, notifyUnread, unread);
                break;
            case 200141004:
                saveSubtypeMessage(msg, subtypeFlag, groupId, updatehistory, notifyUnread, unread);
                break;
        }
        return unreadNew;
    }

    /**
     * The combined subtype code goes in as sysFlag, so createGroupMessage uses it as the row's
     * msgtype. The content type is 3.
     */
    private void saveSubtypeMessage(qd_message msg, int subtypeFlag, long groupId, boolean updatehistory, boolean notifyUnread, int unread) {
        String text = ProtoUtils.decode(msg.message_body);
        storeMessage(groupId, null, updatehistory, msg, text, 3, notifyUnread, unread, subtypeFlag);
    }

    /**
     * Decrypts with decryptAlt using the per-message key. A null result stores nothing.
     */
    private void saveKeyedMessage(long groupId, qd_message msg, boolean updatehistory, boolean notifyUnread, int unread) {
        // 解密
        String content = MessageCipher.decryptAlt(msg.message_body.toByteArray(), buildMessageKey(groupId, msg));
        if (content != null) {
            storeMessage(groupId, null, updatehistory, msg, content, 3, notifyUnread, unread, msg.message_type);
        }
    }

    private void saveSubtypeTextMessage(qd_message msg, int subtypeFlag, long groupId, boolean updatehistory, boolean notifyUnread, int unread) {
        String text = ProtoUtils.decode(msg.message_body);
        storeMessage(groupId, null, updatehistory, msg, text, 4, notifyUnread, unread, subtypeFlag);
    }

    /**
     * Uses decrypt rather than decryptAlt, with the same key. For type 20002, storeMessage then
     * replaces the row's group_id with the one held in its reserve.
     */
    private void saveOtherKeyedMessage(long groupId, qd_message msg, boolean updatehistory, boolean notifyUnread, int unread) {
        // 解密
        String content = MessageCipher.decrypt(msg.message_body.toByteArray(), buildMessageKey(groupId, msg));
        if (content != null) {
            storeMessage(groupId, null, updatehistory, msg, content, 3, notifyUnread, unread, msg.message_type);
        }
    }

    /**
     * Built only from fields both sender and receiver have. Example: group 7, message 120, sender
     * "u1" and time 1600 give "group_7_120_u1_1600".
     */
    private String buildMessageKey(long groupId, qd_message msg) {
        return "group_" + groupId + "_" + msg.message_id + "_" + msg.sender_jid + "_" + msg.message_time;
    }

    /**
     * The body is decoded as plain text and stored with content type 4.
     */
    private void saveTextMessage(final long groupId, final qd_message msg, final boolean updatehistory, final boolean notifyUnread, final int unread) {
        final String content = ProtoUtils.decode(msg.message_body);
        storeMessage(groupId, null, updatehistory, msg, content, 4, notifyUnread, unread, msg.message_type);
    }

    /**
     * The body is decoded before the asynchronous group fetch, so the callback uses the captured
     * content. The message is stored on both success and failure, so the lookup only affects when
     * storing happens; the loaded group is not used.
     */
    private void saveMessageAfterGroupLookup(final long groupId, final qd_message msg, final boolean updatehistory, final boolean notifyUnread, final int unread) {
        final String content = ProtoUtils.decode(msg.message_body);
        GroupCache.fetchGroup(groupId, new GroupCache.ResultCallback() {
            @Override
            public void onGet(Object group) {
                onGroupLoaded((Group) group);
            }

            public void onGroupLoaded(Group group) {
                storeMessage(groupId, null, updatehistory, msg, content, 4, notifyUnread, unread, msg.message_type);
            }

            @Override
            public void onFail(String errorMsg) {
                storeMessage(groupId, null, updatehistory, msg, content, 4, notifyUnread, unread, msg.message_type);
            }
        });
    }

    /**
     * With updatehistory set, the row is only passed to updateHistory and null is returned.
     * Otherwise it is inserted only if it was received (direct == 1) or sysFlag is one of the
     * listed codes; any other row is left unsaved and null is returned.
     */
    private SaveRet storeMessage(final long groupId, String jid, boolean updatehistory, final qd_message msg, final String content, final int type, final boolean noticeNewMsg, final int unreadCount, final int sysFlag) {
        QdGroupMsg qdGroupMsg = createGroupMessage(groupId, jid, msg, content, type, sysFlag);
        if (sysFlag == 20002) {
            // For 20002 rows, the group id is read from the reserve field through GroupRefExtra.
            qdGroupMsg.group_id = new GroupRefExtra(qdGroupMsg.reserve).groupId;
        }
        SaveRet ret = null;
        if (updatehistory) {
            QdGroupMsgDAO.updateHistory(qdGroupMsg);
        } else {
            if (qdGroupMsg.direct == 1
                    || sysFlag == 1010 || sysFlag == 10010 || sysFlag == 10008 || sysFlag == 1011 || sysFlag == 1009
                    || sysFlag == 20012 || sysFlag == 200141028) {   // 收到的消息及部分系统消息，插入到数据库
                ret = QdGroupMsgDAO.save(qdGroupMsg);
                // The new rowid is copied into the row so that the mailbox entry and listeners
                // below refer to the stored record.
                qdGroupMsg.rowid = ret.rowid;
                final SaveRet finalRet = ret;
                final QdGroupMsg finalQdGroupMsg = qdGroupMsg;
                // 需要通知消息触发会话列表更新
                if (noticeNewMsg) {
                    // The sender's display name is the member nickname, or the jid when the
                    // nickname is empty, the member is null or the lookup fails. Notification
                    // happens in this callback, so it may run after storeMessage has returned.
                    GroupCache.getMember(groupId, qdGroupMsg.jid, new GroupCache.ResultCallback() {

                        @Override
                        public void onGet(Object data) {
                            onMemberLoaded((GroupMember) data);
                        }

                        public void onMemberLoaded(GroupMember member) {
                            String memberName;
                            if (member != null && !TextUtils.isEmpty(member.nickname)) {
                                memberName = member.nickname;
                            } else {
                                memberName = finalQdGroupMsg.jid;
                            }
                            notifyNewMessage(groupId, msg, content, type, unreadCount, finalQdGroupMsg, finalRet, memberName);
                        }

                        @Override
                        public void onFail(String errorMsg) {
                            notifyNewMessage(groupId, msg, content, type, unreadCount, finalQdGroupMsg, finalRet, finalQdGroupMsg.jid);
                        }
                    });
                }
            }
        }
        return ret;
    }

    /**
     * Acts only when the save created a new row. It updates the mailbox with the unread count,
     * dispatches session info and posts the row to the group listener. A row that already existed
     * produces no notification.
     */
    private void notifyNewMessage(long groupId, qd_message msg, String content, int type, int unreadCount, QdGroupMsg qdGroupMsg, SaveRet ret, String memberName) {
        // 生成会话列表数据
        String msgformat = MessageFormatter.format(qdGroupMsg);
        // If the group is not in the cache, the mailbox entry gets a null name.
        Group group = GroupCache.getCachedGroup(groupId);
        MailBox mailBox = MessageFactory.createMailBox(String.valueOf(groupId), 1,
                group == null ? null : group.name,
                qdGroupMsg._time, msgformat, ret.rowid, qdGroupMsg.msgtype, qdGroupMsg.jid, memberName, type, qdGroupMsg.msg_uuid);
        if (ret.isNew) {
            MailBoxDAO.saveOrUpdate(mailBox, unreadCount);          // 更新会话列表
            ChatSession.Info info = new ChatSession.Info();
            info.isGroup = true;
            info.groupId = String.valueOf(groupId);
            info.jid = qdGroupMsg.jid;
            info.name = memberName;
            info.messageType = qdGroupMsg.msgtype;
            info.content = content;
            info.unread = unreadCount;
            // Only these three types carry an extra value, read from the reserve via ReserveInfo;
            // all others get 0.
            info.extra = (qdGroupMsg.msgtype == 200141029 || qdGroupMsg.msgtype == 200141023 || qdGroupMsg.msgtype == 200141024)
                    ? (new ReserveInfo(qdGroupMsg.reserve)).value : 0;
            ChatSession.getInstance().dispatch(info);
            AppContainer.getInstance().groupMsgListener.post(qdGroupMsg);
        }
    }

    /**
     * The sender is the given jid, or the message's sender jid when none is given; every
     * storeMessage call in this class passes null. A sender equal to the current user marks the
     * row as sent out. For type 20014, the row's msgtype is the combined subtype code instead of
     * 20014.
     */
    private QdGroupMsg createGroupMessage(long groupId, String jid, qd_message msg, String content, int type, int sysFlag) {
        String memberJid = jid != null ? jid : ProtoUtils.unwrap(msg.sender_jid);
        boolean isSendOut = false;
        if (SessionManager.getCurrentUser().jid.equals(memberJid)) {
            isSendOut = true;
        }
        QdGroupMsg qdGroupMsg;
        if (msg.message_type == 20014) {
            qdGroupMsg = MessageFactory.createGroupMsg(ProtoUtils.unwrap(Integer.valueOf(sysFlag)), groupId,
                    String.valueOf(ProtoUtils.unwrap(msg.message_id)), content,
                    isSendOut, memberJid, type,
                    ProtoUtils.unwrap(msg.message_time), 0, ProtoUtils.decode(msg.message_extra));
            if (String.valueOf(sysFlag).endsWith("1028")) {
                qdGroupMsg.msgid = String.valueOf(ProtoUtils.unwrap(msg.message_id));
            }
        } else {
            qdGroupMsg = MessageFactory.createGroupMsg(ProtoUtils.unwrap(msg.message_type), groupId, String.valueOf(ProtoUtils.unwrap(msg.message_id)), content,
                    isSendOut, memberJid, type, ProtoUtils.unwrap(msg.message_time), 0, ProtoUtils.decode(msg.message_extra));
        }
        return qdGroupMsg;
    }

    /**
     * Builds an unsaved outgoing row with a fresh message id, the current time in seconds and the
     * current user as sender. The MessageSubType string becomes the row's extra.
     */
    public QdGroupMsg buildGroupMessage(int type, String content, String MessageSubType, long gid) {
        String msgId = MsgIdGenerator.getInstance().nextId();
        long msgTime = System.currentTimeMillis() / 1000;
        QdGroupMsg groupMsg = MessageFactory.createGroupMsg(type, gid, msgId, content, true,
                SessionManager.getCurrentUser().jid, 0, msgTime, 0, MessageSubType);
        return groupMsg;
    }

    /**
     * Must run before sending, because deliverToServer keys every status update on msg.rowid,
     * which is set here. The mailbox is written with an unread count of 0. The sender name falls
     * back to the current user's nickname when none is given.
     */
    public long saveGroupMessage(QdGroupMsg msg, String groupName, String content, String currentnickname) {
        SaveRet saveRet;
        saveRet = QdGroupMsgDAO.save(msg);
        msg.rowid = saveRet.rowid;
        MailBox mailBox = MessageFactory.mailBoxFromMsg(msg, groupName, content,
                TextUtils.isEmpty(currentnickname) ? SessionManager.getCurrentUserInfo().nickname : currentnickname, msg.stat);
        MailBoxDAO.saveOrUpdate(mailBox, 0);
        return msg.rowid;
    }

    public void sendGroupMessage(QdGroupMsg qdGroupMsg) {
        sendGroupMessageWithCallback(qdGroupMsg, null);
    }

    public void sendGroupMessageWithCallback(QdGroupMsg qdGroupMsg, final DataCallback callback) {
        Logger.debug("GroupEngine", "deliverMsg msg >>> " + qdGroupMsg.toString());
        // When offline, the row and mailbox are marked failed and listeners are told, but the
        // callback is not invoked.
        if (failIfNoNetwork(qdGroupMsg.rowid, qdGroupMsg.gid)) {
            return;
        }
        // The stored content is parsed according to msgtype. If parsing gives null, nothing is
        // sent and only a log line is written.
        IMsgContent msgContent = MsgContentParser.parse(qdGroupMsg.msgtype, qdGroupMsg.content);
        if (msgContent == null) {
            Logger.debug("GroupEngine", "deliverMsg IMsgContent null error");
        } else {
            deliverToServer(msgContent.toBytes(), qdGroupMsg, callback);
        }
    }

    private void deliverToServer(byte[] msgContent, final QdGroupMsg msg, final DataCallback callback) {
        Logger.debug("GroupEngine", "deliverMsg");
        // 20014的子类型消息以20014类型发送，子类型信息写入reserve
        final String type = String.valueOf(msg.msgtype);
        // A combined subtype code such as 200141004 starts with "20014" but is not equal to it.
        // The reserve is built from the row before msgtype is reset to 20014, so buildReserve
        // still sees the subtype. This changes the row in memory only.
        if (!TextUtils.isEmpty(type) && type.startsWith("20014") && !type.equals("20014")) {
            msg.reserve = MessageFactory.buildReserve(msg);
            msg.msgtype = 20014;
        }
        final GroupDeliverMessageReq qdMessage = new GroupDeliverMessageReq(String.valueOf(msg.gid), msg.msgtype, msgContent, msg.gstat, msg.reserve);
        // Every status update below is keyed on the local row id, not a server message id.
        final long rowId = msg.rowid;
        AppInitializer.getInstance().send(qdMessage, new SerialCallback(qdMessage.getMailerSerial(), rowId) {
            @Override
            public void onError(Object obj) {
                Logger.debug("GroupEngine", "deliver group msg onError");
                long gid = ProtoUtils.unwrap(Long.valueOf(msg.gid));
                QdGroupMsgDAO.updateMsgStatus(rowId, 2, 0);
                MailBoxDAO.updateInfo(String.valueOf(gid), 1, rowId, 0, 2);
                if (callback != null) callback.onFailure(null);
                JSONObject sendFailedJson = buildStatusJson(gid, rowId, 2);
                AppContainer.getInstance().msgStatusListener.post(sendFailedJson);
            }

            @Override
            public void onResponse(Object obj) {
                Logger.debug("GroupEngine", "deliver group msg resp");
                GroupDeliverMessageResp resp = new GroupDeliverMessageResp((qd_mailer) obj);
                Logger.debug("GroupEngine", "res ret  >>> " + resp.ret);
                // A non-zero ret marks the message failed, and both the callback and the status
                // listener get the status-2 JSON.
                if (resp.ret != 0) {
                    QdGroupMsgDAO.updateMsgStatus(rowId, 2, 0);
                    MailBoxDAO.updateInfo(String.valueOf(msg.gid), 1, rowId, 0, 2);
                    QdGroupMsgDAO.updateMsgStatus(rowId, 2, -1);
                    JSONObject sendFailedJson = buildStatusJson(msg.gid, rowId, 2);
                    if (callback != null) callback.onFailure(sendFailedJson);
                    AppContainer.getInstance().msgStatusListener.post(sendFailedJson);
                } else {
                    // On success, the group's stored read id goes up by one (example: 120 becomes
                    // 121), and the row and mailbox get status 1 with the server timestamp. The
                    // callback gets the row id.
                    long msgid = ConfigDataDAO.queryGroupReadId(msg.gid);
                    ConfigDataDAO.saveOrUpdate(msg.gid, msgid + 1);
                    QdGroupMsgDAO.updateMsgStatus(rowId, 1, resp.timestamp);
                    MailBoxDAO.updateInfo(String.valueOf(msg.gid), 1, rowId, resp.timestamp, 1);
                    if (callback != null) callback.onSuccess(rowId);
                    // send success
                    JSONObject sendSuccJson = buildStatusJson(msg.gid, rowId, 1);
                    AppContainer.getInstance().msgStatusListener.post(sendSuccJson);
                }
            }

            @Override
            public void onTimeout() {
                Logger.debug("GroupEngine", "deliver group msg onTimeout");
                QdGroupMsgDAO.updateMsgStatus(rowId, 2, 0);
                MailBoxDAO.updateInfo(String.valueOf(msg.gid), 1, rowId, 0, 2);
                QdGroupMsgDAO.updateMsgStatus(rowId, 2, -1);
                JSONObject sendFailedJson = buildStatusJson(msg.gid, rowId, 2);
                if (callback != null) callback.onFailure(sendFailedJson);
                AppContainer.getInstance().msgStatusListener.post(sendFailedJson);
            }
        });
    }

    /**
     * mail_type is always 1, the same mailbox type this class uses for groups elsewhere. msgid
     * holds the local row id, and status is 1 or 2 as noted below.
     */
    private JSONObject buildStatusJson(long mailId, long msgId, int status) {
        JSONObject msgStatus = new JSONObject();
        try {
            msgStatus.put("mail_type", 1);
            msgStatus.put("mail_id", mailId);
            msgStatus.put("msgid", msgId);
            msgStatus.put("status", status); // 1:成功，2:失败
        } catch (JSONException je) {
            je.printStackTrace();
        }
        return msgStatus;
    }

    /**
     * Returns true after marking the row and mailbox failed and posting the same status-2 JSON
     * that buildStatusJson would produce. Returns false when connected, and then nothing happens.
     */
    private boolean failIfNoNetwork(long rowid, long groupId) {
        if (!ConnectionState.getInstance().isConnected()) {
            //如果没网，直接本地失败
            JSONObject msgStatus = new JSONObject();
            try {
                msgStatus.put("mail_type", 1);
                msgStatus.put("mail_id", groupId);
                msgStatus.put("msgid", rowid);
                msgStatus.put("status", 2); // 2:失败
                QdGroupMsgDAO.updateMsgStatus(rowid, 2, 0);
                MailBoxDAO.updateInfo(String.valueOf(groupId), 1, rowid, 0, 2);
            } catch (JSONException je) {
                je.printStackTrace();
            }
            AppContainer.getInstance().msgStatusListener.post(msgStatus);
            return true;
        }
        return false;
    }

    public void sendImageMessage(QdGroupMsg qdGroupMsg) {
        // A null message or empty content is rejected with a warning before parsing.
        if (qdGroupMsg == null || TextUtils.isEmpty(qdGroupMsg.content)) {
            Logger.warn("GroupEngine", "msg content invalid.");
            return;
        }
        final ImageContent imageInfo = ImageContent.parse(qdGroupMsg.content);
        File file = new File(imageInfo.thumbPath);
        // Only uploads the thumbnail file under the image key, tagged with the group id; a missing
        // file is only logged. Delivering the message itself is not done here.
        if (file.exists()) {
            ImageUrlBuilder.getInstance().upload(imageInfo.key, imageInfo.thumbPath, "message", null, new String[]{String.valueOf(qdGroupMsg.gid)});
        } else {
            Logger.warn("GroupEngine", "deliverImgMsg file:" + imageInfo.thumbPath + " not found ");
        }
    }

    /**
     * Sets the subtype in the extra JSON and builds the row through buildGroupMessage without
     * saving it.
     */
    public QdGroupMsg createSubtype1001Message(String content, long gid) {
        JSONObject msgExtra = new JSONObject();
        try {
            msgExtra.put("messagesubtype", MsgType.MessageType_20014.MessageSubType._MSG_GOODS_CHAT);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return buildGroupMessage(MsgType.MSG_GOODS_CHAT_GROUP, content, msgExtra.toString(), gid);
    }

    /**
     * 群小游戏
     */
    public QdGroupMsg createSubtype1004Message(long gid, String msg) {
        // extra content
        JSONObject extraContent4GroupGame = new JSONObject();
        try {
            extraContent4GroupGame.put("messagesubtype", MsgType.MessageType_20014.MessageSubType.MSG_GROUP_CHAT_INVOKE);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // The game message is built with the invoke type and the subtype JSON as its extra; it is
        // not saved or sent here.
        return buildGroupMessage(MsgType.MSG_GROUP_CHAT_INVOKE, msg, extraContent4GroupGame.toString(), gid);
    }

    public void loadMessageList(final long groupId, final int offset, final int limit, final DataCallback callback) {
        // doInBackground runs the database work, and onPostExecute then decides between returning
        // the page and first fetching missing history.
        new BackgroundTask() {
            List<QdGroupMsg> list;
            long msgid = 0;

            @Override
            protected void doInBackground() {
                // All group messages are marked read before the page is read.
                QdGroupMsgDAO.updateReaded();
                // Newest first by _id. The limit clause is "offset, limit", so offset 40 and limit
                // 20 give "40, 20": skip 40 rows, take 20.
                list = IMDBHelper.getInstance().queryAll(QdGroupMsg.class, "gid=?", new String[]{String.valueOf(groupId)}, "_id desc", offset + ", " + limit);
                Logger.debug("Group", "list size >>> " + (list != null ? list.size() : 0));
                // Finds the first row in the page, newest first, with stat -1. Its msgid marks
                // where history has to be fetched from the server.
                if (list != null && !list.isEmpty()) {
                    for (int i = 0; i < list.size(); i++) {
                        QdGroupMsg message = list.get(i);
                        if (-1 == message.stat) {
                            msgid = Long.parseLong(message.msgid);
                            break;
                        }
                    }
                    Logger.debug("Group", "msgid:" + msgid);
                }
            }

            @Override
            protected void onPostExecute() {
                Logger.debug("Group", "msgid:" + msgid);
                // If such a row exists, a page of limit messages ending at it is fetched. Example:
                // msgid 300 and limit 20 request from id 280 with offset 20. The page is then read
                // again from the database. A failure calls back nothing, so the caller's callback
                // is not invoked then.
                if (msgid > 0) {
                    GroupMessageEngine.this.pullGroupMessages(groupId, msgid - limit, limit, new DataCallback() {
                        @Override
                        public void onSuccess(Object obj) {
                            if (callback != null)
                                callback.onSuccess(QdGroupMsgDAO.queryMsgList(groupId, offset, limit));
                        }

                        @Override
                        public void onFailure(Object msg) {
                        }
                    });
                } else {
                    // With no gap row, the page read in the background is returned, or null when
                    // it is empty.
                    if (list != null && !list.isEmpty()) {
                        if (callback != null) callback.onSuccess(list);
                    } else {
                        if (callback != null) callback.onSuccess(null);
                    }
                }
            }

        }.execute();
    }

    public void sendGameInvitation(final long groupid, final long roomid, final String gameName, final String pkgname, final DataCallback callback) {
        // If the group is null, nothing happens. On lookup failure the callback is used without a
        // null check, so callers must pass a non-null one.
        GroupCache.getGroup(groupid, new GroupCache.ResultCallback() {
            @Override
            public void onGet(Object group) {
                onGroupLoaded((Group) group);
            }

            public void onGroupLoaded(Group group) {
                if (group != null) {
                    JSONObject msg = new JSONObject();
                    try {
                        // The game invitation body has the room id as a string, the game name and
                        // the package name under "gameid".
                        msg.put("roomid", roomid + "");
                        msg.put("gamename", gameName);
                        msg.put("gameid", pkgname);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    String msgpost = msg.toString();
                    // The row is saved before sending so that it has the rowid deliverToServer
                    // needs. The group's own name and nickname go into the mailbox entry.
                    QdGroupMsg temp = createSubtype1004Message(groupid, msgpost);
                    saveGroupMessage(temp, group.name, msgpost, group.nickname);
                    sendGroupMessageWithCallback(temp, callback);
                }
            }

            @Override
            public void onFail(String errorMsg) {
                callback.onFailure(errorMsg);
            }
        });
    }
}
