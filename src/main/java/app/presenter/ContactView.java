/*
 * Reports friend and blocked outcomes for one account id, each with a success flag.
 */
package app.presenter;

import com.base.common.mvp.MvpView;

public interface ContactView extends MvpView {

    void showFriend(boolean success, String accId);

    void showBlocked(boolean success, String accId);
}
