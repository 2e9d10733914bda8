package com.base.common.mvp;

/**
 * A presenter's view that loads its data.
 */
public interface LoadView extends MvpView {
}
