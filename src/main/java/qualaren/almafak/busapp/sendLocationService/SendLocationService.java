/*
 * Runs only while GPS updates arrive: onCreate requests them just when fine location is already
 * granted, and onDestroy removes them. Each fix is stored as strings in
 * CurrentLatitude/CurrentLongitude and posted to the bus log API. The directions request follows
 * whether that post succeeds or fails. Both that request and its answer use the CURRENT_STUDENTS
 * preference JSON, which is read again when the answer arrives. The computed times are written
 * back to that preference, and a local broadcast tells listeners that new times exist.
 */
package qualaren.almafak.busapp.sendLocationService;

import android.Manifest;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.IBinder;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.LocalBroadcastManager;

import qualaren.almafak.busapp.models.CurrentStudentModel;
import qualaren.almafak.busapp.preferencesTools.TTPreferencesActions;
import qualaren.almafak.busapp.preferencesTools.TTSavedPreferenceConstants;
import qualaren.almafak.busapp.tools.AppConstants;
import qualaren.almafak.busapp.tools.AsyncResponse;
import qualaren.almafak.busapp.tools.TTHttpAsyncCall;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Runs during a trip: posts the bus's position on each new location, then asks the directions
 * service for the route through the homes still waiting and saves each student's time.
 */
public class SendLocationService extends Service implements LocationListener {

    LocationManager mLocationManager;
    /**
     * Empty until the first fix. SendBusLocation is only reached from onLocationChanged, so the
     * coordinates are always set by the time they are posted.
     */
    String CurrentLatitude = "", CurrentLongitude = "";

    @Override
    public void onCreate() {
        super.onCreate();
        mLocationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
            // The update interval is at least 10000 ms and 10 metres apart. If permission is
            // missing at creation, this instance never receives a location.
            mLocationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 10000, 10, this);
        }
    }

    @Override
    public void onDestroy() {
        mLocationManager.removeUpdates(this);
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        // The service is only started, never bound.
        return null;
    }

    @Override
    public void onLocationChanged(Location location) {
        // String concatenation uses Double.toString, so 31.98 is sent as "31.98". This is the form
        // the pickup test reads back from the server.
        CurrentLatitude = "" + location.getLatitude();
        CurrentLongitude = "" + location.getLongitude();
        SendBusLocation();
    }

    void SendBusLocation() {
        try {
            JSONObject jsonBody = new JSONObject();
            // The bus id comes from preferences, and is "" if the login never stored one.
            jsonBody.put("busid", TTPreferencesActions.GetFromPreference(TTSavedPreferenceConstants.BUS_ID, "", this));
            jsonBody.put("currentlatitude", CurrentLatitude);
            jsonBody.put("currentlongitude", CurrentLongitude);

            // the route is asked for once the bus's position is posted
            TTHttpAsyncCall.sendAPI(AppConstants.SERVER_URL_KEY, AppConstants.BUS_LOG_API, jsonBody.toString(),
                    TTHttpAsyncCall.POST_REQUEST, this, new AsyncResponse() {
                        @Override
                        public void processFinish(String output, int responseCode) {
                            // The response code is not checked here. Any answer, like a failure,
                            // still moves on to the route request.
                            GetTimes();
                        }

                        @Override
                        public void processFailed(boolean ResumeAfterNetwork) {
                            GetTimes();
                        }
                    });
        } catch (JSONException | IOException e) {
            e.printStackTrace();
        }
    }

    void GetTimes() {
        // On a pickup trip, waiting students have an empty status. On any other trip type they are
        // the ones marked picked from school.
        boolean isPickup = AppConstants.CURRENT_TRIP_TYPE_PICK.equals(
                TTPreferencesActions.GetFromPreference(TTSavedPreferenceConstants.CURRENT_TRIP_TYPE, "", this));
        String WaitingStatus = isPickup ? "" : AppConstants.STUDENT_STATUS_PICKED_FROM_SCHOOL;

        final ArrayList<String> WaitingIds = new ArrayList<>();
        String WayPoints = "", LastHome = "";
        for (CurrentStudentModel student : GetAllStudentsFromPreferences()) {
            if (student.getCurrentstatus().equals(WaitingStatus)) {
                WaitingIds.add(student.getId());
                LastHome = student.getHomeLatitude() + "," + student.getHomeLongitude();
                // Waypoints keep the stored list order, joined by "|". For example, waiting homes
                // "31.9,35.8" and "31.8,35.7" give "31.9,35.8|31.8,35.7", and LastHome ends as the
                // second.
                WayPoints += (WayPoints.equals("") ? "" : "|") + LastHome;
            }
        }
        // A drop trip with nobody left waiting sends no request. A pickup trip with nobody waiting
        // still asks for the route to school, without waypoints.
        if (!isPickup && WaitingIds.size() == 0)
            return;

        try {
            // A pickup ends at the school location from preferences. A drop ends at the last
            // waiting home, which is also the last waypoint.
            String Destination = isPickup ? TTPreferencesActions.GetFromPreference(TTSavedPreferenceConstants.SCHOOL_LOCATION, "", this) : LastHome;
            // The origin is left unencoded because it is just two numbers and a comma.
            String Query = "origin=" + CurrentLatitude + "," + CurrentLongitude
                    + "&destination=" + URLEncoder.encode(Destination, "UTF-8");
            if (WaitingIds.size() > 0)
                Query += "&waypoints=" + URLEncoder.encode(WayPoints, "UTF-8");

            TTHttpAsyncCall.sendAPI(AppConstants.GOOGLE_URL, AppConstants.GET_DIRECTIONS, Query,
                    TTHttpAsyncCall.GET_REQUEST, this, new AsyncResponse() {
                        @Override
                        public void processFinish(String output, int responseCode) {
                            // Only a 200 answer is saved. Any other answer, or a failure, leaves
                            // the previously stored times as they were.
                            if (responseCode == HttpURLConnection.HTTP_OK)
                                SaveTimes(output, WaitingIds);
                        }

                        @Override
                        public void processFailed(boolean ResumeAfterNetwork) {
                        }
                    });
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /*
    leg k of the route ends at the k-th waiting home
     */
    void SaveTimes(String output, ArrayList<String> WaitingIds) {
        try {
            // Only the first route is read. A missing route or leg throws JSONException, which is
            // caught below, so nothing is saved or broadcast.
            JSONArray legs = new JSONObject(output).getJSONArray("routes").getJSONObject(0).getJSONArray("legs");
            // read again: the screen may have changed a status while the route was asked for
            ArrayList<CurrentStudentModel> allStudents = GetAllStudentsFromPreferences();
            // A running sum of leg durations. Legs of 120 s and 300 s give 120 and 300 from the
            // previous node, and 120 and 420 from the first. On pickup the final leg, to school,
            // goes to no student.
            int TimeFromFirstNode = 0;
            for (int k = 0; k < WaitingIds.size(); k++) {
                int TimeFromPreviousNode = legs.getJSONObject(k).getJSONObject("duration").getInt("value");
                TimeFromFirstNode += TimeFromPreviousNode;
                // Students are matched by id in the freshly read list. An id that has since left
                // the list gets no time.
                for (CurrentStudentModel student : allStudents) {
                    if (student.getId().equals(WaitingIds.get(k))) {
                        student.setTimeToReachFromPreviousNode(TimeFromPreviousNode);
                        student.setTimeToReachFromFirstNode(TimeFromFirstNode);
                    }
                }
            }
            TTPreferencesActions.SetToPreference(TTSavedPreferenceConstants.CURRENT_STUDENTS, new Gson().toJson(allStudents), this);
            // The whole directions answer is kept so a screen can read the route without asking
            // again.
            TTPreferencesActions.SetToPreference(TTSavedPreferenceConstants.TIME_BETWEEN_HOMES, output, this);
            // LocalBroadcastManager delivers "new-times" only to receivers inside this app's
            // process.
            LocalBroadcastManager.getInstance(this).sendBroadcast(new Intent("new-times"));
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    ArrayList<CurrentStudentModel> GetAllStudentsFromPreferences() {
        // With nothing saved, the default "[]" yields an empty list, so GetTimes finds nobody
        // waiting.
        String studentsString = TTPreferencesActions.GetFromPreference(TTSavedPreferenceConstants.CURRENT_STUDENTS, "[]", this);
        return new Gson().fromJson(studentsString, new TypeToken<List<CurrentStudentModel>>() {
        }.getType());
    }

    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {
    }

    @Override
    public void onProviderEnabled(String provider) {
    }

    @Override
    public void onProviderDisabled(String provider) {
    }
}
