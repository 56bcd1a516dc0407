/*
 * Every test starts from a pickup trip for students 101 and 102. The location service is running
 * and a second fix has produced route times. The tests cover the times and route a fix yields, a
 * pickup report that fails, and a location permission granted mid-trip being sent with the report.
 * They also cover the school footer and end of trip, once everyone is picked up or absent.
 */
package qualaren.almafak.busapp.driverApp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.view.View;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.Marker;

import java.time.Duration;
import java.util.List;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import qualaren.almafak.busapp.BusAppTest;
import qualaren.almafak.busapp.R;
import qualaren.almafak.busapp.models.CurrentStudentModel;
import qualaren.almafak.busapp.preferencesTools.TTSavedPreferenceConstants;
import qualaren.almafak.busapp.sendLocationService.SendLocationService;

/**
 * A tall screen keeps both rows laid out, so row lookups never return null.
 */
@Config(qualifiers = "h1000dp")
public class MapListPickupActivityTest extends BusAppTest {
    MapListPickupActivity activity;

    /** The trip as the driver's main screen starts it; the bus moves once the location service runs. */
    @Before
    public void startTrip() throws Exception {
        grant(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.CALL_PHONE);
        // The first fix comes before the service exists. The fix after runStartedService is the
        // one posted and routed.
        moveTo(31.99, 35.82);
        driverOnTrip("", "101", "102");
        activity = Robolectric.buildActivity(MapListPickupActivity.class).setup().get();
        runStartedService(SendLocationService.class);
        moveTo(31.98, 35.83);
        // The pickup button becomes enabled only after the times from this fix arrive.
        waitFor(() -> row(0).findViewById(R.id.PickupButton).isEnabled());
    }

    View row(int position) {
        return row(activity, R.id.StudentList, position);
    }

    GoogleMap map() {
        return ((SupportMapFragment) activity.getSupportFragmentManager().findFragmentById(R.id.map)).googleMap;
    }

    @Test
    public void oneLocationGivesTheStudentsTheirTimesAndTheMapTheRoute() throws Exception {
        JSONObject bus = server.find("buses", "id", "7");
        // The server stores the fix exactly as the service stringified it.
        assertEquals("31.98", bus.getString("currentlatitude"));
        assertEquals("35.83", bus.getString("currentlongitude"));

        CurrentStudentModel[] students = students();
        // The first student's leg starts at the bus, so both times match. The second's time from
        // the first node adds its own leg, as SaveTimes sums them.
        assertEquals(students[0].getTimeToReachFromPreviousNode(), students[0].getTimeToReachFromFirstNode());
        assertTrue(students[1].getTimeToReachFromPreviousNode() > 0);
        assertEquals(students[0].getTimeToReachFromFirstNode() + students[1].getTimeToReachFromPreviousNode(),
                students[1].getTimeToReachFromFirstNode());
        assertTrue(row(1).findViewById(R.id.AbsentButton).isEnabled());
        assertTrue(text(row(1), R.id.StatusTextView).endsWith(activity.getString(R.string.ToPickUp)));
        assertFalse(map().polylines.isEmpty());

        row(0).findViewById(R.id.CallParentButton).performClick();
        AlertDialog parents = (AlertDialog) ShadowDialog.getLatestDialog();
        // Picking item 1 in the parents dialog calls the number checked below.
        parents.getListView().performItemClick(null, 1, 1);
        Intent call = nextActivity();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("tel:0790000001", call.getDataString());
    }

    @Test
    public void aReportTheServerNeverGetsLeavesTheStudentWaitingAndSaysSo() throws Exception {
        // The server stops after setup, so only the pickup report fails.
        server.stop();
        row(0).findViewById(R.id.PickupButton).performClick();
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        assertEquals("", students()[0].getCurrentstatus());
        assertTrue(row(0).findViewById(R.id.PickupButton).isEnabled());
        assertFalse(map().markers.isEmpty());
    }

    @Test
    public void aLocationGrantedOnTheTripGoesWithTheReport() throws Exception {
        // The second screen starts without location, asks for it, and then has the grant reported.
        shadowOf(app).denyPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        MapListPickupActivity asking = Robolectric.buildActivity(MapListPickupActivity.class).setup().get();
        waitFor(() -> shadowOf(asking).getLastRequestedPermission() != null);
        grant(Manifest.permission.ACCESS_FINE_LOCATION);
        asking.onRequestPermissionsResult(MapListPickupActivity.MY_PERMISSIONS_REQUEST_LOCATION,
                new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, new int[]{PackageManager.PERMISSION_GRANTED});

        row(asking, R.id.StudentList, 0).findViewById(R.id.PickupButton).performClick();
        waitFor(() -> text(row(asking, R.id.StudentList, 0), R.id.StatusTextView).equals(activity.getString(R.string.OnBus)));
        // The report sent from that screen carries the latest fix, 31.98.
        assertEquals("31.98", server.find("students", "studentid", "S1001").getString("currentlatitude"));
    }

    @Test
    public void pickingUpOrMarkingAbsentEveryoneShowsTheFooterAndEndTripFinishes() throws Exception {
        row(0).findViewById(R.id.PickupButton).performClick();
        waitFor(() -> text(row(0), R.id.StatusTextView).equals(activity.getString(R.string.OnBus)));
        // "2" is the status the pickup report sets on the server, and "5" below is the one the
        // absent report sets.
        assertEquals("2", server.find("students", "studentid", "S1001").getString("studentstatus"));
        assertFalse(row(0).findViewById(R.id.AbsentButton).isEnabled());

        row(1).findViewById(R.id.AbsentButton).performClick();
        View footer = activity.findViewById(R.id.FooterLayout);
        // The footer appears once nobody is left waiting.
        waitFor(() -> footer.getVisibility() == View.VISIBLE);
        assertEquals("5", server.find("students", "studentid", "S1002").getString("studentstatus"));
        // Advances the looper's clock 10 s, matching the 10000 ms minimum interval
        // SendLocationService requests, before the next fix is given.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        moveTo(31.95587, 35.9106); // 219 m from the school
        String toSchool = "Time to reach school: 0:0:22";
        waitFor(() -> text(footer, R.id.TimeToReachSchoolTextview).equals(toSchool));
        List<Marker> pins = map().markers;
        // The last map pin carries the same time to school, followed by a "/".
        assertEquals("0:0:22/", pins.get(pins.size() - 1).getTitle());

        // the trip resumed with everyone on board reads the saved route at once
        MapListPickupActivity resumed = Robolectric.buildActivity(MapListPickupActivity.class).setup().get();
        // The new screen shows the school time without any new fix, so it comes from the route
        // already saved.
        waitFor(() -> text(resumed.findViewById(R.id.FooterLayout), R.id.TimeToReachSchoolTextview).equals(toSchool));

        activity.findViewById(R.id.EndTripButton).performClick();
        assertEquals(FinishedRouteActivity.class.getName(), nextActivityName());
        assertEquals("", pref(TTSavedPreferenceConstants.CURRENT_TRIP_TYPE));
        // Ending the trip clears the trip type and stops the location service.
        assertEquals(SendLocationService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
    }
}
