/*
 * Checks the parent's children list. Opening it sends a saved push token once, then shows each
 * child's status and opens a map at the child's logged location. An unknown child id gives the
 * empty-list message. The server records are edited before opening, and each open waits until the
 * list has an adapter, the sign that loading has ended.
 */
package qualaren.almafak.busapp.parentApp;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import org.junit.Test;
import org.robolectric.Robolectric;

import qualaren.almafak.busapp.BusAppTest;
import qualaren.almafak.busapp.R;
import qualaren.almafak.busapp.preferencesTools.TTSavedPreferenceConstants;

public class FullChildrenListActivityTest extends BusAppTest {

    /**
     * The adapter is set only after the children arrive, so callers can read rows as soon as this
     * returns.
     */
    FullChildrenListActivity open() throws InterruptedException {
        FullChildrenListActivity activity = Robolectric.buildActivity(FullChildrenListActivity.class).setup().get();
        waitFor(() -> ((RecyclerView) activity.findViewById(R.id.studentsListView)).getAdapter() != null);
        return activity;
    }

    @Test
    public void sendsThePushTokenOnceAndShowsEachChildsStatusAndWhereItWasLogged() throws Exception {
        setPref(TTSavedPreferenceConstants.USER_ID, "2");
        setPref(TTSavedPreferenceConstants.CHILDREN_IDS, "101,102");
        setPref(TTSavedPreferenceConstants.GCM_TOKEN, "token-2");
        // Status "3" with a timestamp and coordinates makes child 102 show as reached home and
        // gives the map a place.
        server.find("students", "id", "102").put("studentstatus", "3").put("timestamp", "1700000000000")
                .put("currentlatitude", "31.9573").put("currentlongitude", "35.8468");
        FullChildrenListActivity activity = open();
        assertEquals("token-2", server.find("users", "id", "2").getString("token"));
        // After the send, the flag is "true", which later blocks a second send.
        assertEquals("true", pref(TTSavedPreferenceConstants.GCM_TOKEN_SENT));

        // Position 1 is the second row, the child with id 102, given above as status 3.
        View row = row(activity, R.id.studentsListView, 1);
        assertEquals("Karim Hadi", text(row, R.id.studentNameTextView));
        assertEquals(activity.getString(R.string.ReachedHome), text(row, R.id.StatusTextView));
        row.findViewById(R.id.ViewMapButton).performClick();
        Intent map = nextActivity();
        assertEquals(Intent.ACTION_VIEW, map.getAction());
        // Only the first 53 characters are compared, through "at ", so the rest of the label is
        // not checked.
        assertEquals("geo:31.9573,35.8468?q=31.9573,35.8468(Karim Hadi, at ", map.getDataString().substring(0, 53));

        // Clearing the server token shows whether a reopen sends it again; since the flag is
        // "true", it stays empty.
        server.find("users", "id", "2").put("token", "");
        open();
        assertEquals("", server.find("users", "id", "2").getString("token"));
    }

    @Test
    public void noChildrenOnTheServerGetTheEmptyListMessage() throws Exception {
        // No student on the server has id 999, so the list comes back empty.
        setPref(TTSavedPreferenceConstants.CHILDREN_IDS, "999");
        FullChildrenListActivity activity = Robolectric.buildActivity(FullChildrenListActivity.class).setup().get();
        // The wait itself is the check: it ends once the empty-list text shows the empty_list
        // string.
        waitFor(() -> text(activity.getWindow().getDecorView(), R.id.EmptyListTextView).equals(activity.getString(R.string.empty_list)));
    }
}
