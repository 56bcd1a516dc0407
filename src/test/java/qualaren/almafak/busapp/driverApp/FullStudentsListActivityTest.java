/*
 * Checks that the driver's full student list, opened with an intent extra, shows the given
 * students in order. It checks that a parent's phone button places a call to that number, and that
 * an empty list shows the empty message.
 */
package qualaren.almafak.busapp.driverApp;

import static org.junit.Assert.assertEquals;

import android.Manifest;
import android.content.Intent;
import android.view.View;

import java.util.ArrayList;

import org.junit.Test;
import org.robolectric.Robolectric;

import qualaren.almafak.busapp.BusAppTest;
import qualaren.almafak.busapp.R;
import qualaren.almafak.busapp.models.CurrentStudentModel;

public class FullStudentsListActivityTest extends BusAppTest {

    FullStudentsListActivity open(ArrayList<CurrentStudentModel> students) {
        // The list travels under the "StudentList" extra as an ArrayList.
        Intent intent = new Intent(app, FullStudentsListActivity.class).putExtra("StudentList", students);
        return Robolectric.buildActivity(FullStudentsListActivity.class, intent).setup().get();
    }

    @Test
    public void listsTheStudentsAndCallsAParent() throws Exception {
        // With CALL_PHONE granted, the phone button fires ACTION_CALL rather than stopping at a
        // permission request.
        grant(Manifest.permission.CALL_PHONE);
        ArrayList<CurrentStudentModel> students = new ArrayList<>();
        students.add(new CurrentStudentModel(server.find("students", "id", "102")));
        students.add(new CurrentStudentModel(server.find("students", "id", "103")));
        FullStudentsListActivity activity = open(students);

        // Row 1 is student 103, the second student added.
        View row = row(activity, R.id.studentsListView, 1);
        assertEquals("Maya Youssef", text(row, R.id.studentNameTextView));
        row.findViewById(R.id.studentPhone1Button).performClick();
        Intent call = nextActivity();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("tel:0790000003", call.getDataString());
    }

    @Test
    public void anEmptyListSaysSo() {
        FullStudentsListActivity activity = open(new ArrayList<>());
        assertEquals(activity.getString(R.string.empty_list), text(activity.getWindow().getDecorView(), R.id.EmptyListTextView));
    }
}
