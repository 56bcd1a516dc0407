/*
 * Asks for fine location and phone call permission in one request when created, then closes on the
 * answer whatever was granted, so callers must check the permissions themselves.
 */
package qualaren.almafak.busapp.tools;

import android.Manifest;
import android.app.Activity;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;

public class GetAllPermissions extends Activity {

    /**
     * Sent with the request and handed back as requestCode, which the result callback ignores.
     */
    public static final int MY_PERMISSIONS_REQUEST_ALL = 97;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ActivityCompat.requestPermissions(this,
                new String[]{Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.CALL_PHONE},
                MY_PERMISSIONS_REQUEST_ALL);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String permissions[], @NonNull int[] grantResults) {
        finish();
    }
}
