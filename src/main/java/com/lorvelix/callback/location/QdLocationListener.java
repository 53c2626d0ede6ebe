/*
 * Receives Baidu location fixes, stores the successful ones in the EngineController singleton and
 * in saved preferences, and reports the outcome to the app's location observer. For the codes
 * treated as success, it records speed, latitude and longitude, then builds a JSON object with
 * time, la, lo and city and saves it under the "location" key. When the fix has no usable city, it
 * asks EngineController.requestCity to resolve one from the coordinates and finishes the same
 * save-and-notify steps in that callback. A second set of codes posts false instead. Every fix is
 * also written to a debug log as a summary string.
 */
package com.lorvelix.callback.location;

import android.text.TextUtils;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.lorvelix.callback.DataCallback;
import com.lorvelix.common.util.HyConfigPrefs;
import com.lorvelix.engine.EngineController;
import com.lorvelix.app.AppContainer;
import com.lorvelix.util.Logger;

import org.json.JSONException;
import org.json.JSONObject;

public class QdLocationListener implements BDLocationListener {
	
	@Override
	public void onReceiveLocation(BDLocation location) {
		Logger.debug("QdLocationListener", "onReceiveLocation.");
		// Log text is built across the whole method; the latitude label appended here gets its
		// value only after the success branch below.
		StringBuffer sb = new StringBuffer(256);
		sb.append("time : ");
		sb.append(location.getTime());
		sb.append("\nerror code : ");
		location.getLocType();
		sb.append(location.getLocType());
		sb.append("\nlatitude : ");
		// Any other code skips the state updates, so EngineController keeps its previous
		// coordinates and city.
		if (location.getLocType() == 161 || location.getLocType() == 61 || location.getLocType() == 65 || location.getLocType() == 66) {//定位成功
			if (61 == location.getLocType()) { // GPS定位结果
				// Speed is taken only from GPS fixes; the other success codes reset it to 0 rather
				// than keep the previous value.
				EngineController.getInstance().speed = location.getSpeed();
			} else {
				EngineController.getInstance().speed = 0.F;
			}
			// Final so that the requestCity callback can later add the city to this same object.
			final JSONObject posJson = new JSONObject();
			try {
				// The stored timestamp is the device clock at receipt, not location.getTime().
				posJson.put("time", System.currentTimeMillis());
				posJson.put("la", location.getLatitude());
				posJson.put("lo", location.getLongitude());
				String city = stripCitySuffix(location.getCity());
				EngineController.getInstance().latitude = location.getLatitude();
				EngineController.getInstance().longitude = location.getLongitude();
                // The literal string "null" counts as a missing city: a getCity() result of "null"
                // falls to the else branch and triggers a lookup.
                if(!TextUtils.isEmpty(city) && !"null".equals(city)) {
                    posJson.put("city", city);
                    EngineController.getInstance().city = city;
                    // The save, the observer post and onLocationUpdated run in the same order here
                    // and in the callback, so observers are notified after the city and the stored
                    // JSON are already updated.
                    HyConfigPrefs.getInstance().putString("location", posJson.toString());
                    AppContainer.getInstance().locationObserver.post(true);
                    EngineController.getInstance().onLocationUpdated();
                } else {
                    // Asynchronous path: the save and notifications happen only if the lookup
                    // succeeds, and onFailure does nothing, which leaves the coordinates set but
                    // nothing saved and no observer post.
                    EngineController.getInstance().requestCity(location.getLatitude(), location.getLongitude(),
                            new DataCallback() {
                                @Override
                                public void onSuccess(Object data) {
                                    String city = (String) data;
                                    Logger.debug("QdLocationListener", ">>>>>>>> city:" + city);

                                    // A null lookup result leaves the JSON without a city key, but
                                    // EngineController.city is still set to null below.
                                    city = stripCitySuffix(city);
                                    if (city != null) {
                                        try {
                                            posJson.put("city", city);
                                        } catch (JSONException e) {
                                            e.printStackTrace();
                                        }
                                    }

                                    EngineController.getInstance().city = city;
                                    HyConfigPrefs.getInstance().putString("location",
                                            posJson.toString());
                                    AppContainer.getInstance().locationObserver.post(true);
                                    EngineController.getInstance().onLocationUpdated();
                                }

                                @Override
                                public void onFailure(Object data) {

                                }
                            });
                }
			} catch (JSONException e1) {
				e1.printStackTrace();
			}
		} else if(location.getLocType() == 62 || location.getLocType() == 67 || location.getLocType() == 167){
            // These codes report a failed fix to observers; codes in neither list are only logged.
            AppContainer.getInstance().locationObserver.post(false);
        }
        sb.append(String.valueOf(location.getLatitude()));
		sb.append("\nlontitude : ");
		sb.append(String.valueOf(location.getLongitude()));
		sb.append("\nradius : ");
		sb.append(location.getRadius());
		// Only GPS and network results add extra fields to the log.
		if (location.getLocType() == 61){// GPS定位结果
			sb.append("\nspeed : ");
			sb.append(location.getSpeed());
			sb.append("\nsatellite : ");
			sb.append(location.getSatelliteNumber());
			sb.append("\ndirection : ");
			sb.append("\naddr : ");
			sb.append(location.getAddrStr());
			sb.append(location.getDirection());
		} else if (location.getLocType() == 161){// 网络定位结果
			sb.append("\nprovince : ");
			sb.append(location.getProvince());
			sb.append("\ncity : ");
			sb.append(location.getCity());
			sb.append("\naddr : ");
			sb.append(location.getAddrStr());
			sb.append("\ncode : ");
			sb.append(location.getCityCode());
			sb.append("\noperationers : ");
			sb.append(location.getOperators());
		}
		Logger.debug("QdLocationListener", sb.toString());
	}

    /*
     有些地方返回的城市名带有'市'字，查询条件不需要，把它去掉
     */
    private String  stripCitySuffix(String city) {
        // Removes at most one trailing 市; empty or null input is returned unchanged.
        if(!TextUtils.isEmpty(city)&&city.endsWith("市")) {
            city=city.substring(0, city.length()-1);
        }
        return city;
    }
}
