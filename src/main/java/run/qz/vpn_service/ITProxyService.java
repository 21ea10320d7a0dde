/*
 * Defines the Binder contract a client uses to drive the VPN service: it hands over node and rule
 * JSON, selects a node, starts and stops the connection, reads statistics and registers
 * ITProxyCallback objects for events. Stub.asInterface turns a binder into either the in-process
 * service object or a Proxy. Each Proxy method writes the descriptor and its arguments, sends them
 * under a fixed code and blocks until the reply arrives. Stub.onTransact checks the token, reads
 * the arguments, calls the concrete implementation and writes a no-exception header followed by
 * the return value, so both ends must share codes and argument order.
 */
package run.qz.vpn_service;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Binder interface of the VPN service: node and rule configuration,
 * connection control, statistics and callback registration.
 */
public interface ITProxyService extends IInterface {
    /**
     * Must equal the token that both sides write and check, so changing it means changing the peer
     * process as well.
     */
    public static final String DESCRIPTOR = "run.qz.vpn_service.ITProxyService";

    String setNodes(String nodesJson) throws RemoteException;

    String setNodesWithToken(String nodesJson, String token) throws RemoteException;

    String setSelectedNode(long nodeId) throws RemoteException;

    String updateRules(String rulesJson) throws RemoteException;

    String connect() throws RemoteException;

    String connectWithParams(String serverUrl, String token) throws RemoteException;

    String disconnect() throws RemoteException;

    /**
     * The array length and the meaning of each entry are not fixed by this interface; they come
     * from the implementation.
     */
    long[] getStats() throws RemoteException;

    boolean isRunning() throws RemoteException;

    String sdk2EnableRule() throws RemoteException;

    String sdk2DisableRule() throws RemoteException;

    /**
     * The callback travels as a binder, so the service can call it back from its own process
     * through ITProxyCallback.Stub.asInterface.
     */
    void registerCallback(ITProxyCallback callback) throws RemoteException;

    void unregisterCallback(ITProxyCallback callback) throws RemoteException;

    void setCurrentNodeDisplayName(String displayName) throws RemoteException;

    /**
     * Receiver side, extended by the service implementation; remote calls arrive through
     * onTransact, while in-process callers reach the methods directly through asInterface.
     */
    abstract class Stub extends Binder implements ITProxyService {
        public Stub() {
            // Makes queryLocalInterface on this binder return this object, which is what lets
            // asInterface skip the Proxy in-process.
            attachInterface(this, DESCRIPTOR);
        }

        /**
         * A null binder gives null, a binder owned by this process gives the implementation
         * itself, and any other binder is wrapped in a new Proxy on every call.
         */
        public static ITProxyService asInterface(IBinder binder) {
            if (binder == null) {
                return null;
            }
            IInterface iface = binder.queryLocalInterface(DESCRIPTOR);
            if (iface != null && iface instanceof ITProxyService) {
                return (ITProxyService) iface;
            }
            return new Proxy(binder);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        /**
         * Dispatches one call by code. For each handled code the reply holds the no-exception
         * header and then the return value, if any, the order in which the Proxy reads them.
         */
        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            // Only user transaction codes carry an interface token. enforceInterface throws
            // SecurityException when a caller sends a different descriptor.
            if (code >= FIRST_CALL_TRANSACTION && code <= LAST_CALL_TRANSACTION) {
                data.enforceInterface(DESCRIPTOR);
            }
            // INTERFACE_TRANSACTION is answered with the descriptor and nothing else.
            if (code != INTERFACE_TRANSACTION) {
                // Shared by every case whose method returns a String.
                String result;
                switch (code) {
                    case TRANSACTION_setNodes:
                        result = setNodes(data.readString());
                        // The header must come before the result: the Proxy calls readException
                        // first and readString second, so swapping them would make it read the
                        // string as the header.
                        reply.writeNoException();
                        reply.writeString(result);
                        break;
                    case TRANSACTION_setNodesWithToken:
                        // Arguments are read left to right, so the first string is nodesJson and
                        // the second token, the order in which the Proxy writes them.
                        result = setNodesWithToken(data.readString(), data.readString());
                        reply.writeNoException();
                        reply.writeString(result);
                        break;
                    case TRANSACTION_setSelectedNode:
                        // Read as a long because the Proxy writes nodeId with writeLong; the width
                        // must match on both sides or later reads shift.
                        result = setSelectedNode(data.readLong());
                        reply.writeNoException();
                        reply.writeString(result);
                        break;
                    case TRANSACTION_updateRules:
                        result = updateRules(data.readString());
                        reply.writeNoException();
                        reply.writeString(result);
                        break;
                    case TRANSACTION_connect:
                        result = connect();
                        reply.writeNoException();
                        reply.writeString(result);
                        break;
                    case TRANSACTION_connectWithParams:
                        result = connectWithParams(data.readString(), data.readString());
                        reply.writeNoException();
                        reply.writeString(result);
                        break;
                    case TRANSACTION_disconnect:
                        result = disconnect();
                        reply.writeNoException();
                        reply.writeString(result);
                        break;
                    case TRANSACTION_getStats:
                        long[] stats = getStats();
                        reply.writeNoException();
                        // writeLongArray puts the length before the elements, and a null array
                        // goes out as length -1, which the Proxy's createLongArray turns back into
                        // null.
                        reply.writeLongArray(stats);
                        break;
                    case TRANSACTION_isRunning:
                        boolean running = isRunning();
                        reply.writeNoException();
                        // The boolean goes out as 1 or 0; the Proxy treats any nonzero int as
                        // true.
                        reply.writeInt(running ? 1 : 0);
                        break;
                    // Code 10 is the disable call and 11 the enable call; the constants decide
                    // this, not the order of the interface methods, and the Proxy uses the same
                    // constants.
                    case TRANSACTION_sdk2DisableRule:
                        result = sdk2DisableRule();
                        reply.writeNoException();
                        reply.writeString(result);
                        break;
                    case TRANSACTION_sdk2EnableRule:
                        result = sdk2EnableRule();
                        reply.writeNoException();
                        reply.writeString(result);
                        break;
                    case TRANSACTION_registerCallback:
                        // A callback object from this same process comes back as itself, one from
                        // another process as an ITProxyCallback.Proxy, and a null binder as a null
                        // callback.
                        registerCallback(ITProxyCallback.Stub.asInterface(data.readStrongBinder()));
                        reply.writeNoException();
                        break;
                    case TRANSACTION_unregisterCallback:
                        // For a remote client each call wraps the binder in a new Proxy, so the
                        // object passed here is not the same Java object that registerCallback
                        // received.
                        unregisterCallback(ITProxyCallback.Stub.asInterface(data.readStrongBinder()));
                        reply.writeNoException();
                        break;
                    case TRANSACTION_setCurrentNodeDisplayName:
                        setCurrentNodeDisplayName(data.readString());
                        reply.writeNoException();
                        break;
                    default:
                        // Any other code goes to Binder's default handling, and its return value
                        // is passed on.
                        return super.onTransact(code, data, reply, flags);
                }
                // Reached only by handled codes, telling the Binder runtime the call was consumed.
                return true;
            }
            reply.writeString(DESCRIPTOR);
            return true;
        }

        /**
         * Sender side used by clients in other processes; each method is one blocking round trip
         * on mRemote.
         */
        public static class Proxy implements ITProxyService {
            private IBinder mRemote;

            public Proxy(IBinder iBinder) {
                mRemote = iBinder;
            }

            /**
             * Answers from the constant without a transaction.
             */
            public String getInterfaceDescriptor() {
                return DESCRIPTOR;
            }

            @Override
            public IBinder asBinder() {
                return mRemote;
            }

            @Override
            public String setNodes(String nodesJson) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeString(nodesJson);
                    // Flags 0 make this a two-way call: the client thread waits until the
                    // service's onTransact has returned and filled reply.
                    mRemote.transact(Stub.TRANSACTION_setNodes, data, reply, 0);
                    // Rethrows an exception the service side wrote in place of the no-exception
                    // header; only after that is the String read.
                    reply.readException();
                    return reply.readString();
                } finally {
                    // The finally block returns both parcels to the pool even when transact
                    // throws, such as a RemoteException when the peer has died.
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public String setNodesWithToken(String nodesJson, String token) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeString(nodesJson);
                    data.writeString(token);
                    mRemote.transact(Stub.TRANSACTION_setNodesWithToken, data, reply, 0);
                    reply.readException();
                    return reply.readString();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public String setSelectedNode(long nodeId) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    // Must be written as a long, since the stub reads it with readLong.
                    data.writeLong(nodeId);
                    mRemote.transact(Stub.TRANSACTION_setSelectedNode, data, reply, 0);
                    reply.readException();
                    return reply.readString();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public String updateRules(String rulesJson) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeString(rulesJson);
                    mRemote.transact(Stub.TRANSACTION_updateRules, data, reply, 0);
                    reply.readException();
                    return reply.readString();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public String connect() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    mRemote.transact(Stub.TRANSACTION_connect, data, reply, 0);
                    reply.readException();
                    return reply.readString();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public String connectWithParams(String serverUrl, String token) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    // The first string written here is the one the stub passes on as serverUrl,
                    // and the second becomes token.
                    data.writeString(serverUrl);
                    data.writeString(token);
                    mRemote.transact(Stub.TRANSACTION_connectWithParams, data, reply, 0);
                    reply.readException();
                    return reply.readString();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public String disconnect() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    mRemote.transact(Stub.TRANSACTION_disconnect, data, reply, 0);
                    reply.readException();
                    return reply.readString();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public long[] getStats() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    mRemote.transact(Stub.TRANSACTION_getStats, data, reply, 0);
                    reply.readException();
                    // Rebuilds the array from the length prefix the stub wrote; a length of -1
                    // gives null.
                    return reply.createLongArray();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public boolean isRunning() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    mRemote.transact(Stub.TRANSACTION_isRunning, data, reply, 0);
                    reply.readException();
                    // Any nonzero int means running, matching the 1 or 0 the stub writes.
                    return reply.readInt() != 0;
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public String sdk2EnableRule() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    mRemote.transact(Stub.TRANSACTION_sdk2EnableRule, data, reply, 0);
                    reply.readException();
                    return reply.readString();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public String sdk2DisableRule() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    mRemote.transact(Stub.TRANSACTION_sdk2DisableRule, data, reply, 0);
                    reply.readException();
                    return reply.readString();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void registerCallback(ITProxyCallback callback) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    // Sends the callback's binder, or a null binder when callback is null, which
                    // the stub turns back into a null callback.
                    data.writeStrongInterface(callback);
                    mRemote.transact(Stub.TRANSACTION_registerCallback, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void unregisterCallback(ITProxyCallback callback) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeStrongInterface(callback);
                    mRemote.transact(Stub.TRANSACTION_unregisterCallback, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void setCurrentNodeDisplayName(String name) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeString(name);
                    mRemote.transact(Stub.TRANSACTION_setCurrentNodeDisplayName, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }
        }

        /**
         * Codes 1 to 14 begin at FIRST_CALL_TRANSACTION, so each lies inside the range where
         * onTransact enforces the token. Client and service must be built with the same numbers;
         * renumbering one side sends calls to the wrong method.
         */
        static final int TRANSACTION_setNodes = 1;

        static final int TRANSACTION_setNodesWithToken = 2;

        static final int TRANSACTION_setSelectedNode = 3;

        static final int TRANSACTION_updateRules = 4;

        static final int TRANSACTION_connect = 5;

        static final int TRANSACTION_connectWithParams = 6;

        static final int TRANSACTION_disconnect = 7;

        static final int TRANSACTION_getStats = 8;

        static final int TRANSACTION_isRunning = 9;

        static final int TRANSACTION_sdk2DisableRule = 10;

        static final int TRANSACTION_sdk2EnableRule = 11;

        static final int TRANSACTION_registerCallback = 12;

        static final int TRANSACTION_unregisterCallback = 13;

        static final int TRANSACTION_setCurrentNodeDisplayName = 14;
    }

    /**
     * Implementation that does nothing: the String methods and getStats return null, isRunning
     * returns false, and asBinder returns null, so it cannot be sent to another process.
     */
    class Default implements ITProxyService {
        @Override
        public String setNodes(String nodesJson) {
            return null;
        }

        @Override
        public String setNodesWithToken(String nodesJson, String token) {
            return null;
        }

        @Override
        public String setSelectedNode(long nodeId) {
            return null;
        }

        @Override
        public String updateRules(String rulesJson) {
            return null;
        }

        @Override
        public String connect() {
            return null;
        }

        @Override
        public String connectWithParams(String serverUrl, String token) {
            return null;
        }

        @Override
        public String disconnect() {
            return null;
        }

        @Override
        public long[] getStats() {
            return null;
        }

        @Override
        public boolean isRunning() {
            return false;
        }

        @Override
        public String sdk2EnableRule() {
            return null;
        }

        @Override
        public String sdk2DisableRule() {
            return null;
        }

        @Override
        public void registerCallback(ITProxyCallback callback) {

        }

        @Override
        public void unregisterCallback(ITProxyCallback callback) {

        }

        @Override
        public void setCurrentNodeDisplayName(String name) {

        }

        @Override
        public IBinder asBinder() {
            return null;
        }
    }
}
