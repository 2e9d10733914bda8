/*
 * Loading view that joins a call by its long id and answers through a Callback.
 */
package app.presenter;

import com.base.common.mvp.LoadView;

import app.callback.Callback;

public interface CallView extends LoadView {

    void joinCall(long callId, Callback listener);
}
