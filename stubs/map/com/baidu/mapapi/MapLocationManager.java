// Stand-in for the map SDK's location manager (the SDK is not served): see README.md, stubs/.
// Fixes come from Android's GPS and network providers.
package com.baidu.mapapi;

import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;

import java.util.HashMap;
import java.util.Map;

public class MapLocationManager {
	private LocationManager android;
	private boolean started = false;
	private Map<LocationListener, android.location.LocationListener> listeners = new HashMap<LocationListener, android.location.LocationListener>();

	MapLocationManager(LocationManager android) {
		this.android = android;
	}

	public void requestLocationUpdates(final LocationListener listener) {
		android.location.LocationListener forward = new android.location.LocationListener() {
			public void onLocationChanged(Location location) {
				listener.onLocationChanged(location);
			}
		};
		listeners.put(listener, forward);
		if (started) {
			register(forward);
		}
	}

	public void removeUpdates(LocationListener listener) {
		android.location.LocationListener forward = listeners.remove(listener);
		if (forward != null) {
			android.removeUpdates(forward);
		}
	}

	void start() {
		started = true;
		for (android.location.LocationListener forward : listeners.values()) {
			register(forward);
		}
	}

	private void register(android.location.LocationListener forward) {
		android.requestLocationUpdates(LocationManager.GPS_PROVIDER, 0, 0, forward, Looper.getMainLooper());
		android.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 0, 0, forward, Looper.getMainLooper());
	}
}
