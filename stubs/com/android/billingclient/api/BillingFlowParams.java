// Stand-in for Google Play Billing's BillingFlowParams: the product to buy, from SkuDetails or from
// the first ProductDetailsParams.
package com.android.billingclient.api;

import java.util.List;

public class BillingFlowParams {
    final String[] entry;

    private BillingFlowParams(String[] entry) {
        this.entry = entry;
    }

    public static Builder newBuilder() {
        return new Builder();
    }

    public static class Builder {
        private String[] entry;

        public Builder setSkuDetails(SkuDetails skuDetails) {
            entry = skuDetails.entry;
            return this;
        }

        public Builder setProductDetailsParamsList(List<ProductDetailsParams> productDetailsParamsList) {
            // Only the first element's product is kept, and an empty list throws
            // IndexOutOfBoundsException; the library keeps the whole list.
            entry = productDetailsParamsList.get(0).productDetails.entry;
            return this;
        }

        /**
         * No check here; the library's build throws IllegalArgumentException when no product is
         * given.
         */
        public BillingFlowParams build() {
            return new BillingFlowParams(entry);
        }
    }

    public static class ProductDetailsParams {
        final ProductDetails productDetails;

        private ProductDetailsParams(ProductDetails productDetails) {
            this.productDetails = productDetails;
        }

        public static Builder newBuilder() {
            return new Builder();
        }

        public static class Builder {
            private ProductDetails productDetails;

            public Builder setProductDetails(ProductDetails productDetails) {
                this.productDetails = productDetails;
                return this;
            }

            public ProductDetailsParams build() {
                return new ProductDetailsParams(productDetails);
            }
        }
    }
}
