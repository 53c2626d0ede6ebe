/*
 * Builds HTTP requests for game, room, ranking, gift, task and sign-in endpoints and hands each
 * one to RequestManager to run. Two Retrofit proxies are held statically, shared by all instances,
 * and created on first construction against the same home URL. Each public method follows one
 * order: build the Call, often with a JSON body made from its arguments; install on this instance
 * a CommonNetWorkListener naming the success and error types; then pass this instance and the Call
 * to RequestManager. The room methods at the end go through the send and jsonBody helpers instead.
 */
package com.lorvelix.network.http.data;

import okhttp3.MediaType;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import com.lorvelix.components.common.network.CommonNetWorkListener;
import com.lorvelix.components.common.network.NetCallback;
import com.lorvelix.components.common.network.data.BaseResult;
import com.lorvelix.url.UrlConfig;
import com.lorvelix.network.http.RequestManager;
import com.lorvelix.network.http.RestUtility;
import com.lorvelix.network.http.api.ApiDefinitions;
import com.lorvelix.network.http.data.result.BannersResult;
import com.lorvelix.network.http.data.result.GameListResult;
import com.lorvelix.network.http.data.result.GameServerResult;
import com.lorvelix.network.http.data.result.GetLoginAwardResult;
import com.lorvelix.network.http.data.result.GetServerErrorResult;
import com.lorvelix.network.http.data.result.GiftInfoResult;
import com.lorvelix.network.http.data.result.HornorList;
import com.lorvelix.network.http.data.result.LoginAwardResult;
import com.lorvelix.network.http.data.result.LoverDetailList;
import com.lorvelix.network.http.data.result.RankingCharmFlowerResult;
import com.lorvelix.network.http.data.result.RankingListResult;
import com.lorvelix.network.http.data.result.ReceiveGiftFlow;
import com.lorvelix.network.http.data.result.RoomResponseData;
import com.lorvelix.network.http.data.result.SendGiftResult;
import com.lorvelix.network.http.data.result.SimpleGameList;
import com.lorvelix.network.http.data.result.TaskListResult;
import com.lorvelix.network.http.data.result.WatchResult;
import com.lorvelix.network.http.data.result.WerewolfDetail;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;

public class GameRoomApi extends CostBaseResult {
    private static final String TAG = GameRoomApi.class.getSimpleName();

    /**
     * Shared proxy for the general endpoints. It is volatile so that the double-checked creation
     * in the constructor hands other threads a fully built proxy.
     */
    private static volatile com.lorvelix.network.http.api.ApiDefinitions.WerewolfApi service;
    /**
     * Shared proxy for the room rental, follow and edit endpoints. The constructor creates it
     * under the class lock, so concurrent first constructions build it only once.
     */
    private static ApiDefinitions.WerewolfRoomApi roomService;

    /**
     * Constructing any instance makes sure both shared proxies exist, and later instances reuse
     * them. A base URL that UrlConfig returns after the first construction is therefore never
     * used.
     */
    public GameRoomApi() {
        // The unlocked check skips the lock once the proxy exists. The second check inside the
        // lock stops two threads that both saw null from building it twice.
        if (service == null) {
            synchronized (GameRoomApi.class) {
                if (service == null) {
                    service = com.lorvelix.network.http.RestUtility.createService(UrlConfig.getWerewolfHomeUrl(), com.lorvelix.network.http.api.ApiDefinitions.WerewolfApi.class);
                }
            }
        }
        // The room proxy takes the lock on every construction and checks only inside it, which
        // costs one monitor acquisition per instance.
        synchronized (GameRoomApi.class) {
            if (roomService == null) {
                roomService = RestUtility.createService(UrlConfig.getWerewolfHomeUrl(), ApiDefinitions.WerewolfRoomApi.class);
            }
        }
    }

    /**
     * 各种游戏更新
     */
    public Call getSimpleGameList(NetCallback<SimpleGameList, String> callback) {
        JSONObject jsonObject = new JSONObject();
        // The body is {"device":"android"}. If put failed, the exception would only be printed and
        // the object would be sent as it stood.
        try {
            jsonObject.put("device", "android");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // The JSON text is encoded with the platform default charset and wrapped as an
        // application/json body.
        byte[] objectBytes = jsonObject.toString().getBytes();
        RequestBody body = RequestBody.create(MediaType.parse("application/json"), objectBytes);
        Call<ResponseBody> call = service.upgradeGame(body);
        // Success bodies are parsed as SimpleGameList and error bodies as String. The listener is
        // installed before request, which receives this instance.
        setOnNetworkListener(new CommonNetWorkListener<SimpleGameList, String>(callback, SimpleGameList.class, String.class));
        RequestManager.getInstance().request(this, call);
        // Returning the Call lets the caller cancel it through Retrofit.
        return call;
    }


    /**
     * 狼人的荣耀.
     */
    public Call getHornorList(String uid, NetCallback<HornorList, String> callback) {
        // uid is passed unchanged to the honor-list endpoint, and no JSON body is built.
        Call<ResponseBody> call = service.getHonorList(uid);
        setOnNetworkListener(new CommonNetWorkListener<HornorList, String>(callback, HornorList.class, String.class));
        RequestManager.getInstance().request(this, call);
        return call;
    }

    /**
     * 分享结果上报
     */
    public Call submitStringPair(String key, String value, NetCallback<BaseResult, String> callback) {
        // key and value go unchanged as the two arguments of the share-reward endpoint. The reply
        // is parsed only as a BaseResult.
        Call<ResponseBody> call = service.awardShareGold(key, value);
        setOnNetworkListener(new CommonNetWorkListener<BaseResult, String>(callback, BaseResult.class, String.class));
        RequestManager.getInstance().request(this, call);
        return call;
    }

    /**
     * 获取游戏列表.
     */
    public Call getGameList(NetCallback<GameListResult, String> callback) {
        Call<ResponseBody> call = service.getGameList();
        setOnNetworkListener(new CommonNetWorkListener<GameListResult, String>(callback, GameListResult.class, String.class));
        RequestManager.getInstance().request(this, call);
        return call;
    }

    /**
     *推荐房间列表
     */
    public Call getRoomList(int offset,int count,NetCallback<RoomResponseData, String> callback){
        // LinkedHashMap keeps insertion order, so the parameters are iterated in the order they
        // were put.
        LinkedHashMap<String, String> map = new LinkedHashMap<>();
        map.put("offset", String.valueOf(offset));
        Call<ResponseBody> call = service.getFocusList(map);
        setOnNetworkListener(new CommonNetWorkListener<RoomResponseData, String>(callback, RoomResponseData.class, String.class));
        RequestManager.getInstance().request(this, call);
        return call;
    }

    /**
     * 分页房间列表
     */
    public Call getRoomListPage(int offset,int count,NetCallback<RoomResponseData, String> callback) {
        // Same map shape as getRoomList, but sent to the visitRoom endpoint.
        LinkedHashMap<String, String> map = new LinkedHashMap<>();
        map.put("offset", String.valueOf(offset));
        Call<ResponseBody> call = service.visitRoom(map);
        setOnNetworkListener(new CommonNetWorkListener<RoomResponseData, String>(callback, RoomResponseData.class, String.class));
        RequestManager.getInstance().request(this, call);
        return call;
    }


    /**
     * 根据roomId获取房间信息
     */
    public Call getRoomsById(String roomId,NetCallback<RoomResponseData, String> callback){
        // Wraps the single id in a one-element list so that both lookups share one request path.
        // For roomId "42" the body becomes ["42"].
        List<String> ids = new ArrayList<>();
        ids.add(roomId);
        return getRoomsByIdList(ids, callback);
    }

    /**
     * 根据roomId IdList批量获取房间信息
     */
    public Call getRoomsByIdList(List<String> ids,NetCallback<RoomResponseData, String> callback){
        // JSONArray takes the list's strings in order. An empty list gives the body [].
        JSONArray jsonObject = new JSONArray(ids);
        byte[] objectBytes = jsonObject.toString().getBytes();
        RequestBody body = RequestBody.create(MediaType.parse("application/json"), objectBytes);
        Call<ResponseBody> call = service.getRoomInfos(body);
        setOnNetworkListener(new CommonNetWorkListener<RoomResponseData, String>(callback, RoomResponseData.class, String.class));
        RequestManager.getInstance().request(this, call);
        return call;
    }

    /**
     * 获取礼物信息列表
     */
    public Call getGiftInfo(NetCallback<GiftInfoResult, String> callback) {
        Call<ResponseBody> call = service.getGiftList();
        setOnNetworkListener(new CommonNetWorkListener<GiftInfoResult, String>(callback, GiftInfoResult.class, String.class));
        RequestManager.getInstance().request(this, call);
        return call;
    }

    /**
     * 获取游戏服务器信息
     */
    public Call getGameServer(String roomId, NetCallback<GameServerResult, String> callback) {
        JSONObject jsonObject = new JSONObject();
        try {
            // A null roomId makes org.json drop the key, so the body would be {}.
            jsonObject.put("roomid", roomId);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        byte[] objectBytes = jsonObject.toString().getBytes();
        RequestBody body = RequestBody.create(MediaType.parse("application/json"), objectBytes);
        Call<ResponseBody> call = service.checkRoom(body);
        // Failures here are parsed as String, whereas getGameServerOne and getGameServerTwo parse
        // them as GetServerErrorResult.
        setOnNetworkListener(new CommonNetWorkListener<GameServerResult, String>(callback, GameServerResult.class, String.class));
        RequestManager.getInstance().request(this, call);
        return call;
    }

    /**
     * 送礼
     */
    public Call sendGift(String toJid,String number,long giftId, NetCallback<SendGiftResult, BaseResult> callback) {
        // Example: toJid "u1", number "3" and giftId 7 give
        // {"to_jid":"u1","number":"3","gift_id":7}. number stays a JSON string while gift_id is a
        // JSON number.
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("to_jid", toJid);
            jsonObject.put("number", number);
            jsonObject.put("gift_id", giftId);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        byte[] objectBytes = jsonObject.toString().getBytes();
        RequestBody body = RequestBody.create(MediaType.parse("application/json"), objectBytes);
        Call<ResponseBody> call = service.giveGift(body);
        // Errors are parsed as BaseResult rather than String, so the callback's failure side
        // receives a structured result.
        setOnNetworkListener(new CommonNetWorkListener<SendGiftResult, BaseResult>(callback, SendGiftResult.class, BaseResult.class));
        RequestManager.getInstance().request(this, call);
        return call;
    }

    /**
     * 送礼
     */
    public Call sendGiftCount(int count,String toJid,int giftId, NetCallback<SendGiftResult, BaseResult> callback) {
        // Uses the same giveGift endpoint as sendGift. Here the amount goes under "count" as a
        // JSON number and gift_id comes from an int, so each body carries either "count" or
        // "number", never both.
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("count", count);
            jsonObject.put("to_jid", toJid);
            jsonObject.put("gift_id", giftId);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        byte[] objectBytes = jsonObject.toString().getBytes();
        RequestBody body = RequestBody.create(MediaType.parse("application/json"), objectBytes);
        Call<ResponseBody> call = service.giveGift(body);
        setOnNetworkListener(new CommonNetWorkListener<SendGiftResult, BaseResult>(callback, SendGiftResult.class, BaseResult.class));
        RequestManager.getInstance().request(this, call);
        return call;
    }

    /**
     * Asks for game servers on getGameServers with type fixed at 1. Failures are parsed as
     * GetServerErrorResult instead of String.
     */
    public Call getGameServerOne(String roomId, NetCallback<GameServerResult, GetServerErrorResult> callback){
        int type=1;
        Call<ResponseBody> call = service.getGameServers(roomId, type);
        setOnNetworkListener(new CommonNetWorkListener<GameServerResult, GetServerErrorResult>(callback, GameServerResult.class, GetServerErrorResult.class));
        RequestManager.getInstance().request(this, call);
        return call;
    }

    /**
     * Counterpart of getGameServerOne, using type 2 on the getRoomGameServers endpoint with the
     * same success and error types.
     */
    public Call getGameServerTwo(String roomId, NetCallback<GameServerResult, GetServerErrorResult> callback){
        int type=2;
        Call<ResponseBody> call = service.getRoomGameServers(roomId, type);
        setOnNetworkListener(new CommonNetWorkListener<GameServerResult, GetServerErrorResult>(callback, GameServerResult.class, GetServerErrorResult.class));
        RequestManager.getInstance().request(this, call);
        return call;
    }

    /**
     *获取一个用户的游戏数据
     */
    public Call getWerewolfDetail(String uid,int gameId,NetCallback<WerewolfDetail, String> callback){
        // uid and gameId go as separate arguments to the user-stat endpoint.
        Call<ResponseBody> call = service.getUserStat(uid, gameId);
        setOnNetworkListener(new CommonNetWorkListener<WerewolfDetail, String>(callback, WerewolfDetail.class, String.class));
        RequestManager.getInstance().request(this, call);
        return call;
    }

    /**
     * 互动榜
     */
    public Call getRankingList(int type,int gender,int limit,NetCallback<RankingListResult, String> callback){
        // type, gender and limit are forwarded to getForbes in that order.
        Call<ResponseBody> call = service.getForbes(type, gender, limit);
        setOnNetworkListener(new CommonNetWorkListener<RankingListResult, String>(callback, RankingListResult.class, String.class));
        RequestManager.getInstance().request(this, call);
        return call;
    }

    /**
     * 互动榜 按照 角色
     */
    public Call getRankingListByType(int type,int gender,int limit,NetCallback<RankingListResult, String> callback){
        // Same three arguments and result type as getRankingList, sent to getRoleData instead.
        Call<ResponseBody> call = service.getRoleData(type, gender, limit);
        setOnNetworkListener(new CommonNetWorkListener<RankingListResult, String>(callback, RankingListResult.class, String.class));
        RequestManager.getInstance().request(this, call);
        return call;
    }

    /**
     * 排行榜分页请求.
     */
    public Call getRankingListPage(int type,int offset,NetCallback<RankingListResult, String> callback){
        // offset selects the page, and type and offset are forwarded to getRank.
        Call<ResponseBody> call = service.getRank(type, offset);
        setOnNetworkListener(new CommonNetWorkListener<RankingListResult, String>(callback, RankingListResult.class, String.class));
        RequestManager.getInstance().request(this, call);
        return call;
    }

    /**
     *互动榜排行榜
     */
    public Call getRankingListWithPeriod(int gender,int periodType,int limit,NetCallback<RankingListResult, String> callback){
        // Passes gender, periodType and limit to getCharmData and parses the reply as
        // RankingListResult.
        Call<ResponseBody> call = service.getCharmData(gender, periodType, limit);
        setOnNetworkListener(new CommonNetWorkListener<RankingListResult, String>(callback, RankingListResult.class, String.class));
        RequestManager.getInstance().request(this, call);
        return call;
    }

    /**
     *互动榜魅力排行榜
     */
    public Call getCharmFlowerRanking(int gender,int limit,int periodType,NetCallback<RankingCharmFlowerResult, String> callback){
        // Uses the same getCharmData endpoint as getRankingListWithPeriod, forwarding gender,
        // limit and periodType in that order. The reply is parsed as RankingCharmFlowerResult.
        Call<ResponseBody> call = service.getCharmData(gender, limit, periodType);
        setOnNetworkListener(new CommonNetWorkListener<RankingCharmFlowerResult, String>(callback, RankingCharmFlowerResult.class, String.class));
        RequestManager.getInstance().request(this, call);
        return call;
    }

    /**
     * 获取用户的收礼流
     */
    public Call getReceiveGiftFlow(String uid,NetCallback<ReceiveGiftFlow, String> callback){
        Call<ResponseBody> call = service.getGiftFlow(uid);
        setOnNetworkListener(new CommonNetWorkListener<ReceiveGiftFlow, String>(callback, ReceiveGiftFlow.class, String.class));
        RequestManager.getInstance().request(this, call);
        return call;
    }

    /**
     *
     * @description 获取心上人详情
     * @param jid    用户jid
     * @param callback 回调
     */
    public Call getLoverDetail(String jid,NetCallback<LoverDetailList, String> callback){
        // The jid is the only argument of getBelovedGifts.
        Call<ResponseBody> call = service.getBelovedGifts(jid);
        setOnNetworkListener(new CommonNetWorkListener<LoverDetailList, String>(callback, LoverDetailList.class, String.class));
        RequestManager.getInstance().request(this, call);
        return call;
    }

    /**
     * 任务列表
     */
    public Call getTaskList(String uid,NetCallback<TaskListResult, String> callback) {
        Call<ResponseBody> call = service.getTaskList();
        setOnNetworkListener(new CommonNetWorkListener<TaskListResult, String>(callback, TaskListResult.class, String.class));
        RequestManager.getInstance().request(this, call);
        return call;
    }

    /**
     * 广告条
     */
    public Call getBanners(NetCallback<BannersResult, String> callback){
        Call<ResponseBody> call = service.getBannerList();
        setOnNetworkListener(new CommonNetWorkListener<BannersResult, String>(callback, BannersResult.class, String.class));
        RequestManager.getInstance().request(this, call);
        return call;
    }

    /**
     * 任务领奖
     * @param type 是否分享
     */
    public Call submitTaskShare(long taskSn, int type, NetCallback<BaseResult, String> callback) {
        // Example: taskSn 1001 and type 1 give {"task_sn":1001,"is_share":1}. The flag is sent as
        // an int exactly as passed.
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("task_sn", taskSn);
            jsonObject.put("is_share", type);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        byte[] objectBytes = jsonObject.toString().getBytes();
        RequestBody body = RequestBody.create(MediaType.parse("application/json"), objectBytes);
        // Goes to updateTask, whereas submitTask sends the same task_sn key to awardTask.
        Call<ResponseBody> call = service.updateTask(body);
        setOnNetworkListener(new CommonNetWorkListener<BaseResult, String>(callback, BaseResult.class, String.class));
        RequestManager.getInstance().request(this, call);
        return call;
    }

    /**
     * 任务领奖
     */
    public Call submitTask(long taskSn, NetCallback<BaseResult, String> callback) {
        // The body holds only task_sn, for example {"task_sn":1001}.
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("task_sn", taskSn);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        byte[] objectBytes = jsonObject.toString().getBytes();
        RequestBody body = RequestBody.create(MediaType.parse("application/json"), objectBytes);
        Call<ResponseBody> call = service.awardTask(body);
        setOnNetworkListener(new CommonNetWorkListener<BaseResult, String>(callback, BaseResult.class, String.class));
        RequestManager.getInstance().request(this, call);
        return call;
    }

    /**
     * 获取签到数据
     */
    public Call getLoginAward(NetCallback<LoginAwardResult, String> callback) {
        Call<ResponseBody> call = service.getSignInData();
        setOnNetworkListener(new CommonNetWorkListener<LoginAwardResult, String>(callback, LoginAwardResult.class, String.class));
        RequestManager.getInstance().request(this, call);
        return call;
    }

    /**
     * 领取签到奖励
     */
    public Call claimLoginAward(int day, NetCallback<GetLoginAwardResult, String> callback) {
        JSONObject jsonObject = new JSONObject();
        try {
            // Example: day 3 gives {"day":3}. The value is not range-checked before sending.
            jsonObject.put("day", day);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        byte[] objectBytes = jsonObject.toString().getBytes();
        RequestBody body = RequestBody.create(MediaType.parse("application/json"), objectBytes);
        Call<ResponseBody> call = service.awardSignIn(body);
        // Success is parsed as GetLoginAwardResult, a different type from the LoginAwardResult
        // that getLoginAward uses.
        setOnNetworkListener(new CommonNetWorkListener<GetLoginAwardResult, String>(callback, GetLoginAwardResult.class, String.class));
        RequestManager.getInstance().request(this, call);
        return call;
    }

    /**
     * Room calls: rent a room, follow it, edit it, list rooms to watch.
     */
    public Call createRoom(String type, String pwd, String name, NetCallback<GameServerResult, String> callback) {
        // jsonBody takes alternating key and value arguments. send receives the room Call together
        // with the callback and GameServerResult.class, and its return value goes back to the
        // caller.
        return send(roomService.rentRoom(jsonBody("type", type, "pwd", pwd, "name", name)), callback, GameServerResult.class);
    }

    public Call recreateRoom(String gameId, String roomId, String pwd, NetCallback<GameServerResult, String> callback) {
        // Reuses the rentRoom endpoint with game_id and room_id in place of type and name, so one
        // endpoint serves both creating and re-creating a room.
        return send(roomService.rentRoom(jsonBody("game_id", gameId, "room_id", roomId, "pwd", pwd)), callback, GameServerResult.class);
    }

    public Call followRoom(long roomId, NetCallback<BaseResult, String> callback) {
        // The room id is a long here, while updateRoomField and updateRoomFields take it as a
        // String.
        return send(roomService.focusRoom(jsonBody("room_id", roomId)), callback, BaseResult.class);
    }

    public Call unfollowRoom(long roomId, NetCallback<BaseResult, String> callback) {
        // Mirrors followRoom on the unfocusRoom endpoint with the same room_id body.
        return send(roomService.unfocusRoom(jsonBody("room_id", roomId)), callback, BaseResult.class);
    }

    public Call updateRoomField(String roomId, String key, String value, NetCallback<BaseResult, String> callback) {
        // The caller chooses key, so one method can send any single field next to room_id.
        return send(roomService.updateRoom(jsonBody("room_id", roomId, key, value)), callback, BaseResult.class);
    }

    public Call updateRoomFields(String roomId, String[] keys, String[] values, NetCallback<BaseResult, String> callback) {
        // Two slots per key plus two for room_id. For example, keys {"name","pwd"} give six slots:
        // [room_id, id, name, v0, pwd, v1]. values needs at least keys.length entries or the loop
        // throws ArrayIndexOutOfBoundsException, extra values are ignored, and a null keys array
        // throws NullPointerException here.
        Object[] pairs = new Object[keys.length * 2 + 2];
        pairs[0] = "room_id";
        pairs[1] = roomId;
        for (int i = 0; i < keys.length; i++) {
            // Pair i goes to index 2i+2 and 2i+3, after the room_id pair. For i = 1 that is slots
            // 4 and 5.
            pairs[i * 2 + 2] = keys[i];
            pairs[i * 2 + 3] = values[i];
        }
        return send(roomService.updateRoom(jsonBody(pairs)), callback, BaseResult.class);
    }

    public Call getWatchRooms(int type, int offset, int limit, NetCallback<WatchResult, String> callback) {
        // type, offset and limit are passed to getRoomList on the room proxy, with WatchResult as
        // the result class.
        return send(roomService.getRoomList(type, offset, limit), callback, WatchResult.class);
    }
}
