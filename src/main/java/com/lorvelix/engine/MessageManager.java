/*
 * Builds outgoing chat messages, stores them with their conversation (mailbox) rows, and sends
 * them to the server. It also pulls incoming messages in pages and routes each one by type to a
 * handler that decodes it, stores it and notifies observers. Outgoing flows first save the message
 * with saveAndUpdateMailBox or saveMsgAndMailBox, which writes the new rowid back into the
 * message, and then call deliverMsg. Server replies come back through SerialCallback objects,
 * which set the message status (1 on success, 2 on failure) and publish a status JSON on
 * msgStatusObservable. The shared state is the singleton instance and the fetching flag, which
 * stops two fetches from overlapping.
 */
package com.lorvelix.engine;

import android.text.TextUtils;

import campus.protocol.messages.qd_mailer;
import campus.protocol.messages.qd_message;

import com.lorvelix.app.AppContainer;
import com.lorvelix.cache.ConnectionState;
import com.lorvelix.cache.SessionManager;
import com.lorvelix.cache.GroupCache;
import com.lorvelix.cache.UserInfoCache2;
import com.lorvelix.callback.DataCallback;
import com.lorvelix.callback.SerialCallback;
import com.lorvelix.components.common.network.NetCallback;
import com.lorvelix.connection.AppInitializer;
import com.lorvelix.connection.SyncState;
import com.lorvelix.db.bean.ChatBg;
import com.lorvelix.db.bean.ConfigData;
import com.lorvelix.db.bean.MailBox;
import com.lorvelix.db.bean.QdOneMsg;
import com.lorvelix.db.bean.ReceiptMsg;
import com.lorvelix.db.bean.UserInfo;
import com.lorvelix.db.dao.ChatBgDAO;
import com.lorvelix.db.dao.ConfigDataDAO;
import com.lorvelix.db.dao.MailBoxDAO;
import com.lorvelix.db.dao.QdOneMsgDAO;
import com.lorvelix.db.dao.ReceiptMsgDAO;
import com.lorvelix.db.dao.UserInfoDAO;
import com.lorvelix.entity.GoodsMsg;
import com.lorvelix.entity.Moment;
import com.lorvelix.entity.ReceiptNotify;
import com.lorvelix.entity.SaveRet;
import com.lorvelix.message.MessageCipher;
import com.lorvelix.message.MsgContentParser;
import com.lorvelix.message.MessageFactory;
import com.lorvelix.message.MsgIdGenerator;
import com.lorvelix.message.content.body.IMsgContent;
import com.lorvelix.message.content.body.ImageMsgContent;
import com.lorvelix.im.model.content.ImageContent;
import com.lorvelix.message.content.extra.ReserveInfo;
import com.lorvelix.message.content.extra.GroupRefExtra;
import com.lorvelix.network.http.data.UserRequest;
import com.lorvelix.protocol.util.ProtoUtils;
import com.lorvelix.util.ByteUtils;
import com.lorvelix.util.ChatSession;
import com.lorvelix.util.ErrorReporter;
import com.lorvelix.util.FileUtils;
import com.lorvelix.util.Logger;
import com.lorvelix.util.PhoneUtils;
import com.lorvelix.util.ResponseParser;
import com.lorvelix.utils.image.AvatarLoader;
import com.lorvelix.network.http.data.result.GiftKind;
import com.lorvelix.network.http.data.result.GiftWrapper;
import com.lorvelix.network.http.data.result.MomentMsgComment;
import com.lorvelix.network.http.data.result.UserInfoMapResult;
import com.lorvelix.protocol.base.MsgType;
import com.lorvelix.protocol.model.DeliverMessageReq;
import com.lorvelix.protocol.model.DeliverMessageResp;
import com.lorvelix.protocol.model.GetMessagesReq;
import com.lorvelix.protocol.model.GetMessagesResp;
import com.google.gson.Gson;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds no per-message state; every send and receive path works through static DAOs, caches and
 * the observables on AppContainer.
 */
public class MessageManager {

    private static final String TAG = MessageManager.class.getSimpleName();

    /**
     * Marked volatile so that the double-checked locking in getInstance never hands a thread a
     * reference to a half-built object.
     */
    private static volatile MessageManager instance;

    private MessageManager() {
    }

    /**
     * The first null check skips the lock on the common path; the second, inside the lock, stops
     * two threads that both saw null from each building an instance.
     */
    public static MessageManager getInstance() {
        if (instance == null) {
            synchronized (MessageManager.class) {
                if (instance == null) {
                    instance = new MessageManager();
                }
            }
        }
        return instance;
    }

    public QdOneMsg createOneMsg(int messageType, String content, String reserve,
                           String jid) {
        // The timestamp is in whole seconds. For example, 12,345,678 ms becomes 12,345 s, which is
        // the unit the server timestamps in the status updates use.
        long nexttime = System.currentTimeMillis() / 1000L;
        // Each call takes a fresh id from MsgIdGenerator, so two messages built from the same
        // content never share an id. The category is 0 and the flag is true for outgoing messages,
        // while incoming ones built in saveIncoming pass false with category 3 or 4.
        QdOneMsg msg = MessageFactory.createMsg(messageType, MsgIdGenerator.getInstance().nextId(), content, true, jid,
                0, nexttime, reserve);
        return msg;
    }

    public QdOneMsg createCardMsg(String content, String jid, String name, String number) {
        // The reserve JSON holds the sub-type plus the name and number fields. sendGift fills
        // these with the gift name and the count string.
        JSONObject json = new JSONObject();
        try {
            json.put("messagesubtype", MsgType.MessageType_10013.MessageSubType._MSG_GOODS_CHAT);
            json.put("name", name);
            json.put("number", number);
        } catch (JSONException e) {
            // If a put fails, the partly filled object is still serialised, so the message is
            // built with whatever keys were added before the failure.
            e.printStackTrace();
        }
        return createOneMsg(MsgType.MSG_GOODS_CHAT, content, json.toString(), jid);
    }

    public QdOneMsg createGameInviteMsg(String content, String jid) {
        JSONObject json = new JSONObject();
        try {
            json.put("messagesubtype", MsgType.MessageType_10013.MessageSubType._MSG_INVOKE_ROOM);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return createOneMsg(MsgType.MSG_INVOKE_ROOM, content, json.toString(), jid);
    }

    public void sendReceipt(final ReceiptMsg receiptMsg) {
        // The receipt is saved before sending so that it stays in storage until the server
        // answers. Only onResponse deletes the row by this rowid, so a receipt that times out or
        // errors remains stored.
        final long rowid = ReceiptMsgDAO.saveOrUpdate(receiptMsg);
        Logger.info("Receipt", "content:" + receiptMsg._content);
        // The body bytes come from the content before the type is changed below, so the
        // normalisation only affects the type field of the request.
        byte[] data = ByteUtils.toBytes(receiptMsg._content);
        // Extended types are collapsed to their base type. For example, 100122003 as a string
        // starts with "10012" and is not equal to it, so _msgtype becomes 10012. Both checks test
        // the original string, so at most one of them can match.
        String msgType = String.valueOf(receiptMsg._msgtype);
        if (!TextUtils.isEmpty(msgType)) {
            if (msgType.startsWith("10013") && !msgType.equals("10013")) {
                receiptMsg._msgtype = 10013;
            }
            if(msgType.startsWith("10012") && !msgType.equals("10012")) {
                receiptMsg._msgtype = 10012;
            }
        }
        DeliverMessageReq req = new DeliverMessageReq(data, receiptMsg._reserve,
                receiptMsg._msgtype,
                SessionManager.getCurrentUser().jid, receiptMsg._jid);
        // Any response at all removes the stored receipt and updates the unread state of the
        // message with this uuid in the conversation.
        AppInitializer.getInstance().send(req, new SerialCallback(req.getMailerSerial()) {
            @Override
            public void onTimeout() {

            }

            @Override
            public void onResponse(Object obj) {
                ReceiptMsgDAO.delete(rowid);
                QdOneMsgDAO.updateCommonUnreaded(receiptMsg._jid, receiptMsg._uuid);
            }

            @Override
            public void onError(Object obj) {
            }
        });
    }

    public void deliverMsg(final QdOneMsg oneMsg, final DataCallback callback) {
        // Messages addressed to the guest jid are not sent. The callback gets success with a null
        // result at once, and no status update is published.
        if (oneMsg.jid.equals(UserInfoCache2.guestJid)) {
            if (callback != null) {
                callback.onSuccess(null);
            }
        } else {
            boolean can = true;
            UserInfo userinfo = UserInfoCache2.getInstance().getUserInfo(
                    oneMsg.jid);
            // The friend gate applies only when the user is cached and not marked as a friend
            // (is_friend != 1). An uncached user (null) is allowed through.
            if (userinfo != null && userinfo.is_friend != 1) {
                can = false;
            }
            // These three types pass regardless of friendship. sendFriendRequest uses 10007, so a
            // request can reach someone who is not yet a friend.
            if (!can && oneMsg.msgtype != 10007
                    && oneMsg.msgtype != 10008 && oneMsg.msgtype != 100131001) {
                if (callback != null) {
                    callback.onFail("对方还不是您的好友");
                }
            } else {
                // When offline, markOfflineAsFailed marks the message failed and publishes the
                // status, and the callback is not called. The same silence follows when the
                // content cannot be parsed below.
                if (!markOfflineAsFailed(oneMsg.rowid, oneMsg.jid)) {
                    IMsgContent imsg = MsgContentParser.parse(oneMsg.msgtype, oneMsg.content);
                    if (imsg == null) {
                        Logger.info(TAG, "deliverMsg IMsgContent null error");
                        return;
                    } else {
                        // The body bytes come from the parsed content object, not from the raw
                        // stored string.
                        sendToServer(imsg.toBytes(), oneMsg, callback);
                    }
                }
            }
        }
    }

    private void sendToServer(byte[] data, final QdOneMsg oneMsg, final DataCallback callback) {
        String msgType = String.valueOf(oneMsg.msgtype);
        if (!TextUtils.isEmpty(msgType)) {
            // For an extended 10013 type, buildReserve is handed the message while msgtype still
            // holds the full value, and only afterwards is msgtype cut to 10013. These changes are
            // made to the in-memory object only; this method does not save them.
            if (msgType.startsWith("10013") && !msgType.equals("10013")) {
                oneMsg.reserve = MessageFactory.buildReserve(oneMsg);
                Logger.info(TAG, "reserve >>>> " + oneMsg.reserve);
                oneMsg.msgtype = 10013;
            }
            if(msgType.startsWith("10012") && !msgType.equals("10012")) {
                oneMsg.msgtype = 10012;
            }
        }
        // The request carries the base type, the rebuilt reserve, the current user's jid as sender
        // and the conversation jid as receiver.
        final DeliverMessageReq req = new DeliverMessageReq(data, oneMsg.reserve,
                oneMsg.msgtype,
                SessionManager.getCurrentUser().jid, oneMsg.jid);
        // The rowid given to SerialCallback here is the rowid the callbacks below use when they
        // update the message and mailbox rows.
        AppInitializer.getInstance().send(req, new SerialCallback(req.getMailerSerial(),
                oneMsg.rowid) {
            @Override
            public void onTimeout() {
                // A timeout is handled like a failed send: status 2 with timestamp -1, and mailbox
                // status 2. The status JSON is then passed to the callback and also published to
                // observers.
                QdOneMsgDAO.updateMsgStatus(rowid, 2, -1L);
                MailBoxDAO.updateInfo(oneMsg.jid, 0, rowid, 0L, 2);
                JSONObject json = buildMailStatus(oneMsg.jid, rowid, 2);
                if (callback != null) {
                    callback.onFail(json);
                }
                AppContainer.getInstance().msgStatusObservable.notifyChange(json);
            }

            @Override
            public void onResponse(Object arg0) {
                // The raw reply is wrapped as a DeliverMessageResp. A ret of 0 means accepted; any
                // other value takes the same failure path as a timeout.
                DeliverMessageResp res = new DeliverMessageResp((qd_mailer) arg0);
                Logger.info(TAG, "res.ret >>> " + res.ret);
                if (res.ret != 0) {
                    QdOneMsgDAO.updateMsgStatus(rowid,
                            2, -1L);
                    MailBoxDAO.updateInfo(oneMsg.jid, 0, rowid, 0L,
                            2);
                    JSONObject json = buildMailStatus(oneMsg.jid, rowid, 2);
                    if (callback != null) {
                        callback.onFail(json);
                    }
                    AppContainer.getInstance().msgStatusObservable.notifyChange(json);
                    return;
                } else {
                    // On success, the server timestamp is cut to an int and stored as the message
                    // time. The same value goes to the mailbox row with status 1, and the callback
                    // receives the rowid.
                    QdOneMsgDAO.updateMsgStatus(rowid, 1,
                            res.serverTimestamp.intValue());
                    MailBoxDAO.updateInfo(oneMsg.jid, 0, rowid, res.serverTimestamp.intValue(), 1);
                    if (callback != null) {
                        callback.onSuccess(rowid);
                    }
                    JSONObject jsonObject = buildMailStatus(oneMsg.jid, rowid, 1);
                    AppContainer.getInstance().msgStatusObservable.notifyChange(jsonObject);
                }
            }

            @Override
            public void onError(Object arg0) {
                // Unlike the timeout and non-zero ret paths, an error passes null to onFail, and
                // it does so before the rows are marked failed.
                if (callback != null) {
                    callback.onFail(null);
                }
                QdOneMsgDAO.updateMsgStatus(rowid, 2,
                        -1L);
                MailBoxDAO.updateInfo(oneMsg.jid, 0, rowid, 0L,
                        2);
                JSONObject json = buildMailStatus(oneMsg.jid, rowid, 2);
                AppContainer.getInstance().msgStatusObservable.notifyChange(json);
            }
        });
    }

    /**
     * Builds the payload that msgStatusObservable listeners receive: mail_type 0, the conversation
     * jid, the message rowid and the status (1 sent, 2 failed). markOfflineAsFailed builds the
     * same shape inline.
     */
    private JSONObject buildMailStatus(String mail_id, long msgId, int status) {
        JSONObject json = new JSONObject();
        try {
            json.put("mail_type", 0);
            json.put("mail_id", mail_id);
            json.put("msgid", msgId);
            json.put("status", status);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json;
    }

    public void deliverImgMsg(QdOneMsg oneMsg, String[] to) {
        // A null message or empty content is logged and dropped, so ImageContent.parse is never
        // given an empty string.
        if (oneMsg == null || TextUtils.isEmpty(oneMsg.content)) {
            Logger.error(TAG, "msg content invalid.");
            return;
        }
        ImageContent imageInfo = ImageContent.parse(oneMsg.content);
        // The thumbnail file must exist locally. If it is missing, the call only logs an error and
        // nothing is uploaded.
        File file = new File(imageInfo.thumbPath);
        if (!file.exists()) {
            Logger.error(TAG, "deliverImgMsg file:" + imageInfo.thumbPath
                    + " not found ");
        } else {
            // Only the upload is started here, under the image key with the "message" tag, the
            // recipient list and no callback.
            ImageUrlBuilder.getInstance().upload(imageInfo.key, imageInfo.thumbPath, "message", to,
                    null);
        }
    }

    public long saveAndUpdateMailBox(QdOneMsg oneMsg, String content) {
        // Unlike saveMsgAndMailBox, the mailbox row is written whether or not the message row is
        // new, and always with flag 0.
        SaveRet saveRet = QdOneMsgDAO.save(oneMsg);
        long rowid = saveRet.rowid;
        // The rowid is written back into the message so that a later deliverMsg call passes it to
        // SerialCallback and updates the right row.
        oneMsg.rowid = rowid;
        MailBox mailBox = MessageFactory.createMailBox(oneMsg, content, 0);
        // The avatar comes from the cache only; this path never starts a network lookup for a
        // missing user.
        UserInfo userInfo = UserInfoCache2.getInstance().getUserInfo(mailBox.mail_id, false);
        if (userInfo != null) {
            mailBox.icon = userInfo.avatar;
        }
        MailBoxDAO.saveOrUpdate(mailBox, 0);
        return rowid;
    }

    public SaveRet saveMsgAndMailBox(QdOneMsg oneMsg, String content,
                                     final String name) {
        SaveRet saveRet = QdOneMsgDAO.save(oneMsg);
        long rowid = saveRet.rowid;
        oneMsg.rowid = rowid;
        // A duplicate message (isNew false) changes nothing. No mailbox write, user lookup or
        // notification happens, and the existing rowid is still returned.
        if (saveRet.isNew) {
            final MailBox mailBox = MessageFactory.createMailBox(oneMsg.jid, 0, null, oneMsg._time, content,
                    rowid, oneMsg.msgtype, oneMsg.jid, name, oneMsg.stat, oneMsg.msg_uuid);
            UserInfo userInfo = UserInfoCache2.getInstance().getUserInfo(oneMsg.jid, false);
            String userName = null;
            if (userInfo != null) {
                userName = userInfo.getName();
                mailBox.icon = userInfo.avatar;
            }
            // A name from the cached user takes precedence. The caller's name is used only when
            // the cache has no name; saveIncoming passes null, so the name can stay empty.
            if (TextUtils.isEmpty(userName)) {
                mailBox.name = name;
            } else {
                mailBox.name = userName;
            }
            // New incoming conversations are saved with flag 1, while outgoing ones from
            // saveAndUpdateMailBox use flag 0.
            MailBoxDAO.saveOrUpdate(mailBox, 1);

            // For an unknown sender the mailbox is saved first without an icon, then filled in
            // when the user info request returns.
            if (userInfo == null) {
                UserRequest userRequest = new UserRequest();
                userRequest.getUserInfos(mailBox.mail_id,
                        new NetCallback<UserInfoMapResult, String>() {
                            @Override
                            public void onFailed(String responseString) {
                            }

                            @Override
                            public void onSuccess(UserInfoMapResult result) {
                                if (result == null) {
                                    return;
                                }
                                if (result.infos == null) {
                                    return;
                                }
                                // Each missing level (result, infos map, entry for this jid) ends
                                // the callback quietly, leaving the mailbox without an avatar.
                                if (result.infos.get(mailBox.mail_id) == null) {
                                    return;
                                }
                                UserInfo userInfo = result.infos.get(mailBox.mail_id);
                                mailBox.icon = userInfo.avatar;
                                MailBoxDAO.updateAvatar(mailBox.mail_id,
                                        mailBox.mail_type, mailBox.icon);
                                // The nickname fills the name only if it is still empty, so a name
                                // chosen earlier is never overwritten by this late reply.
                                if (TextUtils.isEmpty(mailBox.name)
                                        && !TextUtils
                                        .isEmpty(userInfo.nickname)) {
                                    mailBox.name = userInfo.nickname;
                                    MailBoxDAO.updateName(mailBox.mail_id,
                                            mailBox.mail_type, mailBox.name);
                                }
                                // Observers are notified before the user info is cached and saved,
                                // so a listener that reads the cache right away may not find it
                                // yet.
                                AppContainer.getInstance().mailBoxObservable.notifyChange(mailBox.mail_id);
                                UserInfoCache2.getInstance().cacheUserInfo(
                                        userInfo);
                                UserInfoDAO.saveOrUpdate(userInfo);
                            }
                        });
            }
        }

        return saveRet;
    }

    /**
     * Set while a fetch request is in flight. Each callback path clears it, so a later
     * fetchMessages call is not blocked forever.
     */
    public volatile boolean fetching;

    /**
     * Pages through the server inbox starting after msgId. Each non-empty page saves its last
     * message id under key_msg_read_id and requests the next page from that id with offset 1000,
     * repeating until an empty page arrives. For example, a page ending at id 57 stores "57" and
     * then calls fetchMessages(57, 1000).
     */
    public void fetchMessages(long msgId, int offset) {
        Logger.info("WLTest", "get msg msgid:" + msgId + ", offset:"
                + offset);

        // A call made while a fetch is running is dropped, not queued. The running chain continues
        // until it reaches an empty page.
        if (fetching) {
            Logger.info("WLTest", "is getting so do nothing.");
            return;
        }
        fetching = true;
        final GetMessagesReq getMessageReq = new GetMessagesReq(
                msgId, offset);
        ErrorReporter.report("get_messages_req seriid: "
                + getMessageReq.getMailerSerial() + ", msgId:" + msgId);
        AppInitializer.getInstance().send(getMessageReq,
                new SerialCallback(getMessageReq.getMailerSerial()) {
                    @Override
                    public void onTimeout() {
                        fetching = false;
                    }

                    @Override
                    public void onResponse(Object arg0) {
                        // The sync state is marked before the messages are handled, so it is set
                        // even if handling a page stops part-way.
                        SyncState.getInstance().markSynced();
                        GetMessagesResp getMsgResp = new GetMessagesResp(
                                (qd_mailer) arg0);
                        ErrorReporter.report("get_messages_resp recv seriid: "
                                + serial);

                        // Messages are handled in list order, before the read id is stored, so a
                        // stored id always follows a page whose handlers have run.
                        handleMessages(getMsgResp);

                        if (getMsgResp.messages.size() > 0) {
                            long last_id = getMsgResp.messages.get(
                                    getMsgResp.messages.size() - 1).message_id;
                            ConfigData data = new ConfigData();
                            // The last id in the page is stored, which relies on the server
                            // returning each page in ascending id order.
                            data.key = "key_msg_read_id";
                            data.value = String.valueOf(last_id);
                            ConfigDataDAO.saveOrUpdate(data);
                            // The client read id is read only for the log line below; it does not
                            // affect paging.
                            long clientReadId = ConfigDataDAO.queryClientReadId();
                            // The flag has to be cleared before the recursive call, or the guard
                            // at the top of fetchMessages would reject the next page.
                            fetching = false;
                            if (last_id > 0) {
                                Logger.info(TAG, "client read id:"
                                        + clientReadId + ", server last id:"
                                        + getMsgResp.lastMessageId);
                                fetchMessages(last_id, 1000);
                            }
                        } else {
                            fetching = false;
                        }
                    }

                    @Override
                    public void onError(Object arg0) {
                        fetching = false;
                    }
                });
    }

    private void handleMessages(GetMessagesResp getMsgResp) {
        // A null list is skipped. Messages with a null type are skipped one by one, while the rest
        // of the page is still handled.
        List<qd_message> msgList = getMsgResp.messages;
        if (msgList != null) {
            for (int i = 0; i < msgList.size(); i++) {
                qd_message msg = msgList.get(i);
                Logger.info(TAG, "msg.message_type:" + msg.message_type);
                if (msg.message_type == null) {
                    continue;
                }
                int messageType = msg.message_type;
                // Types 10012 and 10013 carry a sub-type in their extra JSON and are routed
                // through handleSubType. Every other type is dispatched directly by the switch
                // below.
                if (messageType != 10012 && messageType != 10013) {
                    switch (messageType) {
                        // These types are accepted and ignored: nothing is stored and no log entry
                        // is made.
                        case 12:
                        case 13:
                        case 14:
                        case 20:
                        case 10004:
                        case 10005:
                            break;
                        // The decoded body is stored as both the message body and the preview
                        // text.
                        case 10001: {
                            String textContent = ProtoUtils.decode(msg.message_body);
                            saveIncoming(msg, textContent, textContent, 3,
                                    msg.message_type);
                            break;
                        }
                        case 10002:
                            handleTextMsg(msg, msg.message_type);
                            break;
                        case 10003:
                            handleAttachMsg(msg, msg.message_type);
                            break;
                        case 10007:
                            handleFriendRequest(msg);
                            break;
                        case 10008:
                            handleFriendAccepted(msg);
                            break;
                        // Being added to a group is only logged; no conversation is created here.
                        case 10009:
                            Logger.info(TAG, "你被拉入群："
                                    + ProtoUtils.decode(msg.message_body));
                            break;
                        // Being removed from a group is logged and then handled by
                        // handleGroupRemoved, which deletes that group's conversation.
                        case 10010: {
                            String content = ProtoUtils.decode(msg.message_body);
                            Logger.info(TAG, "你被从群里踢了：" + content);
                            handleGroupRemoved(msg);
                            break;
                        }
                        default: {
                            String unHandledContent = ProtoUtils.decode(msg.message_body);
                            Logger.warn(TAG, "unHandled message, message Type :"
                                    + msg.message_type + ", content: "
                                    + unHandledContent);
                            break;
                        }
                    }
                } else {
                    String extraJson = ProtoUtils.decode(msg.message_extra);
                    try {
                        JSONObject reserveJson = new JSONObject(extraJson);
                        Logger.info(TAG, "extraJson >>> " + reserveJson);
                        // A missing or empty messagesubtype leaves the message unhandled, with no
                        // log entry.
                        String messagesubtype = reserveJson.optString("messagesubtype");
                        if(!TextUtils.isEmpty(messagesubtype)) {
                            StringBuilder subType = new StringBuilder();
                            subType.append(String.valueOf(messageType))
                                    .append(messagesubtype);
                            // The full type is built by joining the digits. For example, 10013 and
                            // "23" give 1001323, which handleSubType sends to handleNotifyMsg. A
                            // sub-type that is not numeric, or one whose joined value exceeds the
                            // int range (for example 10013 and "999999" giving 10013999999),
                            // throws NumberFormatException, which is caught below, and the message
                            // is skipped.
                            int subtype = Integer.parseInt(subType.toString());
                            handleSubType(msg, subtype);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    } catch (NumberFormatException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    }

    /**
     * Any failure, including a body that is not JSON, is caught and printed, and the message is
     * then dropped.
     */
    private void handleGroupRemoved(qd_message msg) {
        String content = ProtoUtils.decode(msg.message_body);
        try {
            JSONObject jsonObject = new JSONObject(content);
            String groupId = jsonObject.optString("group_id");
            if(!TextUtils.isEmpty(groupId)) {
                // The mailbox row of type 1 for the group is deleted, and observers receive the
                // raw body string rather than the group id.
                MailBoxDAO.deleteMailBox(groupId, 1);
                AppContainer.getInstance().groupRemovedObservable.notifyChange(content);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    private void handleSubType(qd_message msg, int messageType) {
        Logger.info(TAG, "handleSubTypeMessage >>> " + messageType);
        // The listed sub-types are accepted and ignored. The default branch handles the range
        // 100132000 to 100134999 and logs everything else.
        switch (messageType) {
            case 1001318:
            case 1001321:
            case 1001322:
            case 1001324:
            case 1001325:
            case 1001327:
            case 1001328:
            case 1001329:
            case 1001331:
            case 1001332:
            case 1001341:
            case 100122004:
                break;
            case 1001323:
                handleNotifyMsg(msg, messageType);
                break;
            case 1001326:
                handleChatBg(msg, messageType);
                break;
            case 1001330:
                handleSettingsMsg(msg, messageType);
                break;
            case 1001336: {
                String content = ProtoUtils.decode(msg.message_body);
                saveNotify(msg, content, content, 3, messageType);
                break;
            }
            case 100122003:
                handleReceiptMsg(msg, messageType);
                break;
            case 100131001:
                handleGiftMsg(msg, 100131001);
                break;
            case 100131002:
                handleMomentComment(msg, 100131002);
                break;
            case 100131003:
                handleMomentComment(msg, 100131003);
                break;
            case 100131004:
                handleGameInvite(msg);
                break;
            default: {
                if (messageType >= 100132000 && messageType < 100135000) {
                    // Within that range, 100132018 and 100132019 are skipped and 100132015 goes to
                    // StampMsgHandler. Every other value in the range is stored by handleGoodsMsg,
                    // and saveIncoming files all of them under the guest jid.
                    if (messageType == 100132018 || messageType == 100132019) {
                        // 忽略
                    } else if (messageType == 100132015){
                        StampMsgHandler.getInstance().handle(msg, messageType);
                    } else {
                        handleGoodsMsg(msg, messageType);
                    }
                    break;
                }
                // Sub-types outside every known case are logged with their decoded body and not
                // stored.
                String unHandledContent = ProtoUtils.decode(msg.message_body);
                Logger.warn(TAG, "unHandled subType message, message Type :"
                        + messageType + ", content: "
                        + unHandledContent);
                break;
            }
        }
    }

    /**
     * The body names two users. The chat is keyed by whichever jid is not the current user, and
     * the background is taken from userinfo1 when it has a "bg" key, otherwise from userinfo2.
     */
    private void handleChatBg(qd_message msg, int messageType) {
        JSONObject content = ResponseParser.parse(ProtoUtils.decode(msg.message_body));
        if(content != null) {
            JSONObject userInfo1 = content.optJSONObject("userinfo1");
            JSONObject userInfo2 = content.optJSONObject("userinfo2");
            // For example, if userinfo1 has the current user's jid and userinfo2 has jid "b", then
            // chat_id becomes "b". If neither matches, userinfo1's jid is used.
            String chatJid = userInfo1.optString("jid").equals(SessionManager.getCurrentUser().jid) ? userInfo2.optString("jid") : userInfo1.optString("jid");
            ChatBg chatBg = new ChatBg();
            chatBg.chat_type = 0;
            chatBg.chat_id = chatJid;
            if(userInfo1.has("bg")){
                if(SessionManager.getCurrentUser() != null) {
                    if(SessionManager.getCurrentUser().jid.equals(userInfo1.optString("jid"))){

                    }
                }
                chatBg.chat_bg = userInfo1.optString("bg");
                chatBg.bg_owner = userInfo1.optString("jid");
            }else{
                if(SessionManager.getCurrentUser() != null) {
                    if(SessionManager.getCurrentUser().jid.equals(userInfo2.optString("jid"))){

                    }
                }
                chatBg.chat_bg = userInfo2.optString("bg");
                chatBg.bg_owner = userInfo2.optString("jid");
            }
            // The background row is saved before observers are told, so listeners that re-read
            // ChatBgDAO see the new value.
            ChatBgDAO.saveOrUpdate(chatBg);
            AppContainer.getInstance().chatBgObservable.notifyChange(chatBg);
        }
    }

    private void handleGoodsMsg(qd_message msg, int messageType) {
        // The extra bytes are read straight as UTF-8 and stored as the message body, while only
        // the preview text is taken from the parsed object.
        String extraJson = msg.message_extra.utf8();
        String content = null;
        Gson gson = new Gson();
        try {
            GoodsMsg goodsMsg = gson.fromJson(extraJson, GoodsMsg.class);
            if (goodsMsg != null) {
                content = goodsMsg.content;
            } else {
                // A null parse result and a parse exception both fall back to the same fixed
                // preview text.
                content = "系统通知";
            }
        } catch (Exception e) {
            e.printStackTrace();
            content = "系统通知";
        }
        saveIncoming(msg, extraJson, content,
                4, messageType);
    }

    /**
     * The body is stored as decoded, and the mailbox preview is a fixed gift text, not the body.
     */
    private void handleGiftMsg(qd_message msg, int messageType) {
        String giftBody = ProtoUtils.decode(msg.message_body);
        String giftContent = "[给你送了礼物]";
        saveIncoming(msg, giftBody, giftContent,
                3, messageType);
    }

    private void handleGameInvite(qd_message msg) {
        String bodyContent = ProtoUtils.decode(msg.message_body);
        String remindContent;
        try {
            JSONObject jsonObject = new JSONObject(bodyContent);
            // The preview embeds the roomid from the body, in the same wording sendGameInvite uses
            // for the outgoing side. A body that is not JSON is used as the preview unchanged.
            remindContent = "我在" + jsonObject.optString("roomid") + "房间，来一起玩吧！点击进入";
        } catch (JSONException e) {
            e.printStackTrace();
            remindContent = bodyContent;
        }
        saveIncoming(msg, bodyContent, remindContent, 3, 100131004);
    }

    /**
     * The raw body bytes are saved as an image file, and the extra JSON is rewritten so that its
     * thumbPath points at that file.
     */
    private void handleMomentComment(qd_message msg, int messageType) {
        String otherKey = buildOtherKey(msg);
        // The file name is a digest of the message key, so the same message always maps to the
        // same file and a repeat delivery overwrites it.
        String imgKey = PhoneUtils.digest(otherKey);
        String imgPathDir = FileUtils.getDir(1);
        FileUtils.write(imgPathDir, imgKey, msg.message_body.toByteArray());

        String extraJson = ProtoUtils.decode(msg.message_extra);
        try {
            Gson gson = new Gson();
            MomentMsgComment comment = gson.fromJson(extraJson, MomentMsgComment.class);
            // The path is the directory string joined directly to the key. If parsing fails, the
            // original extra is kept and stored without a thumbPath.
            comment.thumbPath = imgPathDir + imgKey;
            extraJson = gson.toJson(comment);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The same JSON is used as both the body and the preview.
        saveIncoming(msg, extraJson, extraJson, 3, messageType);
    }

    /**
     * Settings messages are not stored as chat messages; their JSON is only handed to ChatSession.
     */
    private void handleSettingsMsg(qd_message msg, int messageType) {
        String content = ProtoUtils.decode(msg.message_body);
        JSONObject settingObj = ResponseParser.parse(content);
        if (settingObj == null) {
            return;
        }
        // The parsed object is turned back into a string before it is passed on, so only content
        // that parses is ever applied.
        ChatSession.getInstance().applySettings(settingObj.toString());
    }

    private void handleAttachMsg(qd_message msg, int messageType) {
        String otherKey = buildOtherKey(msg);
        byte[] attachBody = msg.message_body.toByteArray();
        // Attachment bodies use the alternate decryption with the same key as text messages. A
        // null result drops the message.
        String body = MessageCipher.decryptAlt(attachBody,
                otherKey);
        if (body == null) {
            return;
        }
        saveIncoming(msg, body, body, 3, messageType);
    }

    /**
     * Notification messages are saved straight to the message table with category 4. No mailbox
     * row or chat session entry is made, and the conversation jid comes from the body's "jid"
     * field.
     */
    private void handleNotifyMsg(qd_message msg, int messageType) {
        QdOneMsg oneMsg;
        String content = ProtoUtils.decode(msg.message_body);
        JSONObject settingObj = ResponseParser.parse(content);
        if (settingObj != null) {
            oneMsg = MessageFactory.createMsg(messageType, String.valueOf(msg.message_id),
                content, false, settingObj.optString("jid"), 4,
                msg.message_time.intValue(), ProtoUtils.decode(msg.message_extra));
            // Only a newly saved row is announced, so a message fetched again does not notify
            // observers twice.
            SaveRet saveRet = QdOneMsgDAO.save(oneMsg);
            if (saveRet.isNew) {
                AppContainer.getInstance().newMsgObservable.notifyChange(oneMsg);
            }
        }

    }

    /**
     * Read receipts are handled only when gid is missing or not positive. optLong gives 0 for a
     * missing key, so a receipt without gid takes this path, and receipts with a positive gid are
     * ignored.
     */
    private void handleReceiptMsg(qd_message msg, int subType) {
        Logger.info(TAG, "handleReceiptMsg >>> " + subType);
        String content = ProtoUtils.decode(msg.message_body);
        JSONObject receiptObj = ResponseParser.parse(content);
        if (receiptObj == null) {
            return;
        }
        Long gid = receiptObj.optLong("gid");
        if (gid == null || gid <= 0) {
            int type = receiptObj.optInt("type");
            Logger.info(TAG, "handleReceiptMsg type >>> " + type);
            // Type 2 marks received messages from the sender as read up to the given uuid, using
            // the message time. The notification then carries isSingle and readedTime.
            if (2 == type) {
                long lastRowid = QdOneMsgDAO.updateReceivedReaded(msg.sender_jid,
                        receiptObj.optString("uuid"), msg.message_time.intValue());
                // Both branches set the mailbox row matching this uuid to state 4.
                MailBoxDAO.updateState(receiptObj.optString("uuid"), 4);
                ReceiptNotify notify = new ReceiptNotify();
                notify.isGroup = false;
                notify.isSingle = true;
                notify.jid = msg.sender_jid;
                notify.lastRowid = lastRowid;
                notify.readedTime = msg.message_time;
                AppContainer.getInstance().receiptObservable.notifyChange(notify);
            } else {
                // For any other type, sent messages up to the uuid are moved to read, and the
                // notification carries no read time.
                long lastRowid = QdOneMsgDAO.updateCommonSend2Read(
                        msg.sender_jid, receiptObj.optString("uuid"));
                MailBoxDAO.updateState(receiptObj.optString("uuid"),
                        4);
                ReceiptNotify notify = new ReceiptNotify();
                notify.isGroup = false;
                notify.jid = msg.sender_jid;
                notify.lastRowid = lastRowid;
                AppContainer.getInstance().receiptObservable.notifyChange(notify);
            }
        }
    }

    /**
     * Builds the key from id, sender and time. For example, id 42, sender "a" and time 100 give
     * "other_42_a_100". The same key is used to decrypt text and attachment bodies and to name the
     * image file of moment comments.
     */
    private String buildOtherKey(qd_message msg) {
        String otherKey = "other_" + msg.message_id + "_" + msg.sender_jid
                + "_" + msg.message_time;
        return otherKey;
    }

    private void handleTextMsg(qd_message msg, final int messageType) {
        String otherKey = buildOtherKey(msg);
        byte[] msgBody = msg.message_body.toByteArray();
        // A null result means the body could not be decrypted, and the message is dropped without
        // a log entry.
        String body = MessageCipher.decrypt(msgBody, otherKey);
        if (body == null) {
            return;
        }
        ProtoUtils.decode(msg.message_extra);
        // The preview is an empty string. saveIncoming still reads the group id for this type from
        // the extra data.
        saveIncoming(msg, body, "", 3, messageType);
    }

    /**
     * The message is saved only after the sender's info has been fetched; if the fetch fails, the
     * acceptance is not stored.
     */
    private void handleFriendAccepted(final qd_message msg) {
        UserInfoCache2.getInstance().fetchUserInfo(msg.sender_jid,
                new GroupCache.ResultCallback<UserInfo>() {
                    @Override
                    public void onGet(UserInfo userInfo) {
                        // The sender is marked as a friend on the fetched object and through
                        // setFriendState before the message is saved, which matters because
                        // deliverMsg blocks non-friends by reading is_friend.
                        userInfo.is_friend = 1;
                        UserInfoCache2.getInstance().setFriendState(
                                userInfo.jid, userInfo.is_friend);

                        final String content = ProtoUtils.decode(msg.message_body);
                        String remindContent = "我已通过了你的好友请求";
                        saveIncoming(msg, content, remindContent, 3, msg.message_type.intValue());
                    }

                    @Override
                    public void onFail(String errorMsg) {
                    }
                });
    }

    /**
     * As with acceptances, the request is stored only when the fetch of the sender's info
     * succeeds. The fetched info itself is not used.
     */
    private void handleFriendRequest(final qd_message msg) {
        UserInfoCache2.getInstance().fetchUserInfo(msg.sender_jid,
                new GroupCache.ResultCallback<UserInfo>() {
                    @Override
                    public void onGet(UserInfo userInfo) {
                        final String content = ProtoUtils.decode(msg.message_body);
                        String remindContent = "你好，能加一下好友吗？";

                        saveIncoming(msg, content, remindContent, 3, msg.message_type.intValue());
                    }

                    @Override
                    public void onFail(String errorMsg) {
                    }
                });
    }

    private boolean markOfflineAsFailed(long msgId, String mail_id) {
        // When the connection is down, the message and its mailbox row are marked failed (status
        // 2, time -1) and the status is published. The method then returns true so that deliverMsg
        // skips the send.
        if (!ConnectionState.getInstance().isConnected()) {
            JSONObject json = new JSONObject();
            try {
                json.put("mail_type", 0);
                json.put("mail_id", mail_id);
                json.put("msgid", msgId);
                json.put("status", 2);
                QdOneMsgDAO.updateMsgStatus(msgId,
                        2, -1L);
                QdOneMsgDAO.updateMsgStatus(msgId,
                        2, -1L);
                MailBoxDAO.updateInfo(mail_id, 0, msgId, 0L,
                        2);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            AppContainer.getInstance().msgStatusObservable.notifyChange(json);
            // The status JSON is published even if one of the puts above threw, in which case some
            // of its keys may be missing.
            return true;
        } else {
            return false;
        }
    }

    /**
     * Resolves the sender, stores the message with its mailbox, and for new rows notifies
     * observers and updates the chat session. It returns null when no sender can be found, and in
     * that case nothing is stored.
     */
    private QdOneMsg saveIncoming(qd_message msg, String body, String content,
                                  int category, int msgType) {
        String from_jid = msg.sender_jid;
        // When the wire message has no sender, the body is parsed as JSON and its "jid" field is
        // used.
        if (TextUtils.isEmpty(from_jid)) {
            JSONObject fromObj = ResponseParser.parse(body);
            if (fromObj != null) {
                from_jid = fromObj.optString("jid");
            }
        }
        // Every type in 100132000 to 100134999 is filed under the guest jid, whatever the real
        // sender is, so all of them share one conversation.
        if (msgType >= 100132000 && msgType < 100135000) {
            from_jid = UserInfoCache2.guestJid;
        }
        if (TextUtils.isEmpty(from_jid)) {
            return null;
        } else {
            String reserve = ProtoUtils.decode(msg.message_extra);
            QdOneMsg oneMsg;
            // For 10012 and 10013 the stored type is the combined sub-type passed in, for example
            // 100131001. For every other type it is the wire type, which is the same value the
            // handlers pass as msgType.
            if (msg.message_type.intValue() != 10012
                    && msg.message_type.intValue() != 10013) {
                oneMsg = MessageFactory.createMsg(msg.message_type.intValue(),
                        String.valueOf(msg.message_id), body, false, from_jid,
                        category, msg.message_time.intValue(), reserve);
            } else {
                oneMsg = MessageFactory.createMsg(msgType,
                        String.valueOf(msg.message_id), body, false, from_jid,
                        category, msg.message_time.intValue(), reserve);
            }
            // Only type 10002 reads a group id from the extra data into the message.
            if(msg.message_type.intValue() == 10002) {
                GroupRefExtra textExtra = new GroupRefExtra(reserve);
                oneMsg.group_id = textExtra.groupId;
            }
            // The name passed is null, so the mailbox name comes only from the cached user or from
            // the later user info lookup.
            SaveRet saveRet = saveMsgAndMailBox(oneMsg, content, null);
            // For a duplicate, the message object is still returned, but no observer is notified
            // and the chat session is not touched.
            if (saveRet.isNew) {
                AppContainer.getInstance().newMsgObservable.notifyChange(oneMsg);

                ChatSession.Entry session = new ChatSession.Entry();
                session.id = from_jid;
                session.jid = from_jid;
                UserInfo sender = UserInfoCache2.getInstance().getUserInfo(from_jid, true);
                session.name = sender == null ? null : sender.getName();
                session.msgType = msgType;
                session.content = content;
                session.count = 1;

                // The badge is read from the reserve data only for the types 1001327, 1001321 and
                // 1001322; every other type gets 0.
                session.badge = oneMsg.msgtype == 1001327
                        || oneMsg.msgtype == 1001321
                        || oneMsg.msgtype == 1001322 ?
                         new ReserveInfo(oneMsg.reserve).value : 0;

                ChatSession.getInstance().update(session);
            }
            return oneMsg;
        }
    }

    /**
     * Unlike saveIncoming, this does not persist anything. The message is built with no jid and no
     * reserve and is only announced on notifyMsgObservable.
     */
    private QdOneMsg saveNotify(qd_message msg, String body, String content,
                                int category, int msgType) {
        Logger.info("Notify", "content:" + body);
        String text = null;
        JSONObject bodyObj = ResponseParser.parse(body);
        if (bodyObj != null) {
            text = bodyObj.optString("text");
        }
        QdOneMsg oneMsg = MessageFactory.createMsg(msgType,
                String.valueOf(msg.message_id), body, false, null, category,
                msg.message_time.intValue(), null);
        AppContainer.getInstance().notifyMsgObservable.notifyChange(oneMsg);

        // A chat session entry keyed by the message id is added only when the body JSON has a
        // non-empty "text" field.
        if (!TextUtils.isEmpty(text)) {
            ChatSession.Entry session = new ChatSession.Entry();
            session.id = String.valueOf(msg.message_id);
            session.msgType = msgType;
            session.content = text;
            session.count = 1;
            ChatSession.getInstance().update(session);
        }
        return oneMsg;
    }

    public QdOneMsg createMomentLikeMsg(String content, String jsonBody, String jid) {
        JSONObject jsonObj = null;
        try {
            jsonObj = new JSONObject(jsonBody);
            // The given JSON gains messagesubtype 1003, matching the type 100131003, which is
            // "10013" followed by "1003". If the JSON is invalid, the reserve becomes an empty
            // string.
            jsonObj.put("messagesubtype", 1003);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // This is the same combined value that handleSubType builds on the receiving side and
        // sends to handleMomentComment.
        QdOneMsg msg = createOneMsg(100131003, content,
                jsonObj != null ? jsonObj.toString() : "", jid);
        return msg;
    }

    /**
     * Same as the like message, but with sub-type 1002 and the type 100131002.
     */
    public QdOneMsg createMomentReplyMsg(String content, String jsonBody, String jid) {
        JSONObject jsonObj = null;
        try {
            jsonObj = new JSONObject(jsonBody);
            jsonObj.put("messagesubtype", 1002);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        QdOneMsg msg = createOneMsg(100131002, content,
                jsonObj != null ? jsonObj.toString() : "", jid);
        return msg;
    }

    public void shareMoment(Moment mMoment, DataCallback callback) {
        UserInfoCache2.getInstance().cacheIfAbsent(mMoment.userInfo);
        // Sharing one's own moment sends nothing; the callback gets success with a null result at
        // once.
        if (mMoment.jid.equals(SessionManager.getCurrentUser().jid)) {
            if (callback != null) {
                callback.onSuccess(null);
            }
        } else {
            // The thumbnail is made from the cached image of the moment's resource. If the cache
            // entry or the thumbnail is missing, the method returns without calling the callback.
            File file = ImageLoader.getInstance().getDiskCache()
                    .get(ImageUrlBuilder.buildUrl(mMoment.res, "avatar"));

            if (file == null) {
                Logger.error(TAG, "get image disk cache failed!!");
                return;
            }
            String thumbPath = AvatarLoader.createThumb(file.getAbsolutePath());
            if (thumbPath == null) {
                Logger.error(TAG, "get image thumb failed!!");
                return;
            }

            IMsgContent imgContent = new ImageMsgContent(thumbPath);
            MomentMsgComment comment = new MomentMsgComment();
            comment.moment = mMoment;
            comment.thumbPath = thumbPath;

            Gson gson = new Gson();
            String extra = gson.toJson(comment);
            QdOneMsg oneMsg = MessageManager.getInstance().createMomentLikeMsg(imgContent.getContent(), extra, mMoment.jid);
            // Saving has to come before delivery, because it sets the rowid that the send
            // callbacks use to update the status. The extra JSON also serves as the mailbox
            // preview.
            MessageManager.getInstance().saveAndUpdateMailBox(oneMsg, extra);
            MessageManager.getInstance().deliverMsg(oneMsg, callback);
        }
    }

    /**
     * Works like shareMoment but adds the comment text and uses the reply type, and it has no
     * check for the user's own moment.
     */
    public void shareMomentComment(String comment_content, Moment mMoment, DataCallback callback) {
        UserInfoCache2.getInstance().cacheIfAbsent(mMoment.userInfo);
        File file = ImageLoader.getInstance().getDiskCache()
                .get(ImageUrlBuilder.buildUrl(mMoment.res, "avatar"));

        if (file == null) {
            Logger.error(TAG, "get image disk cache failed!!");
            return;
        }
        String thumbPath = AvatarLoader.createThumb(file.getAbsolutePath());
        if (thumbPath == null) {
            Logger.error(TAG, "get image thumb failed!!");
            return;
        }

        IMsgContent imgContent = new ImageMsgContent(thumbPath);
        MomentMsgComment comment = new MomentMsgComment();
        comment.comment = comment_content;
        comment.moment = mMoment;
        comment.thumbPath = thumbPath;

        Gson gson = new Gson();
        String extra = gson.toJson(comment);
        QdOneMsg oneMsg = MessageManager.getInstance().createMomentReplyMsg(imgContent.getContent(), extra, mMoment.jid);
        MessageManager.getInstance().saveAndUpdateMailBox(oneMsg, extra);
        MessageManager.getInstance().deliverMsg(oneMsg, callback);
    }

    public void sendFriendRequest(UserInfo info, DataCallback callback) {
        UserInfoCache2.getInstance().cacheIfAbsent(info);
        // The body is an empty JSON object and the reserve is null. Type 10007 is one of the types
        // deliverMsg lets through without a friend check.
        String jsonBody = new JSONObject().toString();
        // 1.先存到本地
        QdOneMsg msg = getInstance()
                .createOneMsg(10007, jsonBody, null, info.jid);

        // The fixed preview is the same text that handleFriendRequest shows for an incoming
        // request.
        getInstance().saveAndUpdateMailBox(msg, "你好，能加一下好友吗？");

        getInstance().deliverMsg(msg, callback);
    }

    public void sendGameInvite(final UserInfo info, long id, String gameName,
                               String tag, DataCallback callback) {
        // A null user fails at once with a null reason, before anything is cached or saved.
        if (info == null) {
            if (callback != null) {
                callback.onFail(null);
            }
            return;
        }
        UserInfoCache2.getInstance().cacheIfAbsent(info);
        JSONObject jsonBody = new JSONObject();
        try {
            // The room id is stored as a string. handleGameInvite reads it back with optString to
            // build the preview.
            jsonBody.put("roomid", ""+id);
            jsonBody.put("gamename", gameName);
            jsonBody.put("gameid", tag);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // 1.先存到本地
        String content = jsonBody.toString();
        // The game fields go into the message body; the reserve holds only the sub-type set by
        // createGameInviteMsg.
        QdOneMsg msg = MessageManager.getInstance().createGameInviteMsg(content, info.jid);
        MessageManager.getInstance().saveAndUpdateMailBox(msg,
                "我在" + id + "房间，来一起玩吧！点击进入");

        MessageManager.getInstance().deliverMsg(msg, callback);
    }

    public void sendGift(final UserInfo info, GiftKind mGift, String count, int charm, final DataCallback callback) {
        // A null gift or count returns without calling the callback.
        if (mGift == null || count == null) {
            return;
        }
        GiftWrapper wrapper = new GiftWrapper();
        wrapper.gift = mGift;
        // The count string must be an integer; otherwise Integer.valueOf throws
        // NumberFormatException before anything is saved.
        wrapper.number = Integer.valueOf(count);
        wrapper.increase_charm = charm;

        Gson gson = new Gson();
        String extra = gson.toJson(wrapper);

        // 1.先存到本地
        final QdOneMsg msg = getInstance().createCardMsg(extra, info.jid, mGift.name, count);
        // The message is saved before delivery so that its rowid is set for sendToServer's status
        // updates.
        getInstance().saveAndUpdateMailBox(msg, "[你给对方送了礼物]");

        // The wrapper callback also updates the stored status by uuid, in addition to the rowid
        // updates that sendToServer makes. It runs only when deliverMsg calls back, so an offline
        // send or unparsable content leaves it uncalled.
        getInstance().deliverMsg(msg, new DataCallback() {
            @Override
            public void onSuccess(Object obj) {
                // Success sets the in-memory and stored status to 1 before passing the result on.
                msg.stat = 1;
                QdOneMsgDAO.updateMsgStatus(msg.msg_uuid, msg.stat);
                if (callback != null) {
                    callback.onSuccess(obj);
                }
            }

            @Override
            public void onFail(Object obj) {
                // Failure sets status 2 and passes the failure object on unchanged; it is null
                // when the failure came from a network error.
                msg.stat = 2;
                QdOneMsgDAO.updateMsgStatus(msg.msg_uuid, msg.stat);
                if (callback != null) {
                    callback.onFail(obj);
                }
            }
        });
    }

}
