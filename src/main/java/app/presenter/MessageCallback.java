/*
 * Loading view for incoming message events: by tag, by contact and session with content, or by
 * time with from and to.
 */
package app.presenter;

import com.base.common.mvp.LoadView;

import app.callback.Callback;

public interface MessageCallback extends LoadView {

    void onMessage(String tag, Callback listener);

    void onMessageFrom(String contactId, String sessionId, String content, Callback listener);

    void onMessageAt(long time, String from, String to, Callback listener);
}
