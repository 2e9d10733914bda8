package com.base.common.mvp;

/**
 * A presenter's view.
 */
public interface MvpView {
}
