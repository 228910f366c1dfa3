// Stand-in for the Facebook Android SDK 3.x class com.facebook.widget.FacebookDialog (share dialog
// builder, pending call, callback). present() hands the link to the Facebook app with a plain
// ACTION_SEND for a result; the result comes back through UiLifecycleHelper.onActivityResult.
package com.facebook.widget;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import java.util.UUID;

public class FacebookDialog {
    static final String FACEBOOK_PACKAGE = "com.facebook.katana";
    static final int REQUEST_CODE = 0xface;

    private final Activity activity;
    private final Intent intent;

    private FacebookDialog(Activity activity, Intent intent) {
        this.activity = activity;
        this.intent = intent;
    }

    /** Starts the share; a missing Facebook app is kept as the call's error. */
    public PendingCall present() {
        PendingCall call = new PendingCall(REQUEST_CODE);
        try {
            activity.startActivityForResult(intent, REQUEST_CODE);
        } catch (ActivityNotFoundException e) {
            call.error = e;
        }
        return call;
    }

    public interface Callback {
        void onComplete(PendingCall pendingCall, android.os.Bundle data);

        void onError(PendingCall pendingCall, Exception error, android.os.Bundle data);
    }

    /** One share in flight: its id and the request code its result comes back under. */
    public static class PendingCall implements Parcelable {
        private final String callId;
        private final int requestCode;
        Exception error;

        PendingCall(int requestCode) {
            this(UUID.randomUUID().toString(), requestCode);
        }

        private PendingCall(String callId, int requestCode) {
            this.callId = callId;
            this.requestCode = requestCode;
        }

        public String getCallId() {
            return callId;
        }

        public int getRequestCode() {
            return requestCode;
        }

        public Exception getError() {
            return error;
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel out, int flags) {
            out.writeString(callId);
            out.writeInt(requestCode);
        }

        public static final Creator<PendingCall> CREATOR = new Creator<PendingCall>() {
            @Override
            public PendingCall createFromParcel(Parcel in) {
                return new PendingCall(in.readString(), in.readInt());
            }

            @Override
            public PendingCall[] newArray(int size) {
                return new PendingCall[size];
            }
        };
    }

    /** Collects a link share: name, caption, description, picture, link and the app's name. */
    public static class ShareDialogBuilder {
        private final Activity activity;
        private String applicationName;
        private String name;
        private String caption;
        private String description;
        private String link;
        private String picture;

        public ShareDialogBuilder(Activity activity) {
            this.activity = activity;
        }

        public ShareDialogBuilder setApplicationName(String applicationName) {
            this.applicationName = applicationName;
            return this;
        }

        public ShareDialogBuilder setName(String name) {
            this.name = name;
            return this;
        }

        public ShareDialogBuilder setCaption(String caption) {
            this.caption = caption;
            return this;
        }

        public ShareDialogBuilder setDescription(String description) {
            this.description = description;
            return this;
        }

        public ShareDialogBuilder setLink(String link) {
            this.link = link;
            return this;
        }

        public ShareDialogBuilder setPicture(String picture) {
            this.picture = picture;
            return this;
        }

        /**
         * Unlike the SDK, whose build() throws a FacebookException when the installed Facebook app
         * cannot take the dialog, this build never fails. A missing app shows up only later, as
         * the error of the call that present() returns. The description, caption and link become
         * one text, with empty parts skipped and the rest joined by newlines, so description "A",
         * an empty caption and link "L" give "A\nL".
         */
        public FacebookDialog build() {
            Intent send = new Intent(Intent.ACTION_SEND);
            send.setPackage(FACEBOOK_PACKAGE);
            send.setType("text/plain");
            send.putExtra(Intent.EXTRA_SUBJECT, name);
            StringBuilder text = new StringBuilder();
            for (String part : new String[] { description, caption, link }) {
                if (!TextUtils.isEmpty(part)) {
                    if (text.length() > 0) {
                        text.append('\n');
                    }
                    text.append(part);
                }
            }
            send.putExtra(Intent.EXTRA_TEXT, text.toString());
            send.putExtra("com.facebook.platform.extra.LINK", link);
            send.putExtra("com.facebook.platform.extra.IMAGE", picture);
            send.putExtra("com.facebook.platform.extra.APPLICATION_NAME", applicationName);
            return new FacebookDialog(activity, send);
        }
    }
}
