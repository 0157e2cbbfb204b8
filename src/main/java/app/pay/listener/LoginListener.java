package app.pay.listener;

/** Outcome of a login or register. */
public interface LoginListener {
    void onSuccess(boolean needIdentityVerify);

    /** message null = use the generic text. */
    void onError(int code, String message);
}
