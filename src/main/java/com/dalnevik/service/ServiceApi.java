/*
 * Defines a two-call Binder interface, reportAction and setEnabled, with a server-side Stub and a
 * client-side Proxy. asInterface gives callers either the local Stub itself (same process) or a
 * Proxy that writes the arguments into a Parcel and calls transact. Stub.onTransact reads them
 * back in the same order and dispatches to the abstract methods. Both sides must agree on the
 * descriptor string, the transaction codes and the order of fields.
 */
package com.dalnevik.service;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Binder interface for the service under the descriptor "com.dalnevik.service.IDalneVikService".
 * Both ends must share this descriptor and the transaction codes, or calls are rejected or routed
 * to the wrong method.
 */
public interface ServiceApi extends IInterface {
    /**
     * Local-side IPC implementation stub class.
     */
    public static abstract class Stub extends Binder implements ServiceApi {

        /**
         * Construct the stub at attach it to the interface.
         */
        public Stub() {
            // Registering the descriptor lets queryLocalInterface return this object within the
            // same process, so asInterface can skip the Proxy.
            this.attachInterface(this, "com.dalnevik.service.IDalneVikService");
        }

        /**
         * Cast an IBinder object into an ServiceApi interface,
         * generating a proxy if needed.
         */
        public static ServiceApi asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            // A non-null result means the binder lives in this process, and calls become direct
            // method calls with no marshalling.
            IInterface iin = obj.queryLocalInterface("com.dalnevik.service.IDalneVikService");
            if (iin != null && iin instanceof ServiceApi) {
                return (ServiceApi) iin;
            }
            return new Proxy(obj);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            switch (code) {
                // Answers the standard descriptor query that lets a client check which interface a
                // binder implements.
                case INTERFACE_TRANSACTION: {
                    reply.writeString("com.dalnevik.service.IDalneVikService");
                    return true;
                }
                case TRANSACTION_reportAction: {
                    // Checks the token written by writeInterfaceToken. A parcel from a caller
                    // using another descriptor is rejected before any argument is read.
                    data.enforceInterface("com.dalnevik.service.IDalneVikService");
                    int _arg0;
                    // Fields are read as int, long, int-as-boolean, float, double and String. This
                    // must match the write order in Proxy.reportAction exactly, or every later
                    // value is misread.
                    _arg0 = data.readInt();
                    long _arg1;
                    _arg1 = data.readLong();
                    boolean _arg2;
                    // Booleans travel as ints, so any non-zero value reads as true. The proxy
                    // writes 1 or 0.
                    _arg2 = (0 != data.readInt());
                    float _arg3;
                    _arg3 = data.readFloat();
                    double _arg4;
                    _arg4 = data.readDouble();
                    String _arg5;
                    _arg5 = data.readString();
                    this.reportAction(_arg0, _arg1, _arg2, _arg3, _arg4, _arg5);
                    // Writes the "no exception" header that Proxy's readException expects before
                    // it returns normally.
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_setEnabled: {
                    data.enforceInterface("com.dalnevik.service.IDalneVikService");
                    boolean _arg0;
                    _arg0 = (0 != data.readInt());
                    this.setEnabled(_arg0);
                    reply.writeNoException();
                    return true;
                }
            }
            // Codes not handled here fall through to Binder's default handling.
            return super.onTransact(code, data, reply, flags);
        }

        private static class Proxy implements ServiceApi {
            private IBinder mRemote;

            Proxy(IBinder remote) {
                mRemote = remote;
            }

            @Override
            public IBinder asBinder() {
                return mRemote;
            }

            @Override
            public void reportAction(int eventId, long eventValue, boolean passively, float actionDurationSecond, double actionMagnitude,
                                     String extra) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken("com.dalnevik.service.IDalneVikService");
                    _data.writeInt(eventId);
                    _data.writeLong(eventValue);
                    _data.writeInt(((passively) ? (1) : (0)));
                    _data.writeFloat(actionDurationSecond);
                    _data.writeDouble(actionMagnitude);
                    _data.writeString(extra);
                    // Flags 0 makes the call synchronous, so the caller blocks until the remote
                    // method returns. readException then rethrows any exception the remote side
                    // wrote into the reply.
                    mRemote.transact(TRANSACTION_reportAction, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    // Recycling in finally returns both parcels to the pool even when transact or
                    // readException throws.
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void setEnabled(boolean enabled) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken("com.dalnevik.service.IDalneVikService");
                    _data.writeInt(((enabled) ? (1) : (0)));
                    mRemote.transact(TRANSACTION_setEnabled, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }
        }

        /**
         * Codes count up from FIRST_CALL_TRANSACTION. Reordering or inserting a method changes the
         * codes, and both ends must then be rebuilt together.
         */
        static final int TRANSACTION_reportAction = (IBinder.FIRST_CALL_TRANSACTION + 0);
        static final int TRANSACTION_setEnabled = (IBinder.FIRST_CALL_TRANSACTION + 1);
    }

    void reportAction (int eventId, long eventValue, boolean passively, float actionDurationSecond, double actionMagnitude,
                       String extra) throws RemoteException;

    void setEnabled(boolean enabled) throws RemoteException;

}
