// Stand-in for the old Alipay "mobile secure pay" service interface com.alipay.android.app.IAlixPay
// (AIDL of the Alipay plugin, not on Maven Central). Only the members MobileSecurePayer uses.
// There is no Alipay service here: asInterface finds only a local IAlixPay, otherwise null (nothing paid).
package com.alipay.android.app;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

public interface IAlixPay extends IInterface {

    String Pay(String orderInfo) throws RemoteException;

    void registerCallback(IRemoteServiceCallback callback) throws RemoteException;

    void unregisterCallback(IRemoteServiceCallback callback) throws RemoteException;

    abstract class Stub extends Binder implements IAlixPay {
        public static IAlixPay asInterface(IBinder binder) {
            IInterface local = binder == null ? null : binder.queryLocalInterface(IAlixPay.class.getName());
            return local instanceof IAlixPay ? (IAlixPay) local : null;
        }
    }
}
