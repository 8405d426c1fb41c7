// Stand-in for the Play Store's in-app billing service (version 3), which is not on this machine:
// the calls the billing helper makes on it. See InAppBillingStore.
package com.android.vending.billing;

import android.os.Bundle;

import java.util.List;

/**
 * Unlike the AIDL interface, no method here throws RemoteException.
 */
public interface IInAppBillingService {
    int isBillingSupported(int apiVersion, String packageName, String type);

    Bundle getSkuDetails(int apiVersion, String packageName, String type, List<String> skus);

    Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type, String developerPayload);

    Bundle getPurchases(int apiVersion, String packageName, String type);

    int consumePurchase(int apiVersion, String packageName, String purchaseToken);
}
