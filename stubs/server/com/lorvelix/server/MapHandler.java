// Stand-in for the Baidu map reverse geocoder (GET geocoder/v2/?location=lat,lng): names the nearest of a few cities.
package com.lorvelix.server;

import com.google.gson.JsonObject;

public class MapHandler {
    private static final String[] CITIES = {"北京市", "上海市", "广州市", "深圳市", "成都市", "杭州市"};
    private static final double[][] POSITIONS = {{39.9, 116.4}, {31.2, 121.5}, {23.1, 113.3}, {22.5, 114.1},
            {30.7, 104.1}, {30.3, 120.2}};

    void register(Dispatcher d) {
        d.add("GET", "geocoder/v2", this::geocode);
    }

    private Object geocode(Exchange ex) {
        String[] latLng = String.valueOf(ex.param("location")).split(",");
        JsonObject answer = new JsonObject();
        try {
            double lat = Double.parseDouble(latLng[0]);
            double lng = Double.parseDouble(latLng[1]);
            int nearest = 0;
            for (int i = 1; i < CITIES.length; i++) {
                if (distance(POSITIONS[i], lat, lng) < distance(POSITIONS[nearest], lat, lng)) {
                    nearest = i;
                }
            }
            // Unlike Baidu's reverse geocoder, which returns the full address with district and
            // street parts, this stub returns only the nearest of its listed cities, in both city
            // and formatted_address.
            JsonObject address = new JsonObject();
            address.addProperty("city", CITIES[nearest]);
            JsonObject result = new JsonObject();
            result.add("addressComponent", address);
            result.addProperty("formatted_address", CITIES[nearest]);
            answer.addProperty("status", 0);
            answer.add("result", result);
        } catch (RuntimeException e) {
            answer.addProperty("status", 2);
        }
        return answer;
    }

    private static double distance(double[] position, double lat, double lng) {
        return (position[0] - lat) * (position[0] - lat) + (position[1] - lng) * (position[1] - lng);
    }
}
