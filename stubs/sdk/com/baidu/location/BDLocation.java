// Stand-in for the Baidu location SDK's BDLocation (com.baidu.location): one location result. The stand-in's network
// fix (type 161) comes from the system property lorvelix.location "lat,lng", by default 39.9,116.4.
package com.baidu.location;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class BDLocation {
    private final String time;
    private final int locType;
    private final double latitude;
    private final double longitude;

    public BDLocation() {
        time = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date());
        String[] latLng = System.getProperty("lorvelix.location", "39.9,116.4").split(",");
        double lat = Double.NaN;
        double lng = Double.NaN;
        try {
            lat = Double.parseDouble(latLng[0].trim());
            lng = Double.parseDouble(latLng[1].trim());
        } catch (RuntimeException e) {
            // a malformed setting gives a failed fix
        }
        boolean ok = !Double.isNaN(lat) && !Double.isNaN(lng);
        locType = ok ? 161 : 167;
        latitude = ok ? lat : 4.9E-324;
        longitude = ok ? lng : 4.9E-324;
    }

    public String getTime() {
        return time;
    }

    public int getLocType() {
        return locType;
    }

    public float getSpeed() {
        return 0f;
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    /**
     * Always 30 in this stub, whereas the SDK's BDLocation reports each fix's own accuracy radius.
     */
    public float getRadius() {
        return 30f;
    }

    public int getSatelliteNumber() {
        return 0;
    }

    public float getDirection() {
        return 0f;
    }

    /**
     * Always null in this stub; the SDK's BDLocation fills in the city when address lookup is
     * requested.
     */
    public String getCity() {
        return null;
    }

    public String getProvince() {
        return null;
    }

    public String getAddrStr() {
        return null;
    }

    public String getCityCode() {
        return null;
    }

    public int getOperators() {
        return 0;
    }
}
