/*
 * Tells the view when sharing starts and stops, with its content, and gives the final result as a
 * boxed Boolean that may be null.
 */
package app.presenter;

import com.base.common.mvp.MvpView;

public interface ShareView extends MvpView {

    void showShareStart(String content);

    void showShareStop(String content);

    void showShareResult(Boolean success);
}
