// Stand-in for the map SDK's manager (the SDK is not served): see README.md, stubs/. It hands
// location requests on to Android's own LocationManager.
package com.baidu.mapapi;

import android.app.Application;
import android.content.Context;

public class BMapManager {
	private MapLocationManager locationManager;

	public BMapManager(Application application) {
		locationManager = new MapLocationManager((android.location.LocationManager) application
				.getSystemService(Context.LOCATION_SERVICE));
	}

	/**
	 * The key and the listener are not checked here.
	 */
	public boolean init(String key, Object listener) {
		return true;
	}

	public MapLocationManager getLocationManager() {
		return locationManager;
	}

	/**
	 * Listeners asked for before start() get fixes from here on.
	 */
	public boolean start() {
		locationManager.start();
		return true;
	}
}
