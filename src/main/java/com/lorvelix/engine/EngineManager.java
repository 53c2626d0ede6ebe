package com.lorvelix.engine;

import android.os.Handler;

import campus.protocol.messages.qd_mailer;
import campus.protocol.messages.qd_service_envelope;

import com.lorvelix.app.AppContainer;
import com.lorvelix.cache.GroupCache;
import com.lorvelix.cache.SessionManager;
import com.lorvelix.components.common.network.NetCallback;
import com.lorvelix.connection.ConnectionManager;
import com.lorvelix.db.bean.ConfigData;
import com.lorvelix.db.bean.User;
import com.lorvelix.db.dao.ConfigDataDAO;
import com.lorvelix.network.http.data.result.Group;

import java.util.List;

/**
 * Starts the IM engine of the signed-in account: connects the IM socket, then fetches the
 * one-to-one messages from the stored cursor and each group's messages from its read id; a push
 * of the server fetches again. Its handlers get the notice events (801).
 */
public class EngineManager {
    private static final EngineManager instance = new EngineManager();
    private volatile boolean loggedIn;

    public static EngineManager getInstance() {
        return instance;
    }

    /**
     * @param connect connect the IM socket (blocks: call off the main thread)
     * @param resetCursor fetch the one-to-one messages from the start again (stored ones are kept once)
     */
    public void initialize(boolean connect, boolean resetCursor) {
        User user = SessionManager.getCurrentUser();
        if (user == null) {
            return;
        }
        loggedIn = true;
        if (resetCursor) {
            ConfigData cursor = new ConfigData();
            cursor.key = "key_msg_read_id";
            cursor.value = "0";
            ConfigDataDAO.saveOrUpdate(cursor);
        }
        if (connect && ConnectionManager.getInstance().connect(user.jid)) {
            syncAll();
        }
    }

    /** After a sign-in: the engine starts in the background. */
    public void onLogin(final boolean connect) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                initialize(connect, false);
            }
        }, "engine-start").start();
    }

    public void setLoggedIn(boolean loggedIn) {
        if (loggedIn && !this.loggedIn) {
            onLogin(true);
        }
        this.loggedIn = loggedIn;
    }

    public void addHandler(Handler handler) {
        AppContainer.getInstance().notifyMsgObservable.addHandler(handler);
    }

    public void removeHandler(Handler handler) {
        AppContainer.getInstance().notifyMsgObservable.removeHandler(handler);
    }

    /** A push of the IM server: new messages for the account, or for the groups it names. */
    public void onPush(qd_mailer mailer) {
        if (mailer.service_envelopes.isEmpty()) {
            fetchMessages();
        }
        for (qd_service_envelope envelope : mailer.service_envelopes) {
            pullGroup(Long.parseLong(envelope.refer_to));
        }
    }

    private void syncAll() {
        fetchMessages();
        GroupCache.getGroupList(new NetCallback<List<Group>, String>() {
            @Override
            public void onSuccess(List<Group> groups) {
                if (groups != null) {
                    for (Group group : groups) {
                        pullGroup(group.groupId);
                    }
                }
            }

            @Override
            public void onFailed(String error) {
            }
        });
    }

    private void fetchMessages() {
        MessageManager.getInstance().fetchMessages(ConfigDataDAO.queryClientReadId(), 1000);
    }

    private void pullGroup(long gid) {
        GroupMessageEngine.getInstance().pullGroupMessages(gid, ConfigDataDAO.queryGroupReadId(gid), 0, null);
    }
}
