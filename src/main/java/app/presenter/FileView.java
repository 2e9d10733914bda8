/*
 * Loading view that uploads a file named by a task id and answers through a Callback.
 */
package app.presenter;

import com.base.common.mvp.LoadView;

import app.callback.Callback;

public interface FileView extends LoadView {

    void uploadFile(String taskId, Callback listener);
}
