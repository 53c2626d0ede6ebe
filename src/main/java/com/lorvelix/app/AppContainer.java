package com.lorvelix.app;

import android.os.Handler;
import android.os.Message;

import java.util.LinkedHashSet;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;

/**
 * The app's event hub. Each field is a channel: screens register a Handler on it, and a post
 * reaches every registered Handler as a Message on that Handler's own thread, with the channel's
 * event code as what (the codes the screens switch on). A channel may also forward its posts to
 * other channels; several names stand for one channel where posters and observers use different
 * names for the same event.
 */
public class AppContainer {
    private static final AppContainer INSTANCE = new AppContainer();

    // Channels that only gather observers; the event channels below forward to them.
    public final Channel msgObservable = new Channel(0);
    public final Channel messageObserver = new Channel(0);
    public final Channel groupMessageObserver = new Channel(0);
    public final Channel chatNotifier = new Channel(0);
    public final Channel messageNotifier = new Channel(0);
    public final Channel chatMsgObservable = new Channel(0);
    public final Channel groupObservable = new Channel(0);
    public final Channel groupNotifyObservable = new Channel(0);
    public final Channel groupInfoNotifier = new Channel(0);
    public final Channel handlerManager = new Channel(0);

    // New one-to-one message (QdOneMsg) and new group message (QdGroupMsg).
    public final Channel newMsgObservable = new Channel(260, msgObservable, chatNotifier, messageObserver);
    public final Channel groupMsgListener = new Channel(262, msgObservable, messageNotifier, chatMsgObservable, groupMessageObserver);
    // Send status of a message (JSON with mail_type, mail_id, msgid, status).
    public final Channel msgStatusObservable = new Channel(261);
    public final Channel msgStatusListener = msgStatusObservable;
    // A mailbox changed (its mail id).
    public final Channel mailBoxObservable = new Channel(264);
    public final Channel mailObservable = mailBoxObservable;
    // A notice: stored (BaseNotifyMsg) or only shown (QdOneMsg).
    public final Channel sysNotifyObservable = new Channel(801);
    public final Channel notifyMsgObservable = new Channel(801, sysNotifyObservable);
    // Read receipt (ReceiptNotify) and chat background (ChatBg).
    public final Channel receiptObservable = new Channel(4160);
    public final Channel receiptNotifier = receiptObservable;
    public final Channel chatBgObservable = new Channel(4165, chatNotifier);
    // Group changed (Group), group left (its id as Long), removed from a group (JSON text).
    public final Channel groupEvent = new Channel(4183, groupInfoNotifier);
    public final Channel groupEventObservable = groupEvent;
    public final Channel groups = new Channel(4209, groupEventObservable);
    public final Channel groupRemovedObservable = new Channel(4213, groupObservable, groupNotifyObservable);
    public final Channel groupListNotifier = new Channel(4198);
    // A group's new wares were seen (its id as Long).
    public final Channel newIndexNotifier = new Channel(4199);
    public final Channel notifyMsgDispatcher = newIndexNotifier;
    // A friend was removed (the friend's jid).
    public final Channel friendService = new Channel(4208);
    public final Channel chatService = friendService;
    public final Channel friendNotifier = friendService;
    public final Channel friendObservable = friendService;
    public final Channel messageCenter = friendService;
    // A friend's alias changed (the alias).
    public final Channel account = new Channel(4211);
    public final Channel profileNotifier = account;
    // The signed-in user's info changed (UserInfo, or nothing).
    public final Channel userService = new Channel(4196);
    public final Channel userInfoNotifier = userService;
    public final Channel accountEvents = userService;
    // Requests from web pages: arg1 is the action (1 countdown with a URL, 2 reload account).
    public final Channel flopManager = new Channel(4210);
    public final Channel serviceEvents = flopManager;
    public final Channel taskManager = new Channel(4215);
    // Location found or not (Boolean).
    public final Channel locationObserver = new Channel(4116);
    public final Channel messageDispatcher = locationObserver;
    // A new version (VersionInfo); a version that must be installed (QdError).
    public final Channel updateDispatcher = new Channel(272);
    public final Channel versionObserver = updateDispatcher;
    public final Channel forceUpdateDispatcher = new Channel(273);
    // Something new for the Mine tab; a tab to select (arg1).
    public final Channel inviteCompanyNotifier = new Channel(4194);
    public final Channel badgeObserver = inviteCompanyNotifier;
    public final Channel tabObserver = new Channel(4185);
    // Game page: enter a game (its id), refresh the header.
    public final Channel gameObservable = new Channel(4120);
    public final Channel gameApi = gameObservable;
    public final Channel pageManager = gameObservable;
    public final Channel noticeObservable = new Channel(4119);
    public final Channel clubObservable = new Channel(4214);
    // A payment answer came back.
    public final Channel payEvent = new Channel(4200);
    public final Channel payNotifier = payEvent;
    // A WeChat or Weibo answer: 1 for a finished share or login, or WeChat's BaseResp of a payment.
    public final Channel wxResultSubject = new Channel(4201);
    public final Channel shareNotifier = wxResultSubject;
    public final Channel eventBus = wxResultSubject;
    public final Channel weiboShareObserver = wxResultSubject;

    public static AppContainer getInstance() {
        return INSTANCE;
    }

    /**
     * One event channel. Handlers are held until unregistered, so every register needs its
     * unregister.
     */
    public static class Channel {
        private final int what;
        private final Channel[] forwards;
        private final Set<Handler> handlers = new CopyOnWriteArraySet<Handler>();

        Channel(int what, Channel... forwards) {
            this.what = what;
            this.forwards = forwards;
        }

        public void register(Handler handler) {
            handlers.add(handler);
        }

        public void unregister(Handler handler) {
            handlers.remove(handler);
        }

        public void addHandler(Handler handler) {
            register(handler);
        }

        public void removeHandler(Handler handler) {
            unregister(handler);
        }

        public void post(Object obj) {
            send(0, obj);
        }

        /** A number goes both in arg1 and, boxed, in obj. */
        public void post(int value) {
            send(value, value);
        }

        public void post(int arg1, Object obj) {
            send(arg1, obj);
        }

        public void notifyChange(Object obj) {
            post(obj);
        }

        private void send(int arg1, Object obj) {
            Set<Handler> targets = new LinkedHashSet<Handler>(handlers);
            for (Channel forward : forwards) {
                targets.addAll(forward.handlers);
            }
            for (Handler handler : targets) {
                Message.obtain(handler, what, arg1, 0, obj).sendToTarget();
            }
        }
    }
}
