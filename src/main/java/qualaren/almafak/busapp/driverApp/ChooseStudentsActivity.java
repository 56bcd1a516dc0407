/*
 * Lets the driver choose which students ride on a drop-off trip. It reads the student list that
 * mode selection saved as JSON, marks every student as picked from school and shows them with a
 * toggle each. Each toggle updates the checked flag and status of the model behind that row. Next
 * saves only the checked students back under the same preference key and opens the drop-off map.
 */
package qualaren.almafak.busapp.driverApp;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import qualaren.almafak.busapp.R;
import qualaren.almafak.busapp.models.CurrentStudentModel;
import qualaren.almafak.busapp.preferencesTools.TTPreferencesActions;
import qualaren.almafak.busapp.preferencesTools.TTSavedPreferenceConstants;
import qualaren.almafak.busapp.tools.AppConstants;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import java.util.ArrayList;
import java.util.List;

public class ChooseStudentsActivity extends AppCompatActivity {
    SharedPreferences preferencesSettings;
    RecyclerView studentListView;
    TextView EmptyListTextView;
    LinearLayoutManager mLayoutManager;
    Button NextButton;

    ArrayList<CurrentStudentModel> allStudents;
    /**
     * After populateList this is the same list object the adapter shows, so toggles change the
     * models on screen.
     */
    ArrayList<CurrentStudentModel> allSelectedStudents;
    ChooseStudentsAdapter chooseStudentsAdapter;

    int mode;

    public ImageLoader imageLoader = ImageLoader.getInstance();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        imageLoader.init(ImageLoaderConfiguration.createDefault(getBaseContext()));
        preferencesSettings = getSharedPreferences("USER_PREFERENCES", Context.MODE_PRIVATE);

        setContentView(R.layout.activity_choose_drop_students);
        allStudents=new ArrayList<>();
        allSelectedStudents=new ArrayList<>();
        studentListView = findViewById(R.id.studentsListView);
        EmptyListTextView = findViewById(R.id.EmptyListTextView);
        NextButton = findViewById(R.id.NextButton);
        NextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ChooseStudentsAndGoNext();
            }
        });

        GetAllStudentsFromPreferences();
        // Every student starts out as picked from school; only the status is set here, so each
        // toggle shows the checked flag restored from the JSON.
        for(int i=0;i<allStudents.size();i++){
            allStudents.get(i).setCurrentstatus(AppConstants.STUDENT_STATUS_PICKED_FROM_SCHOOL);
        }
        populateList(allStudents);
    }

    void GetAllStudentsFromPreferences(){
        String jsonPreferences=TTPreferencesActions.GetFromPreference(TTSavedPreferenceConstants.CURRENT_STUDENTS,"",this);
        Gson gson  = new Gson();
        // The TypeToken carries the generic element type to Gson, which a plain List.class could
        // not.
        allStudents  = gson.fromJson(jsonPreferences, new TypeToken<List<CurrentStudentModel>>(){}.getType());
    }

    /**
     * Selection goes by the checked flag, not by status; for example, with 5 students of whom 3
     * are checked, only those 3 are saved and passed on to the map.
     */
    void ChooseStudentsAndGoNext(){
        // allSelectedStudents may be the same list as allStudents, so collect into a fresh one
        allStudents = new ArrayList<>();
        for(int i=0;i<allSelectedStudents.size();i++){
            if(allSelectedStudents.get(i).getChecked()){
                allStudents.add(allSelectedStudents.get(i));
            }
        }
        Gson gson=new Gson();
        String json = gson.toJson(allStudents);
        // Overwrites the full list saved by ChooseModeActivity, so later screens see only the
        // chosen students.
        TTPreferencesActions.SetToPreference(TTSavedPreferenceConstants.CURRENT_STUDENTS,json,this);
        startActivity(new Intent(this,MapListDropActivity.class));
        finish();
    }

    /**
     * pos is the adapter row, which indexes allSelectedStudents directly because both refer to the
     * same list.
     */
    public void StudentCheckChanged(int pos, boolean isChecked){
        allSelectedStudents.get(pos).setChecked(isChecked);
        if(isChecked)
            allSelectedStudents.get(pos).setCurrentstatus(AppConstants.STUDENT_STATUS_PICKED_FROM_SCHOOL);
        else
            allSelectedStudents.get(pos).setCurrentstatus(AppConstants.STUDENT_STATUS_ABSENT_FROM_SCHOOL);
    }

    public void populateList(ArrayList<CurrentStudentModel> listOfStudents) {
        // With no students the list stays hidden, and allSelectedStudents keeps the empty list
        // made in onCreate, so Next saves "[]".
        if (listOfStudents.size() == 0) {
            EmptyListTextView.setText(getResources().getString(R.string.empty_list));
            studentListView.setVisibility(View.INVISIBLE);
        } else {
            this.allSelectedStudents = listOfStudents;
            studentListView.setVisibility(View.VISIBLE);
            mLayoutManager = new LinearLayoutManager(this);
            studentListView.setLayoutManager(mLayoutManager);
            chooseStudentsAdapter = new ChooseStudentsAdapter(this, listOfStudents,mode);
            studentListView.setAdapter(chooseStudentsAdapter);
            // The adapter calls StudentCheckChanged through this reference when a toggle is
            // clicked.
            chooseStudentsAdapter.setmActivity(this);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    @Override
    public void onBackPressed() {
        GoBack();
    }

    /**
     * Starts mode selection again rather than just finishing, since ChooseModeActivity finished
     * itself on the way here.
     */
    public void GoBack(){
        startActivity(new Intent(this, ChooseModeActivity.class));
        finish();
    }
}
