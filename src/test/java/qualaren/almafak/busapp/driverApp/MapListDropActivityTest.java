/*
 * Covers the drop-off trip screen. Dropping each student through the server updates their record,
 * disables the drop button and finally ends at FinishedRoute with the trip cleared and the
 * location service stopped. A drop that fails keeps the student on the bus, with the map intact.
 * Entering a student's geofence marks that student close to home and scrolls them into view.
 */
package qualaren.almafak.busapp.driverApp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.google.android.gms.maps.SupportMapFragment;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

import qualaren.almafak.busapp.BusAppTest;
import qualaren.almafak.busapp.R;
import qualaren.almafak.busapp.geofence.GeofenceTransitionsIntentService;
import qualaren.almafak.busapp.preferencesTools.TTSavedPreferenceConstants;
import qualaren.almafak.busapp.sendLocationService.SendLocationService;

public class MapListDropActivityTest extends BusAppTest {
    MapListDropActivity activity;

    /** The trip as the students' choice starts it: every one on the bus (status 1). */
    void startTrip(String... ids) throws Exception {
        grant(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.CALL_PHONE);
        // A fix exists before the screen starts. The second fix, after the service runs, is the
        // one that produces times.
        moveTo(31.95, 35.91);
        driverOnTrip("1", ids);
        activity = Robolectric.buildActivity(MapListDropActivity.class).setup().get();
    }

    View row(int position) {
        return row(activity, R.id.StudentList, position);
    }

    @Test
    public void droppingEveryoneEndsTheTripAtFinishedRoute() throws Exception {
        startTrip("103", "101");
        // The screen starts the service, but it only receives GPS updates once it actually runs.
        runStartedService(SendLocationService.class);
        // This fix triggers the bus log post, the directions request and the saved times. The drop
        // buttons are enabled once those times arrive.
        moveTo(31.94, 35.90);
        waitFor(() -> row(1).findViewById(R.id.DropOffButton).isEnabled());
        assertTrue(text(row(1), R.id.StatusTextView).endsWith(activity.getString(R.string.ToReachHome)));

        row(1).findViewById(R.id.CallParentButton).performClick();
        assertEquals("tel:0790000001", nextActivity().getDataString());

        row(0).findViewById(R.id.DropOffButton).performClick();
        waitFor(() -> text(row(0), R.id.StatusTextView).equals(activity.getString(R.string.ReachedHome)));
        // Students are looked up on the server by their "studentid" field. "3" is the status the
        // drop reports.
        assertEquals("3", server.find("students", "studentid", "S1003").getString("studentstatus"));
        assertFalse(row(0).findViewById(R.id.DropOffButton).isEnabled());
        // its row's view, reused for a student still on the bus, offers the drop again
        RecyclerView list = activity.findViewById(R.id.StudentList);
        // A fresh holder bound first to the dropped student and then to one still on the bus must
        // show the label for that second student, not one left from the first bind.
        RecyclerView.ViewHolder reused = list.getAdapter().createViewHolder(list, 0);
        list.getAdapter().bindViewHolder(reused, 0);
        list.getAdapter().bindViewHolder(reused, 1);
        assertEquals(activity.getString(R.string.Dropped), text(reused.itemView, R.id.DropOffButton));

        row(1).findViewById(R.id.DropOffButton).performClick();
        // The last drop reaches the server on another thread, so the finish screen starts only
        // after the answer.
        waitFor(() -> shadowOf(app).peekNextStartedActivity() != null);
        assertEquals(FinishedRouteActivity.class.getName(), nextActivityName());
        assertEquals("3", server.find("students", "studentid", "S1001").getString("studentstatus"));
        assertEquals("", pref(TTSavedPreferenceConstants.CURRENT_TRIP_TYPE));
        // The finished trip stops the location service the screen had started.
        assertEquals(SendLocationService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
    }

    @Test
    public void aDropTheServerNeverGetsKeepsTheStudentOnTheBusAndSaysSo() throws Exception {
        startTrip("101");
        runStartedService(SendLocationService.class);
        moveTo(31.94, 35.90);
        waitFor(() -> row(0).findViewById(R.id.DropOffButton).isEnabled());

        // The server stops after the times arrived, so only the drop report itself fails.
        server.stop();
        row(0).findViewById(R.id.DropOffButton).performClick();
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        // The saved status stays "1" (on the bus) because the report never reached the server.
        assertEquals("1", students()[0].getCurrentstatus());
        assertTrue(row(0).findViewById(R.id.DropOffButton).isEnabled());
        assertFalse(((SupportMapFragment) activity.getSupportFragmentManager().findFragmentById(R.id.map)).googleMap.markers.isEmpty());
        assertNull(shadowOf(app).peekNextStartedActivity());
    }

    @Test
    @Config(qualifiers = "h400dp")
    public void enteringAStudentsFenceScrollsTheListToThemAndMarksThemCloseToHome() throws Exception {
        startTrip("101", "102", "103", "104", "105");
        row(0);
        LinearLayoutManager list = (LinearLayoutManager) ((RecyclerView) activity.findViewById(R.id.StudentList)).getLayoutManager();
        assertTrue(list.findLastVisibleItemPosition() < 4);

        // Moves the bus into the fifth student's fence. The geofence service that the transition
        // started then has to be run by hand.
        moveTo(31.919515, 35.859259);
        runStartedService(GeofenceTransitionsIntentService.class);
        waitFor(() -> activity.allStudentsModel.get(4).getCloseToHome());
        row(4);
        assertEquals(4, list.findLastVisibleItemPosition());
        // Only the student whose fence was entered is marked. The neighbouring row stays false.
        assertFalse(activity.allStudentsModel.get(3).getCloseToHome());
    }
}
