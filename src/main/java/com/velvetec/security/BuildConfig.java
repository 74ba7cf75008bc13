package com.velvetec.security;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/** The security check a bound client calls: valueOf takes a pattern list and returns the finding. */
public interface BuildConfig extends IInterface {
    String DESCRIPTOR = "com.velvetec.security.BuildConfig";
    int TRANSACTION_valueOf = IBinder.FIRST_CALL_TRANSACTION;

    String valueOf(String patternList) throws RemoteException;

    /** The service side: unpacks a call from the binder, runs valueOf and writes its result back. */
    abstract class values extends Binder implements BuildConfig {
        public values() {
            attachInterface(this, DESCRIPTOR);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            if (code != TRANSACTION_valueOf) {
                return super.onTransact(code, data, reply, flags);
            }
            data.enforceInterface(DESCRIPTOR);
            String result = valueOf(data.readString());
            reply.writeNoException();
            reply.writeString(result);
            return true;
        }
    }
}
