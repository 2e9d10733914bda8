/*
 * Loading view notified through a Callback when a team is loaded or updated.
 */
package app.presenter;

import com.base.common.mvp.LoadView;

import app.callback.Callback;

public interface TeamView extends LoadView {

    void onTeamLoaded(Callback listener);

    void onTeamUpdated(Callback listener);
}
