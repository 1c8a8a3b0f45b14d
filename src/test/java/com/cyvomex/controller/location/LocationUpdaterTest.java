/*
 * Feeds a LocationUpdater one fix and three outage signals, and records in order what reaches a
 * stub controller.
 */
package com.cyvomex.controller.location;

import static org.junit.Assert.assertEquals;

import android.location.Location;
import android.location.LocationProvider;

import com.cyvomex.controller.CyvomexController;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class LocationUpdaterTest
{
	@Test
	public void locationsAndOutagesAreRelayedToTheController()
	{
		final List<Object> heard = new ArrayList<Object>();
		CyvomexController controller = new CyvomexController()
		{
			public void updateLocation(Location location)
			{
				heard.add(location.getLatitude());
			}

			public void onLocationUnavailable()
			{
				heard.add("unavailable");
			}
		};
		// The updater is built for provider "gps", while the provider disabled below is "network".
		LocationUpdater updater = new LocationUpdater(RuntimeEnvironment.getApplication(), 1, controller, "gps");
		Location fix = new Location("gps");
		fix.setLatitude(48.5);

		updater.onLocationChanged(fix);
		updater.onStatusChanged("gps", LocationProvider.TEMPORARILY_UNAVAILABLE, null);
		updater.onStatusChanged("gps", LocationProvider.OUT_OF_SERVICE, null);
		updater.onProviderDisabled("network");

		// Only two of the three outage calls reach onLocationUnavailable, so the list holds three
		// entries in all.
		assertEquals(List.of(48.5, "unavailable", "unavailable"), heard);
	}
}
