/*
 * Loading view for purchases: load by id, show an empty state, and consume a billing-library
 * Purchase, each answered through a Callback.
 */
package app.presenter;

import com.android.billingclient.api.Purchase;

import com.base.common.mvp.LoadView;

import app.callback.Callback;

public interface PurchaseView extends LoadView {

    void loadPurchases(long id, Callback listener);

    void onPurchasesEmpty(Callback listener);

    void consumePurchase(Purchase purchase, Callback listener);
}
