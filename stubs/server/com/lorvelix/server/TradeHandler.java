// Stand-in for the game's server: the goods market (channels, goods lists) and wish personas.
package com.lorvelix.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

/**
 * No goods are for sale on the stand-in: the lists are empty; the channels are a fixed two-level tree.
 */
public class TradeHandler {
    private static final String[][] CHANNELS = {{"1", "0", "数码"}, {"2", "1", "手机"}, {"3", "0", "图书"}};

    void register(Dispatcher d) {
        d.add("GET", "api/trade/goods/group", this::goods);
        d.add("GET", "api/trade/goods/build", this::goods);
        d.add("GET", "api/trade/goods/friend", this::goods);
        d.add("GET", "api/trade/goods/company", this::companyGoods);
        d.add("GET", "api/trade/channel/list", this::channels);
        d.add("POST", "api/trade/role/add", this::addRole);
    }

    private Object goods(Exchange ex) {
        return Exchange.ok("list", new JsonArray());
    }

    private Object companyGoods(Exchange ex) {
        JsonObject user = ex.state.user(ex.jid);
        JsonObject company = user != null && user.has("company_id") ? ex.state.companies.get(user.get("company_id").getAsLong()) : null;
        return Exchange.ok("list", new JsonArray(), "company_info", company, "act_list", new JsonArray());
    }

    private Object channels(Exchange ex) {
        JsonArray list = new JsonArray();
        for (String[] channel : CHANNELS) {
            JsonObject info = new JsonObject();
            info.addProperty("channel_id", channel[0]);
            info.addProperty("parent_channel_id", channel[1]);
            info.addProperty("name", channel[2]);
            list.add(info);
        }
        return Exchange.ok("list", list);
    }

    private Object addRole(Exchange ex) {
        if (ex.param("name") == null || ex.param("name").isEmpty()) {
            return Exchange.error(40001, "name missing");
        }
        JsonObject role = new JsonObject();
        role.addProperty("id", ex.state.nextId());
        role.addProperty("name", ex.param("name"));
        role.addProperty("is_boss", ex.longParam("is_boss", 0));
        role.addProperty("jid", ex.jid);
        return Exchange.ok("info", role);
    }
}
