/*
 * Reports a tag result with a success flag, a message, an id and a statusCallback string.
 */
package app.presenter;

import com.base.common.mvp.MvpView;

public interface TagView extends MvpView {

    void showTagResult(boolean success, String message, String id, String statusCallback);
}
