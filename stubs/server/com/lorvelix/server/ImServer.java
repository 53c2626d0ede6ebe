// Stands in for the chat (IM) server: a loopback TCP server speaking the app's IM packets
// (campus.protocol.messages.qd_mailer, length-framed). It keeps each account's messages and each
// group's messages in memory, hands them out on pull, and pushes a notice to whoever is online.
// Its own messages: a group's member changes (GroupHandler) and the notices its runner sends.
package com.lorvelix.server;

import campus.protocol.messages.qd_mailer;
import campus.protocol.messages.qd_message;
import campus.protocol.messages.qd_service_envelope;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import okio.BufferedSink;
import okio.BufferedSource;
import okio.ByteString;
import okio.Okio;

public class ImServer {
    /** A group catch-up (no page size asked) returns at most this many of the newest messages. */
    private static final int GROUP_PAGE = 20;

    /** The members of a group, as the HTTP stand-in knows them. */
    public interface GroupMembers {
        Collection<String> membersOf(String gid);
    }

    /** Whether owner has blocked jid: a blocked sender's one-to-one messages are dropped. */
    public interface Blacklist {
        boolean blocks(String owner, String jid);
    }

    private final Map<String, List<qd_message>> inboxes = new HashMap<>();
    private final Map<String, List<qd_message>> groups = new HashMap<>();
    private final Map<String, Set<String>> subscribers = new HashMap<>();
    private final Map<String, Client> online = new HashMap<>();
    private long lastId;
    private ServerSocket server;
    private volatile GroupMembers groupMembers;
    private volatile Blacklist blacklist;

    /** Starts on a loopback port (0: a free one) and returns it. */
    public synchronized int start(int port) throws IOException {
        server = new ServerSocket(port, 50, InetAddress.getLoopbackAddress());
        Thread acceptor = new Thread(new Runnable() {
            @Override
            public void run() {
                accept();
            }
        }, "im-server");
        acceptor.setDaemon(true);
        acceptor.start();
        return server.getLocalPort();
    }

    public int getPort() {
        return server == null ? 0 : server.getLocalPort();
    }

    public void stop() {
        try {
            if (server != null) {
                server.close();
            }
        } catch (IOException ignored) {
        }
        List<Client> clients;
        synchronized (this) {
            clients = new ArrayList<>(online.values());
            online.clear();
        }
        for (Client c : clients) {
            c.close();
        }
    }

    /** The IM socket as a service of the stand-in server; the app asks its port at 1004/im/dispatch. */
    public static StandInServer.Service service() {
        return new StandInServer.Service() {
            private final ImServer im = new ImServer();

            @Override
            public void start(StandInServer server) throws IOException {
                im.start(0);
                final ServerState state = server.getState();
                state.im = im;
                im.setGroupMembers(new GroupMembers() {
                    @Override
                    public Collection<String> membersOf(String gid) {
                        synchronized (state) {
                            Map<String, ?> members = state.groupMembers.get(Long.valueOf(gid));
                            return members == null ? null : new ArrayList<>(members.keySet());
                        }
                    }
                });
                im.blacklist = new Blacklist() {
                    @Override
                    public boolean blocks(String owner, String jid) {
                        synchronized (state) {
                            return ServerState.setOf(state.blacklists, owner).contains(jid);
                        }
                    }
                };
                server.getDispatcher().add("POST", "1004/im/dispatch", new Dispatcher.Route() {
                    @Override
                    public Object handle(Exchange ex) {
                        return Exchange.ok("port", im.getPort());
                    }
                });
                // whoever runs the stand-in sends an account a notice (README): jid, type, body
                server.getDispatcher().add("POST", "stand-in/notice", new Dispatcher.Route() {
                    @Override
                    public Object handle(Exchange ex) {
                        if (state.user(ex.param("jid")) == null || ex.longParam("type", 0) <= 0) {
                            return Exchange.error(40001, "no such account, or no type");
                        }
                        im.notice(ex.param("jid"), ex.longParam("type", 0), ex.param("body") == null ? "" : ex.param("body"));
                        return Exchange.ok();
                    }
                });
            }

            @Override
            public void stop() {
                im.stop();
            }
        };
    }

    public void setGroupMembers(GroupMembers groupMembers) {
        this.groupMembers = groupMembers;
    }

    private void accept() {
        while (!server.isClosed()) {
            try {
                final Client client = new Client(server.accept());
                Thread t = new Thread(client, "im-client");
                t.setDaemon(true);
                t.start();
            } catch (IOException e) {
                return;
            }
        }
    }

    private static long now() {
        return System.currentTimeMillis() / 1000L;
    }

    private qd_mailer.Builder reply(qd_mailer request) {
        return new qd_mailer.Builder().mailer_type(request.mailer_type).serial(request.serial).ret(0)
                .timestamp(now());
    }

    /** Answers one request of client c; null for none. */
    private qd_mailer handle(Client c, qd_mailer m) {
        int type = m.mailer_type == null ? 0 : m.mailer_type;
        if (type == qd_mailer.TYPE_BIND) {
            synchronized (this) {
                c.jid = m.jid;
                online.put(m.jid, c);
            }
            return reply(m).build();
        }
        if (c.jid == null) {
            return reply(m).ret(401).build();
        }
        switch (type) {
            case qd_mailer.TYPE_DELIVER:
                return deliver(c, m);
            case qd_mailer.TYPE_GET_MESSAGES:
                return getMessages(c, m);
            case qd_mailer.TYPE_GROUP_DELIVER:
                return groupDeliver(c, m);
            case qd_mailer.TYPE_GET_SERVICE_MESSAGES:
                return getServiceMessages(c, m);
            default:
                return reply(m).ret(400).build();
        }
    }

    private qd_mailer deliver(Client c, qd_mailer m) {
        if (m.messages.isEmpty() || m.messages.get(0).receiver_jid == null) {
            return reply(m).ret(400).build();
        }
        qd_message msg = m.messages.get(0);
        String to = msg.receiver_jid;
        long id;
        Blacklist blocked = blacklist;
        if (blocked != null && blocked.blocks(to, c.jid)) {
            synchronized (this) {
                return reply(m).message_id(++lastId).build();
            }
        }
        synchronized (this) {
            id = ++lastId;
            list(inboxes, to).add(msg.newBuilder().message_id(id).sender_jid(c.jid).message_time(now()).build());
        }
        push(to, null);
        return reply(m).message_id(id).build();
    }

    private qd_mailer getMessages(Client c, qd_mailer m) {
        long from = m.message_id == null ? 0 : m.message_id;
        int count = m.message_count == null || m.message_count <= 0 ? 1000 : m.message_count;
        List<qd_message> page = new ArrayList<>();
        long last = 0;
        synchronized (this) {
            for (qd_message msg : list(inboxes, c.jid)) {
                if (msg.message_id > from && page.size() < count) {
                    page.add(msg);
                }
                last = msg.message_id;
            }
        }
        return reply(m).messages(page).last_message_id(last).build();
    }

    private qd_mailer groupDeliver(Client c, qd_mailer m) {
        if (m.messages.isEmpty() || m.messages.get(0).gid == null) {
            return reply(m).ret(400).build();
        }
        qd_message msg = m.messages.get(0);
        String gid = msg.gid;
        Set<String> to = new HashSet<>();
        long id;
        synchronized (this) {
            List<qd_message> list = list(groups, gid);
            id = list.size() + 1;
            list.add(msg.newBuilder().message_id(id).sender_jid(c.jid).message_time(now()).build());
            subscribe(gid, c.jid);
            to.addAll(subscribers.get(gid));
        }
        GroupMembers members = groupMembers;
        if (members != null) {
            Collection<String> known = members.membersOf(gid);
            if (known != null) {
                to.addAll(known);
            }
        }
        to.remove(c.jid);
        for (String jid : to) {
            push(jid, gid);
        }
        return reply(m).message_id(id).build();
    }

    private qd_mailer getServiceMessages(Client c, qd_mailer m) {
        List<qd_service_envelope> answers = new ArrayList<>();
        synchronized (this) {
            for (qd_service_envelope asked : m.service_envelopes) {
                String gid = asked.refer_to;
                subscribe(gid, c.jid);
                long from = asked.message_id == null ? 0 : asked.message_id;
                List<qd_message> after = new ArrayList<>();
                List<qd_message> list = list(groups, gid);
                for (qd_message msg : list) {
                    if (msg.message_id > from) {
                        after.add(msg);
                    }
                }
                List<qd_message> page;
                if (asked.message_offset != null && asked.message_offset > 0) {
                    page = after.subList(0, Math.min(asked.message_offset, after.size()));
                } else {
                    page = after.subList(Math.max(0, after.size() - GROUP_PAGE), after.size());
                }
                answers.add(new qd_service_envelope.Builder().refer_to(gid)
                        .last_message_id((long) list.size()).unread_message_count(after.size())
                        .messages(page).build());
            }
        }
        return reply(m).service_envelopes(answers).build();
    }

    /**
     * A message of the chat server itself (no sender) to group gid, kept with the group's messages; those
     * of jids who are online are told.
     */
    public void postToGroup(String gid, int type, String body, Collection<String> jids) {
        qd_message.Builder msg = new qd_message.Builder().message_type(type).gid(gid)
                .message_body(ByteString.encodeUtf8(body)).message_time(now());
        synchronized (this) {
            List<qd_message> list = list(groups, gid);
            list.add(msg.message_id((long) list.size() + 1).build());
        }
        for (String jid : new ArrayList<>(jids)) {
            push(jid, gid);
        }
    }

    /**
     * A notice of the chat server (no sender) to account to. A type past five digits is sent as the app
     * reads it back: its first five (10012, 10013) as the type, the rest as the extra's messagesubtype, with
     * the body's fields beside it (e.g. 100132001 with {"content":...}, 1001336 with {"text":...}).
     */
    public void notice(String to, long type, String body) {
        String digits = String.valueOf(type);
        qd_message.Builder msg = new qd_message.Builder().message_type(Integer.valueOf(digits.substring(0, Math.min(5, digits.length()))))
                .receiver_jid(to).message_body(ByteString.encodeUtf8(body)).message_time(now());
        if (digits.length() > 5) {
            JsonObject extra;
            try {
                extra = new JsonParser().parse(body).getAsJsonObject();
            } catch (RuntimeException e) {
                extra = new JsonObject();
            }
            extra.addProperty("messagesubtype", digits.substring(5));
            msg.message_extra(ByteString.encodeUtf8(extra.toString()));
        }
        synchronized (this) {
            list(inboxes, to).add(msg.message_id(++lastId).build());
        }
        push(to, null);
    }

    private void subscribe(String gid, String jid) {
        Set<String> set = subscribers.get(gid);
        if (set == null) {
            set = new HashSet<>();
            subscribers.put(gid, set);
        }
        set.add(jid);
    }

    private static List<qd_message> list(Map<String, List<qd_message>> map, String key) {
        List<qd_message> list = map.get(key);
        if (list == null) {
            list = new ArrayList<>();
            map.put(key, list);
        }
        return list;
    }

    /** Tells an online account that it has new messages (of group gid, or one-to-one for null). */
    private void push(String jid, String gid) {
        Client client;
        synchronized (this) {
            client = online.get(jid);
        }
        if (client == null) {
            return;
        }
        qd_mailer.Builder notice = new qd_mailer.Builder().mailer_type(qd_mailer.TYPE_NOTIFY).serial(0)
                .timestamp(now());
        if (gid != null) {
            notice.service_envelopes(Collections.singletonList(new qd_service_envelope.Builder().refer_to(gid).build()));
        }
        client.send(notice.build());
    }

    private class Client implements Runnable {
        private final Socket socket;
        private final BufferedSink sink;
        private final BufferedSource source;
        volatile String jid;

        Client(Socket socket) throws IOException {
            this.socket = socket;
            sink = Okio.buffer(Okio.sink(socket));
            source = Okio.buffer(Okio.source(socket));
        }

        @Override
        public void run() {
            try {
                while (true) {
                    qd_mailer answer = handle(this, qd_mailer.readFrom(source));
                    if (answer != null) {
                        send(answer);
                    }
                }
            } catch (IOException e) {
                close();
            }
        }

        void send(qd_mailer mailer) {
            try {
                synchronized (sink) {
                    mailer.writeTo(sink);
                }
            } catch (IOException e) {
                close();
            }
        }

        void close() {
            synchronized (ImServer.this) {
                if (jid != null && online.get(jid) == this) {
                    online.remove(jid);
                }
            }
            try {
                socket.close();
            } catch (IOException ignored) {
            }
        }
    }
}
