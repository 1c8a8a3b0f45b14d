/*
 * Forwards Android location fixes to a CyvomexController. Building the object registers it with
 * the LocationManager right away, so fixes start arriving through onLocationChanged before the
 * caller does anything else. Losing the provider, either by disabling it or through an
 * out-of-service status, is reported through onLocationUnavailable. stopUpdates ends the
 * registration.
 */
package com.cyvomex.controller.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.location.LocationProvider;
import android.os.Bundle;

import com.cyvomex.controller.CyvomexController;

public class LocationUpdater implements LocationListener {

	private LocationManager locationManager;
	private String provider;
	CyvomexController controller;

	public LocationUpdater(Context context, int intervalMultiplier, CyvomexController controller,
			String provider) {
		this.controller = controller;
		locationManager = (LocationManager) context
				.getSystemService(Context.LOCATION_SERVICE);
		this.provider = provider;
		// intervalMultiplier is read as seconds, so 5 gives 5000 ms. The long literal makes the
		// product a long. A minimum distance of 0 means fixes are not filtered by movement.
		locationManager.requestLocationUpdates(provider, intervalMultiplier * 1000L, 0, this);
	}

	@Override
	public void onProviderDisabled(String provider) {
 		controller.onLocationUnavailable();
	}

	@Override
	public void onProviderEnabled(String provider) {
 	}

	@Override
	public void onStatusChanged(String provider, int status, Bundle extras) {
 		// Only OUT_OF_SERVICE is reported to the controller. Every other status, like
 		// onProviderEnabled, is ignored here.
 		switch (status) {
		case LocationProvider.OUT_OF_SERVICE:
			controller.onLocationUnavailable();
			break;
		default:
			break;
		}

	}

	@Override
	public void onLocationChanged(Location location) {
		controller.updateLocation(location);
	}

	public void stopUpdates() {
		locationManager.removeUpdates(this);
	}

}
