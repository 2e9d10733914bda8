/*
 * Loading view contract for message history: loads by account or target, anchored queries using
 * the IM SDK's IMMessage and QueryDirectionEnum, and extras for a message type. Results come back
 * through Callback, ResultCallback or ValueCallback depending on the method.
 */
package app.presenter;

import android.app.Activity;

import com.netease.nimlib.sdk.msg.model.IMMessage;
import com.netease.nimlib.sdk.msg.model.QueryDirectionEnum;

import java.util.Map;

import com.base.common.mvp.LoadView;

import app.callback.Callback;
import app.callback.ResultCallback;
import app.callback.ValueCallback;
import io.reactivex.Observable;

public interface HistoryView extends LoadView {

    /**
     * Needs an Activity along with the account id, an int sessionId and a page size.
     */
    void loadHistory(Activity activity, String accId, int sessionId, int pageSize, Callback listener);

    /**
     * anchor and direction set where the query starts and which way it runs, as the SDK's
     * QueryDirectionEnum defines.
     */
    void queryMessages(IMMessage anchor, QueryDirectionEnum direction, int pageSize, boolean transactional, ResultCallback listener);

    void loadByAccount(String accId, Callback listener);

    void loadByTarget(String target, Callback listener);

    void onHistoryLoaded(Callback listener);

    void onHistoryEmpty(Callback listener);

    /**
     * Both returns an RxJava Observable of string pairs and takes a ValueCallback.
     */
    Observable<Map<String, String>> loadExtras(String msgType, ValueCallback listener);
}
