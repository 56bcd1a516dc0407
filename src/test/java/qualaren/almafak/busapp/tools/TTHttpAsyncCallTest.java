/*
 * Checks that two HTTP calls queued at once keep their own request and their own answer. The
 * AsyncTask executor is replaced by a list, so both calls are built before either runs. Each
 * listener then records the body and status it was given, and the test waits until both have one.
 */
package qualaren.almafak.busapp.tools;

import static org.junit.Assert.assertEquals;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.junit.Test;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import qualaren.almafak.busapp.BusAppTest;

public class TTHttpAsyncCallTest extends BusAppTest {

    /** What a listener was given. */
    static class Answer implements AsyncResponse {
        /**
         * Left null when the call failed, since processFailed sets only the code.
         */
        String output;
        /**
         * 0 means no answer yet; processFailed sets -1, so the wait below also ends on failure.
         */
        int code;

        public void processFinish(String output, int responseCode) {
            this.output = output;
            code = responseCode;
        }

        public void processFailed(boolean resumeAfterNetwork) {
            code = -1;
        }
    }

    @Test
    public void twoCallsMadeAtOnceEachSendTheirOwnRequestAndGetTheirOwnAnswer() throws Exception {
        List<Runnable> queued = new ArrayList<>();
        // Queuing instead of running holds both tasks until the loop below, so neither can finish
        // before the other has started.
        ShadowPausedAsyncTask.overrideExecutor(queued::add);
        Answer students = new Answer(), login = new Answer();
        // A GET for bus 7's students with an empty body.
        TTHttpAsyncCall.sendAPI(AppConstants.SERVER_URL_KEY, AppConstants.GET_BUS_STUDENTS + "7", "",
                TTHttpAsyncCall.GET_REQUEST, app, students);
        // A POST with a wrong password, so its answer differs from the first call's.
        TTHttpAsyncCall.sendAPI(AppConstants.SERVER_URL_KEY, AppConstants.LOGIN_API,
                "{\"email\":\"driver@busapp.example\",\"password\":\"driver124\"}", TTHttpAsyncCall.POST_REQUEST, app, login);

        // both run before either answer reaches its listener
        for (Runnable task : queued) task.run();
        waitFor(() -> students.code != 0 && login.code != 0);
        assertEquals(200, students.code);
        // A 200 with the five students of bus 7 shows the first listener got its own answer, not
        // the login reply.
        assertEquals(5, new JSONArray(students.output).length());
        // The wrong password gives 403, so the login answer did not go to the students' listener.
        assertEquals(403, login.code);
    }
}
