/*
 * Checks the two push services: a push's title and body become a posted notification that opens
 * the children list, and a token refresh stores the token and marks it unsent until a user id
 * exists. In the second case, a later refresh sends the token to that user's server record. The
 * services are started with the Firebase actions, whose onStartCommand hands the intent's string
 * extras to onMessageReceived or calls onTokenRefresh.
 */
package qualaren.almafak.busapp.gcm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import org.junit.Test;
import org.robolectric.Robolectric;

import qualaren.almafak.busapp.BusAppTest;
import qualaren.almafak.busapp.parentApp.FullChildrenListActivity;
import qualaren.almafak.busapp.preferencesTools.TTSavedPreferenceConstants;

public class GcmTest extends BusAppTest {

    @Test
    public void aPushBecomesANotificationThatOpensTheChildrenList() {
        Intent push = new Intent("com.google.firebase.MESSAGING_EVENT").putExtra("title", "Bus 7").putExtra("body", "Lina reached home");
        // The intent carries the messaging action and string extras; without the action the
        // service would not call onMessageReceived.
        Robolectric.buildService(GCMNotificationIntentService.class, push).create().startCommand(0, 1);

        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // Takes the first notification posted to the shadow NotificationManager; the push above is
        // the only one.
        Notification notification = shadowOf(manager).getAllNotifications().get(0);
        assertEquals("Bus 7", notification.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Lina reached home", notification.extras.getString(Notification.EXTRA_TEXT));
        // The content intent's saved intent must target the children list activity.
        assertEquals(FullChildrenListActivity.class.getName(),
                shadowOf(notification.contentIntent).getSavedIntent().getComponent().getClassName());
    }

    @Test
    public void aRefreshedTokenIsSavedAndSentOnceAUserIsLoggedIn() throws Exception {
        Intent refresh = new Intent("com.google.firebase.INSTANCE_ID_EVENT");
        // FirebaseInstanceId hands out one random UUID per process, so the stored token is
        // non-empty and both refreshes see the same value.
        Robolectric.buildService(MyFirebaseInstanceIDService.class, refresh).create().startCommand(0, 1);
        String token = pref(TTSavedPreferenceConstants.GCM_TOKEN);
        assertFalse(token.isEmpty());
        // No USER_ID is set yet, so the token is kept but the sent flag stays "false".
        assertEquals("false", pref(TTSavedPreferenceConstants.GCM_TOKEN_SENT));

        setPref(TTSavedPreferenceConstants.USER_ID, "3");
        Robolectric.buildService(MyFirebaseInstanceIDService.class, refresh).create().startCommand(0, 1);
        // The send happens asynchronously, so the test waits for the flag to turn "true" before
        // reading user 3's server record.
        waitFor(() -> pref(TTSavedPreferenceConstants.GCM_TOKEN_SENT).equals("true"));
        assertEquals(token, server.find("users", "id", "3").getString("token"));
    }
}
