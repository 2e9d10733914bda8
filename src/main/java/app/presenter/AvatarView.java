/*
 * Callbacks a presenter uses to report avatar work to its view, each carrying an isSuccess flag
 * alongside the outcome's URL, request id or error details.
 */
package app.presenter;

import com.base.common.mvp.MvpView;

public interface AvatarView extends MvpView {

    void showAvatarUrl(boolean isSuccess, String url, String errorType, String errorMessage);

    void showAvatarError(boolean isSuccess, String requestId);

    void showAvatarProgress(boolean isSuccess);

    void showAvatarSaved(boolean isSuccess, String url);
}
