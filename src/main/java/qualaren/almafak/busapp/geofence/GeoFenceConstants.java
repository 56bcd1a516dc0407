package qualaren.almafak.busapp.geofence;

/**
 * Defines geofence constants.
 */
public class GeoFenceConstants {
    private static final String PACKAGE_NAME = "com.google.android.gms.location.Geofence";
    public static final String GEOFENCES_ADDED_KEY = PACKAGE_NAME + ".GEOFENCES_ADDED_KEY";
    public static final float GEOFENCE_RADIUS_IN_METERS = 50;
    /**
     * Used to set an expiration time for a geofence. After this amount of time Location Services
     * stops tracking the geofence.
     */
    private static final long GEOFENCE_EXPIRATION_IN_HOURS = 4;

    /**
     * Geofences expire after four hours.
     */
    public static final long GEOFENCE_EXPIRATION_IN_MILLISECONDS =
            GEOFENCE_EXPIRATION_IN_HOURS * 60 * 60 * 1000;

    private GeoFenceConstants() {
    }
}
