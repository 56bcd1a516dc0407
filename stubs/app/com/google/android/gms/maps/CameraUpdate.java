/* Stand-in for the Google Maps client (play-services-maps), which is not served in a version that fits
 * this app (see README): only the members the app calls, keeping what it is given. */
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.LatLng;

public final class CameraUpdate {
    public final LatLng target;
    public final float zoom;

    CameraUpdate(LatLng target, float zoom) {
        this.target = target;
        this.zoom = zoom;
    }
}
