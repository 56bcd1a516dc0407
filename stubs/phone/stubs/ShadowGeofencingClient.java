/* Stand-in for the phone's Play services (geofencing), which don't run under Robolectric: keeps the
 * fences and their PendingIntent and, when the location that the run gives Robolectric's LocationManager
 * comes inside a fence, sends the PendingIntent with an ENTER transition, as GeofencingEvent.fromIntent reads it. */
package stubs;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Looper;

import com.google.android.gms.common.internal.safeparcel.SafeParcelable;
import com.google.android.gms.common.internal.safeparcel.SafeParcelableSerializer;
import com.google.android.gms.location.Geofence;
import com.google.android.gms.location.GeofencingClient;
import com.google.android.gms.location.GeofencingRequest;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(GeofencingClient.class)
public class ShadowGeofencingClient {
    private final List<Geofence> fences = new ArrayList<>();
    private final Set<String> inside = new HashSet<>();
    private PendingIntent pendingIntent;
    private LocationListener listener;

    @Implementation
    protected Task<Void> addGeofences(GeofencingRequest request, PendingIntent pendingIntent) {
        // Unlike Play services, which replaces a registered fence that has the same request ID and
        // keeps each fence's own PendingIntent, this stub appends duplicates, uses only the latest
        // PendingIntent for all fences, and always succeeds at once.
        fences.addAll(request.getGeofences());
        this.pendingIntent = pendingIntent;
        LocationManager locationManager = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
        if (listener == null) {
            listener = this::check;
            locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 0, 0, listener, Looper.getMainLooper());
        }
        Location last = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
        if (last != null) check(last);
        return Tasks.forResult(null);
    }

    private void check(Location location) {
        ArrayList<byte[]> entered = new ArrayList<>();
        for (Geofence fence : fences) {
            float[] metres = new float[1];
            Location.distanceBetween(location.getLatitude(), location.getLongitude(),
                    (double) field(fence, "zzah"), (double) field(fence, "zzai"), metres);
            // The stub ignores the request's initial trigger and each fence's transition types and
            // expiration, and it never sends EXIT or DWELL. Leaving a fence only drops it from the
            // inside set.
            if (metres[0] > (float) field(fence, "zzaj")) {
                inside.remove(fence.getRequestId());
            } else if (inside.add(fence.getRequestId())) {
                entered.add(SafeParcelableSerializer.serializeToBytes((SafeParcelable) fence));
            }
        }
        if (entered.isEmpty()) return;
        Intent transition = new Intent()
                .putExtra("com.google.android.location.intent.extra.transition", Geofence.GEOFENCE_TRANSITION_ENTER)
                .putExtra("com.google.android.location.intent.extra.geofence_list", entered)
                .putExtra("com.google.android.location.intent.extra.triggering_location", location);
        try {
            pendingIntent.send(RuntimeEnvironment.getApplication(), 0, transition);
        } catch (PendingIntent.CanceledException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The centre and radius of Play services' own fence class (its latitude, longitude, radius). */
    private static Object field(Geofence fence, String name) {
        try {
            java.lang.reflect.Field field = fence.getClass().getDeclaredField(name);
            field.setAccessible(true);
            return field.get(fence);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }
}
