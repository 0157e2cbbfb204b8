package com.android.billingclient.api;

import java.util.ArrayList;
import java.util.List;

/** Stand-in for Google Play Billing's product query. */
public class SkuDetailsParams {
    private final List<String> skusList;

    private SkuDetailsParams(List<String> skusList) {
        this.skusList = skusList;
    }

    public List<String> getSkusList() {
        return skusList;
    }

    public static Builder newBuilder() {
        return new Builder();
    }

    public static final class Builder {
        private List<String> skusList = new ArrayList<>();

        /**
         * The type argument is ignored in this stub, whereas Google Play Billing keeps it as the
         * query's product type.
         */
        public Builder setType(String type) {
            return this;
        }

        public Builder setSkusList(List<String> skusList) {
            this.skusList = new ArrayList<>(skusList);
            return this;
        }

        public SkuDetailsParams build() {
            return new SkuDetailsParams(skusList);
        }
    }
}
