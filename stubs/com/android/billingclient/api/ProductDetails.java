// Stand-in for Google Play Billing's ProductDetails: a product of the stand-in's catalog.
package com.android.billingclient.api;

public class ProductDetails {
    final String[] entry;

    ProductDetails(String[] entry) {
        this.entry = entry;
    }

    @Override
    public String toString() {
        return "ProductDetails{productId='" + entry[0] + "', productType='" + entry[1] + "', formattedPrice='"
                + entry[2] + "', priceCurrencyCode='" + entry[3] + "'}";
    }
}
