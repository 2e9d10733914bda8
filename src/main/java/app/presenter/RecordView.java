package app.presenter;

import com.base.common.mvp.MvpView;

/**
 * Tells the view of start, stop and failure, each with the path involved.
 */
public interface RecordView extends MvpView {

    void showStart(String path);

    void showStop(String path);

    void showFailure(String path);
}
