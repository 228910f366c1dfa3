/*
 * Service-side Binder base for ISyncService: subclasses implement isSyncing, onTransact answers
 * transaction 1 with its result, and asInterface gives callers either the local object or a
 * SyncServiceProxy.
 */
package com.htc.lucy.sync;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public abstract class SyncServiceStub extends Binder implements ISyncService {
	public SyncServiceStub() {
		// Registering the descriptor lets queryLocalInterface return this object within the same
		// process, so asInterface skips the proxy.
		attachInterface(this, "com.htc.lucy.sync.ISyncService");
	}

    public static ISyncService asInterface(IBinder binder) {
    	ISyncService iService;
    	if(binder == null) {
    		iService = null;
    	} else {        		
    		
    		IInterface iInterface = binder.queryLocalInterface("com.htc.lucy.sync.ISyncService");
    		// A null binder gives null, and a binder without a matching local interface gets a
    		// proxy.
    		if(iInterface != null && (iInterface instanceof ISyncService)) {
    			iService = (ISyncService)iInterface;
    		}else {
    			iService = new SyncServiceProxy(binder);
    		}
    	}
    	return iService;
	}
    
	@Override
	public IBinder asBinder() {
		return this;
	}

	@Override
	public boolean onTransact(int code, Parcel data, Parcel reply, int flags)
			throws RemoteException {
		boolean result = true;
		switch(code) {
		case 1:
			// Rejects a call whose interface token differs from the descriptor the proxy writes.
			data.enforceInterface("com.htc.lucy.sync.ISyncService");
			boolean isSync = isSyncing();
			reply.writeNoException();
			reply.writeInt(isSync?1:0);
			break;
		// For this code, only the descriptor string is written back.
		case 1598968902:
			reply.writeString("com.htc.lucy.sync.ISyncService");
			break;	
		default:
			result = super.onTransact(code, data, reply, flags);
			break;
		}
		return result;
	}

}
