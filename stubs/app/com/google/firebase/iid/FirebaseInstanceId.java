/* Stand-in for Firebase on the phone (firebase-messaging / firebase-iid), not served in a version that
 * fits this app (see README): only the members the app calls. */
package com.google.firebase.iid;

import java.util.UUID;

/** Hands out one token for the install (here: the running process). */
public class FirebaseInstanceId {
    private static final FirebaseInstanceId INSTANCE = new FirebaseInstanceId();
    /**
     * Here the token is fixed per process and never null, unlike Firebase, whose getToken can
     * return null before a token exists.
     */
    private final String token = UUID.randomUUID().toString();

    public static FirebaseInstanceId getInstance() {
        return INSTANCE;
    }

    public String getToken() {
        return token;
    }
}
