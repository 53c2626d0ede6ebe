/*
 * Sends group requests to the lobby service and hands each Call to RequestManager: listing groups,
 * details, members, adding and removing members, leaving, privilege changes and admin candidates.
 * One Retrofit proxy is held statically and built on first construction. Each instance owns a Gson
 * that turns request objects into JSON bodies. Every method installs a CommonNetWorkListener on
 * this instance before passing the Call to RequestManager, then returns the Call.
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
import com.lorvelix.network.http.data.req.GroupAddMembersReq;
import com.lorvelix.network.http.data.req.SetPrivReq;
import com.lorvelix.network.http.data.result.GroupListResult;
import com.lorvelix.network.http.data.result.GroupMemberListResult;
import com.lorvelix.network.http.data.result.GroupResult;
import com.google.gson.Gson;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;

public class GroupApi extends CostBaseResult {
    /**
     * volatile so that the double-checked creation in the constructor publishes a fully built
     * proxy. It is bound to the lobby URL, not the home URL that GameRoomApi uses.
     */
    private static volatile com.lorvelix.network.http.api.ApiDefinitions.GroupApi service;
    private Gson gson;

    public GroupApi() {
        // The outer check avoids locking once the proxy exists. The inner check stops two threads
        // that both saw null from creating it twice.
        if (service == null) {
            synchronized (GroupApi.class) {
                if (service == null) {
                    service = com.lorvelix.network.http.RestUtility.createService(UrlConfig.getWerewolfLobbyUrl(), com.lorvelix.network.http.api.ApiDefinitions.GroupApi.class);
                }
            }
        }
        // A fresh Gson per instance serializes the request objects' fields to JSON.
        gson = new Gson();
    }

    /**
     * 群列表
     */
    public Call getGroupList(NetCallback<GroupListResult, String> callback) {
        Call<ResponseBody> call = service.getGroupList();
        // Success is parsed as GroupListResult and errors as String.
        setOnNetworkListener(new CommonNetWorkListener<GroupListResult, String>(callback, GroupListResult.class, String.class));
        RequestManager.getInstance().request(this, call);
        return call;
    }

    /**
     * 群详情
     */
    public Call getGroup(long groupId, NetCallback<GroupResult, String> callback) {
        // The numeric id is sent as its decimal string, so 1024 becomes "1024".
        Call<ResponseBody> call = service.getGroupInfo(String.valueOf(groupId));
        setOnNetworkListener(new CommonNetWorkListener<GroupResult, String>(callback, GroupResult.class, String.class));
        RequestManager.getInstance().request(this, call);
        return call;
    }

    /**
     * 群成员
     */
    public Call getGroupMembers(long groupId, NetCallback<GroupMemberListResult, String> callback) {
        Call<ResponseBody> call = service.getGroupMembers(String.valueOf(groupId));
        setOnNetworkListener(new CommonNetWorkListener<GroupMemberListResult, String>(callback, GroupMemberListResult.class, String.class));
        RequestManager.getInstance().request(this, call);
        return call;
    }

    /**
     * 添加群成员
     */
    public Call addGroupMembers(GroupAddMembersReq req, NetCallback<BaseResult, String> callback) {
        // The whole request object becomes the body through Gson. Gson leaves out null fields by
        // default, so unset fields are absent from the JSON.
        String reqStr = gson.toJson(req);
        byte[] objectBytes = reqStr.toString().getBytes();
        RequestBody body = RequestBody.create(MediaType.parse("application/json"), objectBytes);
        Call<ResponseBody> call = service.addGroupMember(body);
        setOnNetworkListener(new CommonNetWorkListener<BaseResult, String>(callback, BaseResult.class, String.class));
        RequestManager.getInstance().request(this, call);
        return call;
    }

    /**
     * 删除群成员
     */
    public Call deleteGroupMembers(GroupAddMembersReq req, NetCallback<BaseResult, String> callback) {
        String reqStr = gson.toJson(req);
        byte[] objectBytes = reqStr.toString().getBytes();
        RequestBody body = RequestBody.create(MediaType.parse("application/json"), objectBytes);
        // Takes the same request type as addGroupMembers, so one object shape names the members to
        // add or remove. Only the endpoint differs.
        Call<ResponseBody> call = service.deleteGroupMember(body);
        setOnNetworkListener(new CommonNetWorkListener<BaseResult, String>(callback, BaseResult.class, String.class));
        RequestManager.getInstance().request(this, call);
        return call;
    }

    /**
     * 退出群
     */
    public Call quitGroup(long groupId, NetCallback<BaseResult, String> callback) {
        JSONObject jsonObject = new JSONObject();
        try {
            // The body is {"group_id":1024} for id 1024, with the id as a JSON number, unlike the
            // string id used by the lookup methods.
            jsonObject.put("group_id", groupId);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        byte[] objectBytes = jsonObject.toString().getBytes();
        RequestBody body = RequestBody.create(MediaType.parse("application/json"), objectBytes);
        Call<ResponseBody> call = service.quitGroupMember(body);
        setOnNetworkListener(new CommonNetWorkListener<BaseResult, String>(callback, BaseResult.class, String.class));
        RequestManager.getInstance().request(this, call);
        return call;
    }

    /**
     * 设置群权限
     */
    public Call setGroupPrivacy(SetPrivReq setPrivReq, NetCallback<BaseResult, String> callback) {
        // Serialized the same way as the member requests, but from a SetPrivReq.
        String reqStr = gson.toJson(setPrivReq);
        byte[] objectBytes = reqStr.toString().getBytes();
        RequestBody body = RequestBody.create(MediaType.parse("application/json"), objectBytes);
        Call<ResponseBody> call = service.setGroupPrivilege(body);
        setOnNetworkListener(new CommonNetWorkListener<BaseResult, String>(callback, BaseResult.class, String.class));
        RequestManager.getInstance().request(this, call);
        return call;
    }

    /**
     * 群长权限候选人列表
     */
    public Call getGroupAdmins(long groupId, NetCallback<GroupMemberListResult, String> callback) {
        // Candidates come from getCandidateList but are parsed into the same GroupMemberListResult
        // as getGroupMembers.
        Call<ResponseBody> call = service.getCandidateList(String.valueOf(groupId));
        setOnNetworkListener(new CommonNetWorkListener<GroupMemberListResult, String>(callback, GroupMemberListResult.class, String.class));
        RequestManager.getInstance().request(this, call);
        return call;
    }
}
