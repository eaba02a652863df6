/*
 * Defines a binder interface, in the style of generated AIDL code, through which a client
 * registers and unregisters ILocationCallback objects with a service. Stub is the service-side
 * base class: onTransact decodes each incoming transaction and calls the matching abstract method.
 * asInterface gives a client either the Stub itself or a Proxy that packs each call into a Parcel.
 * Proxy and onTransact must agree on the descriptor, the transaction codes and the parcel layout,
 * which is the interface token first and then the callback's binder.
 */
package com.weltarex.bus.business;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface ILocalService extends IInterface {

    void registerCallback(ILocationCallback callback) throws RemoteException;

    void unregisterCallback(ILocationCallback callback) throws RemoteException;

    abstract class Stub extends Binder implements ILocalService {

        /**
         * In the same process, queryLocalInterface finds the Stub attached in its constructor, so
         * calls go straight to it. Across processes it finds nothing, and a Proxy wraps the
         * binder.
         */
        public static ILocalService asInterface(IBinder binder) {
            if (binder == null) {
                return null;
            }

            IInterface iInterface = binder.queryLocalInterface(DESCRIPTOR);
            if (iInterface != null && iInterface instanceof ILocalService) {
                return (ILocalService) iInterface;
            } else {
                return new Proxy(binder);
            }
        }

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        /**
         * Both sides must use this exact string; enforceInterface rejects a parcel whose token
         * differs.
         */
        private static final String DESCRIPTOR = "com.weltarex.bus.business.ILocalService";

        private static final int TRANSACTION_REGISTER_CALLBACK = IBinder.FIRST_CALL_TRANSACTION;

        /**
         * Codes outside these two fall through to Binder's default handling.
         */
        private static final int TRANSACTION_UNREGISTER_CALLBACK = IBinder.FIRST_CALL_TRANSACTION + 1;

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            switch (code) {
                // Answers the framework's query for this interface's descriptor.
                case INTERFACE_TRANSACTION:
                    reply.writeString(DESCRIPTOR);
                    return true;
                case TRANSACTION_REGISTER_CALLBACK:
                    data.enforceInterface(DESCRIPTOR);
                    // A null binder sent by the proxy arrives here as a null callback, because
                    // asInterface returns null for it.
                    ILocationCallback callback = ILocationCallback.Stub.asInterface(data.readStrongBinder());
                    registerCallback(callback);
                    // Writes the empty exception header that the proxy's readException expects.
                    reply.writeNoException();
                    return true;
                case TRANSACTION_UNREGISTER_CALLBACK:
                    data.enforceInterface(DESCRIPTOR);
                    ILocationCallback c = ILocationCallback.Stub.asInterface(data.readStrongBinder());
                    unregisterCallback(c);
                    reply.writeNoException();
                    return true;
            }
            return super.onTransact(code, data, reply, flags);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        private static class Proxy implements ILocalService {

            Proxy(IBinder remote) {
                this.remote = remote;
            }

            private IBinder remote;

            @Override
            public IBinder asBinder() {
                return remote;
            }

            @Override
            public void registerCallback(ILocationCallback callback) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    // A null callback is sent as a null binder.
                    data.writeStrongBinder((callback != null ? callback.asBinder() : null));
                    // Flags 0 make this a two-way call that blocks until the service replies.
                    remote.transact(TRANSACTION_REGISTER_CALLBACK, data, reply, 0);
                    // Rethrows any exception the service reported in the reply.
                    reply.readException();
                } finally {
                    // Parcels come from a pool, so both are recycled in finally even when transact
                    // throws.
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void unregisterCallback(ILocationCallback callback) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    // Same parcel layout as registerCallback; only the transaction code differs.
                    data.writeStrongBinder((callback != null ? callback.asBinder() : null));
                    remote.transact(TRANSACTION_UNREGISTER_CALLBACK, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }
        }
    }
}
