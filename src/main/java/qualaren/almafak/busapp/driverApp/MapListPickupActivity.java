/*
 * Runs the pickup leg of a bus trip on a map. It loads the student list from preferences as JSON,
 * shows it in a RecyclerView, draws the stored route polyline and puts a numbered pin on each
 * student still waiting. Marking a student picked up or absent rewrites the stored list and POSTs
 * the status with the current coordinates. When that request finishes, the pins are redrawn, or
 * the destination switches to the school once no student is waiting. mMap must be set by
 * onMapReady before any drawing method runs, and a "new-times" local broadcast rebuilds the list
 * only while the activity is resumed.
 */
package qualaren.almafak.busapp.driverApp;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.location.Location;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import qualaren.almafak.busapp.R;
import qualaren.almafak.busapp.models.CurrentStudentModel;
import qualaren.almafak.busapp.preferencesTools.TTPreferencesActions;
import qualaren.almafak.busapp.preferencesTools.TTSavedPreferenceConstants;
import qualaren.almafak.busapp.sendLocationService.SendLocationService;
import qualaren.almafak.busapp.tools.AppConstants;
import qualaren.almafak.busapp.tools.AsyncResponse;
import qualaren.almafak.busapp.tools.MyProgressDialog;
import qualaren.almafak.busapp.tools.TTHttpAsyncCall;
import qualaren.almafak.busapp.tools.Utils;

import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.PolylineOptions;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.google.maps.android.PolyUtil;
import com.google.maps.android.ui.IconGenerator;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements OnMapReadyCallback so that onMapReady, not onCreate, is where drawing can first
 * happen, because the GoogleMap only exists from that point.
 */
public class MapListPickupActivity extends AppCompatActivity implements OnMapReadyCallback {


    /**
     * Null until onMapReady assigns it; StudentPickedup, StudentMissedBus, drawPath and
     * populatePinOnMap all dereference it without a check.
     */
    private GoogleMap mMap;
    Marker mCurrLocationMarker;
    FusedLocationProviderClient mFusedLocationClient;

    //permissions & callbacks
    public static final int MY_PERMISSIONS_REQUEST_LOCATION = 99;
    /**
     * Request codes passed to requestPermissions and matched again in onRequestPermissionsResult,
     * so the two values must stay distinct.
     */
    public static final int MY_PERMISSIONS_REQUEST_PHONE_CALL = 98;

    /**
     * Replaced rather than edited in place each time it is reloaded from CURRENT_STUDENTS, so the
     * stored preference is what every status change starts from.
     */
    ArrayList<CurrentStudentModel> allStudentsModelActivity;
    /**
     * Holds the school position as a "latitude,longitude" string, which populateAllPinsOnMap
     * splits on the comma.
     */
    String WayDestination = "";


    RecyclerView StudentList;
    LinearLayoutManager mLayoutManager;

    /**
     * Both coordinates are kept as the string form of a double and sent unchanged in the status
     * JSON; they stay empty until a location callback fills them.
     */
    String CurrentLongitude = "";
    String CurrentLatitude = "";
    /**
     * Guards the first route and pin drawing so it runs only once, on the first location delivered
     * after the map is ready.
     */
    boolean WayPointsCalled = false;
    boolean onLocationChangedCalled = false;
    /**
     * Set from the id string of the first list entry with Integer.parseInt, so a non-numeric id
     * throws NumberFormatException.
     */
    int CurrentStudentId = 0;
    /**
     * Number of students already picked up or absent; populateList scrolls the list to this index.
     */
    int StudentsPickedUpCount = 0;
    /**
     * Written as a string to CURRENT_TRIP_STATUS after each status change.
     */
    int CurrentTripStatus = 0;


    TextView TimeToReachSchoolTextview, EndTripButton;
    MyProgressDialog progress;
    RelativeLayout FooterLayout;


    /**
     * Kept in a field so DoCallNumber can still dial after the permission grant arrives
     * asynchronously in onRequestPermissionsResult.
     */
    String RequestedPhoneNumberToCall = "";
    /**
     * Holds the trip type stored before onCreate overwrites it with the pickup type, so a resumed
     * pickup trip can be recognised.
     */
    String CURRENT_TRIP_TYPE = "";

    /**
     * True once no student is waiting; drawPath and populateAllPinsOnMap then work toward the
     * school instead of the homes.
     */
    boolean TimeToSchool = false;
    /**
     * Total seconds to the school as a string, summed from the route legs in drawPath and parsed
     * as a float in populateAllPinsOnMap.
     */
    String TimeToReachSchool = "";
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        allStudentsModelActivity = new ArrayList<>();
        // Must run before any field that holds a view is used, because FooterLayout is shown
        // further down in this method.
        SetUpUI();
        // Replaces the empty list created just above with the stored one.
        GetAllStudentsFromPreferences();

        //Initialize Google Play Services
        mFusedLocationClient = LocationServices.getFusedLocationProviderClient(this);

        //Only read the last location if the location permission is granted
        if (ContextCompat.checkSelfPermission(this, android.Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {

            // The last location can arrive before or after the map is ready, so the listener below
            // handles both orders.
            mFusedLocationClient.getLastLocation()
                    .addOnSuccessListener(this, new OnSuccessListener<Location>() {
                        @Override
                        public void onSuccess(final Location location) {
                            // Got last known location. In some rare situations this can be null.
                            if (location != null && mMap == null) {
                                // the map is not ready yet: take the location once it is
                                ((SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.map)).getMapAsync(new OnMapReadyCallback() {
                                    @Override
                                    public void onMapReady(GoogleMap googleMap) {
                                        onSuccess(location);
                                    }
                                });
                            } else if (location != null) {

                                if (mCurrLocationMarker != null) {
                                    mCurrLocationMarker.remove();
                                }

                                // Stored as strings because SendStudentStatus puts them straight
                                // into the JSON body.
                                CurrentLatitude = location.getLatitude() + "";
                                CurrentLongitude = location.getLongitude() + "";
                                onLocationChangedCalled = true;

                                // The first location fix starts the initial route, list and pin
                                // drawing; later calls skip it.
                                if (!WayPointsCalled) {

                                    WayPointsCalled = true;
                                    populateTimeToReachFromPreviousNode();
                                }

                                LatLng latLng = new LatLng(location.getLatitude(), location.getLongitude());

                                //move map camera
                                mMap.moveCamera(CameraUpdateFactory.newLatLng(latLng));
                                // Centers on the fix first, then animates to zoom level 11.
                                mMap.animateCamera(CameraUpdateFactory.zoomTo(11));

                                mMap.setOnMarkerClickListener(new GoogleMap.OnMarkerClickListener() {
                                    @Override
                                    public boolean onMarkerClick(Marker marker) {

                                        Toast.makeText(MapListPickupActivity.this, "hhh", Toast.LENGTH_SHORT).show();

                                        // Returning false keeps the map's default marker
                                        // behaviour, which centers the marker and opens its info
                                        // window showing the time title.
                                        return false;
                                    }
                                });
                            } else {
                                // Reached when the last known location is null.
                                Toast.makeText(MapListPickupActivity.this, "Go to the sky", Toast.LENGTH_SHORT).show();
                            }
                        }
                    });
        }

        // The previous value is read before the trip is marked as pickup; a previous pickup value
        // means stored student statuses from an unfinished trip still apply.
        CURRENT_TRIP_TYPE = TTPreferencesActions.GetFromPreference(TTSavedPreferenceConstants.CURRENT_TRIP_TYPE, "", this);
        TTPreferencesActions.SetToPreference(TTSavedPreferenceConstants.CURRENT_TRIP_TYPE, AppConstants.CURRENT_TRIP_TYPE_PICK, this);

        if (CURRENT_TRIP_TYPE.equals(AppConstants.CURRENT_TRIP_TYPE_PICK)) {
            //check if it's time to school
            int size = allStudentsModelActivity.size();
            StudentsPickedUpCount = 0;
            // Counts the students that are still waiting; "size" starts at the full count and
            // loses one for each picked-up or absent student.
            for (int i = 0; i < allStudentsModelActivity.size(); i++) {

                if (!allStudentsModelActivity.get(i).getCurrentstatus().equals(AppConstants.STUDENT_STATUS_PICKED_FROM_HOME) &&
                        !allStudentsModelActivity.get(i).getCurrentstatus().equals(AppConstants.STUDENT_STATUS_ABSENT_FROM_HOME)) {

                } else {
                    size--;
                }
            }

            // For example, 5 students with 2 picked up and 1 absent leave size at 2, so
            // StudentsPickedUpCount becomes 3.
            StudentsPickedUpCount = allStudentsModelActivity.size() - size;

            // No student is waiting, so the activity opens directly in school mode with the footer
            // visible.
            if (size == 0) {
                TimeToSchool = true;
                WayDestination = TTPreferencesActions.GetFromPreference(TTSavedPreferenceConstants.SCHOOL_LOCATION, "", MapListPickupActivity.this);
                FooterLayout.setVisibility(View.VISIBLE);
            }

        }


        //Initialize Google Maps
        SupportMapFragment mapFragment = (SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.map);

        // Check if we were successful in obtaining the map.
        if (mapFragment != null) {
            // onMapReady on this activity then starts the location service and the first list and
            // route drawing.
            mapFragment.getMapAsync(this);
        } else {
            Toast.makeText(MapListPickupActivity.this, getResources().getString(R.string.mapFragmentIsNull), Toast.LENGTH_SHORT).show();

        }
    }

    private void SetUpUI() {
        // The layout must be inflated before the findViewById calls below can return the views.
        setContentView(R.layout.activity_list_map_pick_up);

        StudentList = findViewById(R.id.StudentList);
        FooterLayout = findViewById(R.id.FooterLayout);
        TimeToReachSchoolTextview = findViewById(R.id.TimeToReachSchoolTextview);
        EndTripButton = findViewById(R.id.EndTripButton);


        // Ending the trip goes through EndTrip, which clears the stored trip type.
        EndTripButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                EndTrip();
            }
        });
    }


    void GetAllStudentsFromPreferences() {

        // CURRENT_STUDENTS holds a JSON array of CurrentStudentModel; the TypeToken keeps the
        // generic List type so that Gson can build the right elements.
        String studentsString = TTPreferencesActions.GetFromPreference(TTSavedPreferenceConstants.CURRENT_STUDENTS, "", MapListPickupActivity.this);
        Gson gson = new Gson();
        allStudentsModelActivity = gson.fromJson(studentsString, new TypeToken<List<CurrentStudentModel>>() {
        }.getType());
    }

    void populateList() {
        // The emptiness check uses the list already in memory, before it is reloaded below.
        if (allStudentsModelActivity.size() == 0) {
            StudentList.setVisibility(View.INVISIBLE);
        } else {

            // Reloads the list so the adapter is built from the latest stored statuses.
            GetAllStudentsFromPreferences();
            StudentList.setVisibility(View.VISIBLE);

            // A new layout manager and adapter are created on every call, so the whole list is
            // rebuilt rather than updated.
            mLayoutManager = new LinearLayoutManager(MapListPickupActivity.this);
            StudentList.setLayoutManager(mLayoutManager);
            MapListPickupAdapter adapter = new MapListPickupAdapter(MapListPickupActivity.this, allStudentsModelActivity);
            StudentList.setAdapter(adapter);
            // Scrolls to the index equal to the count of handled students, which is the first
            // waiting student when handled ones come first in the list.
            StudentList.scrollToPosition(StudentsPickedUpCount);

            adapter.setmActivity(this);
            // The route is redrawn on every list refresh.
            drawPath();
        }
    }

    /**
     * "position" indexes the stored list, which is why the list is reloaded from preferences
     * before it is indexed.
     */
    void StudentPickedup(int position) {

        // Clears markers and polylines so that the redraw after the server call does not stack
        // over the old pins.
        mMap.clear();

        String studentsString = TTPreferencesActions.GetFromPreference(TTSavedPreferenceConstants.CURRENT_STUDENTS, "", MapListPickupActivity.this);
        Gson gson = new Gson();
        allStudentsModelActivity = gson.fromJson(studentsString, new TypeToken<List<CurrentStudentModel>>() {
        }.getType());


        // The new status is stored locally before the request; if the request fails,
        // SendStudentStatus resets the status.
        allStudentsModelActivity.get(position).setCurrentstatus(AppConstants.STUDENT_STATUS_PICKED_FROM_HOME);
        String arrayListString = new Gson().toJson(allStudentsModelActivity);
        TTPreferencesActions.SetToPreference(TTSavedPreferenceConstants.CURRENT_STUDENTS, arrayListString, MapListPickupActivity.this);
        TTPreferencesActions.SetToPreference(TTSavedPreferenceConstants.CURRENT_TRIP_STATUS, CurrentTripStatus + "", MapListPickupActivity.this);


        // The map is refreshed from the request callbacks, not here.
        SendStudentStatus(AppConstants.STUDENT_STATUS_PICKED_FROM_HOME, allStudentsModelActivity.get(position).getStudentid());
    }

    /**
     * Mirrors StudentPickedup with the absent status; both statuses count as handled in the
     * waiting-student loops.
     */
    void StudentMissedBus(int position) {


        // clear map to populate new times
        mMap.clear();

        String studentsString = TTPreferencesActions.GetFromPreference(TTSavedPreferenceConstants.CURRENT_STUDENTS, "", MapListPickupActivity.this);
        Gson gson = new Gson();
        allStudentsModelActivity = gson.fromJson(studentsString, new TypeToken<List<CurrentStudentModel>>() {
        }.getType());

        allStudentsModelActivity.get(position).setCurrentstatus(AppConstants.STUDENT_STATUS_ABSENT_FROM_HOME);
        String arrayListString = new Gson().toJson(allStudentsModelActivity);
        TTPreferencesActions.SetToPreference(TTSavedPreferenceConstants.CURRENT_STUDENTS, arrayListString, MapListPickupActivity.this);
        TTPreferencesActions.SetToPreference(TTSavedPreferenceConstants.CURRENT_TRIP_STATUS, CurrentTripStatus + "", MapListPickupActivity.this);


        SendStudentStatus(AppConstants.STUDENT_STATUS_ABSENT_FROM_HOME, allStudentsModelActivity.get(position).getStudentid());

    }


    /**
     * Shows a progress dialog and POSTs the status; the dialog is dismissed in both callbacks and
     * in the IOException path.
     */
    void SendStudentStatus(String StudentStatus, String StudentId) {


        progress = MyProgressDialog.show(MapListPickupActivity.this, "", "");
        try {
            JSONObject jsonBody = new JSONObject();
            //put JSON Object

            try {

                // The coordinates may still be empty strings if no location has arrived yet.
                String BusId = TTPreferencesActions.GetFromPreference(TTSavedPreferenceConstants.BUS_ID, "", MapListPickupActivity.this);
                jsonBody.put("studentid", StudentId);
                jsonBody.put("currentlongitude", CurrentLongitude);
                jsonBody.put("currentlatitude", CurrentLatitude);
                jsonBody.put("busid", BusId);
                jsonBody.put("studentstatus", StudentStatus);


            } catch (JSONException e) {
                e.printStackTrace();
            }
            final String requestBody = jsonBody.toString();

            // A POST to STUDENT_LOG_API on the server stored under SERVER_URL_KEY, with the JSON
            // object as its body.
            TTHttpAsyncCall.sendAPI(AppConstants.SERVER_URL_KEY, AppConstants.STUDENT_LOG_API, requestBody, TTHttpAsyncCall.POST_REQUEST, MapListPickupActivity.this, new AsyncResponse() {

                @Override
                public void processFinish(String output, int responseCode) {

                    progress.dismiss();

                    PopulateNextStudent();


                }

                @Override
                public void processFailed(boolean ResumeAfterNetwork) {
                    progress.dismiss();

                    // the server was not told: the student waits again and the driver sees why
                    for (int i = 0; i < allStudentsModelActivity.size(); i++) {
                        if (allStudentsModelActivity.get(i).getStudentid().equals(StudentId)) {
                            allStudentsModelActivity.get(i).setCurrentstatus("");
                        }
                    }
                    // Saves the reset list so the next reload from preferences matches what is on
                    // screen.
                    TTPreferencesActions.SetToPreference(TTSavedPreferenceConstants.CURRENT_STUDENTS, new Gson().toJson(allStudentsModelActivity), MapListPickupActivity.this);
                    RefreshTimes();
                    Utils.ShowAlert("Error", "Error", MapListPickupActivity.this);
                }
            });
        } catch (IOException e1) {
            // Covers a failure while setting up the call; the dialog is closed so the screen does
            // not stay blocked.
            e1.printStackTrace();
            progress.dismiss();
        }

    }


    /**
     * Recounts the waiting students after a status change, then either refreshes pins and times or
     * switches to the school leg.
     */
    void PopulateNextStudent() {


        //count students not yet picked up or absent
        int size = allStudentsModelActivity.size();
        StudentsPickedUpCount = 0;
        for (int i = 0; i < allStudentsModelActivity.size(); i++) {

            if (!allStudentsModelActivity.get(i).getCurrentstatus().equals(AppConstants.STUDENT_STATUS_PICKED_FROM_HOME) &&
                    !allStudentsModelActivity.get(i).getCurrentstatus().equals(AppConstants.STUDENT_STATUS_ABSENT_FROM_HOME)) {
            } else {
                StudentsPickedUpCount++;
                size--;
            }
        }

        // For example, 3 students with 2 handled leave size at 1, so the times are refreshed; with
        // all 3 handled, size is 0 and the footer and school route are shown.
        if (size > 0) {

            CurrentStudentId = Integer.parseInt(allStudentsModelActivity.get(0).getId());
            RefreshTimes();

        } else {


            // Uses index 0 as the other branch does, so an empty list would throw here.
            CurrentStudentId = Integer.parseInt(allStudentsModelActivity.get(0).getId());


            FooterLayout.setVisibility(View.VISIBLE);
            GetTimeToReachSchool();
        }
    }

    /**
     * Sets school mode and reads the school position before drawing, because drawPath and
     * populateAllPinsOnMap read both fields.
     */
    void GetTimeToReachSchool(){

        TimeToSchool = true;
        WayDestination = TTPreferencesActions.GetFromPreference(TTSavedPreferenceConstants.SCHOOL_LOCATION, "", MapListPickupActivity.this);

        // populateList also calls drawPath when the list is not empty, and that call computes
        // TimeToReachSchool and places the school pin.
        populateList();
        drawPath();
    }

    /**
     * Clearing the trip type means a later onCreate will not treat the stored statuses as a
     * resumed pickup trip.
     */
    void EndTrip() {

        TTPreferencesActions.SetToPreference(TTSavedPreferenceConstants.CURRENT_TRIP_TYPE, "", MapListPickupActivity.this);
        // Stops the location service that onMapReady started, before the finished-route screen
        // opens.
        stopService(new Intent(MapListPickupActivity.this, SendLocationService.class));
        startActivity(new Intent(MapListPickupActivity.this, FinishedRouteActivity.class));


    }


    /**
     * Listens for the local "new-times" broadcast and rebuilds the list, which also redraws the
     * route.
     */
    private BroadcastReceiver NewTimesMessageReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {


            populateList();

        }
    };

    @Override
    protected void onPause() {
        // Unregistering in onPause pairs with registering in onResume, so the receiver is only
        // active while the activity is in the foreground.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(NewTimesMessageReceiver);
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();

        LocalBroadcastManager.getInstance(this).registerReceiver(NewTimesMessageReceiver,
                new IntentFilter("new-times"));
    }

    /**
     * Each of the three dialog choices stores the same Number and then either dials or asks for
     * CALL_PHONE first.
     */
    void callNumber(String Number) {

        // setup the alert builder
        AlertDialog.Builder builder = new AlertDialog.Builder(this);

        builder.setTitle(R.string.ChooseParentToCall);


        // add a list
        CharSequence contacts[] = new CharSequence[]{"Father - Omar Hadi", "Mother - Lina Hadi", "Aunt - Dana Youssef"};
        builder.setItems(contacts, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                switch (which) {
                    case 0:
                        RequestedPhoneNumberToCall = Number;
                        // check permission
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                            if (ContextCompat.checkSelfPermission(MapListPickupActivity.this, Manifest.permission.CALL_PHONE) == PackageManager.PERMISSION_GRANTED) {
                                DoCallNumber();

                            } else {
                                // The call is placed later, from onRequestPermissionsResult, once
                                // the permission is granted.
                                checkCallPermission();

                            }
                        } else {
                            DoCallNumber();
                        }
                        break;
                    case 1:
                        RequestedPhoneNumberToCall = Number;
                        // check permission
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                            if (ContextCompat.checkSelfPermission(MapListPickupActivity.this, Manifest.permission.CALL_PHONE) == PackageManager.PERMISSION_GRANTED) {
                                DoCallNumber();

                            } else {
                                checkCallPermission();

                            }
                        } else {
                            DoCallNumber();
                        }
                        break;
                    case 2:
                        RequestedPhoneNumberToCall = Number;
                        // check permission
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                            if (ContextCompat.checkSelfPermission(MapListPickupActivity.this, Manifest.permission.CALL_PHONE) == PackageManager.PERMISSION_GRANTED) {
                                DoCallNumber();

                            } else {
                                checkCallPermission();

                            }
                        } else {
                            DoCallNumber();
                        }
                        break;

                }
            }
        });

        // create and show the alert dialog
        AlertDialog dialog = builder.create();
        dialog.show();

    }

    /**
     * ACTION_CALL dials without further user confirmation and needs CALL_PHONE; the lint warning
     * is suppressed because the callers check the permission first.
     */
    @SuppressLint("MissingPermission")
    void DoCallNumber() {

        Intent intent = new Intent(Intent.ACTION_CALL);
        intent.setData(Uri.parse("tel:" + RequestedPhoneNumberToCall));
        startActivity(intent);
    }


    /**
     * Shows an explanation dialog first when the system says a rationale is due; either path ends
     * in a request with code 98.
     */
    private void checkCallPermission() {
        if (ContextCompat.checkSelfPermission(MapListPickupActivity.this,
                Manifest.permission.CALL_PHONE)
                != PackageManager.PERMISSION_GRANTED) {

            // Should we show an explanation?
            if (ActivityCompat.shouldShowRequestPermissionRationale(MapListPickupActivity.this,
                    Manifest.permission.CALL_PHONE)) {

                //Prompt the user once explanation has been shown
                new AlertDialog.Builder(MapListPickupActivity.this)
                        .setTitle("Phone Permission Needed")
                        .setMessage("This app needs the Phone permission, please accept to use phone functionality")
                        .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                ActivityCompat.requestPermissions(MapListPickupActivity.this,
                                        new String[]{Manifest.permission.CALL_PHONE},
                                        MY_PERMISSIONS_REQUEST_PHONE_CALL);
                            }
                        })
                        .create()
                        .show();
            } else {
                // No explanation needed, we can request the permission.
                ActivityCompat.requestPermissions(MapListPickupActivity.this,
                        new String[]{Manifest.permission.CALL_PHONE},
                        MY_PERMISSIONS_REQUEST_PHONE_CALL);
            }
        }

    }


    @Override
    public void onMapReady(GoogleMap googleMap) {

        // Assigned first, because everything below and every later drawing call uses mMap.
        mMap = googleMap;

        /*
        enables the my-location layer on the map
         */
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // setMyLocationEnabled throws a SecurityException without the location permission, so
            // it only runs once that permission is granted.
            if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
                //Location Permission already granted
                mMap.setMyLocationEnabled(true);
            } else {
                //Request Location Permission
                checkLocationPermission();
            }
        } else {
            mMap.setMyLocationEnabled(true);
        }

        // Starts the background location sender here, once the map is ready; EndTrip stops it.
        startService(new Intent(this, SendLocationService.class));
        // Builds the list and draws the route for the first time.
        populateList();
    }

    /**
     * Same flow as checkCallPermission, but for fine location with request code 99; the result
     * also lands in onRequestPermissionsResult.
     */
    private void checkLocationPermission() {
        if (ContextCompat.checkSelfPermission(this,
                Manifest.permission.ACCESS_FINE_LOCATION)
                != PackageManager.PERMISSION_GRANTED) {

            // Should we show an explanation?
            if (ActivityCompat.shouldShowRequestPermissionRationale(this,
                    Manifest.permission.ACCESS_FINE_LOCATION)) {

                //Prompt the user once explanation has been shown
                new AlertDialog.Builder(this)
                        .setTitle("Location Permission Needed")
                        .setMessage("This app needs the Location permission, please accept to use location functionality")
                        .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                //Prompt the user once explanation has been shown
                                ActivityCompat.requestPermissions(MapListPickupActivity.this,
                                        new String[]{Manifest.permission.ACCESS_FINE_LOCATION},
                                        MY_PERMISSIONS_REQUEST_LOCATION);
                            }
                        })
                        .create()
                        .show();


            } else {
                // No explanation needed, we can request the permission.
                ActivityCompat.requestPermissions(this,
                        new String[]{Manifest.permission.ACCESS_FINE_LOCATION},
                        MY_PERMISSIONS_REQUEST_LOCATION);
            }
        }
    }


    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           @NonNull String permissions[], @NonNull int[] grantResults) {
        switch (requestCode) {
            case MY_PERMISSIONS_REQUEST_PHONE_CALL: {
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {

                    if (ContextCompat.checkSelfPermission(this,
                            Manifest.permission.CALL_PHONE) == PackageManager.PERMISSION_GRANTED) {

                        // Uses the number that callNumber stored before the permission was
                        // requested.
                        DoCallNumber();
                    }

                } else {

                    // permission denied
                    Toast.makeText(this, "permission denied", Toast.LENGTH_LONG).show();
                }
                return;
            }
            case MY_PERMISSIONS_REQUEST_LOCATION: {
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {

                    if (ContextCompat.checkSelfPermission(this,
                            Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {

                        // Only fills the coordinates used by status reports; it does not draw pins
                        // or the route.
                        mFusedLocationClient.getLastLocation()
                                .addOnSuccessListener(this, new OnSuccessListener<Location>() {
                                    @Override
                                    public void onSuccess(Location location) {
                                        // Got last known location. In some rare situations this can be null.
                                        if (location == null) {

                                            Toast.makeText(MapListPickupActivity.this, R.string.LastLocationnull, Toast.LENGTH_LONG).show();


                                        } else {
                                            CurrentLatitude = location.getLatitude() + "";
                                            CurrentLongitude = location.getLongitude() + "";
                                        }
                                    }
                                });

                        // Now that location is granted, the my-location layer can be turned on.
                        mMap.setMyLocationEnabled(true);
                    }

                } else {

                    // permission denied
                    Toast.makeText(this, "permission denied", Toast.LENGTH_LONG).show();
                }
                return;
            }

        }
    }




    /*
    Function to populate the pins on the map
     */

    public void populateAllPinsOnMap(){

        // In school mode, one school pin with the total travel time is drawn and the student loop
        // is skipped.
        if (TimeToSchool) {

            // A destination without a comma would make the index [1] below throw
            // ArrayIndexOutOfBoundsException.
            String[] LatLong = WayDestination.split(",");


            String latitude = LatLong[0];
            String longitude = LatLong[1];

            Double Latitude = Double.parseDouble(latitude);
            Double Longitude = Double.parseDouble(longitude);
            // Converts seconds to milliseconds for the h:m:s formatting below.
            float timeDuration = Float.parseFloat(TimeToReachSchool) * 1000;
            // For example, "3725" seconds gives 3725000 ms, which is 1 hour, 2 minutes and 5
            // seconds, shown as "1:2:5" without zero padding; hours wrap at 24.
            String timeFrom1st = (int) ((timeDuration / (1000 * 60 * 60)) % 24) + ":" + (int) ((timeDuration / (1000 * 60)) % 60) + ":"
                    + ((int) (timeDuration / 1000) % 60);

            String TimeToSchoolString=getString(R.string.TimeToReachSchool) + timeFrom1st;
            TimeToReachSchoolTextview.setText(TimeToSchoolString);
            // Longitude is passed before latitude, matching populatePinOnMap's parameter order;
            // the empty last argument gives a title such as "1:2:5/".
            populatePinOnMap(Longitude, Latitude, "", "School", timeFrom1st, "");
        } else

        for (int i = 0; i < allStudentsModelActivity.size(); i++) {


            // Both model times are seconds, turned into a string and parsed as a float before
            // being converted to milliseconds.
            float millisFrom1st = Float.parseFloat(allStudentsModelActivity.get(i).getTimeToReachFromFirstNode() + "") * 1000;
            float millisFromPrevious = Float.parseFloat(allStudentsModelActivity.get(i).getTimeToReachFromPreviousNode() + "") * 1000;
            String timeFrom1st = (int) ((millisFrom1st / (1000 * 60 * 60)) % 24) + ":" + (int) ((millisFrom1st / (1000 * 60)) % 60) + ":"
                    + ((int) (millisFrom1st / 1000) % 60);

            String timeFromPrevious = (int) ((millisFromPrevious / (1000 * 60 * 60)) % 24) + ":" + (int) ((millisFromPrevious / (1000 * 60)) % 60) + ":"
                    + ((int) (millisFromPrevious / 1000) % 60);


            // Only students with an empty status get a pin. The label uses the 1-based list index,
            // so the third student shows "3" even when earlier students are already handled.
            if (allStudentsModelActivity.get(i).getCurrentstatus().equals("")) {
                populatePinOnMap(allStudentsModelActivity.get(i).getHomeLongitude(), allStudentsModelActivity.get(i).getHomeLatitude(), (i+1) +"", allStudentsModelActivity.get(i).getName(), timeFrom1st,timeFromPrevious);
            }
        }

    }

    /**
     * Takes longitude before latitude, but LatLng expects latitude first, so the arguments are
     * swapped when the position is built.
     */
    public void populatePinOnMap(double longitude, double latitude, String Order, String Name, String timeDuration ,String DurationFromPrevNode) {

        // The pin icon is a text bubble showing "order name", and the info window title is "time
        // from first/time from previous".
        mMap.addMarker(new MarkerOptions()
                .position(new LatLng(latitude, longitude))
                .title(timeDuration +"/"+ DurationFromPrevNode))
                .setIcon(BitmapDescriptorFactory.fromBitmap(new IconGenerator(this)
                        .makeIcon(Order + " " + Name)));


    }


    public void drawPath() {

        try {
            // The stored value is a route JSON with routes[0].overview_polyline.points and
            // routes[0].legs[].duration.value; an empty or malformed value ends in the
            // JSONException catch and nothing is drawn.
            String jsonResponse = TTPreferencesActions.GetFromPreference(TTSavedPreferenceConstants.TIME_BETWEEN_HOMES, "", MapListPickupActivity.this);

            JSONObject jsonObj = new JSONObject(jsonResponse);

            // Getting JSON Array node
            JSONArray routes = jsonObj.getJSONArray("routes");

            // only the first route is drawn
            JSONObject route = routes.getJSONObject(0);

            JSONObject overviewPolyLine = route.getJSONObject("overview_polyline");

            String EncodedString = overviewPolyLine.getString("points");

            if (EncodedString != null) {
                // PolyUtil.decode turns the encoded polyline string into the LatLng points of the
                // route.
                List<LatLng> decodedPath = PolyUtil.decode(EncodedString);

                //Draw decodedPath on the map
                mMap.addPolyline(new PolylineOptions().addAll(decodedPath)
                        .width(12)
                        .color(Color.parseColor("#05b1fb"))
                        .geodesic(true)
                );
            }

            // the route ends at the school once nobody is left to pick up
            if (TimeToSchool) {
                // The school time is the sum of every leg's duration in seconds. For example, legs
                // of 600 and 420 give 1020, which populateAllPinsOnMap shows as "0:17:0".
                JSONArray legs = route.getJSONArray("legs");
                int TimeToSchoolInSeconds = 0;
                for (int i = 0; i < legs.length(); i++) {
                    TimeToSchoolInSeconds += legs.getJSONObject(i).getJSONObject("duration").getInt("value");
                }
                TimeToReachSchool = TimeToSchoolInSeconds + "";
                // The school pin is drawn here, because its label needs TimeToReachSchool to be
                // computed first.
                populateAllPinsOnMap();
            }
        } catch (final JSONException e) {
            e.printStackTrace();
        }
    }

    /*

    function to populate the time to reach from prev node to map for each node
     */

    private void populateTimeToReachFromPreviousNode() {


        // Runs once after the first location fix, choosing the school leg or the home pins from
        // the state set in onCreate.
        if (TimeToSchool) {
            GetTimeToReachSchool();

        }
        else{

            // populateList also calls drawPath when the list is not empty, so the route can be
            // drawn twice here.
            drawPath();
            populateList();
            populateAllPinsOnMap();

        }
    }

    /**
     * Used after a status change or a failed report; the map was cleared earlier, so pins, list
     * and route are all drawn again.
     */
    private void RefreshTimes() {


        populateAllPinsOnMap();
        populateList();
        drawPath();

    }

}
