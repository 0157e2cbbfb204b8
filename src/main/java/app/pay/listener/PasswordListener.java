package app.pay.listener;

/** Outcome of a password change or reset, an SMS code send or a phone binding. */
public interface PasswordListener<T> {
    void onSuccess(T result);

    void onFailure(int code, String message);
}
