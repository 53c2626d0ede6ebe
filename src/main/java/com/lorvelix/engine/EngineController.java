package com.lorvelix.engine;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.baidu.location.LocationClient;
import com.lorvelix.callback.DataCallback;
import com.lorvelix.callback.RequestCallback;
import com.lorvelix.callback.location.QdLocationListener;
import com.lorvelix.common.util.HyConfigPrefs;
import com.lorvelix.network.http.data.CostBaseResult;
import com.lorvelix.network.http.data.MapApi;

import org.json.JSONObject;

/**
 * The device state the app follows: the network (kept current from connectivity broadcasts) and
 * the location (from the Baidu location client, reverse-geocoded through the map API).
 */
public class EngineController {
    private static final EngineController INSTANCE = new EngineController();

    public Double latitude;
    public Double longitude;
    public float speed;
    public String city;
    /** The last location record (JSON with time, la, lo, city), as sent in request headers. */
    public String location;
    /** The active network, or null when there is none. */
    public NetworkInfo connection;

    private Context context;
    private LocationClient locationClient;

    public static EngineController getInstance() {
        return INSTANCE;
    }

    public void init(Context context) {
        this.context = context.getApplicationContext();
        location = HyConfigPrefs.getInstance().getString("location");
        updateConnection();
        this.context.registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                updateConnection();
            }
        }, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
    }

    public boolean isConnected() {
        return connection != null && connection.isConnected();
    }

    /** Whether the system lets apps locate the device at all. */
    public boolean isLocationEnabled() {
        LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        return manager != null && (manager.isProviderEnabled(LocationManager.GPS_PROVIDER)
                || manager.isProviderEnabled(LocationManager.NETWORK_PROVIDER));
    }

    public synchronized void startLocation() {
        if (locationClient == null) {
            locationClient = new LocationClient(context);
            locationClient.registerLocationListener(new QdLocationListener());
        }
        locationClient.start();
    }

    public synchronized void requestLocationUpdate() {
        if (locationClient != null) {
            locationClient.requestLocation();
        }
    }

    /** Locates again from scratch. */
    public synchronized void relocate() {
        if (locationClient != null) {
            locationClient.stop();
        }
        startLocation();
    }

    /** Called by the location listener after it stored a new location record. */
    public void onLocationUpdated() {
        location = HyConfigPrefs.getInstance().getString("location");
    }

    /** The city at a position, as a String. */
    public void requestCity(double lat, double lng, DataCallback callback) {
        geocode(lat, lng, callback, true);
    }

    /** The street address at a position, as a String. */
    public void getAddress(double lat, double lng, DataCallback callback) {
        geocode(lat, lng, callback, false);
    }

    private void geocode(double lat, double lng, final DataCallback callback, final boolean cityOnly) {
        new MapApi().getNearbyPlaces(lat, lng, new RequestCallback() {
            @Override
            public void onRequestDone(CostBaseResult result) {
                JSONObject answer = result.getJsonData().optJSONObject("result");
                String value = null;
                if (answer != null) {
                    JSONObject address = answer.optJSONObject("addressComponent");
                    value = cityOnly ? (address == null ? null : address.optString("city", null)) : answer.optString("formatted_address", null);
                }
                if (value != null && value.length() > 0) {
                    callback.onSuccess(value);
                } else {
                    callback.onFailure(result.getJsonData());
                }
            }

            @Override
            public void onRequestError(CostBaseResult result) {
                callback.onFailure(result.getJsonData());
            }
        });
    }

    private void updateConnection() {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        connection = manager == null ? null : manager.getActiveNetworkInfo();
    }
}
