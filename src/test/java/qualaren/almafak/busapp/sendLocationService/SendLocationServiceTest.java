/*
 * Checks the location service on a pickup trip where every child is already picked from home. Once
 * the bus reports a position, the directions answer saved in preferences holds one route leg, from
 * the bus straight to the school, and the first child gets no arrival time.
 */
package qualaren.almafak.busapp.sendLocationService;

import static org.junit.Assert.assertEquals;

import android.Manifest;

import com.google.android.gms.maps.model.LatLng;
import com.google.maps.android.PolyUtil;

import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;

import qualaren.almafak.busapp.BusAppTest;
import qualaren.almafak.busapp.preferencesTools.TTSavedPreferenceConstants;
import qualaren.almafak.busapp.tools.AppConstants;

public class SendLocationServiceTest extends BusAppTest {

    @Test
    public void onceNobodyWaitsThePickupRouteGoesFromTheBusToTheSchool() throws Exception {
        // Without fine location permission the service could not read the bus position.
        grant(Manifest.permission.ACCESS_FINE_LOCATION);
        // Children 101 and 102 are both marked picked from home, so no home is left as a stop.
        driverOnTrip(AppConstants.STUDENT_STATUS_PICKED_FROM_HOME, "101", "102");
        setPref(TTSavedPreferenceConstants.CURRENT_TRIP_TYPE, AppConstants.CURRENT_TRIP_TYPE_PICK);
        Robolectric.buildService(SendLocationService.class).create();

        // This bus position starts the route request; the answer is awaited through the preference
        // it is stored in.
        moveTo(31.98, 35.83);
        waitFor(() -> !pref(TTSavedPreferenceConstants.TIME_BETWEEN_HOMES).isEmpty());
        JSONObject route = new JSONObject(pref(TTSavedPreferenceConstants.TIME_BETWEEN_HOMES)).getJSONArray("routes").getJSONObject(0);
        // One leg means no stops between the bus and the destination.
        assertEquals(1, route.getJSONArray("legs").length());
        List<LatLng> path = PolyUtil.decode(route.getJSONObject("overview_polyline").getString("points"));
        // The second decoded point is the school location "31.9539,35.9106" stored at driver
        // login, compared to within 1e-5 degrees.
        assertEquals(31.9539, path.get(1).latitude, 1e-5);
        assertEquals(35.9106, path.get(1).longitude, 1e-5);
        // -1 is the expected time for a child who is no longer a stop.
        assertEquals(-1, students()[0].getTimeToReachFromFirstNode());
    }
}
