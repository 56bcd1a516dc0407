/*
 * Checks that the finished-route screen's back button opens the driver's main screen.
 */
package qualaren.almafak.busapp.driverApp;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.robolectric.Robolectric;

import qualaren.almafak.busapp.BusAppTest;
import qualaren.almafak.busapp.R;

public class FinishedRouteActivityTest extends BusAppTest {

    @Test
    public void backGoesToTheDriversMainScreen() {
        FinishedRouteActivity activity = Robolectric.buildActivity(FinishedRouteActivity.class).setup().get();
        activity.findViewById(R.id.BackToMainButton).performClick();
        assertEquals(ChooseModeActivity.class.getName(), nextActivityName());
    }
}
