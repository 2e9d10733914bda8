/*
 * Shows the profile name and avatar, and a map of extra string fields together with a success
 * flag.
 */
package app.presenter;

import java.util.Map;

import com.base.common.mvp.MvpView;

public interface ProfileView extends MvpView {

    void showName(String name);

    void showAvatar(String avatar);

    void showExtras(boolean success, Map<String, String> extras);
}
