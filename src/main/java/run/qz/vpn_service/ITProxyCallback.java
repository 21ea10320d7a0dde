/*
 * Defines the Binder contract through which the VPN service reports events back to a client, plus
 * the two halves that carry those calls between processes. Stub.asInterface gives a sender either
 * the receiving object itself, when it lives in the same process, or a Proxy. A Proxy method
 * writes the descriptor token and its arguments into a Parcel under a fixed transaction code. On
 * the receiving side, Stub.onTransact checks the token, reads the arguments in the same order and
 * calls the concrete subclass.
 */
package run.qz.vpn_service;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Binder interface through which the VPN service reports connection state,
 * traffic statistics, errors and node changes.
 */
public interface ITProxyCallback extends IInterface {
    /**
     * Must equal the token that both sides write and check, so a change has to reach the peer
     * process too.
     */
    public static final String DESCRIPTOR = "run.qz.vpn_service.ITProxyCallback";

    void onConnectionStateChanged(boolean isConnected) throws RemoteException;

    void onTrafficStatsUpdated(long uploadedBytes, long downloadedBytes) throws RemoteException;

    void onError(String errorMessage) throws RemoteException;

    void onNodeChanged(String nodeName) throws RemoteException;

    void onConnectionStatusChange(int status, String message) throws RemoteException;

    /**
     * Receiver side: a concrete subclass supplies the five callback methods, and the Binder
     * runtime hands incoming remote calls to onTransact.
     */
    abstract class Stub extends Binder implements ITProxyCallback {
        public Stub() {
            // Registers this object under DESCRIPTOR so that queryLocalInterface on its own binder
            // returns it, letting in-process callers skip parceling.
            attachInterface(this, DESCRIPTOR);
        }

        /**
         * Returns null for a null binder, the local object when the binder belongs to this
         * process, and otherwise a new Proxy wrapping the remote binder.
         */
        public static ITProxyCallback asInterface(IBinder binder) {
            if (binder == null) {
                return null;
            }
            IInterface iface = binder.queryLocalInterface(DESCRIPTOR);
            if (iface != null && iface instanceof ITProxyCallback) {
                return (ITProxyCallback) iface;
            }
            return new Proxy(binder);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        /**
         * A Parcel carries no field names, so arguments must be read in exactly the order the
         * Proxy wrote them; a mismatch shifts every later value.
         */
        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            // Only user transaction codes carry an interface token. enforceInterface throws
            // SecurityException when the token differs.
            if (code >= FIRST_CALL_TRANSACTION && code <= LAST_CALL_TRANSACTION) {
                data.enforceInterface(DESCRIPTOR);
            }
            // INTERFACE_TRANSACTION is answered with the descriptor alone.
            if (code != INTERFACE_TRANSACTION) {
                switch (code) {
                    case TRANSACTION_onConnectionStateChanged:
                        // Booleans travel as an int: the Proxy writes 1 or 0, and any nonzero
                        // value reads back as true.
                        onConnectionStateChanged(data.readInt() != 0);
                        break;
                    case TRANSACTION_onTrafficStatsUpdated:
                        // Arguments evaluate left to right, so the first long is the upload count;
                        // upload 1024 and download 4096 are written and read as 1024 then 4096.
                        onTrafficStatsUpdated(data.readLong(), data.readLong());
                        break;
                    case TRANSACTION_onError:
                        onError(data.readString());
                        break;
                    case TRANSACTION_onNodeChanged:
                        onNodeChanged(data.readString());
                        break;
                    case TRANSACTION_onConnectionStatusChange:
                        onConnectionStatusChange(data.readInt(), data.readString());
                        break;
                    default:
                        return super.onTransact(code, data, reply, flags);
                }
                // Written only after the method returns normally; the Proxy checks this header
                // with readException. If the method throws, this line is skipped.
                reply.writeNoException();
                return true;
            }
            reply.writeString(DESCRIPTOR);
            return true;
        }

        /**
         * Sender side: turns each interface call into one synchronous transaction on the wrapped
         * binder.
         */
        public static class Proxy implements ITProxyCallback {
            private IBinder mRemote;

            public Proxy(IBinder iBinder) {
                mRemote = iBinder;
            }

            public String getInterfaceDescriptor() {
                return DESCRIPTOR;
            }

            @Override
            public IBinder asBinder() {
                return mRemote;
            }

            @Override
            public void onConnectionStateChanged(boolean connected) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeInt(connected ? 1 : 0);
                    // Flags 0 make the call two-way, so the calling thread blocks until the
                    // receiver's onTransact has run and filled reply.
                    mRemote.transact(Stub.TRANSACTION_onConnectionStateChanged, data, reply, 0);
                    // Rethrows an exception that the receiving side wrote into reply in place of
                    // the no-exception header.
                    reply.readException();
                } finally {
                    // Both parcels return to the pool even when transact or readException throws.
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void onTrafficStatsUpdated(long uploadBytes, long downloadBytes) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeLong(uploadBytes);
                    data.writeLong(downloadBytes);
                    mRemote.transact(Stub.TRANSACTION_onTrafficStatsUpdated, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void onError(String error) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeString(error);
                    mRemote.transact(Stub.TRANSACTION_onError, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void onNodeChanged(String nodeName) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeString(nodeName);
                    mRemote.transact(Stub.TRANSACTION_onNodeChanged, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void onConnectionStatusChange(int status, String message) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeInt(status);
                    data.writeString(message);
                    mRemote.transact(Stub.TRANSACTION_onConnectionStatusChange, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }
        }

        /**
         * Codes start at 1, the value of FIRST_CALL_TRANSACTION, so all five fall where onTransact
         * enforces the token; renumbering one side only routes calls to the wrong method.
         */
        static final int TRANSACTION_onConnectionStateChanged = 1;

        static final int TRANSACTION_onTrafficStatsUpdated = 2;

        static final int TRANSACTION_onError = 3;

        static final int TRANSACTION_onNodeChanged = 4;

        static final int TRANSACTION_onConnectionStatusChange = 5;
    }

    /**
     * Implementation whose methods do nothing and whose asBinder returns null, so it has no binder
     * to send across processes.
     */
    class Default implements ITProxyCallback {
        @Override
        public void onConnectionStateChanged(boolean isConnected) {

        }

        @Override
        public void onTrafficStatsUpdated(long uploadedBytes, long downloadedBytes) {

        }

        @Override
        public void onError(String errorMessage) {

        }

        @Override
        public void onNodeChanged(String nodeName) {

        }

        @Override
        public void onConnectionStatusChange(int status, String message) {

        }

        @Override
        public IBinder asBinder() {
            return null;
        }
    }
}
