/*
 * Stand-in for Baidu's location SDK (a device's location service, not served by any registry):
 * the listener LocationClient calls with each fix.
 */
package com.baidu.location;

public interface BDLocationListener {
	void onReceiveLocation(BDLocation location);
}
