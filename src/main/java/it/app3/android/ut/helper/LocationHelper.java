/*
 * Process-wide singleton that tracks the device location through the Android LocationManager.
 * start subscribes a listener to each of the GPS and network providers that is enabled, using
 * minTimeUpdate and minDistanceUpdate. Both listeners store every non-null fix in lastLocation and
 * forward it to the one registered LocationHelperListener, so the newest fix from either provider
 * wins. The update limits must be set before start, which the setters enforce through isRunning,
 * and stop unregisters both listeners.
 */
package it.app3.android.ut.helper;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;

public class LocationHelper {
    protected static final String TAG = "LocationHelper";
    protected static LocationHelper instance;
    /**
     * Stays null until the first fix arrives. getDistanceFrom depends on it.
     */
    protected Location lastLocation;
    protected LocationHelperListener listener;
    protected LocationManager manager;
    /**
     * requestLocationUpdates takes milliseconds, so the default is five minutes between updates.
     */
    protected final int MIN_TIME_DEFAULT = 300000;
    /**
     * The default minimum movement between updates is 10 metres.
     */
    protected final int MIN_DISTANCE_DEFAULT = 10;
    protected int minTimeUpdate = MIN_TIME_DEFAULT;
    protected int minDistanceUpdate = MIN_DISTANCE_DEFAULT;
    protected boolean isGPSEnabled = false;
    protected boolean isNetworkEnabled = false;
    protected boolean isListening = false;
    private final LocationListener locationListenerGps = new LocationListener() {
        @Override
        public void onLocationChanged(Location location) {
            if (location != null) {
                LocationHelper.this.lastLocation = location;
                if (LocationHelper.this.listener != null) {
                    LocationHelper.this.listener.onLocationChanged(location);
                }
            }
        }

        @Override
        public void onStatusChanged(String provider, int status, Bundle extras) {
        }

        @Override
        public void onProviderEnabled(String provider) {
        }

        @Override
        public void onProviderDisabled(String provider) {
        }
    };
    LocationListener locationListenerNetwork = new LocationListener() {
        @Override
        public void onLocationChanged(Location location) {
            if (location != null) {
                LocationHelper.this.lastLocation = location;
                if (LocationHelper.this.listener != null) {
                    LocationHelper.this.listener.onLocationChanged(location);
                }
            }
        }

        @Override
        public void onStatusChanged(String provider, int status, Bundle extras) {
        }

        @Override
        public void onProviderEnabled(String provider) {
        }

        @Override
        public void onProviderDisabled(String provider) {
        }
    };

    public interface LocationHelperListener {
        void onLocationChanged(Location location);
    }

    private LocationHelper() {
    }

    public static synchronized LocationHelper get() {
        synchronized (LocationHelper.class) {
            if (instance == null) {
                instance = new LocationHelper();
            }
            return instance;
        }
    }

    public Location getLastLocation() {
        return this.lastLocation;
    }

    /**
     * This uses only the network provider's cached fix. manager is assigned only in start, so
     * start must have run at least once before this is called.
     */
    public Location getLastKnownLocation() {
        return this.manager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
    }

    /**
     * Returns metres from the last fix. It returns 0 when no fix has arrived yet or when
     * distanceBetween rejects the coordinates, so callers cannot tell those cases from a real
     * distance of 0.
     */
    public float getDistanceFrom(double latitude, double longitude) {
        if (this.lastLocation == null) {
            return 0.0f;
        }
        try {
            float[] results = new float[1];
            Location.distanceBetween(this.lastLocation.getLatitude(), this.lastLocation.getLongitude(), latitude, longitude, results);
            return results[0];
        } catch (IllegalArgumentException e) {
            return 0.0f;
        }
    }

    public void setMinTimeUpdate(int minTimeUpdate) {
        // isRunning checks the live provider state, so if the user disables both providers after
        // start, these setters are allowed again.
        if (isRunning()) {
            throw new RuntimeException("min time must be set before calling start");
        }
        this.minTimeUpdate = minTimeUpdate;
    }

    public void setMinDistanceUpdate(int minDistanceUpdate) {
        if (isRunning()) {
            throw new RuntimeException("min distance must be set before calling start");
        }
        this.minDistanceUpdate = minDistanceUpdate;
    }

    public boolean start(Context context) {
        boolean started;
        // An early return leaves the existing registrations and limits unchanged.
        if (isRunning()) {
            return true;
        }
        if (this.manager == null) {
            // The LocationManager is fetched once and reused for every later call.
            this.manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        }
        this.isGPSEnabled = this.manager.isProviderEnabled(LocationManager.GPS_PROVIDER);
        this.isNetworkEnabled = this.manager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
        // If both providers are off, start returns false and isListening keeps its previous value.
        if (!this.isGPSEnabled && !this.isNetworkEnabled) {
            return false;
        }
        if (this.isGPSEnabled) {
            this.manager.requestLocationUpdates(LocationManager.GPS_PROVIDER, this.minTimeUpdate, this.minDistanceUpdate, this.locationListenerGps);
            started = true;
        } else {
            started = false;
        }
        // The check above guarantees that at least one provider is enabled here, so started ends
        // up true.
        if (this.isNetworkEnabled) {
            this.manager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, this.minTimeUpdate, this.minDistanceUpdate, this.locationListenerNetwork);
            started = true;
        }
        this.isListening = started;
        return started;
    }

    public boolean isRunning() {
        // This is also false after both providers have been switched off, even though the
        // listeners are still registered.
        return this.isListening && this.manager != null && (this.manager.isProviderEnabled(LocationManager.GPS_PROVIDER) || this.manager.isProviderEnabled(LocationManager.NETWORK_PROVIDER));
    }

    public boolean isGPSRunning() {
        // Reports only whether the GPS provider is enabled, not whether this helper registered for
        // it.
        return this.manager != null && this.manager.isProviderEnabled(LocationManager.GPS_PROVIDER);
    }

    public void stop() {
        if (this.manager != null) {
            // isListening is cleared only if both removals complete; otherwise the exception is
            // printed and the flag keeps its value.
            try {
                this.manager.removeUpdates(this.locationListenerGps);
                this.manager.removeUpdates(this.locationListenerNetwork);
                this.isListening = false;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public void setListener(LocationHelperListener locationHelperListener) {
        // Only one listener is held, so a new one replaces the old one. null is accepted because
        // both callbacks check for it.
        this.listener = locationHelperListener;
    }
}
