package com.cyvomex.controller;

import android.location.Location;

/**
 * Receives what LocationUpdater hears from the location provider.
 */
public interface CyvomexController
{
	public void updateLocation(Location location);

	/**
	 * The counterpart of updateLocation for when the provider has no location to give.
	 */
	public void onLocationUnavailable();
}
