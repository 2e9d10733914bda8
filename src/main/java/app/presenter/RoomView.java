/*
 * Loading view to join a room by code, create one with a name and event details, or leave one by
 * code, answered through a Callback.
 */
package app.presenter;

import com.base.common.mvp.LoadView;

import app.callback.Callback;

public interface RoomView extends LoadView {

    void joinRoom(String joinCode, Callback listener);

    void createRoom(String roomName, String event, String eventType, Callback listener);

    void leaveRoom(String roomCode, Callback listener);
}
