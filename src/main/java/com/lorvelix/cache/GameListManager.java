/*
 * Keeps the most recent game list from the server and answers lookups against it. loadGameList
 * asks GameRoomApi for the list; on a successful result it stores that result and rebuilds
 * gameList from the visible list followed by the hidden list, then hands the result to the
 * caller's UICallBack. getGameList, findGameById and findGameByGroupId all read the stored result,
 * so they return null until a load has succeeded or setGameListResult has been called. The class
 * is a lazily created singleton, and its constructor also fills the two static id lists.
 */
package com.lorvelix.cache;

import com.lorvelix.components.common.network.NetCallback;
import com.lorvelix.components.common.network.UICallBack;
import com.lorvelix.network.http.data.GameRoomApi;
import com.lorvelix.network.http.data.result.GameListInfo;
import com.lorvelix.network.http.data.result.GameListResult;

import java.util.ArrayList;

public class GameListManager {
    private static final String TAG = GameListManager.class.getSimpleName();

    private ArrayList<GameListInfo> gameList = new ArrayList<>();
    private GameListResult gameListResult;
    private GameRoomApi request;

    /**
     * Filled only by the constructor, so this list and secondaryGameIds stay empty until the first
     * getInstance call.
     */
    public static ArrayList<String> primaryGameIds = new ArrayList<>();

    public static ArrayList<String> secondaryGameIds = new ArrayList<>();

    /**
     * Private and reached only through getInstance, so the static lists get their three ids each
     * once rather than once per instance.
     */
    private GameListManager() {
        primaryGameIds.add("3");
        primaryGameIds.add("5");
        primaryGameIds.add("7");

        secondaryGameIds.add("4");
        secondaryGameIds.add("6");
        secondaryGameIds.add("8");
    }

    private static GameListManager obj;
    public static GameListManager getInstance(){
        // Locking on the class object means two threads calling this at the same time still create
        // just one instance.
        synchronized (GameListManager.class){
            if (obj==null){
                obj = new GameListManager();
            }

            return obj;
        }
    }

    public void setGameListResult(GameListResult result) {
        gameListResult = result;
    }

    public GameListResult getGameListResult() {
        return gameListResult;
    }

    /**
     * Returns the visible list straight from the stored result, not the merged gameList field, so
     * hidden games are left out; it returns null when there is no result or no game_list.
     */
    public ArrayList<GameListInfo> getGameList() {
        if (gameListResult != null && gameListResult.game_list != null) {
            return gameListResult.game_list.list;
        }

        return null;
    }

    public void loadGameList (final UICallBack<GameListResult> callback) {
        // One GameRoomApi is created on the first load and reused for every later load.
        if (request == null) {
            request = new GameRoomApi();
        }

        request.getGameList(new NetCallback() {
            @Override
            public void onFailed(Object o) {
                onGameListError((String) o);
            }

            @Override
            public void onSuccess(Object o) {
                onGameListResult((GameListResult) o);
            }

            public void onGameListResult(GameListResult result) {
                // The caller is always told through onSuccess: a null argument means a failed
                // request or a result whose isSuccess is false, and the stored result is kept in
                // that case.
                if (result == null || !result.isSuccess()) {
                    callback.onSuccess(null);
                } else {
                    gameListResult = result;
                    // Cleared before refilling so entries from an earlier load do not pile up; the
                    // visible games go in first and the hidden games follow.
                    gameList.clear();
                    if (gameListResult != null) {
                        if (gameListResult.game_list != null && gameListResult.game_list.list != null) {
                            for (GameListInfo info : gameListResult.game_list.list) {
                                gameList.add(info);
                            }
                        }

                        if (gameListResult.hidden_game_list != null && gameListResult.hidden_game_list.list != null) {
                            for (GameListInfo info : gameListResult.hidden_game_list.list) {
                                gameList.add(info);
                            }
                        }
                    }
                    callback.onSuccess(result);
                }
            }

            public void onGameListError(String s) {
                callback.onSuccess(null);
            }
        });
    }

    /**
     * Searches the visible list first and then the hidden list, so the first match wins; a null
     * gameId matches nothing and yields null.
     */
    public GameListInfo findGameById(String gameId) {
        if (gameListResult == null) return null;

        if (gameListResult.game_list != null && gameListResult.game_list.list != null) {
            for (GameListInfo info : gameListResult.game_list.list) {
                if (info.game_id.equals(gameId)) {
                    return info;
                }
            }
        }

        if (gameListResult.hidden_game_list != null && gameListResult.hidden_game_list.list != null) {
            for (GameListInfo info : gameListResult.hidden_game_list.list) {
                if (info.game_id.equals(gameId)) {
                    return info;
                }
            }
        }

        return null;
    }

    /**
     * Folds related group ids onto one game id before the lookup: "5" or "7" becomes "3", "6" or
     * "8" becomes "4", and any other id is used as given, so findGameByGroupId("7") looks up game
     * "3"; a null groupId throws, since switching on a null String does.
     */
    public GameListInfo findGameByGroupId(String groupId) {
        switch (groupId) {
            case "5":
            case "7":
                groupId = "3";
                break;

            case "6":
            case "8":
                groupId = "4";
                break;
        }

        return findGameById(groupId);
    }
}
