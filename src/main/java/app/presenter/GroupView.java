/*
 * Reports group load, removal, mute and join outcomes, keyed by team id or tag.
 */
package app.presenter;

import com.base.common.mvp.MvpView;

public interface GroupView extends MvpView {

    void onGroupLoaded(boolean success, String teamId, int msgCnt);

    /**
     * success is a boxed Boolean here, so implementations must handle null before unboxing it.
     */
    void onGroupRemoved(Boolean success, String teamId);

    void onGroupMuted(boolean success, int value, String teamId);

    void onGroupJoined(boolean success, int value, String tag);
}
