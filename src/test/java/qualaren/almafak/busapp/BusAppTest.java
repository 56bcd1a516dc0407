/*
 * Each test gets a fresh BusServer, built with 0, and the app is told to use it before the
 * Application is fetched. After each test the server stops and the ImageLoader singleton is
 * destroyed, so the next test's driverOnTrip can initialise it again for that test's Application.
 * The helpers do five jobs: read and write preferences, seed a driver's trip from server records,
 * and feed GPS fixes. They also pump the main looper until background answers land, and run
 * services or read list rows the screens produced.
 */
package qualaren.almafak.busapp;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.google.gson.Gson;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import java.time.Duration;
import java.util.ArrayList;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import qualaren.almafak.busapp.models.CurrentStudentModel;
import qualaren.almafak.busapp.preferencesTools.TTPreferencesActions;
import qualaren.almafak.busapp.preferencesTools.TTSavedPreferenceConstants;
import stubs.BusServer;

/** The phone (Robolectric) with the stand-in server up and the app pointed at it. */
@RunWith(RobolectricTestRunner.class)
public abstract class BusAppTest {
    protected BusServer server;
    protected Application app;

    @Before
    public void startServer() throws Exception {
        server = new BusServer(0);
        server.pointAppHere();
        app = RuntimeEnvironment.getApplication();
    }

    @After
    public void stopServer() {
        server.stop();
        // ImageLoader is process-wide. Destroying it only when inited avoids touching a loader
        // that a test never set up.
        if (ImageLoader.getInstance().isInited()) ImageLoader.getInstance().destroy();
    }

    /** Runs the main looper until the condition holds: the server answers on other threads. */
    public static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // The condition is checked before each round, so one that already holds returns at once.
        // Otherwise it gets up to 500 rounds. Each round advances the main looper 50 ms of
        // simulated time and sleeps 10 ms of real time so server threads can answer, which is
        // roughly 5 s of real waiting.
        for (int i = 0; !condition.getAsBoolean(); i++) {
            if (i == 500) throw new AssertionError("timed out");
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(10);
        }
    }

    protected String pref(String key) {
        return TTPreferencesActions.GetFromPreference(key, "", app);
    }

    protected void setPref(String key, String value) {
        TTPreferencesActions.SetToPreference(key, value, app);
    }

    /** What the driver's login and main screen leave: the profile, the image loader and the students on the trip. */
    protected void driverOnTrip(String status, String... ids) throws Exception {
        // The loader is initialised here because the trip screens' adapters display images on
        // bind.
        ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(app));
        setPref(TTSavedPreferenceConstants.BUS_ID, "7");
        setPref(TTSavedPreferenceConstants.SCHOOL_LOCATION, "31.9539,35.9106");
        ArrayList<CurrentStudentModel> students = new ArrayList<>();
        for (String id : ids) {
            // Students are built from the server's "students" records by id, in argument order.
            // That order is the list order the screens show.
            CurrentStudentModel student = new CurrentStudentModel(server.find("students", "id", id));
            student.setCurrentstatus(status);
            // -1 means no time has been computed yet. The main-screen test expects the same value
            // after a real load.
            student.setTimeToReachFromFirstNode(-1);
            students.add(student);
        }
        setPref(TTSavedPreferenceConstants.CURRENT_STUDENTS, new Gson().toJson(students));
    }

    protected void grant(String... permissions) {
        shadowOf(app).grantPermissions(permissions);
    }

    /** Gives the phone a new GPS location. */
    protected void moveTo(double latitude, double longitude) {
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(latitude);
        location.setLongitude(longitude);
        // The fix carries current wall-clock and elapsed-realtime stamps before it is handed to
        // the shadow LocationManager.
        location.setTime(System.currentTimeMillis());
        location.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(location);
    }

    /** Runs the service that the screen started, as the phone would. */
    protected <T extends Service> T runStartedService(Class<T> serviceClass) throws InterruptedException {
        // A one-element array lets the lambda store its match. Started services whose class does
        // not match are taken off the queue and dropped.
        Intent[] started = new Intent[1];
        waitFor(() -> {
            Intent next = shadowOf(app).getNextStartedService();
            if (next != null && serviceClass.getName().equals(next.getComponent().getClassName())) started[0] = next;
            return started[0] != null;
        });
        // The service is built with the intent the screen used, then created and given one start
        // command, with flags 0 and start id 1.
        return Robolectric.buildService(serviceClass, started[0]).create().startCommand(0, 1).get();
    }

    protected CurrentStudentModel[] students() {
        return new Gson().fromJson(pref(TTSavedPreferenceConstants.CURRENT_STUDENTS), CurrentStudentModel[].class);
    }

    protected Intent nextActivity() {
        return shadowOf(app).getNextStartedActivity();
    }

    protected String nextActivityName() {
        return nextActivity().getComponent().getClassName();
    }

    /** The view of a list's row, once the list is laid out. */
    protected static View row(Activity activity, int listId, int position) {
        // Idling first lets pending layout passes run. A position that is still not laid out
        // returns a null holder, and the call fails.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        RecyclerView list = activity.findViewById(listId);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    protected static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }
}
