/*
 * Loading view contract for the conversation list: load, create, delete, pin, mute, page and
 * update conversations, keyed by session id where one applies and always answered through a
 * Callback.
 */
package app.presenter;

import com.base.common.mvp.LoadView;

import app.callback.Callback;
import app.model.Conversation;

public interface ConversationView extends LoadView {

    void onConversationsLoaded(Callback listener);

    void loadConversation(String sessionId, Callback listener);

    /**
     * Creating takes the contact id, the session id and a tempUserId together.
     */
    void createConversation(String contactId, String sessionId, String tempUserId, Callback listener);

    void deleteConversation(String sessionId, Callback listener);

    void pinConversation(String sessionId, Callback listener);

    /**
     * onConversationCleared, onConversationEmpty and onConversationRefresh take no session id,
     * unlike the per-conversation methods.
     */
    void onConversationCleared(Callback listener);

    void onConversationEmpty(Callback listener);

    void onConversationRefresh(Callback listener);

    void muteConversation(String sessionId, String tempUserId, String contactId, Callback listener);

    /**
     * Pages by an int start value rather than a session id.
     */
    void loadConversationPage(int start, Callback listener);

    /**
     * Takes a whole Conversation model instead of a session id.
     */
    void updateConversation(Conversation content, Callback listener);
}
