// Stand-in for the in-app billing service interface: answers unpaid, with no owned items.
package com.android.vending.billing;

import android.os.Bundle;
import android.os.IBinder;
import android.os.RemoteException;

import java.util.ArrayList;

public interface IInAppBillingService {
    Bundle getPurchases(int apiVersion, String packageName, String type, String continuationToken) throws RemoteException;

    abstract class Stub implements IInAppBillingService {
        public static IInAppBillingService asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            // Unlike the real proxy, which queries the billing service, this ignores the binder
            // and all arguments and always returns success with empty lists.
            return new Stub() {
                @Override
                public Bundle getPurchases(int apiVersion, String packageName, String type, String continuationToken) {
                    Bundle ownedItems = new Bundle();
                    ownedItems.putInt("RESPONSE_CODE", 0);
                    ownedItems.putStringArrayList("INAPP_PURCHASE_ITEM_LIST", new ArrayList<String>());
                    ownedItems.putStringArrayList("INAPP_PURCHASE_DATA_LIST", new ArrayList<String>());
                    ownedItems.putStringArrayList("INAPP_DATA_SIGNATURE_LIST", new ArrayList<String>());
                    return ownedItems;
                }
            };
        }
    }
}
