/*
 * Drives the drop-off leg of a bus trip: it shows the saved student list beside a map, marks each
 * student dropped at home, reports each drop to the server and ends the trip once nobody is left
 * on board. onCreate loads the students from preferences as JSON, sets up geofences from them,
 * keeps the previous trip type and stores the drop type, then waits for the map; onMapReady starts
 * the location service and fills the list. The preferences copy of the student list is the shared
 * state: populateList rereads it, while StudentDropped and the failure path write it back. A drop
 * runs StudentDropped, then SendStudentStatus, then PopulateNextStudent on success, which either
 * redraws pins and route through RefreshTimes or opens the finished screen. Two local broadcast
 * receivers, live only between onResume and onPause, reload the list on new times and flag
 * students whose geofence was entered.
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
import android.widget.Toast;

import qualaren.almafak.busapp.R;
import qualaren.almafak.busapp.geofence.GeofenceController;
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
import com.google.android.gms.location.Geofence;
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

public class MapListDropActivity extends AppCompatActivity implements OnMapReadyCallback {

    // region Variables
    private GoogleMap mMap;
    Marker mCurrLocationMarker;
    FusedLocationProviderClient mFusedLocationClient;

    RecyclerView StudentList;
    LinearLayoutManager mLayoutManager;
    MyProgressDialog progress;

    /**
     * Coordinates are kept as text and sent with each drop report; they stay empty strings until a
     * last known location arrives.
     */
    String CurrentLongitude = "", CurrentLatitude = "";
    /**
     * WayPointsCalled makes only the first location that arrives in onCreate's callback draw the
     * route for this activity instance.
     */
    boolean WayPointsCalled = false, onLocationChangedCalled = false;
    ArrayList<CurrentStudentModel> allStudentsModel;
    /**
     * PopulateNextStudent recomputes StudentsDroppedCount, and populateList uses it as the scroll
     * position. CurrentTripStatus is saved as text on each drop.
     */
    int CurrentStudentId = 0, StudentsDroppedCount = 0, CurrentTripStatus = 0;
    /**
     * Request codes that let onRequestPermissionsResult tell the call permission apart from the
     * location permission.
     */
    public static final int MY_PERMISSIONS_REQUEST_PHONE_CALL = 98, MY_PERMISSIONS_REQUEST_LOCATION = 99;
    /**
     * The number is kept in a field because the call may only happen later, after the permission
     * dialog returns. CURRENT_TRIP_TYPE holds the type that was saved before this screen overwrote
     * it with the drop type.
     */
    String RequestedPhoneNumberToCall = "", CURRENT_TRIP_TYPE = "";

    // endregion

    // <editor-fold desc="Life Cycle Methods">
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        allStudentsModel = new ArrayList<>();
        SetUpUI();

        Gson gson = new Gson();
        // The saved value is a JSON array of student records; Gson returns null for an empty
        // string, so the geofence setup and later size checks depend on a list having been saved
        // before this screen opens.
        String jsonStudentList = TTPreferencesActions.GetFromPreference(TTSavedPreferenceConstants.CURRENT_STUDENTS, "", MapListDropActivity.this);
        allStudentsModel = gson.fromJson(jsonStudentList, new TypeToken<List<CurrentStudentModel>>() {
        }.getType());
        // Geofences are created from the same student list whose ids mMessageReceiver later
        // matches against the request ids of triggering geofences.
        new GeofenceController(this).CreateGeoFence(this, this, allStudentsModel);

        // create a Shared Client to get the current Location using GPS or Network Provider
        mFusedLocationClient = LocationServices.getFusedLocationProviderClient(this);

        // check the permission if found then get the last recorded location
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
            // The last known location is fetched here only when permission is already granted;
            // otherwise onMapReady asks for it and onRequestPermissionsResult fetches the
            // location.
            mFusedLocationClient.getLastLocation()
                    .addOnSuccessListener(this, new OnSuccessListener<Location>() {
                        @Override
                        public void onSuccess(final Location location) {
                            // check if the current location retrieved or not ?
                            if (location != null && mMap == null) {
                                // the map is not ready yet: take the location once it is
                                ((SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.map)).getMapAsync(new OnMapReadyCallback() {
                                    @Override
                                    public void onMapReady(GoogleMap googleMap) {
                                        // Re-enters this same onSuccess. If the activity's own
                                        // onMapReady has not stored mMap by then, the first branch
                                        // runs again, so the camera code below only runs once mMap
                                        // is set.
                                        onSuccess(location);
                                    }
                                });
                            } else if (location != null) {
                                // Any earlier position marker is removed before the new location
                                // is recorded.
                                if (mCurrLocationMarker != null)
                                    mCurrLocationMarker.remove();
                                CurrentLatitude = "" + location.getLatitude();
                                CurrentLongitude = "" + location.getLongitude();
                                onLocationChangedCalled = true;
                                // Only the first location draws the route; later calls skip this
                                // step.
                                if (!WayPointsCalled) {
                                    WayPointsCalled = true;
                                    populateTimeToReachFromPreviousNode();
                                }

                                LatLng latLng = new LatLng(location.getLatitude(), location.getLongitude());
                                mMap.moveCamera(CameraUpdateFactory.newLatLng(latLng));
                                // The zoom of 11 is applied after the move, so the camera ends
                                // centred on the location at that zoom.
                                mMap.animateCamera(CameraUpdateFactory.zoomTo(11));
                                mMap.setOnMarkerClickListener(new GoogleMap.OnMarkerClickListener() {
                                    @Override
                                    public boolean onMarkerClick(Marker marker) {
                                        // Return false to indicate that we have not consumed the event and that we wish
                                        // for the default behavior to occur (which is for the camera to move such that the
                                        // marker is centered and for the marker's info window to open, if it has one).
                                        return false;
                                    }
                                });
                            } else {
                                // Reached when no last known location exists; nothing is recorded
                                // and the route is not drawn from here.
                                Toast.makeText(MapListDropActivity.this, "Go to the sky", Toast.LENGTH_SHORT).show();
                            }
                        }
                    });
        }


        // The previous trip type is read before being overwritten with the drop type, so
        // CURRENT_TRIP_TYPE keeps the old value.
        CURRENT_TRIP_TYPE = TTPreferencesActions.GetFromPreference(TTSavedPreferenceConstants.CURRENT_TRIP_TYPE, "", MapListDropActivity.this);
        TTPreferencesActions.SetToPreference(TTSavedPreferenceConstants.CURRENT_TRIP_TYPE, AppConstants.CURRENT_TRIP_TYPE_DROP, MapListDropActivity.this);
        // Obtain the SupportMapFragment and get notified when the map is ready to be used.
        SupportMapFragment mapFragment = (SupportMapFragment) getSupportFragmentManager()
                .findFragmentById(R.id.map);

        if (mapFragment != null) {
            // This activity's onMapReady stores mMap, which StudentDropped, the pin methods and
            // drawPath all rely on.
            mapFragment.getMapAsync(this);
        } else {
            Toast.makeText(this, R.string.mapFragmentIsNull, Toast.LENGTH_SHORT).show();
        }
    }

    private void SetUpUI() {
        setContentView(R.layout.activity_list_map_drop_off);

        StudentList = findViewById(R.id.StudentList);
    }

    void populateList() {
        // The size test looks at the in-memory list; when that list is empty the view is hidden
        // and no reload happens.
        if (allStudentsModel.size() == 0) {
            StudentList.setVisibility(View.INVISIBLE);
        } else {
            Gson gson = new Gson();
            // Reloading from preferences replaces the in-memory list, so any unsaved change, such
            // as the close-to-home flag set by the geofence receiver, is lost here.
            String jsonStudentList = TTPreferencesActions.GetFromPreference(TTSavedPreferenceConstants.CURRENT_STUDENTS, "", MapListDropActivity.this);
            allStudentsModel = gson.fromJson(jsonStudentList, new TypeToken<List<CurrentStudentModel>>() {
            }.getType());

            StudentList.setVisibility(View.VISIBLE);
            mLayoutManager = new LinearLayoutManager(MapListDropActivity.this);
            StudentList.setLayoutManager(mLayoutManager);
            // A new adapter is built on every call, so rows are always bound to the freshly loaded
            // list.
            MapListDropAdapter allStudentAdapter = new MapListDropAdapter(MapListDropActivity.this, allStudentsModel);
            StudentList.setAdapter(allStudentAdapter);
            // Brings the first row past the dropped count into view; for example, two dropped
            // students scroll to index 2.
            StudentList.scrollToPosition(StudentsDroppedCount);
            allStudentAdapter.setmActivity(MapListDropActivity.this);
        }
    }

    /**
     * position indexes allStudentsModel, the same list populateList handed to the adapter.
     */
    void StudentDropped(int position) {
        // Removes every marker and the route polyline. They are redrawn through RefreshTimes once
        // the server answers, whether the report succeeds or fails.
        mMap.clear();
        allStudentsModel.get(position).setCurrentstatus(AppConstants.STUDENT_STATUS_DROPPED_AT_HOME);
        Gson gson = new Gson();
        String jsonStudentList = gson.toJson(allStudentsModel);
        // The new status is saved before the server call, so a reload in populateList already sees
        // the student as dropped; processFailed writes picked-from-school back.
        TTPreferencesActions.SetToPreference(TTSavedPreferenceConstants.CURRENT_STUDENTS, jsonStudentList, MapListDropActivity.this);
        TTPreferencesActions.SetToPreference(TTSavedPreferenceConstants.CURRENT_TRIP_STATUS, "" + CurrentTripStatus, MapListDropActivity.this);
        // Call Server to report the student drop
        SendStudentStatus(allStudentsModel.get(position).getStudentid());
    }

    void SendStudentStatus(String studentid) {
        // The dialog is dismissed on each outcome: success, failure, and an IOException while
        // starting the call.
        progress = MyProgressDialog.show(MapListDropActivity.this, "", "");
        try {
            JSONObject jsonObject = new JSONObject();
            // A JSONException from put skips the remaining fields, but the object built so far is
            // still sent.
            try {
                String BusID = TTPreferencesActions.GetFromPreference(TTSavedPreferenceConstants.BUS_ID, "", MapListDropActivity.this);
                jsonObject.put("studentid", studentid);
                jsonObject.put("currentlongitude", CurrentLongitude);
                jsonObject.put("currentlatitude", CurrentLatitude);
                jsonObject.put("busid", BusID);
                jsonObject.put("studentstatus", AppConstants.STUDENT_STATUS_DROPPED_AT_HOME);
            } catch (JSONException e) {
                e.printStackTrace();
            }

            String JsonToSend = jsonObject.toString();
            // Call the API
            TTHttpAsyncCall.sendAPI(AppConstants.SERVER_URL_KEY, AppConstants.STUDENT_LOG_API, JsonToSend
                    , TTHttpAsyncCall.POST_REQUEST, MapListDropActivity.this, new AsyncResponse() {
                        @Override
                        public void processFinish(String output, int responseCode) {

                            progress.dismiss();
                            // On success the code recounts the students and either redraws the
                            // remaining stops or finishes the trip.
                            PopulateNextStudent();
                        }

                        @Override
                        public void processFailed(boolean ResumeAfterNetwork) {
                            progress.dismiss();
                            // the server was not told: the student stays on the bus and the driver sees why
                            for (int i = 0; i < allStudentsModel.size(); i++) {
                                if (allStudentsModel.get(i).getStudentid().equals(studentid)) {
                                    allStudentsModel.get(i).setCurrentstatus(AppConstants.STUDENT_STATUS_PICKED_FROM_SCHOOL);
                                }
                            }
                            TTPreferencesActions.SetToPreference(TTSavedPreferenceConstants.CURRENT_STUDENTS, new Gson().toJson(allStudentsModel), MapListDropActivity.this);
                            RefreshTimes();
                            Utils.ShowAlert("Error", "Error", MapListDropActivity.this);
                        }
                    });
        } catch (IOException e) {
            e.printStackTrace();
            progress.dismiss();
        }
    }

    /**
     * Recounts from the in-memory list after a successful report; any status other than
     * picked-from-school counts as dropped.
     */
    void PopulateNextStudent() {
        int NotDroppedStudentsNumber = 0;
        StudentsDroppedCount = 0;
        for (int i = 0; i < allStudentsModel.size(); i++) {
            if (allStudentsModel.get(i).getCurrentstatus().equals(AppConstants.STUDENT_STATUS_PICKED_FROM_SCHOOL)) {
                NotDroppedStudentsNumber++;
            } else {
                StudentsDroppedCount++;
            }
        }
        // With students still on board, the current id is taken from the first list entry and the
        // map is redrawn. With none left, the trip type is cleared, location sending stops and the
        // finished screen opens. For example, three students with two dropped give one not dropped
        // and StudentsDroppedCount 2.
        if (NotDroppedStudentsNumber > 0) {
            CurrentStudentId = Integer.parseInt(allStudentsModel.get(0).getId());
            RefreshTimes();
        } else {
            TTPreferencesActions.SetToPreference(TTSavedPreferenceConstants.CURRENT_TRIP_TYPE, "", MapListDropActivity.this);
            stopService(new Intent(MapListDropActivity.this, SendLocationService.class));
            startActivity(new Intent(MapListDropActivity.this, FinishedRouteActivity.class));
        }
    }


    @Override
    protected void onPause() {
        // Both receivers are unregistered here and registered again in onResume, so neither runs
        // while the activity is in the background.
        LocalBroadcastManager.getInstance(MapListDropActivity.this).unregisterReceiver(mMessageReceiver);
        LocalBroadcastManager.getInstance(MapListDropActivity.this).unregisterReceiver(NewTimesMessageReceiver);
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        LocalBroadcastManager.getInstance(MapListDropActivity.this).registerReceiver(NewTimesMessageReceiver
                , new IntentFilter("new-times"));
        LocalBroadcastManager.getInstance(MapListDropActivity.this).registerReceiver(mMessageReceiver
                , new IntentFilter("my-event"));
    }
    // </editor-fold>

    // <editor-fold desc="Helpers Methods">
    private BroadcastReceiver mMessageReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Only entry transitions are acted on; the extra named "UserIndexes" carries the
            // geofences that triggered.
            String transitionType = intent.getStringExtra("TransitionType");
            ArrayList<Geofence> triggeringGeofences = (ArrayList<Geofence>) intent.getSerializableExtra("UserIndexes");

            if (transitionType.contains(getString(R.string.geofence_transition_entered))) {
                for (int i = 0; i < allStudentsModel.size(); i++) {
                    for (int j = 0; j < triggeringGeofences.size(); j++) {
                        // Each request id is parsed and turned back into text before comparing, so
                        // "07" matches a student id of "7" but not "07"; a non-numeric request id
                        // throws here.
                        if ((Integer.parseInt(triggeringGeofences.get(j).getRequestId()) + "").equals(allStudentsModel.get(i).getId())) {
                            allStudentsModel.get(i).setCloseToHome(true);
                            // When several students match, the list ends up scrolled to the last
                            // matching one.
                            StudentList.scrollToPosition(i);
                        }
                    }
                }
            }
        }
    };

    private BroadcastReceiver NewTimesMessageReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // A "new-times" broadcast just reloads the list from preferences and rebinds it.
            populateList();
        }
    };

    void callNumber(String phoneNumber) {
        RequestedPhoneNumberToCall = phoneNumber;
        // Before Android 6.0 the call permission is granted at install, so the call starts at
        // once.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
            if (ContextCompat.checkSelfPermission(MapListDropActivity.this,
                    android.Manifest.permission.CALL_PHONE) == PackageManager.PERMISSION_GRANTED) {
                DoCallNumber();
            } else {
                // Check the user permissions or request to be able to call
                checkCallPermission();
            }
        } else {
            DoCallNumber();
        }
    }

    @SuppressLint("MissingPermission")
    void DoCallNumber() {
        // ACTION_CALL dials straight away rather than opening the dialer; on Android 6.0 and
        // later, callers check CALL_PHONE before reaching this point.
        Intent callIntent = new Intent(Intent.ACTION_CALL);
        callIntent.setData(Uri.parse("tel:" + RequestedPhoneNumberToCall));
        startActivity(callIntent);
    }

    private void checkCallPermission() {
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED) {
            // When the user has refused before, an explanation dialog comes first and the request
            // is made from its OK button; otherwise the request is made directly. The answer
            // arrives in onRequestPermissionsResult under code 98.
            if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.CALL_PHONE)) {
                new AlertDialog.Builder(this)
                        .setTitle("Phone Permission Needed")
                        .setMessage("This app needs the Phone permission, please accept to use phone functionality")
                        .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                ActivityCompat.requestPermissions(MapListDropActivity.this, new String[]{Manifest.permission.CALL_PHONE}, MY_PERMISSIONS_REQUEST_PHONE_CALL);
                            }
                        })
                        .create()
                        .show();
            } else {
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CALL_PHONE}, MY_PERMISSIONS_REQUEST_PHONE_CALL);
            }
        }
    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
        // Stored first because every drawing method and the location callback read mMap.
        mMap = googleMap;

        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION)
                    == PackageManager.PERMISSION_GRANTED) {
                mMap.setMyLocationEnabled(true);
            } else {
                checkLocationPermission();
            }
        } else {
            mMap.setMyLocationEnabled(true);
        }
        // Calling the Send Location Service
        startService(new Intent(MapListDropActivity.this, SendLocationService.class));

        // Fills the list once the map exists; pins are added later through RefreshTimes, and the
        // route by the first location or RefreshTimes.
        populateList();
    }

    private void checkLocationPermission() {
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.ACCESS_FINE_LOCATION)) {
                new AlertDialog.Builder(this)
                        .setTitle("Location Permission Needed")
                        .setMessage("This app needs the Location permission, please accept to use location functionality")
                        .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                ActivityCompat.requestPermissions(MapListDropActivity.this, new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, MY_PERMISSIONS_REQUEST_LOCATION);
                            }
                        })
                        .create()
                        .show();
            } else {
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, MY_PERMISSIONS_REQUEST_LOCATION);
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           @NonNull String permissions[], @NonNull int[] grantResults) {
        switch (requestCode) {
            case MY_PERMISSIONS_REQUEST_PHONE_CALL:
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    // Checked again so the call runs only while the permission is actually held.
                    if (ContextCompat.checkSelfPermission(MapListDropActivity.this,
                            android.Manifest.permission.CALL_PHONE) == PackageManager.PERMISSION_GRANTED) {
                        DoCallNumber();
                    }
                } else {
                    Toast.makeText(this, "permission denied", Toast.LENGTH_LONG).show();
                }
                break;

            case MY_PERMISSIONS_REQUEST_LOCATION:
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
                        // After a location grant, the last location only fills the coordinates
                        // sent with drop reports; unlike onCreate, it does not move the camera or
                        // draw the route.
                        mFusedLocationClient.getLastLocation()
                                .addOnSuccessListener(this, new OnSuccessListener<Location>() {
                                    @Override
                                    public void onSuccess(Location location) {
                                        // Got last known location. In some rare situations this can be null.
                                        if (location == null) {
                                            Toast.makeText(MapListDropActivity.this, R.string.LastLocationnull, Toast.LENGTH_LONG).show();
                                        } else {
                                            CurrentLatitude = "" + location.getLatitude();
                                            CurrentLongitude = "" + location.getLongitude();
                                        }
                                    }
                                });
                        // mMap is already set here, because the location request is only started
                        // from onMapReady.
                        mMap.setMyLocationEnabled(true);
                    }
                } else {
                    Toast.makeText(this, "permission denied", Toast.LENGTH_LONG).show();
                }
                return;
        }
    }

    public void populateAllPinsOnMap() {
        populateList();
        for (int i = 0; i < allStudentsModel.size(); i++) {
            // Stored times are read as seconds, turned into milliseconds, then split into h:m:s
            // without zero padding. For example, 3725 seconds gives 3725000 ms, hours 1, minutes
            // 62 % 60 = 2 and seconds 5, shown as "1:2:5"; hours wrap at 24.
            float MilliSecondsTimeFromFirstNode = Float.parseFloat("" + (allStudentsModel.get(i).getTimeToReachFromFirstNode())) * 1000;
            float MilliSecondsTimeFromPreviousNode = Float.parseFloat("" + (allStudentsModel.get(i).getTimeToReachFromPreviousNode())) * 1000;

            String TimeToReachFromFirstNode = ((int) (MilliSecondsTimeFromFirstNode / (1000 * 60 * 60) % 24))
                    + ":" + ((int) (MilliSecondsTimeFromFirstNode / (1000 * 60) % 60))
                    + ":" + ((int) (MilliSecondsTimeFromFirstNode / 1000) % 60);

            String TimeToReachFromPreviousNode = ((int) (MilliSecondsTimeFromPreviousNode / (1000 * 60 * 60) % 24))
                    + ":" + ((int) (MilliSecondsTimeFromPreviousNode / (1000 * 60) % 60))
                    + ":" + ((int) (MilliSecondsTimeFromPreviousNode / 1000) % 60);

            // Only students still on board get a pin. The pin number is i + 1 from the full list,
            // so with the first two students dropped, the next pin is numbered 3.
            if (allStudentsModel.get(i).getCurrentstatus().equals(AppConstants.STUDENT_STATUS_PICKED_FROM_SCHOOL)) {
                populatePinOnMap(allStudentsModel.get(i).getHomeLongitude(), allStudentsModel.get(i).getHomeLatitude()
                        , (i + 1) + "", allStudentsModel.get(i).getName()
                        , TimeToReachFromFirstNode, TimeToReachFromPreviousNode);
            }
        }
    }

    /**
     * Takes longitude before latitude, whereas LatLng is built latitude first. The title is
     * "fromFirst/fromPrevious", and the icon is a generated bitmap showing the number and name.
     */
    public void populatePinOnMap(double longitude, double latitude, String num, String name, String TimeToReachFromFirstNode, String TimeToReachFromPreviousNode) {
        mMap.addMarker(new MarkerOptions().position(new LatLng(latitude, longitude)).title(TimeToReachFromFirstNode + "/" + TimeToReachFromPreviousNode))
                .setIcon(BitmapDescriptorFactory.fromBitmap(new IconGenerator(MapListDropActivity.this).makeIcon(num + " " + name)));
    }

    public void drawPath() {

        try {
            //Transform the string into a json object
            JSONObject json = new JSONObject(TTPreferencesActions.GetFromPreference(TTSavedPreferenceConstants.TIME_BETWEEN_HOMES, "", MapListDropActivity.this));

            JSONArray routeArray = json.getJSONArray("routes");
            // Only the first route is drawn, from its overview polyline; a missing key also ends
            // in the catch.
            JSONObject route = routeArray.getJSONObject(0);

            JSONObject overviewPolylines = route.getJSONObject("overview_polyline");
            String encodedString = overviewPolylines.getString("points");
            if (encodedString != null) {
                // PolyUtil decodes the encoded polyline into points, drawn 12 pixels wide with
                // geodesic segments.
                List<LatLng> list = PolyUtil.decode(encodedString);
                mMap.addPolyline(new PolylineOptions()
                        .addAll(list)
                        .width(12)
                        .color(Color.parseColor("#05b1fb"))//Google maps blue color
                        .geodesic(true)
                );
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private void populateTimeToReachFromPreviousNode() {
        drawPath();
    }

    /**
     * Order matters: populateList reloads the saved list, the pins are built from it
     * (populateAllPinsOnMap reloads it once more), and drawPath adds the route back onto the map
     * that StudentDropped cleared.
     */
    private void RefreshTimes() {
        populateList();
        populateAllPinsOnMap();
        drawPath();
    }

    // </editor-fold>
}
