package com.lorvelix.network.http.api;

import b.aa;
import b.ac;

import java.util.LinkedHashMap;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.DELETE;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.PUT;
import retrofit2.http.Path;
import retrofit2.http.Query;
import retrofit2.http.QueryMap;
import retrofit2.http.Url;

public class ApiDefinitions {
    public interface UserApi {

        @POST("api/members/reg/step1")
        Call<ac> registerStep1(@Body aa body);

        @POST("api/members/reg/step2")
        Call<ac> registerStep2(@Body aa body);

        @POST("api/members/login/login")
        Call<ac> login(@Body aa body);

        @POST("api/members/login/thirdlogin")
        Call<ac> thirdPartyLogin(@Body aa body);

        @GET("api/members/app/version")
        Call<ac> getAppVersion(
                @Query("device_source") String deviceSource
        );

        @GET("api/members/app/h5module")
        Call<ac> getH5Module();

        @POST("api/web/share/callback")
        Call<ac> shareCallback(@Body aa body);

        @GET("api/web/share/inviteurl")
        Call<ac> getInviteUrl(
                @Query("share_type") int share_type,
                @Query("group_id") long group_id
        );

        @GET("api/web/invite/list")
        Call<ac> getInviteList();

        @POST("api/members/feedback/advise")
        Call<ac> sendFeedback(@Body aa body);

        @GET("api/members/setting/info")
        Call<ac> getSettings();

        @POST("api/members/resetpwd/step1")
        Call<ac> resetPassword(@Body aa body);

        @POST("api/members/user/update")
        Call<ac> updateUser(@Body aa body);

        @POST("api/members/user/bindmobile")
        Call<ac> bindMobile(@Body aa body);

        @POST("api/members/user/bindcompany")
        Call<ac> bindCompany(@Body aa body);

        @POST("api/members/user/changepwd")
        Call<ac> changePassword(@Body aa body);

        @POST("api/members/user/bindweixin")
        Call<ac> bindWeixin(@Body aa body);

        @POST("api/members/user/bindusername")
        Call<ac> bindUsername(@Body aa body);

        @POST("api/members/moment/good/{moment_jid}/{moment_id}")
        Call<ac> likeMoment(
                @Path("moment_jid") String moment_jid,
                @Path("moment_id") String moment_id,
                @Body aa body
        );

        @POST("api/members/moment/comment/{moment_jid}/{moment_id}")
        Call<ac> commentMoment(
                @Path("moment_jid") String moment_jid,
                @Path("moment_id") String moment_id,
                @Body aa body
        );

        @PUT("api/members/moment/publish")
        Call<ac> publishMoment(@Body aa body);

        @GET("api/members/friends/momentlist")
        Call<ac> getMomentList();

        @GET("api/members/user/newlist")
        Call<ac> getNewUsers();

        @GET("api/members/user/hotlist")
        Call<ac> getHotUsers();

        @GET("api/members/user/nearby/list")
        Call<ac> getNearbyUsers(
                @Query("lat") Double lat,
                @Query("lng") Double lng
        );

        @POST("api/members/company/agree")
        Call<ac> agreeCompany(@Body aa body);

        @POST("api/members/group/add")
        Call<ac> addGroup(@Body aa body);

        @POST("api/members/group/update")
        Call<ac> updateGroup(@Body aa body);

        @POST("api/members/group/memberquit")
        Call<ac> quitGroup(@Body aa body);

    }

    public interface WeixinApi {
        @GET("oauth2/refresh_token?appid=YOUR_WECHAT_APP_ID&grant_type=refresh_token")
        Call<ac> refreshAccessToken(@Query("refresh_token") String refresh_token);

        @GET("oauth2/access_token?appid=YOUR_WECHAT_APP_ID"
                + "&secret=YOUR_WECHAT_APP_SECRET"
                + "&grant_type=authorization_code")
        Call<ac> getAccessToken(@Query("code") String code);
    }

    public interface MapApi {
        @GET("http://api.map.baidu.com/geocoder/v2/")
        Call<ac> geocode(@QueryMap LinkedHashMap<String, String> params);
    }

    public interface MemberApi {

        @GET("api/members/user/detail/{jid}")
        Call<ac> getUserDetail(@Path("jid") String jid);

        @POST("api/members/user/infos")
        Call<ac> getUserInfos(@Body aa body);

        @GET("api/members/user/search")
        Call<ac> searchUsers(@Query("query") String query);

        @GET("api/members/company/search")
        Call<ac> searchCompanies(@Query("query") String query);

        @GET("api/members/company/near")
        Call<ac> getNearCompanies();

        @GET("api/members/build/search")
        Call<ac> searchBuildings(@Query("query") String query);

        @GET("api/members/build/near")
        Call<ac> getNearBuildings(@Query("company_id") int company_id);

        @POST("api/members/build/add")
        Call<ac> addBuilding(@Body aa body);

        @POST("api/members/company/add")
        Call<ac> addCompany(@Body aa body);

        @GET("api/members/reg/authcode")
        Call<ac> getAuthCode(
                @Query("mobile") String mobile,
                @Query("from") String from,
                @Query("type") String type
        );

        @GET("api/members/friends/list")
        Call<ac> getFriendsList(
                @Query("jid") String jid,
                @Query("flag") int flag,
                @Query("offset") int offset,
                @Query("limit") int limit
        );

        @POST("api/members/friends/add")
        Call<ac> addFriend(@Body aa body);

        @POST("api/members/friends/approve")
        Call<ac> approveFriend(@Body aa body);

        @POST("api/members/friends/delete")
        Call<ac> deleteFriend(@Body aa body);

        @POST("api/members/friends/update")
        Call<ac> updateFriend(@Body aa body);

        @POST("api/members/report/add")
        Call<ac> reportUser(@Body aa body);

        @POST("api/members/blacklist/add")
        Call<ac> addToBlacklist(@Body aa body);

        @POST("api/members/blacklist/cancel")
        Call<ac> removeFromBlacklist(@Body aa body);

        @GET("api/members/blacklist/list")
        Call<ac> getBlacklist(@Query("flag") int flag);
    }

    public interface DiscoverApi {
        @GET("/api/happy/discover/rank")
        Call<ac> getDiscoverRank();
    }

    public interface WerewolfRoomApi {

        @GET("/api/werewolf/room/list")
        Call<ac> getRoomList(
                @Query("type") int type,
                @Query("offset") int offset,
                @Query("limit") int limit
        );

        @GET("/api/werewolf/room/followers")
        Call<ac> getRoomFollowers(
                @Query("roomid") long roomid,
                @Query("offset") int offset,
                @Query("limit") int limit
        );

        @POST("/api/werewolf/room/focus")
        Call<ac> focusRoom(@Body aa body);

        @POST("/api/werewolf/room/unfocus")
        Call<ac> unfocusRoom(@Body aa body);

        @GET("/api/werewolf/room/nearby")
        Call<ac> getNearbyRooms(
                @Query("lat") Double lat,
                @Query("lng") Double lng
        );

        @POST("/api/werewolf/room/update")
        Call<ac> updateRoom(@Body aa body);

        @GET("/api/werewolf/room/hot")
        Call<ac> getHotRooms();

        @POST("/api/werewolf/room/kick")
        Call<ac> kickFromRoom(@Body aa body);

        @POST("/api/werewolf/room/rent")
        Call<ac> rentRoom(@Body aa body);
    }

    public interface WerewolfApi {

        @GET("api/werewolf/data/rank")
        Call<ac> getRank(
                @Query("offset") int offset,
                @Query("limit") int limit
        );

        @GET("api/werewolf/data/charm")
        Call<ac> getCharmData(
                @Query("type") int type,
                @Query("offset") int offset,
                @Query("limit") int limit
        );

        @GET("api/werewolf/data/forbes")
        Call<ac> getForbes(
                @Query("type") int type,
                @Query("offset") int offset,
                @Query("limit") int limit
        );

        @GET("api/werewolf/data/role")
        Call<ac> getRoleData(
                @Query("type") int type,
                @Query("offset") int offset,
                @Query("limit") int limit
        );

        @GET("api/werewolf/data/stat/{jid}")
        Call<ac> getUserStat(
                @Path("jid") String jid,
                @Query("type") int type
        );

        @POST("api/werewolf/room/checkRoom")
        Call<ac> checkRoom(@Body aa body);

        @POST("api/werewolf/room/infos")
        Call<ac> getRoomInfos(@Body aa body);

        @GET("api/werewolf/room/focuslist")
        Call<ac> getFocusList(@QueryMap LinkedHashMap<String, String> params);

        @GET("api/werewolf/room/visit")
        Call<ac> visitRoom(@QueryMap LinkedHashMap<String, String> params);

        @GET("api/werewolf/game/servers")
        Call<ac> getGameServers(
                @Query("game_id") String game_id,
                @Query("type") int type
        );

        @GET("api/werewolf/game/servers")
        Call<ac> getRoomGameServers(
                @Query("room_id") String room_id,
                @Query("type") int type
        );

        @GET("api/werewolf/gift/list")
        Call<ac> getGiftList();

        @POST("api/werewolf/gift/give")
        Call<ac> giveGift(@Body aa body);

        @GET("api/werewolf/gift/flow/{jid}")
        Call<ac> getGiftFlow(@Path("jid") String jid);

        @GET("api/werewolf/gift/beloved/{jid}")
        Call<ac> getBelovedGifts(@Path("jid") String jid);

        @POST("api/werewolf/game/upgrade")
        Call<ac> upgradeGame(@Body aa body);

        @GET("api/werewolf/game/list")
        Call<ac> getGameList();

        @GET("api/werewolf/honor/list/{jid}")
        Call<ac> getHonorList(@Path("jid") String jid);

        @GET("api/werewolf/banner/list")
        Call<ac> getBannerList();

        @PUT("api/werewolf/signin/award")
        Call<ac> awardSignIn(@Body aa body);

        @GET("api/web/market/awardsharegold")
        Call<ac> awardShareGold(@Query("honor") String honor,
                                @Query("room_id") String room_id);

        @GET("api/werewolf/task/list")
        Call<ac> getTaskList();

        @GET("api/werewolf/signin/data")
        Call<ac> getSignInData();

        @POST("api/werewolf/task/award")
        Call<ac> awardTask(@Body aa body);

        @POST("api/werewolf/task/update")
        Call<ac> updateTask(@Body aa body);
    }

    public interface GroupApi {

        @GET("api/members/group/list")
        Call<ac> getGroupList();

        @GET("api/members/group/info")
        Call<ac> getGroupInfo(@Query("group_id") String group_id);

        @GET("api/members/group/memberlist")
        Call<ac> getGroupMembers(@Query("group_id") String group_id);

        @POST("api/members/group/memberadd")
        Call<ac> addGroupMember(@Body aa body);

        @POST("api/members/group/memberdelete")
        Call<ac> deleteGroupMember(@Body aa body);

        @POST("api/members/group/memberquit")
        Call<ac> quitGroupMember(@Body aa body);

        @GET("api/members/group/candidatelist")
        Call<ac> getCandidateList(@Query("group_id") String group_id);

        @POST("api/members/group/setpriv")
        Call<ac> setGroupPrivilege(@Body aa body);
    }

    public interface ImApi {

        @POST("1004/im/dispatch")
        Call<ac> dispatchIm(
                @Query("pt") String pt,
                @Query("dt") String dt,
                @Query("sv") String sv,
                @Body aa body
        );
    }

    public interface TradeGoodsApi {

        @GET("api/trade/goods/build")
        Call<ac> getBuildGoods(@QueryMap LinkedHashMap<String, String> params);

        @GET("api/trade/goods/company")
        Call<ac> getCompanyGoods(@QueryMap LinkedHashMap<String, String> params);

        @GET("api/trade/goods/friend")
        Call<ac> getFriendGoods(@QueryMap LinkedHashMap<String, String> params);

        @GET("api/trade/goods/group")
        Call<ac> getGoodsGroup(@Query("group_id") long group_id,
                               @Query("type") int type,
                               @Query("page") int page);

        @GET("api/trade/channel/list")
        Call<ac> getChannels();
    }

    public interface UrlApi {
        @GET
        Call<ac> getUrl(@Url String url);

        @PUT
        Call<ac> putUrl(@Url String url, @Body String requestBody);

        @DELETE
        Call<ac> deleteUrl(@Url String url);

        @POST
        Call<ac> postUrl(@Url String url, @Body String requestBody);
    }

    public interface TradeWishApi {
        @GET("api/trade/wish/hotwish")
        Call<ac> getHotWishes();

        @GET("api/trade/wish/searchwish")
        Call<ac> searchWishes(@Query("query") String query);

        @PUT("api/trade/wish/addwish")
        Call<ac> addWish(@Body aa body);
    }
}
