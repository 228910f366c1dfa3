/*
 * Converts publish service messages into a boolean for a callback on the handler's thread. The
 * message logged as HAS_TASK reports false; the message logged as NO_TASK and any other message
 * report true.
 */
package com.htc.lucy.editor;

import android.os.Handler;
import android.os.Message;
import android.util.Log;

import java.lang.ref.WeakReference;

public class PublishServiceHandler extends Handler
{
	WeakReference<LandingActivity> activity;
    /**
     * Both references are weak, so pending messages do not keep the activity or the callback
     * alive. Once the callback has been collected, messages are only logged.
     */
    WeakReference<BoolResultCallback> resultListener = null;
	
    PublishServiceHandler(LandingActivity activity, BoolResultCallback resultListener) 
    {
    	this.activity = new WeakReference<LandingActivity>(activity);
    	this.resultListener = new WeakReference<BoolResultCallback>(resultListener);
    }
	
	@Override
	public void handleMessage(Message msg) 
	{
        msg.getData();
        
        switch (msg.what)
		{
            case -2147483646:
            {
                Log.i("Lucy","PublishService.HAS_TASK " + msg.toString());
                if (resultListener.get()!= null)
                {
                	resultListener.get().onResult(false);
                }
                break;
            }
            case -2147483645:
            {
                Log.i("Lucy","PublishService.NO_TASK " + msg.toString());
                if (resultListener.get()!= null)
                {
                	resultListener.get().onResult(true);
                }
                break;
            }
            default:
            {
                Log.i("Lucy","PublishService other msg" + msg.toString());
                if (resultListener.get()!= null)
                {
                	resultListener.get().onResult(true);
                }
                break;
            }
        }
    }

}
