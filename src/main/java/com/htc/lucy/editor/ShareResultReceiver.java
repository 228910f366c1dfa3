/*
 * Handles the result broadcast of a share request. It acts only when the broadcast's time tag
 * matches the start time of the activity's mShareReceiver, and then unregisters that receiver. A
 * cancel result resumes playback and deletes the exported file on a background thread. An OK
 * result launches the chosen target intent carried in the extras, adding a .lucy suffix to the
 * subject for one package. A finishing activity skips the resume and the launch, but the
 * unregister and the file cleanup still happen.
 */
package com.htc.lucy.editor;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.util.Log;


class ShareResultReceiver extends com.htc.lucy.exporter.ShareResultReceiver {
    final LandingActivity activity;

    ShareResultReceiver(LandingActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent data) {
        if(data != null){
        // A missing tag reads as -1, which matches only if the receiver's start time is also -1.
        long sharedTimeTag = data.getLongExtra("NOTE_SHARE_VIA_TIME_TAG", -1L);
        long receiverCreateTime = activity.mShareReceiver.getStartTime();
        // The tag ties the result to one share request; broadcasts carrying another time are
        // ignored and the receiver stays registered.
        if(sharedTimeTag == receiverCreateTime){
            // Unregistered before acting, so a repeated broadcast with the same tag is not handled
            // a second time.
            LocalBroadcastManager.getInstance(context).unregisterReceiver(this.activity.mShareReceiver);
            boolean isFinishing = activity.isFinishing();
            String action = data.getAction();
            // The broadcast must carry an action, because equals is called on it directly; actions
            // other than OK and CANCEL do nothing past the unregister.
            if (!action.equals("com.htc.intent.action.lucy_ACTION_BACKTO_NOTE_EXPORTER_OK")){
                if(action.equals("com.htc.intent.action.lucy_ACTION_BACKTO_NOTE_EXPORTER_CANCEL")){
                    if(!isFinishing) {
                        activity.resumePlayingZoe();
                    }
                    // The file is removed even when the activity is finishing; an empty or null
                    // path skips the deletion.
                    String filePath = activity.mExportFilePath;
                    if(!TextUtils.isEmpty(filePath)){
                        // Running on a new thread keeps the file deletion off the thread that
                        // delivers the broadcast.
                        new Thread(new ClearExportTask(this, filePath)).start();
                    }
                }
            }else
                if(!isFinishing){
                   Bundle bundle = data.getExtras();
                    if(bundle != null){
                        // The target intent arrives as a Parcelable under notesExporterIntent; a
                        // missing bundle, intent or component ends handling without a log.
                        Intent intent = bundle.getParcelable("notesExporterIntent");
                        if(intent != null){
                            ComponentName componentName = intent.getComponent();
                            if(componentName != null){
                                String packageName = componentName.getPackageName();
                                String className = componentName.getClassName();
                                // Both names must be non-empty; otherwise an error is logged and
                                // nothing is started.
                                if(!TextUtils.isEmpty(packageName) && !TextUtils.isEmpty(className)){
                                    Log.i("Lucy", "share file to " + packageName + ", " + className);
                                    if (packageName.contains("com.google.android.apps.docs")){
                                        // For this package, the subject is trimmed and gets a
                                        // .lucy suffix, so ' Trip ' becomes 'Trip.lucy'. The
                                        // subject extra must be present, because trim is called on
                                        // it.
                                        String modifySubject = intent.getStringExtra("android.intent.extra.SUBJECT").trim() + ".lucy";
                                        intent.putExtra("android.intent.extra.SUBJECT", modifySubject);
                                    }
                                    // A launch failure is logged and swallowed so the broadcast
                                    // callback does not throw.
                                    try{
                                       activity.startActivity(intent);
                                    }
                                    catch(Exception exception){
                                        exception.printStackTrace();
                                        Log.e("Lucy", "start activity fail");
                                    }

                                }
                                else{
                                    Log.e("Lucy", "share archive: pkgName or className is empty");
                                }
                            }

                        }
                    }
                }
            }
        }

    }
}
