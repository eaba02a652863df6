/*
 * Each method is one Binder transaction with a fixed code. Proxy writes the interface token and
 * then the arguments in their declared order, and Stub.onTransact checks the token and reads the
 * arguments back in that same order before calling the implementation. Both sides must agree on
 * codes, order and types, so a new method needs a new code after the last one and matching write
 * and read steps. Booleans travel as ints, 1 or 0.
 */
package ctrip.android.pushsdk;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Binder interface from PushSDK (the app's process) to PushService (the push process). The service
 * extends Stub; Proxy wraps a remote binder.
 */
public interface PushInterface extends IInterface {

    void setServerConfig(String ip, int port) throws RemoteException;

    void registerApp(String clientID) throws RemoteException;

    void enableLog(boolean enable) throws RemoteException;

    void setEnv(int envType, String appVersion, String sourceId, String auth) throws RemoteException;

    void reportApp(String fieldName, String fieldValue) throws RemoteException;

    void registerNotification(String imgID, String title, String content) throws RemoteException;

    abstract class Stub extends Binder implements PushInterface {

        /**
         * Written as the token of every call and checked by enforceInterface, so a caller of
         * another interface is refused; it is also the answer to INTERFACE_TRANSACTION.
         */
        private static final String DESCRIPTOR = "ctrip.android.pushsdk.PushInterface";

        /**
         * The codes run in sequence from FIRST_CALL_TRANSACTION, so the range check in onTransact
         * covers exactly these six.
         */
        private static final int TRANSACTION_SET_SERVER_CONFIG = IBinder.FIRST_CALL_TRANSACTION;
        private static final int TRANSACTION_REGISTER_APP = IBinder.FIRST_CALL_TRANSACTION + 1;
        private static final int TRANSACTION_ENABLE_LOG = IBinder.FIRST_CALL_TRANSACTION + 2;
        private static final int TRANSACTION_SET_ENV = IBinder.FIRST_CALL_TRANSACTION + 3;
        private static final int TRANSACTION_REPORT_APP = IBinder.FIRST_CALL_TRANSACTION + 4;
        /**
         * The highest code; the range check in onTransact relies on it being the last.
         */
        private static final int TRANSACTION_REGISTER_NOTIFICATION = IBinder.FIRST_CALL_TRANSACTION + 5;

        public Stub() {
            // Registers this object under DESCRIPTOR, which lets queryLocalInterface find it from
            // within its own process.
            attachInterface(this, DESCRIPTOR);
        }

        public static PushInterface asInterface(IBinder binder) {
            // A null binder gives null rather than a Proxy.
            if (binder == null) {
                return null;
            }
            // A caller in the same process gets the object itself; otherwise a Proxy.
            IInterface iInterface = binder.queryLocalInterface(DESCRIPTOR);
            if (iInterface instanceof PushInterface) {
                return (PushInterface) iInterface;
            }
            return new Proxy(binder);
        }

        @Override
        public IBinder asBinder() {
            // The Stub is itself the Binder, so it hands itself out.
            return this;
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            // The descriptor query is answered before the range check and without
            // enforceInterface.
            if (code == INTERFACE_TRANSACTION) {
                reply.writeString(DESCRIPTOR);
                return true;
            }
            if (code < TRANSACTION_SET_SERVER_CONFIG || code > TRANSACTION_REGISTER_NOTIFICATION) {
                // Codes outside the six go to Binder's own handling.
                return super.onTransact(code, data, reply, flags);
            }
            // Throws SecurityException when the caller's token is not DESCRIPTOR.
            data.enforceInterface(DESCRIPTOR);
            switch (code) {
                case TRANSACTION_SET_SERVER_CONFIG:
                    setServerConfig(data.readString(), data.readInt());
                    break;
                case TRANSACTION_REGISTER_APP:
                    registerApp(data.readString());
                    break;
                case TRANSACTION_ENABLE_LOG:
                    // Proxy writes 1 for true and 0 for false; any non-zero value reads as true.
                    enableLog(data.readInt() != 0);
                    break;
                case TRANSACTION_SET_ENV:
                    setEnv(data.readInt(), data.readString(), data.readString(), data.readString());
                    break;
                case TRANSACTION_REPORT_APP:
                    reportApp(data.readString(), data.readString());
                    break;
                // Stands for REGISTER_NOTIFICATION, the only code left after the range check.
                default:
                    registerNotification(data.readString(), data.readString(), data.readString());
                    break;
            }
            // Marks the reply as successful, which reply.readException in the Proxy checks.
            reply.writeNoException();
            return true;
        }

        private static class Proxy implements PushInterface {

            /**
             * The binder of the other process; every call goes through its transact.
             */
            private final IBinder remote;

            Proxy(IBinder remote) {
                this.remote = remote;
            }

            @Override
            public IBinder asBinder() {
                // Returns the remote binder rather than this, so the caller gets the other
                // process's object.
                return remote;
            }

            /** Writes the token and the arguments, calls the remote side and rethrows its exception. */
            private void call(int code, Object... args) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    // Integers and booleans become ints and anything else a string, in argument
                    // order; a null argument is written as a null string. The order must match the
                    // reads in onTransact, e.g. setEnv writes an int and then three strings.
                    for (Object arg : args) {
                        if (arg instanceof Integer) {
                            data.writeInt((Integer) arg);
                        } else if (arg instanceof Boolean) {
                            data.writeInt((Boolean) arg ? 1 : 0);
                        } else {
                            data.writeString((String) arg);
                        }
                    }
                    // Flag 0 makes the call synchronous, waiting for the reply.
                    remote.transact(code, data, reply, 0);
                    // Rethrows an exception that the service side wrote into the reply.
                    reply.readException();
                } finally {
                    // Both parcels go back to the pool on every path, including when transact
                    // throws.
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void setServerConfig(String ip, int port) throws RemoteException {
                // port is boxed to Integer and so written as an int.
                call(TRANSACTION_SET_SERVER_CONFIG, ip, port);
            }

            @Override
            public void registerApp(String clientID) throws RemoteException {
                call(TRANSACTION_REGISTER_APP, clientID);
            }

            @Override
            public void enableLog(boolean enable) throws RemoteException {
                // The Boolean branch of call writes it as 1 or 0.
                call(TRANSACTION_ENABLE_LOG, enable);
            }

            @Override
            public void setEnv(int envType, String appVersion, String sourceId, String auth) throws RemoteException {
                call(TRANSACTION_SET_ENV, envType, appVersion, sourceId, auth);
            }

            @Override
            public void reportApp(String fieldName, String fieldValue) throws RemoteException {
                call(TRANSACTION_REPORT_APP, fieldName, fieldValue);
            }

            @Override
            public void registerNotification(String imgID, String title, String content) throws RemoteException {
                call(TRANSACTION_REGISTER_NOTIFICATION, imgID, title, content);
            }
        }
    }
}
