/*
 * Server side of a Binder interface: an incoming transaction is matched by its code, its arguments
 * are read from the parcel, and the abstract submitIds or isTaskRunning supplied by a subclass is
 * called. The result is written back after an empty exception header. Codes not handled here go to
 * the default Binder handling.
 */
package com.htc.lucy.datamodel;

import java.util.List;

/**
 * Binder stub for the Lucy data service.
 */

public abstract class LucyDataServiceStub extends android.os.Binder implements LucyDataService2 {
	private static final String DESCRIPTOR2 = "com.htc.lucy.datamodel.ILucyDataService";

	/**
	 * Clients must number calls the same way: isTaskRunning is the first call code and submitIds
	 * is the one after it.
	 */
	static final int TRANSACTION_isTaskRunning = (FIRST_CALL_TRANSACTION);

    static final int TRANSACTION_submitIds = (FIRST_CALL_TRANSACTION + 1);

    /**
     * Construct the stub and attach it to the interface.
     */
    public LucyDataServiceStub() {
        this.attachInterface(this, DESCRIPTOR2);
    }

    @Override
    public android.os.IBinder asBinder() {
        return this;
    }

    @Override
    public boolean onTransact(int code, android.os.Parcel data, android.os.Parcel reply, int flags)
            throws android.os.RemoteException {
        switch (code) {
            case INTERFACE_TRANSACTION: {
                reply.writeString(DESCRIPTOR2);
                return true;
            }
            case TRANSACTION_submitIds: {
                // Rejects a parcel whose interface token does not match this descriptor.
                data.enforceInterface(DESCRIPTOR2);
                List<String> ids = data.createStringArrayList();

                int result = this.submitIds (ids);

                reply.writeNoException();
                reply.writeInt(result);

                return true;
            }
            case TRANSACTION_isTaskRunning: {
                data.enforceInterface(DESCRIPTOR2);

                boolean status = this.isTaskRunning();

                reply.writeNoException();
                // The boolean travels as an int, 1 for true and 0 for false.
                reply.writeInt(status ? 1 : 0);

                return true;
            }

           default:
               return super.onTransact(code, data, reply, flags);
        }
    }
}
