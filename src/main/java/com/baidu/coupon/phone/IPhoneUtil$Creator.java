/*
 * Chooses one IPhoneUtil for the whole process, lazily and only once, and caches it in a static
 * field. The four candidates are probed in a fixed order, and the first that reports isCompatable
 * wins, with the default used otherwise. Later calls return the cached object and ignore the
 * Context passed to them.
 */
package com.baidu.coupon.phone;

import android.content.Context;

public class IPhoneUtil$Creator {
    static private volatile IPhoneUtil mInstance = null;
    static private Object msync = new Object();
    
    static public IPhoneUtil getInstance(Context context) {
        
        if (mInstance == null) {
            synchronized (msync) {
                // Checked again under the lock so that racing first callers build and publish only
                // one instance.
                if (mInstance != null) {
                    return mInstance;
                }
                IPhoneUtil instance = new DefaultPhoneUtil(context);
                IPhoneUtil phoneUtil[] = { new MTKTCLPhoneUtil(context), new MTKZXPhoneUtil(context),
                        new MTKPhoneUtil(context), new QualcommPhoneUtil(context)
                
                };
                
                // The array order sets the priority among the candidates.
                for (int i = 0; i < phoneUtil.length; ++i) {
                    if (phoneUtil[i].isCompatable()) {
                        instance = phoneUtil[i];
                        break;
                    }
                }
                mInstance = instance;
            }
        }
        return mInstance;
    }
    
}
