/*
 * Loading view with a search by name tag and an advanced search over date, order status, total
 * price, promo status and refund.
 */
package app.presenter;

import com.base.common.mvp.LoadView;

import app.callback.Callback;

public interface SearchView extends LoadView {

    void searchByName(String tag, Callback listener);

    void searchAdvanced(String dateTime, String orderStatus, int totalPrice, String promoStatus, String refund, Callback listener);
}
