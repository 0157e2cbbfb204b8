package app.pay.listener;

import com.ralvador.pay.manager.outdata.PayResult;

/** Listener of PayQueryTask: pay result, or the query failed. */
public interface PayResultListener {
    void onPayResult(PayResult result);

    void onQueryFail(int code, String message);
}
