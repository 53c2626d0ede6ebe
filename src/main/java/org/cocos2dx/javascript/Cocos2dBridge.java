/*
 * Relays calls between the Cocos JavaScript runtime and the app. Static methods invoked from JS
 * log their input and forward it to the one registered GameHandler, while callCocos and
 * loadGameFinish push strings into JS. The handler is shared static state, so calls that arrive
 * while none is registered are only logged.
 */
package org.cocos2dx.javascript;

import com.lorvelix.game.data.GameHandler;
import com.lorvelix.util.Logger;

import java.io.UnsupportedEncodingException;

import org.cocos2dx.lib.Cocos2dxJavascriptJavaBridge;

public class Cocos2dBridge {
	private static final String TAG = "Cocos2dBridge";

	private static GameHandler mAppHandler;

	public static void registHandler(GameHandler gameHandler) {
		mAppHandler = gameHandler;
	}

	/**
	 * Clears the handler only when given the instance that is currently registered.
	 */
	public static void unRegistHandler(GameHandler gameHandler) {
		if(gameHandler == mAppHandler) {
			mAppHandler = null;
		}
	}

	public static void callCocos(String actionJSON) {
		if(actionJSON != null) {
			try {
				actionJSON = new String(actionJSON.getBytes("utf-8"), "utf-8");
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
		}
		Logger.debug("cocolog", "call-js:" + actionJSON);
		Cocos2dxJavascriptJavaBridge.callCocos(actionJSON);
	}

	/*
	 * 以下为JS环境下调用
	 */

	public static void loadGameFinish(String paramsJSON) {
		Logger.debug("cocolog","loadGameFinish:"+paramsJSON);
		Cocos2dxJavascriptJavaBridge.evalString(
				"cc.director.notificationJs('COCOS_GAME_START', '{\"gameName\":\"" +escapeGameName(paramsJSON)+"\"}')");
	}

	/**
	 * Escapes in two passes: first as JSON string content, then for the single-quoted JS literal
	 * that the JSON sits in. For example, a"b becomes a\"b, then a\\"b, which JS reads back as
	 * a\"b for the JSON parser. Null becomes the text null.
	 */
	private static String escapeGameName(String value) {
		String text = String.valueOf(value);
		StringBuilder json = new StringBuilder();
		for (int i = 0; i < text.length(); i++) {
			char c = text.charAt(i);
			if (c == '"' || c == '\\') {
				json.append('\\').append(c);
			} else if (c < 0x20) {
				json.append(String.format("\\u%04x", (int) c));
			} else {
				json.append(c);
			}
		}
		StringBuilder js = new StringBuilder();
		for (int i = 0; i < json.length(); i++) {
			char c = json.charAt(i);
			if (c == '\'' || c == '\\') {
				js.append('\\').append(c);
			} else if (c == '\u2028' || c == '\u2029') {
				js.append(String.format("\\u%04x", (int) c));
			} else {
				js.append(c);
			}
		}
		return js.toString();
	}

	public static void startLoadGame(String params){
		Logger.debug(TAG, "eventName >>> "+params);

		if(mAppHandler != null) {
			mAppHandler.startLoadGame();
		}
	}


	public static void didLoadGameFinished(String params){
		Logger.debug(TAG, "eventName >>> "+params);
	}


	/**
	 * JS 调用APP
	 *  @param paramJson 需要执行的操作
	 */
	public static void invokeApp(String paramJson) {
		Logger.debug("cocolog","invokeApp paramJson:"+paramJson);

		if(mAppHandler != null) {
			mAppHandler.handleAction(paramJson);
		}
	}


	/**
	 * Only the message reaches the handler; the file and line are just logged.
	 */
	public static void reportError(String fileName, int lineNo, String msg) {
		Logger.error(TAG, "reportError >>> fileName :"+fileName+";lineNO:"+lineNo+";msg: "+msg);
		if(mAppHandler != null) {
			mAppHandler.gameError(msg);
		}
	}

}
