package app.presenter;

import com.base.common.mvp.MvpView;

/** 没有回调的视图. */
public interface EmptyView extends MvpView {

}
