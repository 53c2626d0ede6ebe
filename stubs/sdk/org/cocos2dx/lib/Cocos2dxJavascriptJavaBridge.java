// Stand-in for cocos2d-x's Cocos2dxJavascriptJavaBridge (org.cocos2dx.lib) and the game scene's script behind it.
// No scene runs: what the app sends to the scene (evalString, callCocos) is printed, logged and handed to listeners;
// a loaded game answers the start handshake (cocos_game_init_done, cocos_game_layout_done) the way a loaded scene
// does; sceneAction lets the host play any other scene action ("game <action> <json>").
package org.cocos2dx.lib;

import org.json.JSONException;
import org.json.JSONObject;

import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class Cocos2dxJavascriptJavaBridge {
    private static final String APP_BRIDGE = "org.cocos2dx.javascript.Cocos2dBridge";
    private static final List<SceneListener> listeners = new CopyOnWriteArrayList<>();
    private static final List<String> sent = new CopyOnWriteArrayList<>();

    public interface SceneListener {
        void onAppToScene(String script);
    }

    public static void addSceneListener(SceneListener listener) {
        listeners.add(listener);
    }

    public static void removeSceneListener(SceneListener listener) {
        listeners.remove(listener);
    }

    /** Everything the app has sent to the scene, oldest first. */
    public static List<String> sentToScene() {
        return new ArrayList<>(sent);
    }

    public static int evalString(String script) {
        toScene(script);
        if (script.contains("'COCOS_GAME_START'")) {
            sceneAction("cocos_game_init_done", null);
            sceneAction("cocos_game_layout_done", null);
        }
        return 0;
    }

    public static void callCocos(String actionJSON) {
        toScene(actionJSON);
    }

    private static void toScene(String script) {
        sent.add(script);
        System.out.println("[scene] <- " + script);
        for (SceneListener listener : listeners) {
            listener.onAppToScene(script);
        }
    }

    /** Hands the app the scene's action, as the scene's script does: {"action": action, ...fields of json}. */
    public static void sceneAction(String action, String json) {
        try {
            JSONObject message = json == null || json.trim().isEmpty() ? new JSONObject() : new JSONObject(json);
            message.put("action", action);
            System.out.println("[scene] -> " + message);
            callApp("invokeApp", message.toString());
        } catch (JSONException e) {
            System.out.println("[scene] bad json: " + e.getMessage());
        }
    }

    static void callApp(String method, String argument) {
        try {
            Class.forName(APP_BRIDGE).getMethod(method, String.class).invoke(null, argument);
        } catch (ClassNotFoundException | NoSuchMethodException | IllegalAccessException e) {
            throw new IllegalStateException("no app bridge " + APP_BRIDGE + "." + method, e);
        } catch (InvocationTargetException e) {
            throw new RuntimeException(e.getCause());
        }
    }
}
