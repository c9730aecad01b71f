// Stand-in for the old Alipay plugin callback interface com.alipay.android.app.IRemoteServiceCallback
// (AIDL, not on Maven Central): the service asks the paying app to start the Alipay screen. Only the member used.
package com.alipay.android.app;

import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

public interface IRemoteServiceCallback extends IInterface {

    void startActivity(String packageName, String className, int callingPid, Bundle bundle) throws RemoteException;

    abstract class Stub extends Binder implements IRemoteServiceCallback {
        public Stub() {
            attachInterface(this, IRemoteServiceCallback.class.getName());
        }

        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}
