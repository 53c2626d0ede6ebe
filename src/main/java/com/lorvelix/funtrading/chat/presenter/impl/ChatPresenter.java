/*
 * Drives a one-to-one chat screen: it resolves the peer's user info, pages stored messages into
 * the activity, creates and delivers outgoing messages of several kinds, and keeps message rows
 * and the conversation's mailbox entry in step. The send methods share one pattern: build a
 * QdOneMsg through MessageManager, save it and update the mailbox, start delivery, advance
 * msgIndex by one and hand the message to the activity. The delivery callback then sets stat to 1
 * on success or 2 on failure and refreshes the view, the stored row and, if it is the mailbox's
 * latest message, the mailbox state. Database work runs inside BackgroundTask bodies, and UI work
 * goes through runOnUiThread or DelayedTaskUtils. userInfo is set only once loadUserInfo, or the
 * fetch it starts, has finished, and most methods dereference it.
 */
package com.lorvelix.funtrading.chat.presenter.impl;

import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;

import com.lorvelix.cache.SessionManager;
import com.lorvelix.cache.UserInfoCache2;
import com.lorvelix.callback.DataCallback;
import com.lorvelix.components.common.network.NetCallback;
import com.lorvelix.components.common.network.data.BaseResult;
import com.lorvelix.db.bean.ChatBg;
import com.lorvelix.db.bean.MailBox;
import com.lorvelix.db.bean.QdBaseMsg;
import com.lorvelix.db.bean.QdOneMsg;
import com.lorvelix.db.bean.ReceiptMsg;
import com.lorvelix.db.bean.UserInfo;
import com.lorvelix.db.dao.ChatBgDAO;
import com.lorvelix.db.dao.MailBoxDAO;
import com.lorvelix.db.dao.QdOneMsgDAO;
import com.lorvelix.db.dao.UserInfoDAO;
import com.lorvelix.engine.MessageConverter;
import com.lorvelix.engine.MessageManager;
import com.lorvelix.entity.ChatShowMsg;
import com.lorvelix.factory.QdOneMsgFactory;
import com.lorvelix.message.MessageFactory;
import com.lorvelix.factory.encoder.content.ContentEncoder;
import com.lorvelix.factory.encoder.content.EncryptedContentEncoder;
import com.lorvelix.factory.encoder.content.TextContentEncoder;
import com.lorvelix.factory.encoder.extra.ExtraEncoder;
import com.lorvelix.factory.encoder.extra.GroupExtraEncoder;
import com.lorvelix.factory.encoder.extra.JidExtraEncoder;
import com.lorvelix.funtrading.chat.presenter.IChatPresenter;
import com.lorvelix.funtrading.ui.activity.ChatActivity;
import com.lorvelix.im.model.content.AudioContent;
import com.lorvelix.network.http.data.UserRequest;
import com.lorvelix.network.http.data.result.GiftKind;
import com.lorvelix.network.http.data.result.GiftWrapper;
import com.lorvelix.network.http.data.result.WareInfo;
import com.lorvelix.network.http.data.result.WareInfoWrap;
import com.lorvelix.task.BackgroundTask;
import com.lorvelix.ui.util.DelayedTaskUtils;
import com.lorvelix.unread.UnreadCounter;
import com.lorvelix.util.ContentTypeUtils;
import com.lorvelix.util.FileUtils;
import com.lorvelix.util.Logger;
import com.lorvelix.util.RandomUtil;
import com.lorvelix.utils.image.AvatarLoader;
import com.google.gson.Gson;

import java.util.ArrayList;

import org.json.JSONObject;

/**
 * Presenter bound to one ChatActivity and one peer; the flags below are per-screen state shared
 * between background loads, delivery callbacks and incoming-message handling.
 */
public class ChatPresenter implements IChatPresenter {

    /**
     * Log tag used by the user-info error paths.
     */
    private String tag = "chatPresenter";

    /**
     * 聊天的用户的userinfo
     */
    private UserInfo userInfo;

    /**
     * 消息控件
     */
    private ChatActivity activity;
    /**
     * 用户的jid
     */
    private String userJid;
    /**
     * 当前消息的起始下标
     */
    private int msgIndex;
    /**
     * 是否还有更多的消息
     */
    private boolean hasMore = true;
    /**
     * 是否正在去加载更多
     */
    private boolean loading = false;
    /**
     * 加载更多消息时是否发送过好友请求
     */
    private boolean friendRequestSent = false;
    /**
     * 是否接受过好友请求
     */
    private boolean friendAccepted = false;

    /**
     * Only stores the activity; nothing is loaded until loadUserInfo or reload is called.
     */
    public ChatPresenter(ChatActivity activity) {
        this.activity = activity;
    }

    @Override
    public void resendMsg(QdBaseMsg message) {
        // The cast assumes callers only pass one-to-one messages; any other QdBaseMsg subtype
        // throws ClassCastException here.
        resendMessage((QdOneMsg) message);
    }

    @Override
    public void deleteMsg(QdBaseMsg message) {
        // Same cast precondition as resendMsg; the deletion itself runs on a background task.
        deleteMessageAndUpdateMailBox((QdOneMsg) message);
    }

    /**
     * 加载用户信息
     */
    @Override
    public void loadUserInfo() {
        // Three ways to resolve the peer: a full UserInfo in the intent, a jid found in the memory
        // cache, or a jid fetched over the network; each ends in bindFriend, or in a toast and
        // finish.
        userInfo = (UserInfo) activity.getIntent().getSerializableExtra("user_info");
        if (userInfo == null) {
            // userJid is only filled on this path, which is why markAsRead checks it before
            // falling back to userInfo.jid.
            userJid = activity.getIntent().getStringExtra("user_jid");
            // With neither extra present the screen cannot show anything, so it closes; the post
            // defers the toast and finish until after this call returns.
            if (!TextUtils.isEmpty(userJid)) {
                // The false argument is passed through to the cache as given; a null result means
                // a network fetch is needed.
                userInfo = UserInfoCache2.getInstance().getUserInfo(userJid, false);
                if (userInfo == null) {
                    UserInfoCache2.getInstance().fetchUserInfoIfMissing(userJid,
                            new NetCallback() {
                                @Override
                                public void onFailed(Object data) {
                                    String errMsg = (String) data;
                                    onUserInfoFailed(errMsg);
                                }

                                @Override
                                public void onSuccess(Object data) {
                                    UserInfo aUserInfo = (UserInfo) data;
                                    onUserInfoLoaded(aUserInfo);
                                }

                                // Runs on the network callback's thread, so only bindFriend is
                                // moved to the UI thread while caching and the database save stay
                                // here.
                                public void onUserInfoLoaded(final UserInfo aUserInfo) {
                                    // A successful response with no user is handled like a
                                    // failure: toast, log and close the screen.
                                    if (aUserInfo != null) {
                                        userInfo = aUserInfo;
                                        activity.runOnUiThread(
                                                new Runnable() {
                                                    @Override
                                                    public void run() {
                                                        activity.bindFriend(userInfo);
                                                    }
                                                });
                                        //缓存用户信息
                                        UserInfoCache2.getInstance().cacheUserInfo(userInfo);
                                        // Stores the fetched user in both the memory cache and the
                                        // database so the next open finds it without a fetch.
                                        UserInfoDAO.saveOrUpdate(userInfo);
                                    } else
                                        activity.runOnUiThread(
                                                new Runnable() {
                                                    @Override
                                                    public void run() {
                                                        activity.showToast("用户信息数据错误");
                                                        Logger.error(tag, "用户数据错误:获取到为空");
                                                        activity.finish();
                                                    }
                                                });
                                }

                                // Any fetch error closes the chat, because later calls such as
                                // loadMoreMessages read userInfo.jid and need a resolved peer.
                                public void onUserInfoFailed(String err) {
                                    activity.runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            activity.showToast("用户信息数据错误");
                                            Logger.error(tag, "用户数据错误:" + err);
                                            activity.finish();
                                        }
                                    });
                                }
                            });
                } else activity.bindFriend(userInfo);
            } else
                DelayedTaskUtils.post(new Runnable() {
                    @Override
                    public void run() {
                        // Reached only when the intent carries neither a UserInfo nor a non-empty
                        // jid.
                        activity.showToast("用户信息数据错误");
                        activity.finish();
                    }
                });
        } else {
            //缓存用户信息
            UserInfoCache2.getInstance().cacheUserInfo(userInfo);
            // A user passed in the intent is written to the cache and database before binding, so
            // other screens looking it up by jid find it.
            UserInfoDAO.saveOrUpdate(userInfo);
            activity.bindFriend(userInfo);
        }
    }

    /**
     * Deletes one stored message and, only when that message is what the mailbox currently shows,
     * repoints the mailbox at the conversation's new last message or removes the mailbox when none
     * remain.
     */
    public void deleteMessageAndUpdateMailBox(final QdOneMsg message) {
        // A null message is ignored without error.
        if (message != null) {
            new BackgroundTask() {
                @Override
                protected void doInBackground() {
                    //删除当前消息
                    QdOneMsgDAO.deleteMsgByRid(message.rowid);
                    //删除后更新当前mailbox
                    MailBox mailBox = MailBoxDAO.queryByMailIdType(message.jid, 0);
                    // Comparing msg_id with the deleted rowid leaves the mailbox untouched when an
                    // older message is deleted.
                    if (mailBox != null && mailBox.msg_id == message.rowid) {
                        QdOneMsg lastMessage = QdOneMsgDAO.queryLast(message.jid);
                        // No messages left for this jid, so the conversation entry is removed
                        // instead of being left pointing at a deleted row.
                        if (lastMessage == null) {
                            //mailBox的直接删除
                            MailBoxDAO.deleteMailBox(mailBox.mail_id, 0);
                        } else {
                            // The mailbox is rebuilt from the remaining last message's own content
                            // and status.
                            MailBox box = MessageFactory.createMailBox(lastMessage, lastMessage.content, lastMessage.stat);
                            MailBoxDAO.saveOrUpdate(box, 0);
                        }
                    }
                }
            }.execute();
        }
    }

    @Override
    public void reload() {
        // Resets paging to the first page before loading, then clears the mailbox's unread state.
        msgIndex = 0;
        loadMoreMessages();
        clearUnreadState();
    }

    @Override
    public boolean hasMoreMessages() {
        return hasMore;
    }

    @Override
    public void loadMoreMessages() {
        // Set true before the background query and false after the page is handed over.
        loading = true;
        new BackgroundTask() {
            @Override
            protected void doInBackground() {
                Logger.debug("ChatPresenter", "load_more_curIndex:" + msgIndex);
                // Loads a page of at most 1000 rows starting at msgIndex. Example: msgIndex 0
                // returns 1000 rows, so hasMore is true and msgIndex becomes 1000; the next call
                // starts at 1000, gets 250 rows, sets hasMore false and leaves msgIndex at 1250.
                ArrayList<QdOneMsg> list = (ArrayList) QdOneMsgDAO.queryMsgList(userInfo.jid, msgIndex, 1000);
                //是否还有下一页数据
                if (list.size() == 1000) hasMore = true;
                else hasMore = false;
                //判断好友关系
                for (QdOneMsg msg : list) {
                    // Any type-10007 message with direct 1 in the page sets friendRequestSent; the
                    // flag is never cleared here, so it survives later pages and reloads until a
                    // type-10008 message arrives in onNewMessage.
                    if (msg.msgtype == 10007 && msg.direct == 1) {
                        friendRequestSent = true;
                    }
                }
                // is_friend 0 shows the prompt in mode 1 only when such a request was found;
                // is_friend 2 shows mode 1 or mode 0; any other value, such as the 1 set after
                // accepting, makes no call.
                if (userInfo.is_friend == 0) {
                    if (friendRequestSent)
                        activity.showFriendRequest(1);
                } else if (userInfo.is_friend == 2) {
                    if (friendRequestSent)
                        activity.showFriendRequest(1);
                    else
                        activity.showFriendRequest(0);
                }
                // Conversion happens before advanceIndex so the offset grows by the raw row count,
                // not by however many display items the converter produces.
                ArrayList<ChatShowMsg> convertList = MessageConverter.convert(list);
                advanceIndex(list.size());
                // The page goes to the front of the list, since pages after the first continue
                // from the msgIndex offset.
                activity.prependMessages(convertList);
                //对于当前数据的一些处理
                processLoadedMessages(list);
                loading = false;
            }
        }.execute();
    }

    /**
     * 处理分页加载的信件
     */
    private void processLoadedMessages(ArrayList<QdOneMsg> list) {
        // Looks for at most one special message and sends at most one receipt per page.
        if (list == null || list.size() == 0) return;
        // Walks from the last element toward the first and stops at the first incoming message
        // with stat 3 and type 100131001, so only that one reaches onSpecialMessage.
        for (int i = list.size() - 1; i >= 0; i--) {
            final QdOneMsg msg = list.get(i);
            if (msg.direct == 1 && msg.stat == 3 && msg.msgtype == 100131001) {
                DelayedTaskUtils.post(new Runnable() {
                    @Override
                    public void run() {
                        activity.onSpecialMessage(msg);
                    }
                });
                // Stops after the first match so the activity gets one callback per page.
                break;
            }
        }
        for (int i = list.size() - 1; i >= 0; i--) {
            QdOneMsg msg = list.get(i);
            // sendReceipt returns true only when it actually sent, so this loop stops after the
            // first qualifying message counting from the end of the list.
            if (sendReceipt(msg)) {
                break;
            }
        }
    }

    @Override
    public void sendShop(WareInfo shop) {
        // A null product does nothing and does not advance msgIndex.
        if (shop != null) {
            WareInfoWrap wrap = new WareInfoWrap();
            wrap.shop = shop;
            Gson gson = new Gson();
            String card = gson.toJson(wrap);
            // The card body is the WareInfoWrap serialized by Gson; the two null arguments leave
            // out the fields that sendGift fills with the gift name and count.
            final QdOneMsg msg = MessageManager.getInstance().createCardMsg(card, userInfo.jid, null, null);
            // The mailbox gets a fixed preview label instead of the JSON card body.
            MessageManager.getInstance().saveAndUpdateMailBox(msg, "商品消息");
            // The callback may fire after this method returns; it moves stat from the initial
            // value to 1 or 2 in memory, in the view and in storage.
            MessageManager.getInstance().deliverMsg(msg, new DataCallback() {
                @Override
                public void onSuccess(Object result) {
                    msg.stat = 1;
                    activity.updateMessageStatus(msg);
                    QdOneMsgDAO.updateMsgStatus(msg.msg_uuid, msg.stat);
                    updateMailBoxState(msg);
                }

                @Override
                public void onFailed(Object result) {
                    msg.stat = 2;
                    activity.updateMessageStatus(msg);
                    QdOneMsgDAO.updateMsgStatus(msg.msg_uuid, msg.stat);
                    updateMailBoxState(msg);
                }
            });
            // Every message added on this screen advances the paging offset by one, so later pages
            // do not repeat rows that are already shown. Example: after loading 1000 rows and
            // sending 2 messages, the next page starts at 1002.
            advanceIndex(1);
            // msgtype is changed only after save and deliver have been called, and the object
            // appended to the activity carries 100131001, the same type processLoadedMessages
            // looks for.
            msg.msgtype = 100131001;
            activity.appendMessage(msg);
        }
    }

    @Override
    public void sendText(Editable text) {
        // Empty input or an unresolved peer returns before anything is created, saved or counted.
        String content = text.toString();
        if (TextUtils.isEmpty(content)) return;
        if (userInfo == null) return;
        // Type 10001 with the raw text as content and no extra.
        final QdOneMsg msg = MessageManager.getInstance().createOneMsg(10001, content, null, userInfo.jid);
        // The text itself is used as the mailbox preview.
        MessageManager.getInstance().saveAndUpdateMailBox(msg, msg.content);
        MessageManager.getInstance().deliverMsg(msg, new DataCallback() {
            @Override
            public void onSuccess(Object result) {
                msg.stat = 1;
                activity.updateMessageStatus(msg);
                QdOneMsgDAO.updateMsgStatus(msg.msg_uuid, msg.stat);
                updateMailBoxState(msg);
            }

            @Override
            public void onFailed(Object result) {
                msg.stat = 2;
                activity.updateMessageStatus(msg);
                QdOneMsgDAO.updateMsgStatus(msg.msg_uuid, msg.stat);
                updateMailBoxState(msg);
                // A String result is shown as a toast, but only while the activity is not
                // finishing; other failure results only mark the message failed.
                if (result != null && result instanceof String && activity != null && !activity.isFinishing()) {
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (activity != null)
                                activity.showToast((String) result);
                        }
                    });

                }
            }
        });
        // The message is appended right away with its initial status; the delivery callback later
        // updates it through updateMessageStatus.
        advanceIndex(1);
        activity.appendMessage(msg);
    }

    @Override
    public void sendSticker(String origContent) {
        // The content type is detected from the raw content and passed to the encoder with it.
        int type = ContentTypeUtils.getType(origContent);
        ContentEncoder encoder = new TextContentEncoder(origContent, type);
        // The extra carries the peer's jid.
        ExtraEncoder extraEncoder = new JidExtraEncoder(userInfo.jid);
        String content = encoder.encode();
        String extra = extraEncoder.build();
        // Type 10003, the same type sendVoice uses.
        final QdOneMsg msg = MessageManager.getInstance().createOneMsg(10003, content, extra, userInfo.jid);
        // Save and delivery happen only for a non-null message.
        if (msg != null) {
            MessageManager.getInstance().saveAndUpdateMailBox(msg, msg.content);
            MessageManager.getInstance().deliverMsg(msg, new DataCallback() {
                @Override
                public void onSuccess(Object result) {
                    msg.stat = 1;
                    activity.updateMessageStatus(msg);
                    QdOneMsgDAO.updateMsgStatus(msg.msg_uuid, msg.stat);
                    updateMailBoxState(msg);
                }

                @Override
                public void onFailed(Object result) {
                    msg.stat = 2;
                    activity.updateMessageStatus(msg);
                    QdOneMsgDAO.updateMsgStatus(msg.msg_uuid, msg.stat);
                    updateMailBoxState(msg);
                    if (result != null && result instanceof String && activity != null && !activity.isFinishing()) {
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if (activity != null)
                                    activity.showToast((String) result);
                            }
                        });

                    }
                }
            });
        }
        // These two steps run outside the null check.
        advanceIndex(1);
        activity.appendMessage(msg);
    }

    @Override
    public void sendVoice(String path) {
        // No peer means no message is created.
        if (userInfo == null) return;
        // The file path is wrapped as AudioContent JSON, and the mailbox preview is a fixed label
        // instead of that JSON.
        final QdOneMsg msg = MessageManager.getInstance().createOneMsg(10003, AudioContent.of(path).toJson(), null, userInfo.jid);
        MessageManager.getInstance().saveAndUpdateMailBox(msg, "[语音]");
        MessageManager.getInstance().deliverMsg(msg, new DataCallback() {
            @Override
            public void onSuccess(Object result) {
                msg.stat = 1;
                activity.updateMessageStatus(msg);
                QdOneMsgDAO.updateMsgStatus(msg.msg_uuid, msg.stat);
                updateMailBoxState(msg);
            }

            @Override
            public void onFailed(Object result) {
                msg.stat = 2;
                activity.updateMessageStatus(msg);
                QdOneMsgDAO.updateMsgStatus(msg.msg_uuid, msg.stat);
                updateMailBoxState(msg);
            }
        });
        advanceIndex(1);
        activity.appendMessage(msg);
    }

    @Override
    public void sendGift(GiftKind gift, String content, int charm) {
        // A null gift or count string does nothing.
        if (gift != null && content != null) {
            GiftWrapper wrap = new GiftWrapper();
            wrap.gift = gift;
            // content must be a decimal integer string; otherwise Integer.valueOf throws
            // NumberFormatException before any message exists.
            wrap.number = Integer.valueOf(content);
            wrap.increase_charm = charm;
            Gson gson = new Gson();
            String card = gson.toJson(wrap);
            // Unlike sendShop, the gift name and the count string are passed along with the Gson
            // card.
            final QdOneMsg msg = MessageManager.getInstance().createCardMsg(card, userInfo.jid, gift.name, content);
            // Fixed mailbox preview; the card JSON stays in the message itself.
            MessageManager.getInstance().saveAndUpdateMailBox(msg, "[你给对方送了礼物]");
            MessageManager.getInstance().deliverMsg(msg, new DataCallback() {
                @Override
                public void onSuccess(Object result) {
                    msg.stat = 1;
                    activity.updateMessageStatus(msg);
                    QdOneMsgDAO.updateMsgStatus(msg.msg_uuid, msg.stat);
                    updateMailBoxState(msg);
                }

                @Override
                public void onFailed(Object result) {
                    msg.stat = 2;
                    activity.updateMessageStatus(msg);
                    QdOneMsgDAO.updateMsgStatus(msg.msg_uuid, msg.stat);
                    updateMailBoxState(msg);
                    if (result != null && result instanceof String && activity != null && !activity.isFinishing()) {
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if (activity != null)
                                    activity.showToast((String) result);
                            }
                        });
                    }
                }
            });
            advanceIndex(1);
            // Same display type as sendShop, set after save and deliver have been called.
            msg.msgtype = 100131001;
            activity.appendMessage(msg);
        }
    }

    @Override
    public void acceptFriendRequest() {
        // The server accept comes first; the local friend state changes and the notice message is
        // sent only from the success callback.
        UserRequest req = new UserRequest();
        req.acceptFriend(userInfo.jid, userInfo.nickname,
                new NetCallback() {
                    @Override
                    public void onFailed(Object data) {
                        String errMsg = (String) data;
                        onRequestFailed(errMsg);
                    }

                    @Override
                    public void onSuccess(Object data) {
                        BaseResult result = (BaseResult) data;
                        onRequestSucceeded(result);
                    }

                    public void onRequestSucceeded(BaseResult result) {
                        // is_friend 1 is written to this object and the shared cache, so a later
                        // loadMoreMessages makes no showFriendRequest call.
                        userInfo.is_friend = 1;
                        UserInfoCache2.getInstance().setFriendState(userInfo.jid, userInfo.is_friend);
                        activity.hideFriendRequest();
                        String ext = new JSONObject().toString();
                        // The notice is type 10008 with an empty JSON object as content;
                        // onNewMessage treats an incoming 10008 as acceptance on the other side.
                        final QdOneMsg msg = MessageManager.getInstance().createOneMsg(10008, ext, null, userInfo.jid);
                        MessageManager.getInstance().saveAndUpdateMailBox(msg, "我已通过了你的好友请求");
                        MessageManager.getInstance().deliverMsg(msg, new DataCallback() {
                            @Override
                            public void onSuccess(Object result) {
                                msg.stat = 1;
                                activity.updateMessageStatus(msg);
                                QdOneMsgDAO.updateMsgStatus(msg.msg_uuid, msg.stat);
                                updateMailBoxState(msg);
                            }

                            @Override
                            public void onFailed(Object result) {
                                msg.stat = 2;
                                activity.updateMessageStatus(msg);
                                QdOneMsgDAO.updateMsgStatus(msg.msg_uuid, msg.stat);
                                updateMailBoxState(msg);
                                if (result != null && result instanceof String && activity != null && !activity.isFinishing()) {
                                    activity.runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            if (activity != null)
                                                activity.showToast((String) result);
                                        }
                                    });

                                }
                            }
                        });
                        // Runs on the network callback's thread, which is why the append is posted
                        // to the UI thread, unlike the other send methods.
                        advanceIndex(1);
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                activity.appendMessage(msg);
                            }
                        });
                    }

                    // The server's error text is not shown; the user only sees a generic toast.
                    public void onRequestFailed(String err) {
                        activity.runOnUiThread(
                                new Runnable() {
                                    @Override
                                    public void run() {
                                        activity.showToast("发送请求失败");
                                    }
                                });
                    }
                });
    }

    @Override
    public void sendEncryptedMessage(String originUrl) {
        // A random 8-character group id ties this message to its group extra and is also stored on
        // the message.
        String groupId = RandomUtil.randomString(8);
        // Recipients are the peer and the current user, in that order; resendMessage builds the
        // same pair.
        String[] sendTo = new String[2];
        sendTo[0] = userInfo.jid;
        sendTo[1] = SessionManager.getCurrentUser().jid;
        String cacheDir = FileUtils.getUserDir(SessionManager.getCurrentUser().jid);
        // Only an image already in the local avatar cache can be sent; with no cached path the
        // method does nothing and msgIndex is not changed.
        String path = AvatarLoader.getCachedPath(originUrl);
        if (path != null) {
            EncryptedContentEncoder encryptContentEncoder = new EncryptedContentEncoder(path, originUrl, cacheDir, null);
            // The group extra is built with the boolean flags as written here and the new group
            // id.
            ExtraEncoder groupExtraEncoder = new GroupExtraEncoder(false, true, false, groupId);
            String content = encryptContentEncoder.encode();
            String extra = groupExtraEncoder.build();
            final QdOneMsg msg = MessageManager.getInstance().createOneMsg(10002, content, extra, userInfo.jid);
            if (msg != null) {
                // Set before saving so the stored row carries the same group id as the extra.
                msg.group_id = groupId;
                MessageManager.getInstance().saveAndUpdateMailBox(msg, msg.content);
                // The image delivery to both recipients starts before the regular delivery, whose
                // callback alone sets the message status.
                MessageManager.getInstance().deliverImgMsg(msg, sendTo);
                MessageManager.getInstance().deliverMsg(msg, new DataCallback() {
                    @Override
                    public void onSuccess(Object result) {
                        msg.stat = 1;
                        activity.updateMessageStatus(msg);
                        QdOneMsgDAO.updateMsgStatus(msg.msg_uuid, msg.stat);
                        updateMailBoxState(msg);
                    }

                    @Override
                    public void onFailed(Object result) {
                        msg.stat = 2;
                        activity.updateMessageStatus(msg);
                        QdOneMsgDAO.updateMsgStatus(msg.msg_uuid, msg.stat);
                        updateMailBoxState(msg);
                        if (result != null && result instanceof String && activity != null && !activity.isFinishing()) {
                            activity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    if (activity != null)
                                        activity.showToast((String) result);
                                }
                            });
                        }
                    }
                });
                // Counted and appended only when a message was created.
                advanceIndex(1);
                activity.appendMessage(msg);
            }
        }
    }

    /**
     * Resends an existing message object without creating a new row or advancing msgIndex; the
     * callback overwrites its stat with 1 or 2.
     */
    public void resendMessage(final QdOneMsg message) {
        //重发图片
        if (message.msgtype == 10002) {
            // Type 10002, the type sendEncryptedMessage creates, also repeats the image delivery
            // to the peer and the current user before the regular delivery.
            String[] sendTo = new String[2];
            sendTo[0] = userInfo.jid;
            sendTo[1] = SessionManager.getCurrentUser().jid;
            MessageManager.getInstance().deliverImgMsg(message, sendTo);
        }
        MessageManager.getInstance().deliverMsg(message, new DataCallback() {
            @Override
            public void onSuccess(Object result) {
                message.stat = 1;
                activity.updateMessageStatus(message);
                QdOneMsgDAO.updateMsgStatus(message.msg_uuid, message.stat);
                updateMailBoxState(message);
            }

            @Override
            public void onFailed(Object result) {
                message.stat = 2;
                activity.updateMessageStatus(message);
                QdOneMsgDAO.updateMsgStatus(message.msg_uuid, message.stat);
                updateMailBoxState(message);
                if (result != null && result instanceof String && activity != null && !activity.isFinishing()) {
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (activity != null)
                                activity.showToast((String) result);
                        }
                    });
                }
            }
        });
    }

    /**
     * Synchronized because the offset is changed from background loads, UI-thread sends and
     * network callbacks.
     */
    private synchronized void advanceIndex(int count) {
        msgIndex += count;
    }

    /**
     * Copies a message's status onto the mailbox entry only when that entry still points at the
     * same msg_uuid.
     */
    private void updateMailBoxState(QdOneMsg msg) {
        MailBox box = MailBoxDAO.queryByMailIdType(msg.jid, 0);
        // Keeps a late callback for an older message from overwriting the status of a newer latest
        // message.
        if (box != null && box.msg_uuid.equals(msg.msg_uuid)) {
            MailBoxDAO.updateState(msg.msg_uuid, msg.stat);
        }
    }

    @Override
    public void onNewMessage(Message msg) {
        // Ignores empty messages and any payload that is not a QdOneMsg.
        if (msg != null && msg.obj != null && msg.obj instanceof QdOneMsg) {
            final QdOneMsg oMsg = (QdOneMsg) msg.obj;
            // Messages for other conversations are dropped here.
            if (userInfo.jid.equals(oMsg.jid)) {
                activity.addMessage(oMsg);
                // An incoming type 10008 resets both friend flags and marks the peer as friend, so
                // the request prompt is hidden and a later load makes no showFriendRequest call.
                if (oMsg.msgtype == 10008) {
                    friendRequestSent = false;
                    friendAccepted = false;
                    userInfo.is_friend = 1;
                    UserInfoCache2.getInstance().setFriendState(userInfo.jid, userInfo.is_friend);
                    activity.hideFriendRequest();
                }
                // The message is already on screen, so the receipt goes out and the unread counts
                // are reduced in the background.
                new BackgroundTask() {
                    @Override
                    protected void doInBackground() {
                        sendReceipt(oMsg);
                        // Lowers the global unread count by one for this message and zeroes this
                        // conversation's mailbox unread count.
                        UnreadCounter.getInstance().increaseUnread(-1);
                        MailBoxDAO.updateUnread(userInfo.jid, 0, 0);
                    }
                }.execute();
                // Also moves a mailbox whose stat is 3 to 4.
                clearUnreadState();
            }
        }
    }

    @Override
    public void markAsRead() {
        // Prefers the jid from the intent; falls back to the resolved user; with neither it does
        // nothing.
        if (!TextUtils.isEmpty(userJid)) {
            new BackgroundTask() {
                @Override
                protected void doInBackground() {
                    MailBoxDAO.updateUnread(userJid, 0, 0);
                }
            }.execute();
        } else if (userInfo != null) {
            new BackgroundTask() {
                @Override
                protected void doInBackground() {
                    MailBoxDAO.updateUnread(userInfo.jid, 0, 0);
                }
            }.execute();
        }
    }

    @Override
    public void onChatBgUpdate(Message msg) {
        // A message carrying a ChatBg applies it directly; a null message or payload loads the
        // stored background instead.
        if (msg != null && msg.obj != null) {
            // The cast assumes the payload is a ChatBg; any other object throws
            // ClassCastException.
            ChatBg bg = (ChatBg) msg.obj;
            // Only chat_type 0 entries whose chat_id matches this peer are applied.
            if (bg.chat_type == 0 && userInfo.jid.equals(bg.chat_id)) {
                activity.setChatBackground(bg);
            }
        } else {
            new BackgroundTask() {
                ChatBg background = null;

                @Override
                protected void doInBackground() {
                    // Queries by the peer's jid with type 0, the same type the mailbox queries use
                    // for one-to-one chats.
                    background = ChatBgDAO.queryByMailIdType(userInfo.jid, 0);
                }

                @Override
                protected void onPostExecute() {
                    super.onPostExecute();
                    // Applied on completion even when the query found nothing, in which case null
                    // is passed to the activity.
                    activity.setChatBackground(background);
                }
            }.execute();
        }
    }

    //发送回执
    private boolean sendReceipt(final QdOneMsg oMsg) {
        // A receipt goes only for an incoming message with stat 3 whose type is not in the
        // excluded list; for example, an incoming type 10003 message with stat 3 gets none.
        if (oMsg.direct == 1 && oMsg.stat == 3 && oMsg.msgtype != 1001321 && oMsg.msgtype != 1001322
                && oMsg.msgtype != 1001327 && oMsg.msgtype != 10003 && oMsg.msgtype != 10004
                && oMsg.msgtype != 1001331 && oMsg.msgtype != 1001332 && oMsg.msgtype != 1001333
                && oMsg.msgtype != 100122004) {
            // The receipt fields come from a QdOneMsg the factory builds from the uuid and peer
            // jid, not from the incoming message's own fields.
            QdOneMsg orig = QdOneMsgFactory.create(oMsg.msg_uuid, userInfo.jid, null, 0, 0);
            ReceiptMsg msg = new ReceiptMsg();
            msg._content = orig.content;
            msg._reserve = orig.reserve;
            msg._jid = orig.jid;
            msg._uuid = orig.msg_uuid;
            msg._msgtype = orig.msgtype;
            MessageManager.getInstance().sendReceipt(msg);
            // true tells processLoadedMessages that a receipt went out so it can stop looking.
            return true;
        }
        return false;
    }

    /**
     * 清除未读状态
     */
    private void clearUnreadState() {
        // Moves the conversation's mailbox entry from stat 3 to 4; any other stat, or a missing
        // entry, is left unchanged.
        new BackgroundTask() {
            @Override
            protected void doInBackground() {
                MailBox mailBox = MailBoxDAO.queryByMailIdType(userInfo.jid, 0);
                if (mailBox != null && mailBox.stat == 3)
                    MailBoxDAO.updateState(mailBox.msg_uuid, 4);
            }
        }.execute();
    }
}
