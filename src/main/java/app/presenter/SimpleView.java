package app.presenter;

import com.base.common.mvp.MvpView;

/** 通用的视图. */
public interface SimpleView extends MvpView {

}
