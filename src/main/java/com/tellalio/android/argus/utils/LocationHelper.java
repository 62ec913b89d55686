package com.tellalio.android.argus.utils;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;

import com.google.android.gms.maps.model.LatLng;

/**
 * Picks the newer of the cached GPS and network fixes without requesting a fresh location.
 */
public class LocationHelper {
    private static final String LOG_TAG = "LocationHelper";

    /**
     * Extract latest location
     */
    public static LatLng getLatestLocation(Context context) {
        // Get location manager
        LocationManager locationManager = (LocationManager) context.
                getSystemService(Context.LOCATION_SERVICE);

        // Define last know location
        Location gpsLocation = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
        // Either lookup may return null when that provider has no cached fix.
        Location networkLocation = locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);

        // Initialize user's latitude and longitude
        LatLng latlng;

        // Both locations are known: use the more recent one
        if ((gpsLocation != null) && (networkLocation != null)) {
            // On equal timestamps the network fix wins, since the comparison is strict.
            if (gpsLocation.getTime() > networkLocation.getTime()) {
                latlng = new LatLng(gpsLocation.getLatitude(), gpsLocation.getLongitude());
            }
            else
            {
                latlng = new LatLng(networkLocation.getLatitude(), networkLocation.getLongitude());
            }
        }
        else if (gpsLocation != null)
        {
            // Stores user's latitude and longitude getting this value from the gps
            latlng = new LatLng(gpsLocation.getLatitude(), gpsLocation.getLongitude());
        }
        // Otherwise, take the data from the network location
        else if (networkLocation != null)
        {
            // Stores user's latitude and longitude getting this value from the network
            latlng = new LatLng(networkLocation.getLatitude(), networkLocation.getLongitude());
        }
        
        // Otherwise, set the user's location to 0.0, 0.0
        else
        {
            Log.w(LOG_TAG, "No last know location could be extracted... Setting location to lat:0.0 long:0.0.");
            // Never returns null; this fallback looks to callers like a real fix at that point,
            // apart from the warning log.
            latlng = new LatLng(0.0, 0.0);
        }

        return latlng;
    }

}
