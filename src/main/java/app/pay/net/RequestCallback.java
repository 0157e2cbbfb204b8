package app.pay.net;

/**
 * Result of one pay-server request, delivered on the main thread. The first int is the request id
 * (or the type a wrapper puts in its place); a negative errorCode is a network or parse failure,
 * any other is the server's status_code.
 */
public abstract class RequestCallback<T> {
    public abstract void onSuccess(int requestId, T result);

    public abstract void onError(int requestId, int errorCode, String message);
}
