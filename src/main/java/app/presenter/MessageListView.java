/*
 * Pushes message list changes to the view: new IMMessage batches, and send, status, read, recall,
 * error and delete results.
 */
package app.presenter;

import com.netease.nimlib.sdk.msg.model.IMMessage;

import java.util.List;

import com.base.common.mvp.MvpView;

public interface MessageListView extends MvpView {

    void showMessages(List<IMMessage> newDatas);

    void showMessageSent(boolean success, String message, boolean status);

    /**
     * showMessageStatus and showMessageError take the same uuid and int sessionId pair.
     */
    void showMessageStatus(boolean success, String uuid, int sessionId);

    void showMessageRead(String statusCallback);

    void showMessageRecalled(String status, String msg, boolean statusCallback);

    void showMessageError(String uuid, int sessionId);

    void showMessageDeleted(String msg);
}
