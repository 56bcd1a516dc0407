/* Stand-in for the phone's Play services (fused location), which don't run under Robolectric:
 * getLastLocation answers the location that the run gave Robolectric's LocationManager, a moment later on the
 * main thread, as Play services answer from their own process. */
package stubs;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(FusedLocationProviderClient.class)
public class ShadowFusedLocationProviderClient {

    @Implementation
    protected Task<Location> getLastLocation() {
        LocationManager locationManager = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
        final Location last = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
        final TaskCompletionSource<Location> answer = new TaskCompletionSource<>();
        new Handler(Looper.getMainLooper()).post(() -> answer.setResult(last));
        return answer.getTask();
    }
}
