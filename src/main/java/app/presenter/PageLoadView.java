/*
 * Loading view with four ways to load: at a time, by key, a page by key and int layout, or since a
 * time.
 */
package app.presenter;

import com.base.common.mvp.LoadView;

import app.callback.Callback;

public interface PageLoadView extends LoadView {

    void loadTimed(long time, Callback listener);

    void loadByKey(String key, Callback listener);

    void loadPage(String key, int layout, Callback listener);

    void loadSince(long time, Callback listener);
}
