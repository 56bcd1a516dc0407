/* Stand-in for the Google Maps client (play-services-maps), which is not served in a version that fits
 * this app (see README): only the members the app calls, keeping what it is given. */
package com.google.android.gms.maps;

public interface OnMapReadyCallback {
    void onMapReady(GoogleMap googleMap);
}
