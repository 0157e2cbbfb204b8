package com.velvino.common.base;

import java.lang.ref.Reference;
import java.lang.ref.WeakReference;

/** A presenter holds its view weakly between attachView and detachView. */
public abstract class BasePresenter<V> {
    protected Reference<V> mView;

    public void attachView(V view) {
        mView = new WeakReference<>(view);
    }

    public void detachView() {
        if (mView != null) {
            mView.clear();
            mView = null;
        }
    }
}
