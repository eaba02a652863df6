/*
 * Defines a one-method binder callback the service uses to signal a location event, built like
 * ILocalService. The call carries only the interface token and no data. The Stub's onTransact
 * checks the token and dispatches to the implementor's onLocation, while the Proxy sends the
 * matching transaction from the caller's side.
 */
package com.weltarex.bus.business;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface ILocationCallback extends IInterface {

    void onLocation() throws RemoteException;

    abstract class Stub extends Binder implements ILocationCallback {

        /**
         * Returns the local Stub in the same process and a Proxy otherwise; a null binder yields
         * null.
         */
        public static ILocationCallback asInterface(IBinder bind) {
            if (bind == null) {
                return null;
            }
            IInterface iInterface = bind.queryLocalInterface(DESCRIPTIOR);
            if (iInterface != null && iInterface instanceof ILocationCallback) {
                return (ILocationCallback) iInterface;
            }
            return new Proxy(bind);
        }

        public Stub() {
            attachInterface(this, DESCRIPTIOR);
        }

        private static final String DESCRIPTIOR = "com.weltarex.bus.business.ILocationCallback";

        /**
         * Must match the code the Proxy sends in onLocation.
         */
        private static final int TRANSACTION_ONLOCTION = IBinder.FIRST_CALL_TRANSACTION;

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {

            switch (code) {
                case INTERFACE_TRANSACTION:
                    reply.writeString(DESCRIPTIOR);
                    return true;
                case TRANSACTION_ONLOCTION:
                    // The token check comes before dispatch, so a parcel written for another
                    // interface raises an exception instead of reaching onLocation.
                    data.enforceInterface(DESCRIPTIOR);
                    this.onLocation();
                    reply.writeNoException();
                    return true;
            }
            return super.onTransact(code, data, reply, flags);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        private static class Proxy implements ILocationCallback {


            private IBinder remote;

            Proxy(IBinder remote) {
                this.remote = remote;
            }

            @Override
            public IBinder asBinder() {
                return remote;
            }

            @Override
            public void onLocation() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTIOR);
                    // Flags 0 make this call wait for the receiver's reply, and exceptions thrown
                    // there come back through readException.
                    remote.transact(TRANSACTION_ONLOCTION, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }
        }
    }
}
