/*
 * Reports block and unblock outcomes to the view as a success flag with a message.
 */
package app.presenter;

import com.base.common.mvp.MvpView;

public interface BlockView extends MvpView {

    void showBlockStatus(boolean success, String message);

    void showUnblockStatus(boolean success, String message);
}
