/*
 * Holds one shared WebSocket client and hands connecting, sending, pinging and closing to a
 * GameSocketClientWrapper. That wrapper is built over an unproxied Socket with the Draft_17
 * handshake. The URI, headers and timeout must be set before connect or reconnect, which throw if
 * no URI is set. connect reuses an existing wrapper, reconnect replaces it unless isConnect is
 * true, and release closes and drops it so the next connect builds a new one.
 */
package org.cocos2dx.socket;

import com.lorvelix.util.Logger;

import java.net.Proxy;
import java.net.Socket;
import java.net.URI;
import java.util.Map;

import org.java_websocket.drafts.Draft_17;
import org.java_websocket.framing.Framedata;
import org.java_websocket.framing.FramedataImpl1;

public class GameSocketClient {

	private static GameSocketClient sGameSocketClient;

	private URI mSocketServerURI;
	private Map<String, String> mExtraHeaders;
	private int mConnectTimeout;

	private GameSocketClientWrapper mGameSocketClientWrapper;
	private Socket mSocket;
	private static final String TAG = "GameSocketClient";

	private static final class GameSocketClientConfiguration {
		public static final String SOCKET_PREFIX = "ws://";
		public static final String SOCKET_APPEND = "/websocket";
	}

	/**
	 * return game socket client singleton instance
	 */
	public static GameSocketClient getInstance() {
		if (sGameSocketClient == null) {
			synchronized (GameSocketClient.class) {
				sGameSocketClient = new GameSocketClient();
			}
		}
		return sGameSocketClient;
	}

	/**
	 * set server socket url
	 */
	public void setServerURI(String serverUri) {
		// URI.create throws IllegalArgumentException on a malformed string.
		mSocketServerURI = URI.create(serverUri);
	}


	/**
	 * set server socket ip and port
	 */
	public void setServerURI(String ip, String port) {
		StringBuilder sb = new StringBuilder();
		sb.append(GameSocketClientConfiguration.SOCKET_PREFIX);
		sb.append(ip);
		sb.append(":");
		sb.append(port);
		sb.append(GameSocketClientConfiguration.SOCKET_APPEND);
		mSocketServerURI = URI.create(sb.toString());
	}

	/**
	 * add extra header before connect operation
	 */
	public void addExtraHeaders(Map<String, String> extraHeaders) {
		mExtraHeaders = extraHeaders;
	}

	public void setConnectTimeout(int connectTimeout) {
		mConnectTimeout = connectTimeout;
	}

	/**
	 * connect to server
	 */
	public void connect(GameSocketClientWrapper.GameWebSocketCallback callback) {
		if (mSocketServerURI == null) {
			throw new RuntimeException("please first set ip and port!");
		}

		// Later calls keep the first wrapper and ignore the new callback and any changed URI,
		// headers or timeout.
		if (mGameSocketClientWrapper == null) {
			mGameSocketClientWrapper = new GameSocketClientWrapper(mSocketServerURI, new Draft_17(),
					mExtraHeaders, mConnectTimeout);
			// The socket is also kept in mSocket so that isConnect can check it.
			mSocket = new Socket(Proxy.NO_PROXY);
			mGameSocketClientWrapper.setSocket(mSocket);
			mGameSocketClientWrapper.setGameWebSocketCallback(callback);
		}

		mGameSocketClientWrapper.connect();

		org.java_websocket.WebSocketImpl connection = (org.java_websocket.WebSocketImpl) mGameSocketClientWrapper.getConnection();
	}

	/**
	 * send message to server
	 */
	public void sendMessage(String messageText) {
		if (mGameSocketClientWrapper != null) {
			mGameSocketClientWrapper.send(messageText);
		}
	}

	/**
	 * release game socket client resources
	 */
	public void release() {
		if (mGameSocketClientWrapper != null) {
			try {
				mGameSocketClientWrapper.close();
			} catch (Exception e) {
				e.printStackTrace();
			}finally {
				// Nulled in finally so that a failing close still lets the next connect build a
				// fresh wrapper.
				mGameSocketClientWrapper = null;
			}
		}
	}

	/**
	 * Unlike release, this keeps the wrapper, so a later connect reuses it along with its
	 * callback.
	 */
	public void close() {
		if (mGameSocketClientWrapper != null) {
			mGameSocketClientWrapper.close();
		}
	}

	public void retryReconnect() {
	}

	public void reconnect(GameSocketClientWrapper.GameWebSocketCallback callback) {

		Logger.debug("websocket--","reconnect");

		// An open link is left alone rather than torn down.
		if(isConnect()) {
			Logger.debug("websocket--","reconnect--->isOpen");
			return;
		}

		if (mSocketServerURI == null) {
			throw new RuntimeException("please first set ip and port!");
		}

		// A failure to close the old wrapper is only printed, and the replacement goes ahead.
		if (mGameSocketClientWrapper != null) {
			try {
				mGameSocketClientWrapper.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		mGameSocketClientWrapper = new GameSocketClientWrapper(mSocketServerURI, new Draft_17(),
				mExtraHeaders, mConnectTimeout);
		mSocket = new Socket(Proxy.NO_PROXY);
		mGameSocketClientWrapper.setSocket(mSocket);

		mGameSocketClientWrapper.setGameWebSocketCallback(callback);
		mGameSocketClientWrapper.connect();

	}

	/**
	 * Sends one final PING control frame straight on the connection, and only while the wrapper
	 * reports open.
	 */
	public void ping() {

		if (mGameSocketClientWrapper != null && mGameSocketClientWrapper.isOpen()) {
			FramedataImpl1 frame = new FramedataImpl1(Framedata.Opcode.PING);

			frame.setFin(true);

			mGameSocketClientWrapper.getConnection().sendFrame(frame);

			Logger.debug("websocket--","ping");
		}


	}


	/**
	 * Both the WebSocket state and the underlying socket must report connected.
	 */
	public boolean isConnect() {
		return mGameSocketClientWrapper != null && mGameSocketClientWrapper.isOpen() && mSocket != null && mSocket.isConnected();
	}
}
