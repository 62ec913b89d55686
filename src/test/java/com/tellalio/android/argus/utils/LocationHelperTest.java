/*
 * Checks that LocationHelper picks the later-timed of the last known GPS and network locations,
 * and gives 0,0 when neither exists. Each location is built with a longitude one more than its
 * latitude, so a single number identifies it.
 */
package com.tellalio.android.argus.utils;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;

import com.google.android.gms.maps.model.LatLng;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class LocationHelperTest {

    /**
     * Builds a location whose time decides which provider wins; for example, latitude 20 gives
     * longitude 21.
     */
    private static Location fix(String provider, long time, double latitude) {
        Location location = new Location(provider);
        location.setTime(time);
        location.setLatitude(latitude);
        location.setLongitude(latitude + 1);
        return location;
    }

    @Test
    public void givesTheNewerOfTheGpsAndNetworkFixes() {
        Context context = RuntimeEnvironment.getApplication();
        LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        // No provider has a last known location yet, so the helper returns the origin rather than
        // null.
        LatLng none = LocationHelper.getLatestLocation(context);
        assertEquals(0.0, none.latitude, 0);
        assertEquals(0.0, none.longitude, 0);

        shadowOf(manager).setLastKnownLocation(LocationManager.GPS_PROVIDER, fix(LocationManager.GPS_PROVIDER, 2000, 10));
        assertEquals(10.0, LocationHelper.getLatestLocation(context).latitude, 0);
        // The network location at time 3000 beats the GPS one at 2000, so 20,21 comes back;
        // replacing the GPS location with one at time 4000 then makes GPS win with 30.
        shadowOf(manager).setLastKnownLocation(LocationManager.NETWORK_PROVIDER, fix(LocationManager.NETWORK_PROVIDER, 3000, 20));
        LatLng newer = LocationHelper.getLatestLocation(context);
        assertEquals(20.0, newer.latitude, 0);
        assertEquals(21.0, newer.longitude, 0);
        shadowOf(manager).setLastKnownLocation(LocationManager.GPS_PROVIDER, fix(LocationManager.GPS_PROVIDER, 4000, 30));
        assertEquals(30.0, LocationHelper.getLatestLocation(context).latitude, 0);
    }
}
