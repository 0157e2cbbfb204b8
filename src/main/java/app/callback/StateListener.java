/*
 * Callback contract that reports a boolean state change and then a final completion signal.
 */
package app.callback;

public interface StateListener {
    void onStateChanged(boolean state);

    void onFinish();
}
