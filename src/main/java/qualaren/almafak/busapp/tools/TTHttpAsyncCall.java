/*
 * Runs one HTTP request off the main thread and hands the result back through an AsyncResponse.
 * sendAPI stores its arguments in static fields and creates a task whose field initializers copy
 * them at once, so a later call cannot change a pending request. In the background the task builds
 * the URL, sends the saved token as a header, writes the query as the body for POST, and reads the
 * whole answer into one string. Back on the main thread it calls processFinish or processFailed
 * and then disconnects.
 */
package qualaren.almafak.busapp.tools;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.util.Log;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.URL;

public class TTHttpAsyncCall {

    static AsyncResponse Current_ASYNC;
    static String STRING_QUERY, SERVER_URL_KEY, REQUEST_METHOD, API_FUNCTION;
    static Context MContext;
    static String LOG_WEB_CALL = "webCallLog";
    public static String GET_REQUEST = "GET";
    public static String POST_REQUEST = "POST";

    /**
     * synchronized keeps the statics and the task built from them together when two threads call
     * at once; the task must be constructed before the next call overwrites the statics.
     */
    public static synchronized void sendAPI(String SERVER_URL_KEY, String API_FUNCTION, String STRING_QUERY, String REQUEST_METHOD, final Context context, final AsyncResponse AsyncResponse) throws IOException {

        MContext = context;
        TTHttpAsyncCall.API_FUNCTION = API_FUNCTION;
        TTHttpAsyncCall.SERVER_URL_KEY = SERVER_URL_KEY;
        TTHttpAsyncCall.STRING_QUERY = STRING_QUERY;
        TTHttpAsyncCall.REQUEST_METHOD = REQUEST_METHOD;
        Current_ASYNC = AsyncResponse;

        PerformSendAPIAsyncTask mTask = new PerformSendAPIAsyncTask(AsyncResponse);
        mTask.execute(API_FUNCTION + context);
    }


    static class PerformSendAPIAsyncTask extends AsyncTask<String, Void, Boolean> {

        public AsyncResponse AsyncResponseListener;
        // each task's own connection: a call made from a callback must not be disconnected by the one before
        HttpURLConnection conn;
        // each task's own request and answer: the next call must not change them before this one is done
        String STRING_QUERY = TTHttpAsyncCall.STRING_QUERY, SERVER_URL_KEY = TTHttpAsyncCall.SERVER_URL_KEY,
                REQUEST_METHOD = TTHttpAsyncCall.REQUEST_METHOD, API_FUNCTION = TTHttpAsyncCall.API_FUNCTION;
        Context MContext = TTHttpAsyncCall.MContext;
        int responseCode;
        String StringWebResponse = "";

        public PerformSendAPIAsyncTask(AsyncResponse AsyncResponseListener) {
            this.AsyncResponseListener = AsyncResponseListener;
        }

        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Boolean doInBackground(String... params) {

            try {
                String CURL_REQUEST_METHOD;
                URL url;


                // For GET the query is appended raw to base + API_FUNCTION, so it must already
                // carry its own separator and encoding; any other method gets the bare URL.
                if (GET_REQUEST.equals(REQUEST_METHOD)) {
                    CURL_REQUEST_METHOD = "GET";
                    url = new URL(SERVER_URL_KEY + API_FUNCTION + STRING_QUERY);
                } else {
                    CURL_REQUEST_METHOD = "POST";
                    url = new URL(SERVER_URL_KEY + API_FUNCTION);
                }
                Log.d("sendApi", SERVER_URL_KEY + API_FUNCTION + STRING_QUERY);

                conn = (HttpURLConnection) url.openConnection();
                conn.setReadTimeout(150000);
                conn.setConnectTimeout(150000);
                // The original string is passed on, so a method other than GET or POST, such as
                // PUT, is sent with no query in its URL and, below, no body.
                conn.setRequestMethod(REQUEST_METHOD);

                // The token saved under "token" in USER_PREFERENCES goes with every request; if
                // none is saved, an empty header is sent.
                SharedPreferences sharedpreferences = MContext.getSharedPreferences("USER_PREFERENCES",
                        Context.MODE_PRIVATE);
                String TokenAPI = sharedpreferences.getString("token", "");
                conn.setRequestProperty("token", TokenAPI);
                conn.setRequestProperty("content-type", "application/json; charset=utf-8");

                // The token itself is masked in the log output
                Log.d("sendApi  ", "curl -X " + CURL_REQUEST_METHOD + " " + SERVER_URL_KEY + API_FUNCTION + "  -H token:'" +
                        "***" + "' -H 'content-type: application/json' -d " + STRING_QUERY);

                if (POST_REQUEST.equals(REQUEST_METHOD)) {

                    // Opening the output stream starts the connection, so connect() below does
                    // nothing for POST.
                    conn.setDoOutput(true);
                    OutputStream os = conn.getOutputStream();
                    BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(os, "UTF-8"));
                    writer.write(STRING_QUERY);
                    writer.flush();
                    writer.close();
                    os.close();
                }

                conn.connect();

                responseCode = conn.getResponseCode();
                Log.d("sendApi", "responseCode = " + responseCode);


                BufferedReader rd;


                // getInputStream throws for codes of 400 and up, so the error body is read
                // instead.
                try {
                    rd = new BufferedReader(new InputStreamReader(conn.getInputStream()));
                } catch (IOException e) {
                    // an error answer without a body has no error stream
                    rd = new BufferedReader(new InputStreamReader(conn.getErrorStream() != null ? conn.getErrorStream() : new ByteArrayInputStream(new byte[0])));
                }

                StringWebResponse = "";
                String line;
                // readLine drops line breaks, so a multi-line body arrives joined without them.
                while ((line = rd.readLine()) != null)
                    StringWebResponse += line;
                Log.d("sendApi", "results is " + StringWebResponse);

                // getResponseCode gives -1 when the answer is not valid HTTP; any positive code,
                // even 404 or 500, counts as success, so listeners must check the code.
                if (responseCode <= 0) {
                    Log.d(LOG_WEB_CALL, "return false" + " response code is " + responseCode);
                    return false;
                } else {
                    Log.d(LOG_WEB_CALL, "Return true" + " response code is " + responseCode);
                    return true;
                }
            } catch (IOException e1) {
                e1.printStackTrace();

                return false;
            }

        }

        /**
         * Runs on the main thread after doInBackground, so callbacks may touch the UI; a failure
         * always passes false to processFailed.
         */
        protected void onPostExecute(Boolean result) {


            if (result) {
                if (AsyncResponseListener != null) {
                    AsyncResponseListener.processFinish(StringWebResponse, responseCode);
                }
            } else {
                if (AsyncResponseListener != null) {
                    AsyncResponseListener.processFailed(false);
                }
            }
            try {
                // conn is null if the URL could not be built, since MalformedURLException is an
                // IOException thrown before conn is set; the resulting NullPointerException is
                // caught here.
                conn.disconnect();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }


}
