package com.htc.lucy.blog;

import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.htc.lucy.publisher.PublishService;

/**
 * Takes the publish service's answer to CHECK_TASK: a running task (HAS_TASK) makes publishing
 * unavailable, any other answer makes it available. The callback, when given, hears the same.
 */
class ServiceCheckHandler extends Handler
{
    ServiceCheckHandler(PublishMainActivity activity, TaskCheckCallback callback)
    {
        this.activity = activity;
        this.callback = callback;
    }
    final PublishMainActivity activity;
    final TaskCheckCallback callback;

    @Override
    public void handleMessage(Message msg)
    {
        boolean available = msg.what != PublishService.HAS_TASK;
        Log.i("Lucy", "PublishService check task: " + msg.what);
        activity.updateServiceAvailabitliy(available);
        if (callback != null)
        {
            callback.onTaskChecked(available);
        }
    }
}
