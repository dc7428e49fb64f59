// Stand-in for the map SDK's location listener (the SDK is not served): see README.md, stubs/.
package com.baidu.mapapi;

import android.location.Location;

public interface LocationListener {
	public void onLocationChanged(Location location);
}
