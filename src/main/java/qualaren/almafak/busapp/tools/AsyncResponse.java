/*
 * Receives a web call's response body and HTTP code, or its failure.
 */
package qualaren.almafak.busapp.tools;

public interface AsyncResponse {

    void processFinish(String output, int ResponseCode);
    void processFailed(boolean ResumeAfterNetwork);
}
