/*
 * Checks that the drop-off student picker saves only the toggled students, each marked as on the
 * bus. It also checks that a reused row shows its own student's toggle, and that an empty saved
 * list shows the empty message while back returns to the main screen.
 */
package qualaren.almafak.busapp.driverApp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.support.v7.widget.RecyclerView;
import android.widget.ToggleButton;

import com.google.gson.Gson;

import org.junit.Test;
import org.robolectric.Robolectric;

import qualaren.almafak.busapp.BusAppTest;
import qualaren.almafak.busapp.R;
import qualaren.almafak.busapp.models.CurrentStudentModel;
import qualaren.almafak.busapp.preferencesTools.TTSavedPreferenceConstants;

public class ChooseStudentsActivityTest extends BusAppTest {

    @Test
    public void nextKeepsTheCheckedStudentsForTheDropOffTrip() throws Exception {
        // All three students start with an empty status, which is the state the picker expects.
        driverOnTrip("", "101", "102", "103");
        ChooseStudentsActivity activity = Robolectric.buildActivity(ChooseStudentsActivity.class).setup().get();
        assertEquals("Karim Hadi", text(row(activity, R.id.studentsListView, 1), R.id.studentNameTextView));
        // Rows 0 and 2 are students 101 and 103, so 102 stays unchecked.
        row(activity, R.id.studentsListView, 0).findViewById(R.id.InBusToggleButton).performClick();
        row(activity, R.id.studentsListView, 2).findViewById(R.id.InBusToggleButton).performClick();

        // a row's view, reused for another student, shows that student's choice
        RecyclerView list = activity.findViewById(R.id.studentsListView);
        // A fresh holder bound first to a checked student, then to an unchecked one, shows that
        // bind sets the toggle rather than leaving it as the view had it.
        RecyclerView.ViewHolder reused = list.getAdapter().createViewHolder(list, 0);
        ToggleButton inBus = reused.itemView.findViewById(R.id.InBusToggleButton);
        list.getAdapter().bindViewHolder(reused, 0);
        assertTrue(inBus.isChecked());
        list.getAdapter().bindViewHolder(reused, 1);
        assertFalse(inBus.isChecked());

        activity.findViewById(R.id.NextButton).performClick();
        assertEquals(MapListDropActivity.class.getName(), nextActivityName());
        CurrentStudentModel[] onBus = new Gson().fromJson(pref(TTSavedPreferenceConstants.CURRENT_STUDENTS), CurrentStudentModel[].class);
        // The saved list keeps the original order with 102 removed, so 103 is second. "1" is the
        // on-bus status that the drop trip screen starts from.
        assertEquals(2, onBus.length);
        assertEquals("103", onBus[1].getId());
        assertEquals("1", onBus[1].getCurrentstatus());
    }

    @Test
    public void anEmptyListSaysSoAndBackReturnsToTheMainScreen() {
        // The saved students are "[]", so the list has nothing to show.
        setPref(TTSavedPreferenceConstants.CURRENT_STUDENTS, "[]");
        ChooseStudentsActivity activity = Robolectric.buildActivity(ChooseStudentsActivity.class).setup().get();
        assertEquals(activity.getString(R.string.empty_list), text(activity.getWindow().getDecorView(), R.id.EmptyListTextView));

        activity.onBackPressed();
        assertEquals(ChooseModeActivity.class.getName(), nextActivityName());
        assertTrue(activity.isFinishing());
    }
}
