/*
 * Declares what the group screen asks of its presenter: loading the group and paged messages,
 * handler messages, resume, and sending, resending and deleting messages. It has no default
 * methods.
 */
package com.lorvelix.funtrading.chat.presenter;

import android.os.Message;
import android.text.Editable;

import com.lorvelix.db.bean.QdBaseMsg;
import com.lorvelix.network.http.data.result.WareInfo;

/** The group chat presenter (the one-to-one one is impl.ChatPresenter). */
public interface IGroupChatPresenter {
    void loadGroup();

    void loadMessages();

    void loadMore();

    boolean hasMore();

    void handleMessage(Message msg);

    void onResume();

    void sendText(Editable text);

    void sendGoods(WareInfo goods);

    void sendImage(String path);

    void sendVoice(String path);

    <T extends QdBaseMsg> void resendMessage(T msg);

    void deleteMessage(QdBaseMsg msg);
}
