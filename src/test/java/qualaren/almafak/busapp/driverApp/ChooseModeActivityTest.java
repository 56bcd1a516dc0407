/*
 * Drives the driver's main screen four ways. A load with location granted followed by a pickup
 * tap. A failed load, where both trip buttons go nowhere. A saved drop trip, which resumes
 * straight into its map screen. And a missing permission, which detours through GetAllPermissions.
 */
package qualaren.almafak.busapp.driverApp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;

import com.google.gson.Gson;

import java.util.Arrays;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

import qualaren.almafak.busapp.BusAppTest;
import qualaren.almafak.busapp.R;
import qualaren.almafak.busapp.models.CurrentStudentModel;
import qualaren.almafak.busapp.preferencesTools.TTSavedPreferenceConstants;
import qualaren.almafak.busapp.tools.AppConstants;
import qualaren.almafak.busapp.tools.GetAllPermissions;

public class ChooseModeActivityTest extends BusAppTest {

    @Test
    public void loadsTheBusStudentsAndStartsAPickupTrip() throws Exception {
        grant(Manifest.permission.ACCESS_FINE_LOCATION);
        setPref(TTSavedPreferenceConstants.BUS_ID, "7");
        ChooseModeActivity activity = Robolectric.buildActivity(ChooseModeActivity.class).setup().get();
        // allStudentsModelArray is filled by the load's response, which comes back on another
        // thread.
        waitFor(() -> activity.allStudentsModelArray != null);

        activity.findViewById(R.id.PickupButton).performClick();
        assertEquals(MapListPickupActivity.class.getName(), nextActivityName());
        CurrentStudentModel[] students = new Gson().fromJson(pref(TTSavedPreferenceConstants.CURRENT_STUDENTS), CurrentStudentModel[].class);
        // The count comes from the stub server's data for bus 7. The last student is checked to
        // show statuses are cleared and times unset for a new pickup.
        assertEquals(5, students.length);
        assertEquals("", students[4].getCurrentstatus());
        assertEquals(-1, students[4].getTimeToReachFromFirstNode());
    }

    @Test
    public void aFailedLoadKeepsTheDriverOnTheMainScreen() throws Exception {
        grant(Manifest.permission.ACCESS_FINE_LOCATION);
        // Stopping the server before the screen is built makes its first load fail.
        server.stop();
        ChooseModeActivity activity = Robolectric.buildActivity(ChooseModeActivity.class).setup().get();
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);

        activity.findViewById(R.id.PickupButton).performClick();
        activity.findViewById(R.id.DropOffButton).performClick();
        assertNull(nextActivity());
        assertFalse(activity.isFinishing());
    }

    @Test
    public void resumesATripInProgress() {
        setPref(TTSavedPreferenceConstants.CURRENT_TRIP_TYPE, AppConstants.CURRENT_TRIP_TYPE_DROP);
        // create() alone is enough, because the saved trip type redirects and finishes during
        // onCreate, before any loading.
        ChooseModeActivity activity = Robolectric.buildActivity(ChooseModeActivity.class).create().get();
        assertEquals(MapListDropActivity.class.getName(), nextActivityName());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void sendsTheDriverToGetAllPermissionsWhileLocationIsNotGranted() throws Exception {
        ChooseModeActivity activity = Robolectric.buildActivity(ChooseModeActivity.class).setup().get();
        // No permission is granted in this test, yet the load still completes before the redirect
        // is checked.
        waitFor(() -> activity.allStudentsModelArray != null);
        Intent intent = nextActivity();
        assertEquals(GetAllPermissions.class.getName(), intent.getComponent().getClassName());

        GetAllPermissions permissions = Robolectric.buildActivity(GetAllPermissions.class, intent).setup().get();
        String[] asked = shadowOf(permissions).getLastRequestedPermission().requestedPermissions;
        assertEquals(Arrays.asList(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.CALL_PHONE), Arrays.asList(asked));
        // Both results are 0, which is PERMISSION_GRANTED, and granting everything finishes the
        // permissions screen.
        permissions.onRequestPermissionsResult(GetAllPermissions.MY_PERMISSIONS_REQUEST_ALL, asked, new int[]{0, 0});
        assertTrue(permissions.isFinishing());
    }
}
