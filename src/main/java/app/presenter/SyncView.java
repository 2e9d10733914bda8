/*
 * Reports a sync outcome as a success flag with a message.
 */
package app.presenter;

import com.base.common.mvp.MvpView;

public interface SyncView extends MvpView {

    void showSyncStatus(boolean success, String message);
}
