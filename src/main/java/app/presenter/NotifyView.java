/*
 * Loading view for notices: load a list with a type, load one notice's detail, and mark a notice
 * read, each by long id with a Callback.
 */
package app.presenter;

import com.base.common.mvp.LoadView;

import app.callback.Callback;

public interface NotifyView extends LoadView {

    void loadNotices(long id, int type, String title, String description, Callback listener);

    void loadNoticeDetail(long id, String title, String description, Callback listener);

    void markNoticeRead(long id, String title, Callback listener);
}
