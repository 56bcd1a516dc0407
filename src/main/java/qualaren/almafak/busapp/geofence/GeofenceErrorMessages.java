/*
 * Turns a failed Play services geofencing call into text from the app's string resources. An
 * ApiException is unwrapped to its status code, three known codes get their own messages, and any
 * other code or exception gets a generic one.
 */
package qualaren.almafak.busapp.geofence;

import android.content.Context;
import android.content.res.Resources;

import qualaren.almafak.busapp.R;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.location.GeofenceStatusCodes;

/**
 * Readable messages for the geofence status codes of Play services.
 */
public class GeofenceErrorMessages {

    /**
     * The private constructor limits the class to its static methods.
     */
    private GeofenceErrorMessages() {
    }

    /**
     * A null or non-ApiException argument fails the instanceof test and gives the generic message.
     */
    public static String getErrorString(Context context, Exception e) {
        if (e instanceof ApiException) {
            return getErrorString(context, ((ApiException) e).getStatusCode());
        }
        return context.getResources().getString(R.string.unknown_geofence_error);
    }

    public static String getErrorString(Context context, int errorCode) {
        Resources mResources = context.getResources();
        switch (errorCode) {
            case GeofenceStatusCodes.GEOFENCE_NOT_AVAILABLE:
                return mResources.getString(R.string.geofence_not_available);
            case GeofenceStatusCodes.GEOFENCE_TOO_MANY_GEOFENCES:
                return mResources.getString(R.string.geofence_too_many_geofences);
            case GeofenceStatusCodes.GEOFENCE_TOO_MANY_PENDING_INTENTS:
                return mResources.getString(R.string.geofence_too_many_pending_intents);
            default:
                return mResources.getString(R.string.unknown_geofence_error);
        }
    }
}
