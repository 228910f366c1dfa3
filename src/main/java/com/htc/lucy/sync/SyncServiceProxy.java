/*
 * Client-side ISyncService that forwards isSyncing across Binder as transaction 1, writing the
 * interface token and reading back an int.
 */
package com.htc.lucy.sync;

import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

class SyncServiceProxy implements ISyncService {
    private IBinder remote;

    SyncServiceProxy(IBinder binder) {
        remote = binder;
    }

    @Override
    public IBinder asBinder() {
        return remote;
    }

	@Override
    public boolean isSyncing() throws RemoteException {
        boolean result = true;
        
        Parcel _data = Parcel.obtain();
        Parcel _reply = Parcel.obtain();
        try {
            _data.writeInterfaceToken("com.htc.lucy.sync.ISyncService");
            remote.transact(1, _data, _reply, 0);
            // readException rethrows an exception written by the service; otherwise a nonzero int
            // means a sync is running. Both parcels are recycled even when the call fails.
            _reply.readException();
            result = _reply.readInt() != 0;
        } finally {
            _reply.recycle();
            _data.recycle();
        }
        return result;
    }
}
