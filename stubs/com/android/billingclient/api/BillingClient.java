package com.android.billingclient.api;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Stand-in for Google Play Billing's client (the Play store is not here). It connects at once and
 * knows no product, so price queries answer an empty list, unless a test's own call to
 * {@link #putTestProduct} gives a product its price. Answers come on the main thread.
 */
public class BillingClient {

    public static final class BillingResponseCode {
        public static final int OK = 0;
        public static final int ITEM_UNAVAILABLE = 4;
    }

    public static final class SkuType {
        public static final String INAPP = "inapp";
    }

    private static final Map<String, SkuDetails> products = new ConcurrentHashMap<>();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    public static void putTestProduct(String sku, String price, String priceCurrencyCode) {
        products.put(sku, new SkuDetails(sku, price, priceCurrencyCode));
    }

    public static Builder newBuilder(Context context) {
        return new Builder();
    }

    public void startConnection(BillingClientStateListener listener) {
        mainHandler.post(() -> listener.onBillingSetupFinished(new BillingResult(BillingResponseCode.OK)));
    }

    public void querySkuDetailsAsync(SkuDetailsParams params, SkuDetailsResponseListener listener) {
        List<SkuDetails> found = new ArrayList<>();
        for (String sku : params.getSkusList()) {
            SkuDetails details = products.get(sku);
            if (details != null) {
                found.add(details);
            }
        }
        int code = found.isEmpty() ? BillingResponseCode.ITEM_UNAVAILABLE : BillingResponseCode.OK;
        mainHandler.post(() -> listener.onSkuDetailsResponse(new BillingResult(code), found));
    }

    public static final class Builder {
        public Builder setListener(PurchasesUpdatedListener listener) {
            return this;
        }

        public Builder enablePendingPurchases() {
            return this;
        }

        public BillingClient build() {
            return new BillingClient();
        }
    }
}
