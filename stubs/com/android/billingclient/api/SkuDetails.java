// Stand-in for Google Play Billing's SkuDetails: a product of the stand-in's catalog.
package com.android.billingclient.api;

public class SkuDetails {
    final String[] entry;

    SkuDetails(String[] entry) {
        this.entry = entry;
    }

    public String getSku() {
        return entry[0];
    }

    public String getPrice() {
        return entry[2];
    }

    public String getPriceCurrencyCode() {
        return entry[3];
    }

    /** The catalog offers no free trial. */
    public String getFreeTrialPeriod() {
        return "";
    }
}
