// Stand-in for the Facebook Android SDK 3.x class com.facebook.Session (the SDK is not served as a
// jar). Only the callback type the app names is here; the app passes no callback.
package com.facebook;

public class Session {
    /** Told of session state changes; this stand-in opens no session, so it is never called. */
    public interface StatusCallback {
    }
}
