/*
 * Declares real-name verification: an asynchronous certificate request answered by two view
 * callbacks, and a boolean ID-number check.
 */
package com.velvino.ui.contract;

import android.content.Context;

public interface RealNameContract {
    interface View {
        void certificateSuccess();

        void certificateFail();
    }

    interface Presenter<V> {
        void certificate(Context context, String name, String idCard);

        boolean checkIdValidation(String idNumber);
    }
}
