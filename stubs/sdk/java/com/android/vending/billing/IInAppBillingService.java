// Stand-in for Google Play's in-app billing service interface (IInAppBillingService, billing API
// v3). Its Stub answers as a Play Store where nothing has been bought and buying is not possible:
// see NotBoughtBillingService.
package com.android.vending.billing;

import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

public interface IInAppBillingService extends IInterface {

    Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type, String developerPayload) throws RemoteException;

    Bundle getPurchases(int apiVersion, String packageName, String type, String continuationToken) throws RemoteException;

    abstract class Stub extends Binder implements IInAppBillingService {

        private static final String DESCRIPTOR = "com.android.vending.billing.IInAppBillingService";

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        /**
         * As generated AIDL code does, a binder carrying a local IInAppBillingService gives that
         * service. Any other binder, or none (the Play Store is not on this device), gives the
         * stand-in store, which answers "not bought".
         */
        public static IInAppBillingService asInterface(IBinder binder) {
            if (binder != null) {
                IInterface local = binder.queryLocalInterface(DESCRIPTOR);
                if (local instanceof IInAppBillingService) {
                    return (IInAppBillingService) local;
                }
            }
            return new NotBoughtBillingService();
        }

        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}
