/*
 * Loading view that loads the whole chat list or a single item by id, each answered through a
 * Callback.
 */
package app.presenter;

import com.base.common.mvp.LoadView;

import app.callback.Callback;

public interface ChatListView extends LoadView {

    void loadList(Callback listener);

    void loadItem(String id, Callback listener);
}
