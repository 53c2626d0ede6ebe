/*
 * Declares the Retrofit endpoint interfaces, grouped by backend area. They cover account and
 * social actions, member and friend lookups, blacklists, game rooms and statistics, groups,
 * trading, message dispatch, geocoding, OAuth token calls and free-form URL calls. Every method
 * returns Call<ResponseBody>, so responses arrive as raw bodies and callers parse them. Instances
 * come from a Retrofit builder such as RestUtility.createService, which supplies the base URL.
 * Paths without a leading slash resolve under that base URL's path, while paths starting with "/"
 * replace it and resolve from the host root.
 */
package com.lorvelix.network.http.api;

import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import java.util.LinkedHashMap;
import java.util.Map;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.DELETE;
import retrofit2.http.GET;
import retrofit2.http.HeaderMap;
import retrofit2.http.POST;
import retrofit2.http.PUT;
import retrofit2.http.Path;
import retrofit2.http.Query;
import retrofit2.http.QueryMap;
import retrofit2.http.Url;

public class ApiDefinitions {
    /**
     * Account lifecycle, profile binding, moments, user lists and groups. POST endpoints take a
     * prebuilt RequestBody, which Retrofit sends unchanged with that body's own content type.
     */
    public interface UserApi {

        /**
         * Registration is split over two endpoints, step1 and step2, each called with its own
         * body.
         */
        @POST("api/members/reg/step1")
        Call<ResponseBody> registerStep1(@Body RequestBody body);

        @POST("api/members/reg/step2")
        Call<ResponseBody> registerStep2(@Body RequestBody body);

        @POST("api/members/login/login")
        Call<ResponseBody> login(@Body RequestBody body);

        @POST("api/members/login/thirdlogin")
        Call<ResponseBody> thirdPartyLogin(@Body RequestBody body);

        /**
         * device_source is sent as a query parameter; a null value makes Retrofit leave it out of
         * the URL.
         */
        @GET("api/members/app/version")
        Call<ResponseBody> getAppVersion(
                @Query("device_source") String deviceSource
        );

        @GET("api/members/app/h5module")
        Call<ResponseBody> getH5Module();

        @POST("api/web/share/callback")
        Call<ResponseBody> shareCallback(@Body RequestBody body);

        @GET("api/web/share/inviteurl")
        Call<ResponseBody> getInviteUrl(
                @Query("share_type") int share_type,
                @Query("group_id") long group_id
        );

        @GET("api/web/invite/list")
        Call<ResponseBody> getInviteList();

        @POST("api/members/feedback/advise")
        Call<ResponseBody> sendFeedback(@Body RequestBody body);

        @GET("api/members/setting/info")
        Call<ResponseBody> getSettings();

        @POST("api/members/resetpwd/step1")
        Call<ResponseBody> resetPassword(@Body RequestBody body);

        @POST("api/members/user/update")
        Call<ResponseBody> updateUser(@Body RequestBody body);

        @POST("api/members/user/bindmobile")
        Call<ResponseBody> bindMobile(@Body RequestBody body);

        @POST("api/members/user/bindcompany")
        Call<ResponseBody> bindCompany(@Body RequestBody body);

        @POST("api/members/user/changepwd")
        Call<ResponseBody> changePassword(@Body RequestBody body);

        @POST("api/members/user/bindweixin")
        Call<ResponseBody> bindWeixin(@Body RequestBody body);

        @POST("api/members/user/bindusername")
        Call<ResponseBody> bindUsername(@Body RequestBody body);

        /**
         * Retrofit URL-encodes path values, so a jid or id containing a space or "/" stays within
         * one segment. Example: ("a b", "7") yields moment/good/a%20b/7.
         */
        @POST("api/members/moment/good/{moment_jid}/{moment_id}")
        Call<ResponseBody> likeMoment(
                @Path("moment_jid") String moment_jid,
                @Path("moment_id") String moment_id,
                @Body RequestBody body
        );

        @POST("api/members/moment/comment/{moment_jid}/{moment_id}")
        Call<ResponseBody> commentMoment(
                @Path("moment_jid") String moment_jid,
                @Path("moment_id") String moment_id,
                @Body RequestBody body
        );

        /**
         * Uses PUT, while most write calls in this interface use POST.
         */
        @PUT("api/members/moment/publish")
        Call<ResponseBody> publishMoment(@Body RequestBody body);

        @GET("api/members/friends/momentlist")
        Call<ResponseBody> getMomentList();

        @GET("api/members/user/newlist")
        Call<ResponseBody> getNewUsers();

        @GET("api/members/user/hotlist")
        Call<ResponseBody> getHotUsers();

        /**
         * Boxed Double lets callers pass null, in which case Retrofit omits lat or lng from the
         * query.
         */
        @GET("api/members/user/nearby/list")
        Call<ResponseBody> getNearbyUsers(
                @Query("lat") Double lat,
                @Query("lng") Double lng
        );

        @POST("api/members/company/agree")
        Call<ResponseBody> agreeCompany(@Body RequestBody body);

        @POST("api/members/group/add")
        Call<ResponseBody> addGroup(@Body RequestBody body);

        @POST("api/members/group/update")
        Call<ResponseBody> updateGroup(@Body RequestBody body);

        /**
         * Hits the same path as GroupApi.quitGroupMember.
         */
        @POST("api/members/group/memberquit")
        Call<ResponseBody> quitGroup(@Body RequestBody body);

    }

    /**
     * OAuth2 token calls whose fixed query values are written into the relative path. Retrofit
     * appends the annotated parameter after them, giving for example
     * ...&grant_type=refresh_token&refresh_token=<value>. The service must be built with the OAuth
     * host as its base URL.
     */
    public interface WeixinApi {
        @GET("oauth2/refresh_token?appid=YOUR_WECHAT_APP_ID&grant_type=refresh_token")
        Call<ResponseBody> refreshAccessToken(@Query("refresh_token") String refresh_token);

        @GET("oauth2/access_token?appid=YOUR_WECHAT_APP_ID"
                + "&secret=YOUR_WECHAT_APP_SECRET"
                + "&grant_type=authorization_code")
        Call<ResponseBody> getAccessToken(@Query("code") String code);
    }

    /**
     * The leading slash makes the geocoder path resolve from the host root. The LinkedHashMap
     * keeps the caller's insertion order in the query string.
     */
    public interface MapApi {
        @GET("/geocoder/v2/")
        Call<ResponseBody> geocode(@QueryMap LinkedHashMap<String, String> params);
    }

    /**
     * Lookups and edits of other members, companies, buildings, friends, reports and the
     * blacklist.
     */
    public interface MemberApi {

        @GET("api/members/user/detail/{jid}")
        Call<ResponseBody> getUserDetail(@Path("jid") String jid);

        @POST("api/members/user/infos")
        Call<ResponseBody> getUserInfos(@Body RequestBody body);

        @GET("api/members/user/search")
        Call<ResponseBody> searchUsers(@Query("query") String query);

        @GET("api/members/company/search")
        Call<ResponseBody> searchCompanies(@Query("query") String query);

        @GET("api/members/company/near")
        Call<ResponseBody> getNearCompanies();

        @GET("api/members/build/search")
        Call<ResponseBody> searchBuildings(@Query("query") String query);

        @GET("api/members/build/near")
        Call<ResponseBody> getNearBuildings(@Query("company_id") int company_id);

        @POST("api/members/build/add")
        Call<ResponseBody> addBuilding(@Body RequestBody body);

        @POST("api/members/company/add")
        Call<ResponseBody> addCompany(@Body RequestBody body);

        /**
         * Sends mobile, from and type as query parameters in that order; any null argument is left
         * out.
         */
        @GET("api/members/reg/authcode")
        Call<ResponseBody> getAuthCode(
                @Query("mobile") String mobile,
                @Query("from") String from,
                @Query("type") String type
        );

        /**
         * Paged by offset and limit; flag is passed through unchanged.
         */
        @GET("api/members/friends/list")
        Call<ResponseBody> getFriendsList(
                @Query("jid") String jid,
                @Query("flag") int flag,
                @Query("offset") int offset,
                @Query("limit") int limit
        );

        @POST("api/members/friends/add")
        Call<ResponseBody> addFriend(@Body RequestBody body);

        @POST("api/members/friends/approve")
        Call<ResponseBody> approveFriend(@Body RequestBody body);

        @POST("api/members/friends/delete")
        Call<ResponseBody> deleteFriend(@Body RequestBody body);

        @POST("api/members/friends/update")
        Call<ResponseBody> updateFriend(@Body RequestBody body);

        @POST("api/members/report/add")
        Call<ResponseBody> reportUser(@Body RequestBody body);

        @POST("api/members/blacklist/add")
        Call<ResponseBody> addToBlacklist(@Body RequestBody body);

        @POST("api/members/blacklist/cancel")
        Call<ResponseBody> removeFromBlacklist(@Body RequestBody body);

        @GET("api/members/blacklist/list")
        Call<ResponseBody> getBlacklist(@Query("flag") int flag);
    }

    /**
     * This root-relative path ignores any path part of the base URL.
     */
    public interface DiscoverApi {
        @GET("/api/happy/discover/rank")
        Call<ResponseBody> getDiscoverRank();
    }

    /**
     * Room endpoints whose paths are all root-relative. WerewolfApi paths, by contrast, resolve
     * under the base URL's path, even where both share the api/werewolf/room prefix.
     */
    public interface WerewolfRoomApi {

        @GET("/api/werewolf/room/list")
        Call<ResponseBody> getRoomList(
                @Query("type") int type,
                @Query("offset") int offset,
                @Query("limit") int limit
        );

        /**
         * roomid is a long here, while some other room lookups take room_id as a String.
         */
        @GET("/api/werewolf/room/followers")
        Call<ResponseBody> getRoomFollowers(
                @Query("roomid") long roomid,
                @Query("offset") int offset,
                @Query("limit") int limit
        );

        @POST("/api/werewolf/room/focus")
        Call<ResponseBody> focusRoom(@Body RequestBody body);

        @POST("/api/werewolf/room/unfocus")
        Call<ResponseBody> unfocusRoom(@Body RequestBody body);

        @GET("/api/werewolf/room/nearby")
        Call<ResponseBody> getNearbyRooms(
                @Query("lat") Double lat,
                @Query("lng") Double lng
        );

        @POST("/api/werewolf/room/update")
        Call<ResponseBody> updateRoom(@Body RequestBody body);

        @GET("/api/werewolf/room/hot")
        Call<ResponseBody> getHotRooms();

        @POST("/api/werewolf/room/kick")
        Call<ResponseBody> kickFromRoom(@Body RequestBody body);

        @POST("/api/werewolf/room/rent")
        Call<ResponseBody> rentRoom(@Body RequestBody body);
    }

    /**
     * Leaderboards, player stats, room checks, game server lookup, gifts, honors, banners, tasks
     * and sign-in rewards. The list calls are paged by offset and limit.
     */
    public interface WerewolfApi {

        @GET("api/werewolf/data/rank")
        Call<ResponseBody> getRank(
                @Query("offset") int offset,
                @Query("limit") int limit
        );

        @GET("api/werewolf/data/charm")
        Call<ResponseBody> getCharmData(
                @Query("type") int type,
                @Query("offset") int offset,
                @Query("limit") int limit
        );

        @GET("api/werewolf/data/forbes")
        Call<ResponseBody> getForbes(
                @Query("type") int type,
                @Query("offset") int offset,
                @Query("limit") int limit
        );

        @GET("api/werewolf/data/role")
        Call<ResponseBody> getRoleData(
                @Query("type") int type,
                @Query("offset") int offset,
                @Query("limit") int limit
        );

        @GET("api/werewolf/data/stat/{jid}")
        Call<ResponseBody> getUserStat(
                @Path("jid") String jid,
                @Query("type") int type
        );

        @POST("api/werewolf/room/checkRoom")
        Call<ResponseBody> checkRoom(@Body RequestBody body);

        @POST("api/werewolf/room/infos")
        Call<ResponseBody> getRoomInfos(@Body RequestBody body);

        /**
         * Query parameters come from the map in insertion order; a null value in the map makes
         * Retrofit throw while building the request.
         */
        @GET("api/werewolf/room/focuslist")
        Call<ResponseBody> getFocusList(@QueryMap LinkedHashMap<String, String> params);

        @GET("api/werewolf/room/visit")
        Call<ResponseBody> visitRoom(@QueryMap LinkedHashMap<String, String> params);

        /**
         * Both server lookups hit the same path: this one sends game_id and the next one sends
         * room_id, each together with type.
         */
        @GET("api/werewolf/game/servers")
        Call<ResponseBody> getGameServers(
                @Query("game_id") String game_id,
                @Query("type") int type
        );

        @GET("api/werewolf/game/servers")
        Call<ResponseBody> getRoomGameServers(
                @Query("room_id") String room_id,
                @Query("type") int type
        );

        @GET("api/werewolf/gift/list")
        Call<ResponseBody> getGiftList();

        @POST("api/werewolf/gift/give")
        Call<ResponseBody> giveGift(@Body RequestBody body);

        @GET("api/werewolf/gift/flow/{jid}")
        Call<ResponseBody> getGiftFlow(@Path("jid") String jid);

        @GET("api/werewolf/gift/beloved/{jid}")
        Call<ResponseBody> getBelovedGifts(@Path("jid") String jid);

        @POST("api/werewolf/game/upgrade")
        Call<ResponseBody> upgradeGame(@Body RequestBody body);

        @GET("api/werewolf/game/list")
        Call<ResponseBody> getGameList();

        @GET("api/werewolf/honor/list/{jid}")
        Call<ResponseBody> getHonorList(@Path("jid") String jid);

        @GET("api/werewolf/banner/list")
        Call<ResponseBody> getBannerList();

        /**
         * Uses PUT, unlike the other write calls in this interface.
         */
        @PUT("api/werewolf/signin/award")
        Call<ResponseBody> awardSignIn(@Body RequestBody body);

        /**
         * Sits under api/web rather than api/werewolf, though it is declared alongside the game
         * calls.
         */
        @GET("api/web/market/awardsharegold")
        Call<ResponseBody> awardShareGold(@Query("honor") String honor,
                                @Query("room_id") String room_id);

        @GET("api/werewolf/task/list")
        Call<ResponseBody> getTaskList();

        @GET("api/werewolf/signin/data")
        Call<ResponseBody> getSignInData();

        @POST("api/werewolf/task/award")
        Call<ResponseBody> awardTask(@Body RequestBody body);

        @POST("api/werewolf/task/update")
        Call<ResponseBody> updateTask(@Body RequestBody body);
    }

    /**
     * Group listing and membership management, keyed by group_id passed as a String.
     */
    public interface GroupApi {

        @GET("api/members/group/list")
        Call<ResponseBody> getGroupList();

        @GET("api/members/group/info")
        Call<ResponseBody> getGroupInfo(@Query("group_id") String group_id);

        @GET("api/members/group/memberlist")
        Call<ResponseBody> getGroupMembers(@Query("group_id") String group_id);

        @POST("api/members/group/memberadd")
        Call<ResponseBody> addGroupMember(@Body RequestBody body);

        @POST("api/members/group/memberdelete")
        Call<ResponseBody> deleteGroupMember(@Body RequestBody body);

        @POST("api/members/group/memberquit")
        Call<ResponseBody> quitGroupMember(@Body RequestBody body);

        @GET("api/members/group/candidatelist")
        Call<ResponseBody> getCandidateList(@Query("group_id") String group_id);

        @POST("api/members/group/setpriv")
        Call<ResponseBody> setGroupPrivilege(@Body RequestBody body);
    }

    /**
     * The relative path starts with a numeric segment under the base URL. The three query values
     * are added to the URL, and the body is sent unchanged.
     */
    public interface ImApi {

        @POST("1004/im/dispatch")
        Call<ResponseBody> dispatchIm(
                @Query("pt") String pt,
                @Query("dt") String dt,
                @Query("sv") String sv,
                @Body RequestBody body
        );
    }

    /**
     * Goods listings. The build, company and friend feeds take free-form query maps, while the
     * group feed uses fixed group_id, type and page parameters.
     */
    public interface TradeGoodsApi {

        @GET("api/trade/goods/build")
        Call<ResponseBody> getBuildGoods(@QueryMap LinkedHashMap<String, String> params);

        @GET("api/trade/goods/company")
        Call<ResponseBody> getCompanyGoods(@QueryMap LinkedHashMap<String, String> params);

        @GET("api/trade/goods/friend")
        Call<ResponseBody> getFriendGoods(@QueryMap LinkedHashMap<String, String> params);

        @GET("api/trade/goods/group")
        Call<ResponseBody> getGoodsGroup(@Query("group_id") long group_id,
                               @Query("type") int type,
                               @Query("page") int page);

        @GET("api/trade/channel/list")
        Call<ResponseBody> getChannels();
    }

    public interface UrlApi {
        @GET
        Call<ResponseBody> getUrl(@Url String url, @HeaderMap Map<String, String> headers);

        @PUT
        Call<ResponseBody> putUrl(@Url String url, @Body String requestBody, @HeaderMap Map<String, String> headers);

        @DELETE
        Call<ResponseBody> deleteUrl(@Url String url, @HeaderMap Map<String, String> headers);

        @POST
        Call<ResponseBody> postUrl(@Url String url, @Body String requestBody, @HeaderMap Map<String, String> headers);
    }

    /**
     * Wish endpoints; reads use GET, and addWish uses PUT.
     */
    public interface TradeWishApi {
        @GET("api/trade/wish/hotwish")
        Call<ResponseBody> getHotWishes();

        @GET("api/trade/wish/searchwish")
        Call<ResponseBody> searchWishes(@Query("query") String query);

        @PUT("api/trade/wish/addwish")
        Call<ResponseBody> addWish(@Body RequestBody body);
    }
}
