package com.google.firebase.iid;

/**
 * Stand-in for Firebase's instance id, which can't be had here: there is no FCM token, as on a
 * device before Firebase has made one.
 */
public class FirebaseInstanceId {
    private static final FirebaseInstanceId instance = new FirebaseInstanceId();

    public static FirebaseInstanceId getInstance() {
        return instance;
    }

    public String getToken() {
        return null;
    }
}
