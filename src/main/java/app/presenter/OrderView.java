/*
 * Reports order load, update, cancel and pay outcomes; update and pay use boxed Boolean, so
 * success may be null there.
 */
package app.presenter;

import com.base.common.mvp.MvpView;

public interface OrderView extends MvpView {

    void onOrderLoaded(boolean success, String tag, int id);

    void onOrderUpdated(Boolean success, int value, String tag);

    void onOrderCancelled(String msg);

    void onOrderPaid(Boolean success, String tag);
}
