/*
 * Wraps the Play Billing client to look up localized prices of in-app products and report them to
 * SDKManager. init must be called first. It builds the client, sets a listener that reconnects one
 * second after the service disconnects, fills a table from currency code to symbol and starts the
 * connection. getCurrencyPrice then queries one product, and the shared response listener rewrites
 * each returned price with replaceCurrencySymbol, stores it in productArrayMap and sends it on as
 * JSON.
 */
package com.ralvarex.game;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.util.ArrayMap;
import android.util.Log;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;
import com.android.billingclient.api.SkuDetailsResponseListener;

import java.util.ArrayList;
import java.util.Currency;
import java.util.List;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

public class GoogleBilling {
    private static final String TAG = "GoogleBilling";

    public BillingClient mBillingClient;
    public SkuDetailsResponseListener mSkuDetailsResponseListener;
    public BillingClientStateListener mStateListener;

    public ArrayMap<String, String> currencyArrayMap = new ArrayMap<>();
    public ArrayMap<String, String> productArrayMap = new ArrayMap<>();

    public static GoogleBilling instance;

    public static GoogleBilling getInstance() {
        if (instance == null) {
            // Created on the first call and reused afterwards.
            instance = new GoogleBilling();
        }
        return instance;
    }

    public void init(Activity context) {
        // Purchase updates are received, but their result is not acted on.
        PurchasesUpdatedListener purchasesUpdatedListener = (billingResult, purchases) -> billingResult.getResponseCode();
        mBillingClient = BillingClient.newBuilder(context)
                .setListener(purchasesUpdatedListener)
                .enablePendingPurchases()
                .build();

        // Uses the calling thread's looper when it has one, otherwise the main looper, so
        // reconnect attempts are posted to a thread with a message loop.
        final Handler handler = new Handler(Looper.myLooper() == null ? Looper.getMainLooper() : Looper.myLooper());
        // The lambda reads mStateListener when it runs, so it picks up the listener assigned just
        // below even though it is created first.
        final Runnable connectRunnable = () -> mBillingClient.startConnection(mStateListener);
        mStateListener = new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(BillingResult billingResult) {
                int responseCode = billingResult.getResponseCode();
                if (responseCode == BillingClient.BillingResponseCode.OK) {
                    Log.d(TAG, "ok");
                }
            }

            @Override
            public void onBillingServiceDisconnected() {
                // Each disconnect schedules one reconnect one second later; if that connection
                // drops again, another is scheduled.
                handler.postDelayed(connectRunnable, 1000);
            }
        };

        mSkuDetailsResponseListener = (billingResult, skuDetailsList) -> {
            if (skuDetailsList != null && skuDetailsList.size() > 0) {
                for (SkuDetails skuDetails : skuDetailsList) {
                    String sku = skuDetails.getSku();
                    String price = skuDetails.getPrice();
                    String currencyCode = skuDetails.getPriceCurrencyCode();
                    // When the code is not in the currency table, the code itself is passed as the
                    // symbol, so the symbol is never null here.
                    String newPrice = replaceCurrencySymbol(price, currencyCode, currencyArrayMap.get(currencyCode) == null ? currencyCode : currencyArrayMap.get(currencyCode));
                    productArrayMap.put(sku, newPrice);
                    JSONObject jsonObject = new JSONObject();
                    try {
                        jsonObject.put("productID", sku);
                        jsonObject.put("replacePrice", newPrice);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    // One success callback is sent per product, each with JSON such as
                    // {"productID":"id","replacePrice":"RM0.99"}; a null or empty list sends a
                    // single failure.
                    SDKManager.getInstance().onQueryGooglePriceResult("success", "", "", jsonObject.toString());
                }
            } else {
                SDKManager.getInstance().onQueryGooglePriceResult("fail", "", "", "");
            }
        };

        //抓全部货币类型
        Set<Currency> currencies = Currency.getAvailableCurrencies();
        for (Currency curr : currencies) {
            // getSymbol uses the default locale, so the stored symbol depends on the device
            // language; a currency without a local symbol maps to its own code.
            currencyArrayMap.put(curr.getCurrencyCode(), curr.getSymbol());
        }

        mBillingClient.startConnection(mStateListener);
    }

    public void getCurrencyPrice(String productIDs) {
        try {
            JSONObject currencyData = new JSONObject(productIDs);
            List<String> skuList = new ArrayList<>();
            // Expects a JSON object with a "productID" string and queries only that single in-app
            // product; malformed JSON is printed and no query is made.
            skuList.add(currencyData.getString("productID"));
            SkuDetailsParams params = SkuDetailsParams.newBuilder()
                    .setType(BillingClient.SkuType.INAPP)
                    .setSkusList(skuList)
                    .build();

            // Results arrive in mSkuDetailsResponseListener, and both it and mBillingClient are
            // set by init, which must have run first.
            mBillingClient.querySkuDetailsAsync(params, mSkuDetailsResponseListener);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * 修改拿到的价格 类似 $0.99 -> RM0.99 / ￥0.99 / ￡0.99 ...
     * @param price 价格
     * @param currency 当地货币简写
     * @param symbol 当地货币符号
     * @return lastPrice 新的价格
     */
    public String replaceCurrencySymbol(String price, String currency, String symbol) {
        String lastPrice = price;
        // Only prices beginning with "$" are changed. If the symbol equals the code, the code is
        // prefixed: "$0.99" with "MYR" gives "MYR$0.99". Otherwise every "$" is replaced unless
        // the price already starts with the symbol: "$0.99" with "RM" gives "RM0.99", while symbol
        // "$" leaves it as is.
        if(lastPrice.startsWith("$")){
            if(symbol != null){
                if(symbol.equals(currency)) {
                    lastPrice = symbol + lastPrice;
                } else if(!lastPrice.startsWith(symbol)) {
                    lastPrice = lastPrice.replace("$", symbol);
                }
            }
        }
        return lastPrice;
    }
}
