// Stand-in for Google Play services' com.google.android.gms.auth.GoogleAuthException (Play services is
// not on Maven Central): a failed token request, as google-api-client-android 2.0.0 catches it.
package com.google.android.gms.auth;

public class GoogleAuthException extends Exception {
    public GoogleAuthException(String message) {
        super(message);
    }
}
