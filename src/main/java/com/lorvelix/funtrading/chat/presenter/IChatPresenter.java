/*
 * Declares the one-to-one chat actions a presenter supplies: loading, paging, read marks, incoming
 * messages and the sends. The default methods only forward to abstract ones, one to one, so an
 * implementation needs only the abstract set. Overriding a default breaks that link for its
 * callers.
 */
package com.lorvelix.funtrading.chat.presenter;

import android.os.Message;
import android.text.Editable;

import com.lorvelix.db.bean.QdBaseMsg;
import com.lorvelix.network.http.data.result.GiftKind;
import com.lorvelix.network.http.data.result.WareInfo;

/**
 * The one-to-one chat presenter. ChatActivity knows several actions under other names (init,
 * onReceiveMessage, deleteMessage, processMessage, sendImage): those are the defaults below.
 */
public interface IChatPresenter {
    void loadUserInfo();

    void reload();

    boolean hasMoreMessages();

    void loadMoreMessages();

    void markAsRead();

    void onNewMessage(Message msg);

    void onChatBgUpdate(Message msg);

    void deleteMsg(QdBaseMsg message);

    void resendMsg(QdBaseMsg message);

    void sendText(Editable text);

    void sendSticker(String content);

    void sendVoice(String path);

    void sendEncryptedMessage(String originUrl);

    void sendGift(GiftKind gift, String count, int charm);

    void sendShop(WareInfo shop);

    void acceptFriendRequest();

    default void init() {
        loadUserInfo();
    }

    default void onReceiveMessage(Message msg) {
        onNewMessage(msg);
    }

    default void deleteMessage(QdBaseMsg message) {
        deleteMsg(message);
    }

    /**
     * The type parameter only narrows the argument. Any QdBaseMsg subtype goes straight to
     * resendMsg.
     */
    default <T extends QdBaseMsg> void processMessage(T message) {
        resendMsg(message);
    }

    /**
     * A local file path is handed on as sendEncryptedMessage's originUrl argument.
     */
    default void sendImage(String path) {
        sendEncryptedMessage(path);
    }
}
