/*
 * Loading view for scanning: a start signal, a subscription for scan values, and a start call that
 * needs an Activity plus request, order and limit values.
 */
package app.presenter;

import android.app.Activity;

import com.base.common.mvp.LoadView;

import app.callback.Callback;
import app.callback.ValueCallback;
import io.reactivex.disposables.Disposable;

public interface ScanView extends LoadView {

    void onScanStart(Callback listener);

    /**
     * Returns an RxJava Disposable that the caller owns and disposes to end the subscription.
     */
    Disposable subscribeScan(ValueCallback listener);

    void startScan(Activity activity, int requestId, int requestCode, long orderId, int limit, Callback listener);
}
