/*
 * Shows a read-only list of the students passed in the launching intent and lets the driver phone
 * a number. callNumber saves the requested number, then places the call at once if the phone
 * permission is held; otherwise it asks for the permission, showing an explanation dialog first
 * when the platform suggests one. The permission result callback places the call with the saved
 * number once the permission is granted. Back only finishes, returning to the screen that opened
 * this one.
 */
package qualaren.almafak.busapp.driverApp;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import qualaren.almafak.busapp.R;
import qualaren.almafak.busapp.models.CurrentStudentModel;
import qualaren.almafak.busapp.tools.MyProgressDialog;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;

public class FullStudentsListActivity extends AppCompatActivity {
    /**
     * Tags the phone permission request so onRequestPermissionsResult can recognise its answer.
     */
    public static final int MY_PERMISSIONS_REQUEST_PHONE_CALL = 98;

    SharedPreferences preferencesSettings;
    Button TapToRefreshButton;
    RecyclerView studentListView;
    TextView EmptyListTextView;
    TextView TitleTextView;

    LinearLayoutManager mLayoutManager;
    ArrayList<CurrentStudentModel> allStudents;

    FullStudentsListAdapter fullStudentsListAdapter;

    MyProgressDialog progress;

    public ImageLoader imageLoader = ImageLoader.getInstance();

    JSONArray OUTPUT;
    /**
     * Kept in a field because the permission request is asynchronous and the number has to survive
     * until the result comes back.
     */
    String RequestedPhoneNumberToCall="";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        imageLoader.init(ImageLoaderConfiguration.createDefault(getBaseContext()));
        preferencesSettings = getSharedPreferences("USER_PREFERENCES", Context.MODE_PRIVATE);

        setContentView(R.layout.activity_student_list);
        allStudents = new ArrayList<CurrentStudentModel>();
        studentListView = findViewById(R.id.studentsListView);
        EmptyListTextView = findViewById(R.id.EmptyListTextView);

        // The list comes from the "StudentList" serializable extra, and the cast assumes it was
        // put there as an ArrayList of CurrentStudentModel.
        populateList((ArrayList<CurrentStudentModel>) getIntent().getSerializableExtra("StudentList"));
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    public void populateList(List<CurrentStudentModel> listOfStudents) {
        if (listOfStudents.size() == 0) {
            EmptyListTextView.setText(getResources().getString(R.string.empty_list));
            // INVISIBLE hides the list but keeps its space in the layout, so the empty-list text
            // does not move.
            studentListView.setVisibility(View.INVISIBLE);
        } else {
            studentListView.setVisibility(View.VISIBLE);
            mLayoutManager = new LinearLayoutManager(this);
            studentListView.setLayoutManager(mLayoutManager);
            fullStudentsListAdapter = new FullStudentsListAdapter(this,listOfStudents);
            studentListView.setAdapter(fullStudentsListAdapter);
            // Gives the adapter this activity, separately from the constructor argument.
            fullStudentsListAdapter.setmActivity(this);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        IntentFilter filter = new IntentFilter();
        filter.addAction("reload");
    }

    @Override
    public void onBackPressed() {
        GoBack();
    }

    public void GoBack(){
        finish();
    }

    public void callNumber(String phoneNumber) {
        RequestedPhoneNumberToCall = phoneNumber;
        // Before Android 6.0 permissions are granted at install, so no runtime check is needed.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (ContextCompat.checkSelfPermission(this,
                    android.Manifest.permission.CALL_PHONE)
                    == PackageManager.PERMISSION_GRANTED) {
                DoCallNumber();
            } else {
                checkCallPermission();
            }
        } else {
            DoCallNumber();
        }
    }

    /**
     * Lint cannot see the permission check made by the callers, so the warning is suppressed here.
     */
    @SuppressLint("MissingPermission")
    void DoCallNumber() {
        Intent callIntent = new Intent(Intent.ACTION_CALL);
        // ACTION_CALL dials straight away, without the dialer confirmation that ACTION_DIAL would
        // give.
        callIntent.setData(Uri.parse("tel:" + RequestedPhoneNumberToCall));
        startActivity(callIntent);

    }

    /**
     * Checks again before asking, so a call with the permission already granted requests nothing.
     */
    private void checkCallPermission() {
        if (ContextCompat.checkSelfPermission(this,
                Manifest.permission.CALL_PHONE)
                != PackageManager.PERMISSION_GRANTED) {

            // Should we show an explanation?
            if (ActivityCompat.shouldShowRequestPermissionRationale(this,
                    Manifest.permission.CALL_PHONE)) {
                // Show an explanation to the user; the permission is requested
                // again once the user confirms the dialog.

                new AlertDialog.Builder(this)
                        .setTitle("Phone Permission Needed")
                        .setMessage("This app needs the Phone permission, please accept to use phone functionality")
                        .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                //Prompt the user once explanation has been shown
                                ActivityCompat.requestPermissions(FullStudentsListActivity.this,
                                        new String[]{Manifest.permission.CALL_PHONE},
                                        MY_PERMISSIONS_REQUEST_PHONE_CALL);
                            }
                        })
                        .create()
                        .show();
            } else {

                // No explanation needed, we can request the permission.
                ActivityCompat.requestPermissions(this, new String[]{
                                Manifest.permission.CALL_PHONE},
                        MY_PERMISSIONS_REQUEST_PHONE_CALL);

            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        // grantResults is empty when the request is interrupted, so the length test comes before
        // reading the first result; a denial places no call.
        if (requestCode == MY_PERMISSIONS_REQUEST_PHONE_CALL && grantResults.length > 0
                && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            DoCallNumber();
        }
    }

    public void StudentSelected(CurrentStudentModel currentStudentModel) {
    }
}
