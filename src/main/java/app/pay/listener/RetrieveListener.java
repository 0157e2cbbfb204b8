package app.pay.listener;

import app.pay.net.model.AccountResponse;

/** Outcome of finding an account by phone and SMS code. */
public interface RetrieveListener {
    void onSuccess(AccountResponse account);

    void onError(int code, String message);
}
