package qualaren.almafak.busapp.geofence;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.support.annotation.NonNull;
import android.util.Log;

import qualaren.almafak.busapp.models.CurrentStudentModel;
import qualaren.almafak.busapp.tools.AppConstants;

import com.google.android.gms.location.Geofence;
import com.google.android.gms.location.GeofencingClient;
import com.google.android.gms.location.GeofencingRequest;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;

import java.util.ArrayList;

public class GeofenceController implements OnCompleteListener<Void> {


    Activity mActivity;
    // Provides access to the Geofencing API
    private GeofencingClient mGeofencingClient;

    Context mContext;
    ArrayList<CurrentStudentModel> allStudentsModelArray;

    private ArrayList<Geofence> mGeofenceList;

    // Defines the allowable request types
    private enum PendingGeofenceTask {
        ADD, REMOVE, NONE
    }

    // Holds the type of the pending geofence request.
    private PendingGeofenceTask mPendingGeofenceTask = PendingGeofenceTask.NONE;

    private PendingIntent mGeofencePendingIntent;

    public GeofenceController(Context context) {
        mContext = context;
    }

    public void CreateGeoFence(Activity mActivity, Context context, ArrayList<CurrentStudentModel> allStudentsModelArray) {

        mGeofenceList = new ArrayList<>();

        this.mContext = context;
        this.mActivity = mActivity;
        this.allStudentsModelArray = new ArrayList<>();
        for (int i = 0; i < allStudentsModelArray.size(); i++) {
            if (allStudentsModelArray.get(i).getCurrentstatus().equals(AppConstants.STUDENT_STATUS_PICKED_FROM_SCHOOL) || allStudentsModelArray.get(i).getCurrentstatus().equals(""))
                this.allStudentsModelArray.add(allStudentsModelArray.get(i));
        }

        mGeofencingClient = LocationServices.getGeofencingClient(mActivity);

        populateGeofenceList();
    }

    /*
     * Specify geofences and initial triggers.
     */

    // Create a Geofence Request

    private GeofencingRequest getGeofencingRequest() {
        GeofencingRequest.Builder builder = new GeofencingRequest.Builder();
        builder.setInitialTrigger(GeofencingRequest.INITIAL_TRIGGER_ENTER | GeofencingRequest.INITIAL_TRIGGER_DWELL);
        builder.addGeofences(mGeofenceList);
        return builder.build();
    }

    /**
     * Adds geofences, which sets alerts to be notified when the device enters or exits one of the
     * specified geofences. Handles the success or failure results returned by addGeofences().
     */
    private void addGeofences() {
        mGeofencingClient.addGeofences(getGeofencingRequest(), getGeofencePendingIntent())
                .addOnCompleteListener(this);
    }

    @Override
    public void onComplete(@NonNull Task<Void> task) {

        mPendingGeofenceTask = PendingGeofenceTask.NONE;
        if (task.isSuccessful()) {
            updateGeofencesAdded(true);
        } else {
            // Get the status code for the error and log it using a user-friendly message.
            String errorMessage = GeofenceErrorMessages.getErrorString(mActivity,
                    task.getException());
            Log.w("geofence", errorMessage);
        }
    }

    private PendingIntent getGeofencePendingIntent() {
        // Reuse the PendingIntent if we already have it.
        if (mGeofencePendingIntent != null) {
            return mGeofencePendingIntent;
        }
        Intent intent = new Intent(mContext, GeofenceTransitionsIntentService.class);
        mGeofencePendingIntent = PendingIntent.getService(mContext, 0, intent, PendingIntent.
                FLAG_UPDATE_CURRENT);
        return mGeofencePendingIntent;
    }


    /**
     * Builds a geofence around the home of each waiting student and registers them.
     */
    private void populateGeofenceList() {
        for (int i = 0; i < allStudentsModelArray.size(); i++) {
            mGeofenceList.add(new Geofence.Builder()
                    .setRequestId(allStudentsModelArray.get(i).getId())
                    .setLoiteringDelay(2000)
                    .setCircularRegion(
                            allStudentsModelArray.get(i).getHomeLatitude(),
                            allStudentsModelArray.get(i).getHomeLongitude(),
                            GeoFenceConstants.GEOFENCE_RADIUS_IN_METERS
                    )
                    .setExpirationDuration(GeoFenceConstants.GEOFENCE_EXPIRATION_IN_MILLISECONDS)
                    .setTransitionTypes(Geofence.GEOFENCE_TRANSITION_ENTER | Geofence.GEOFENCE_TRANSITION_EXIT)
                    .build());
        }

        if (allStudentsModelArray.size()>0)
            addGeofences();
    }

    /**
     * Returns true if geofences were added, otherwise false.
     */
    private boolean getGeofencesAdded() {
        return PreferenceManager.getDefaultSharedPreferences(mActivity).getBoolean(
                GeoFenceConstants.GEOFENCES_ADDED_KEY, false);
    }

    /**
     * Stores whether geofences were added or removed in SharedPreferences;
     *
     * @param added Whether geofences were added or removed.
     */
    private void updateGeofencesAdded(boolean added) {
        PreferenceManager.getDefaultSharedPreferences(mActivity)
                .edit()
                .putBoolean(GeoFenceConstants.GEOFENCES_ADDED_KEY, added)
                .apply();
    }

}
