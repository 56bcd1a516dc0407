/*
 * Drives the login screen through its fields and button and checks each outcome. A driver goes to
 * the mode chooser and a parent to the children list, each with their ids stored in preferences. A
 * wrong password, an unreachable server and a bodiless 500 each show an alert. Empty or malformed
 * fields only get field errors. Answers come back asynchronously, so outcomes are awaited through
 * waitFor.
 */
package qualaren.almafak.busapp.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.widget.EditText;

import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import qualaren.almafak.busapp.BusAppTest;
import qualaren.almafak.busapp.R;
import qualaren.almafak.busapp.driverApp.ChooseModeActivity;
import qualaren.almafak.busapp.parentApp.FullChildrenListActivity;
import qualaren.almafak.busapp.preferencesTools.TTSavedPreferenceConstants;
import qualaren.almafak.busapp.tools.AppConstants;

public class LoginActivityTest extends BusAppTest {
    /**
     * Replaced by open, so after a reopen the helpers act on the new screen.
     */
    LoginActivity activity;

    /**
     * Runs before each test and is also called mid-test to get a fresh screen after the previous
     * one has finished.
     */
    @Before
    public void open() {
        activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
    }

    void logIn(String email, String password) {
        ((EditText) activity.findViewById(R.id.NameEditText)).setText(email);
        ((EditText) activity.findViewById(R.id.PasswordEditText)).setText(password);
        // Clicking the button is what triggers validation and, if the fields pass, the login
        // request.
        activity.findViewById(R.id.LoginButton).performClick();
    }

    String alertMessage() throws InterruptedException {
        // The alert appears only after the asynchronous answer, so its existence is awaited before
        // the message is read.
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
        return shadowOf(alert).getMessage().toString();
    }

    @Test
    public void aDriverGetsTheMainScreenAndAParentTheChildrenList() throws Exception {
        // The driver account yields bus 7, user 1 and school location "31.9539,35.9106", all read
        // back from preferences below.
        logIn("driver@busapp.example", "driver123");
        // The screen finishes itself once the login succeeds; the next activity is only known
        // after that.
        waitFor(activity::isFinishing);
        assertEquals(ChooseModeActivity.class.getName(), nextActivityName());
        assertEquals("7", pref(TTSavedPreferenceConstants.BUS_ID));
        assertEquals("1", pref(TTSavedPreferenceConstants.USER_ID));
        assertEquals("31.9539,35.9106", pref(TTSavedPreferenceConstants.SCHOOL_LOCATION));

        // The first screen has finished, so a new one is needed for the parent login.
        open();
        logIn("omar@busapp.example", "parent123");
        waitFor(activity::isFinishing);
        assertEquals(FullChildrenListActivity.class.getName(), nextActivityName());
        // Parent children are stored as a comma-joined id list, here "101,102", with member type
        // "3".
        assertEquals("101,102", pref(TTSavedPreferenceConstants.CHILDREN_IDS));
        assertEquals("3", pref(TTSavedPreferenceConstants.MEMBER_TYPE));
    }

    @Test
    public void aWrongPasswordGetsTheWrongUsernameAlert() throws Exception {
        logIn("driver@busapp.example", "driver124");
        assertEquals(activity.getString(R.string.WrongUsernameOrPassword), alertMessage());
        // After a rejected login the screen stays open for another try.
        assertFalse(activity.isFinishing());
    }

    @Test
    public void noAnswerFromTheServerGetsTheErrorAlert() throws Exception {
        // With the server stopped, the request gets no answer at all, which must still end in the
        // generic Error alert.
        server.stop();
        logIn("driver@busapp.example", "driver123");
        assertEquals(activity.getString(R.string.Error), alertMessage());
    }

    @Test
    public void anErrorAnswerWithoutABodyGetsTheErrorAlert() throws Exception {
        // Port 0 lets the system pick a free port, read back below to build the URL.
        HttpServer failing = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        failing.createContext("/", exchange -> {
            // A length of -1 sends status 500 with no body, the case being tested.
            exchange.sendResponseHeaders(500, -1);
            exchange.close();
        });
        failing.start();
        // The server URL is a static field, so reassigning it redirects the screen's next request
        // to the failing server.
        AppConstants.SERVER_URL_KEY = "http://127.0.0.1:" + failing.getAddress().getPort() + "/";
        logIn("driver@busapp.example", "driver123");
        assertEquals(activity.getString(R.string.Error), alertMessage());
        failing.stop(0);
    }

    @Test
    public void emptyOrInvalidFieldsAreMarkedAndNothingIsSent() {
        EditText email = activity.findViewById(R.id.NameEditText), password = activity.findViewById(R.id.PasswordEditText);
        logIn("", "");
        assertEquals(activity.getString(R.string.FieldCannotBeEmpty), email.getError().toString());
        assertEquals(activity.getString(R.string.FieldCannotBeEmpty), password.getError().toString());

        logIn("driver.busapp.example", "driver123");
        // The email lacks an @, so only the email field is marked and the password keeps no error.
        assertEquals("Invalid email", email.getError().toString());
        assertNull(password.getError());
        // No dialog means no login answer was shown for either invalid attempt.
        assertNull(ShadowDialog.getLatestDialog());
    }
}
