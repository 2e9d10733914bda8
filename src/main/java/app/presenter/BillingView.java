/*
 * View contract for billing results: purchase and restore outcomes by SKU, plus the billing
 * library's Purchase object when a buy completes.
 */
package app.presenter;

import com.android.billingclient.api.Purchase;

import com.base.common.mvp.MvpView;

public interface BillingView extends MvpView {

    void showPurchaseStatus(boolean success, String sku);

    void showRestoreStatus(boolean success, String sku);

    void onPurchased(Purchase purchase, boolean success, String sku);
}
