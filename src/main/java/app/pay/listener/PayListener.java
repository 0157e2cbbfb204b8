package app.pay.listener;

import app.pay.net.model.OrderResponse;

/** Listener of OrderCreator: order created or not. */
public interface PayListener {
    void onOrderCreated(OrderResponse response);

    void onPayError(int code, String message);
}
