/*
 * Loading view told through a Callback when media is ready.
 */
package app.presenter;

import com.base.common.mvp.LoadView;

import app.callback.Callback;

public interface MediaView extends LoadView {

    void onMediaReady(Callback listener);
}
