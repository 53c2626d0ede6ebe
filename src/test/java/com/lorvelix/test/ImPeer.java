/*
 * Creates a second account directly in the test server's state and can friend it both ways with a
 * given jid. It asks the HTTP dispatch endpoint for the IM port, opens an ImConnection and binds
 * it as that jid. Every request goes through call, which turns the connection's asynchronous
 * callback into a blocking wait of up to ten seconds. pull remembers the last message id it
 * returned, so the next pull starts after it. Pushes and close events are ignored.
 */
package com.lorvelix.test;

import campus.protocol.messages.qd_mailer;
import campus.protocol.messages.qd_message;
import campus.protocol.messages.qd_service_envelope;

import com.lorvelix.callback.SerialCallback;
import com.lorvelix.connection.ImConnection;
import com.lorvelix.protocol.model.BindReq;
import com.lorvelix.protocol.model.DeliverMessageReq;
import com.lorvelix.protocol.model.GetMessagesReq;
import com.lorvelix.protocol.model.GetServiceMessagesReq;
import com.lorvelix.protocol.model.MailerReq;
import com.lorvelix.server.ServerState;
import com.lorvelix.server.StandInServer;

import org.json.JSONObject;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.List;
import java.util.Scanner;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;

/** A second account on the stand-in server, talking over the IM socket with the app's own protocol classes. */
public final class ImPeer {
    public final String jid;
    private final ImConnection connection;
    /**
     * message_id of the last message returned by pull; 0 until the first non-empty pull.
     */
    private long lastId;

    /** A new account on the server, made a friend of friendJid (null: of no one), signed in to the IM server. */
    public ImPeer(String nickname, String friendJid) throws Exception {
        StandInServer server = TestApp.server();
        ServerState state = server.getState();
        // The state object is the lock shared with the other helpers that edit it.
        synchronized (state) {
            jid = state.newUser(nickname).get("jid").getAsString();
            if (friendJid != null) {
                // Added in both directions, so each account's set holds the other.
                ServerState.setOf(state.friends, jid).add(friendJid);
                ServerState.setOf(state.friends, friendJid).add(jid);
            }
        }
        // The dispatch answer is a JSON object whose port field gives the IM socket's port; the
        // request body is just {}.
        HttpURLConnection http = (HttpURLConnection) new URL(server.getUrl() + "/1004/im/dispatch").openConnection();
        http.setRequestMethod("POST");
        http.setDoOutput(true);
        http.getOutputStream().write("{}".getBytes(StandardCharsets.UTF_8));
        InputStream in = http.getInputStream();
        // The \A delimiter makes Scanner return the whole response body as one token.
        int port = new JSONObject(new Scanner(in, "UTF-8").useDelimiter("\\A").next()).getInt("port");
        connection = new ImConnection("127.0.0.1", port, new ImConnection.Listener() {
            @Override
            public void onPush(qd_mailer mailer) {
            }

            @Override
            public void onClosed(ImConnection c) {
            }
        });
        // Binds the connection to the new jid before the constructor returns, so later calls go
        // out as this account.
        call(new BindReq(jid));
    }

    /**
     * Sends req and blocks until the callback for its serial fires or ten seconds pass. The
     * one-slot queue holds a string on timeout or error. Anything other than a qd_mailer,
     * including no answer at all, returns null.
     */
    public qd_mailer call(MailerReq req) throws InterruptedException {
        final BlockingQueue<Object> answer = new ArrayBlockingQueue<>(1);
        connection.send(req, new SerialCallback(req.getMailerSerial()) {
            @Override
            public void onTimeout() {
                answer.offer("timeout");
            }

            @Override
            public void onResponse(Object mailer) {
                answer.offer(mailer);
            }

            @Override
            public void onError(Object error) {
                answer.offer("error");
            }
        });
        Object got = answer.poll(10, TimeUnit.SECONDS);
        return got instanceof qd_mailer ? (qd_mailer) got : null;
    }

    /** Sends a text (type 10001) with its uuid in the reserve, as the app does. */
    public void sendText(String to, String text, String uuid) throws Exception {
        call(new DeliverMessageReq(text.getBytes(StandardCharsets.UTF_8), "{\"msg_uuid\":\"" + uuid + "\"}", 10001,
                jid, to));
    }

    /** The messages that came since the last pull. */
    public List<qd_message> pull() throws Exception {
        // Asks for up to 1000 messages after lastId.
        List<qd_message> messages = call(new GetMessagesReq(lastId, 1000)).messages;
        if (!messages.isEmpty()) {
            // The last element's id becomes the next starting point. An empty pull leaves lastId
            // as it was, so the next pull asks from the same place.
            lastId = messages.get(messages.size() - 1).message_id;
        }
        return messages;
    }

    /** The messages of group gid after message id from. */
    public List<qd_message> pullGroup(long gid, long from) throws Exception {
        // One envelope names the group id as refer_to and the id to start after. The answer's
        // first envelope holds that group's messages.
        qd_service_envelope asked = new qd_service_envelope.Builder().refer_to(String.valueOf(gid)).message_id(from).build();
        return call(new GetServiceMessagesReq(Collections.singletonList(asked))).service_envelopes.get(0).messages;
    }

    public void close() {
        connection.disconnect();
    }
}
