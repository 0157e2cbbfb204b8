/*
 * Empty view and presenter interfaces, declaring no methods to implement.
 */
package com.velvino.ui.contract;

public interface TipContract {
    interface View {
    }

    interface Presenter<V> {
    }
}
