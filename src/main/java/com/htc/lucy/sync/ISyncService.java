/*
 * Binder interface with one call, which reports whether a sync is running.
 */
package com.htc.lucy.sync;

import android.os.IInterface;
import android.os.RemoteException;

public interface ISyncService extends IInterface {
    abstract public boolean isSyncing() throws RemoteException;

}
