/*
 * Stand-in for Baidu's location SDK (a device's location service, not served by any registry):
 * from start() to stop() it takes GPS fixes from Android's LocationManager (which Robolectric can
 * simulate) and hands each to the registered listeners as a BDLocation. Without a location
 * permission it delivers nothing and throws nothing.
 */
package com.baidu.location;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

public class LocationClient {
	private final Context context;
	private final List<BDLocationListener> listeners = new ArrayList<>();

	private final LocationListener locationListener = new LocationListener() {
		@Override
		public void onLocationChanged(Location location) {
			BDLocation bdLocation = new BDLocation();
			bdLocation.setLatitude(location.getLatitude());
			bdLocation.setLongitude(location.getLongitude());
			for (BDLocationListener listener : listeners) {
				listener.onReceiveLocation(bdLocation);
			}
		}
	};

	public LocationClient(Context context) {
		this.context = context;
	}

	public void registerLocationListener(BDLocationListener listener) {
		listeners.add(listener);
	}

	public void start() {
		if (context.checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED
				&& context.checkSelfPermission(Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
			return;
		}
		LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
		manager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 0, 0, locationListener, Looper.getMainLooper());
	}

	public void stop() {
		((LocationManager) context.getSystemService(Context.LOCATION_SERVICE)).removeUpdates(locationListener);
	}
}
