/*
 * Reports mute results as a success flag with a message, and sends a separate signal when mute is
 * cleared.
 */
package app.presenter;

import com.base.common.mvp.MvpView;

public interface MuteView extends MvpView {

    void showMuteStatus(boolean success, String message);

    void onMuteCleared();
}
