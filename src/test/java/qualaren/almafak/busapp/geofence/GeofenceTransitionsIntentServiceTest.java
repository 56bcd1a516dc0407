/*
 * Checks that a geofence error event reaching the transitions service is logged under its tag as
 * the readable string for its status code. It also checks that nothing goes out on the local
 * "my-event" broadcast. A receiver collects any such broadcast, the service handles an error
 * intent directly, and the main looper is idled so a queued broadcast would arrive before the
 * count is checked.
 */
package qualaren.almafak.busapp.geofence;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;

import com.google.android.gms.location.GeofenceStatusCodes;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLog;

import qualaren.almafak.busapp.BusAppTest;
import qualaren.almafak.busapp.R;

public class GeofenceTransitionsIntentServiceTest extends BusAppTest {

    @Test
    public void anErrorFromPlayServicesIsLoggedReadablyAndNotBroadcast() throws Exception {
        List<Intent> heard = new ArrayList<>();
        // LocalBroadcastManager delivers through the main thread, so the receiver only hears
        // broadcasts once that looper runs.
        LocalBroadcastManager.getInstance(app).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                heard.add(intent);
            }
        }, new IntentFilter("my-event"));

        // GEOFENCE_NOT_AVAILABLE under the error-code extra makes the intent read as a failed
        // geofencing event rather than a transition.
        Intent error = new Intent(app, GeofenceTransitionsIntentService.class)
                .putExtra("gms_error_code", GeofenceStatusCodes.GEOFENCE_NOT_AVAILABLE);
        // onHandleIntent is called on the created service directly, so the work runs synchronously
        // on the test thread.
        Robolectric.buildService(GeofenceTransitionsIntentService.class, error).create().get().onHandleIntent(error);
        // Without idling, a wrongly sent broadcast would still be queued and heard would be empty
        // anyway.
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(app.getString(R.string.geofence_not_available),
                ShadowLog.getLogsForTag("GeofenceTransitionsIS").get(0).msg);
        assertEquals(0, heard.size());
    }
}
