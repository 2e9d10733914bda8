/*
 * Reports login steps to the view; showCode takes an int status where the other methods take a
 * boolean.
 */
package app.presenter;

import com.base.common.mvp.MvpView;

public interface LoginView extends MvpView {

    void showStatus(boolean success, String message);

    void showError(String tag, boolean success);

    void showCode(int success, String message);

    void showResult(boolean success, String message);
}
