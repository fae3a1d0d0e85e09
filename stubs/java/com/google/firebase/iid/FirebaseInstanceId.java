/*
 * Stand-in for Firebase's instance id, whose support-library versions no registry here serves.
 * Push tokens come from Google's servers, which are not here: there is no token yet, as the
 * real class answers before its first registration.
 */
package com.google.firebase.iid;

public class FirebaseInstanceId {
    private static final FirebaseInstanceId INSTANCE = new FirebaseInstanceId();

    public static FirebaseInstanceId getInstance() {
        return INSTANCE;
    }

    public String getToken() {
        return null;
    }
}
