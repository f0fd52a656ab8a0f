// Stand-in for Google Play Billing (the store is not rebuilt here). Connecting reads the store's
// catalog from stubs/billing_catalog.txt, or from the file that the system property billing.catalog
// names. The store owns no purchases at first and answers unpaid: a billing flow ends as the user
// leaving it (USER_CANCELED), unless a test has called payNextFlow(). Callbacks come on the main
// looper, as the real library's do.
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

public class BillingClient {
    public static final class BillingResponseCode {
        public static final int OK = 0;
        public static final int USER_CANCELED = 1;
        public static final int BILLING_UNAVAILABLE = 3;
        public static final int ITEM_NOT_OWNED = 8;
    }

    public static final class SkuType {
        public static final String INAPP = "inapp";
        public static final String SUBS = "subs";
    }

    public static final class ProductType {
        public static final String INAPP = "inapp";
        public static final String SUBS = "subs";
    }

    private static boolean payNextFlow = false;

    private final PurchasesUpdatedListener purchasesUpdatedListener;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    /** id -> {id, type, price, currency} */
    private final Map<String, String[]> catalog = new LinkedHashMap<>();
    private final List<Purchase> owned = new ArrayList<>();
    private boolean ready = false;

    private BillingClient(PurchasesUpdatedListener purchasesUpdatedListener) {
        this.purchasesUpdatedListener = purchasesUpdatedListener;
    }

    public static Builder newBuilder(Context context) {
        // In this stub the context is ignored. The real builder uses it to reach the Play Store
        // service.
        return new Builder();
    }

    public static class Builder {
        private PurchasesUpdatedListener listener;

        public Builder setListener(PurchasesUpdatedListener listener) {
            this.listener = listener;
            return this;
        }

        public Builder enablePendingPurchases() {
            // Does nothing in this stub. In the real library this call turns on support for
            // pending purchases.
            return this;
        }

        public BillingClient build() {
            // In this stub a null listener is accepted and fails only when a flow ends. The real
            // build throws when no purchases listener was given.
            return new BillingClient(listener);
        }
    }

    /** A test's own call: the user pays in the next billing flow. */
    public static void payNextFlow() {
        payNextFlow = true;
    }

    public void startConnection(BillingClientStateListener listener) {
        BillingResult result;
        try {
            for (String line : Files.readAllLines(Paths.get(System.getProperty("billing.catalog", "stubs/billing_catalog.txt")))) {
                String[] entry = line.trim().split("\\s+");
                if (entry.length == 4 && !line.startsWith("#")) {
                    catalog.put(entry[0], entry);
                }
            }
            ready = true;
            result = ok();
        } catch (IOException e) {
            result = new BillingResult(BillingResponseCode.BILLING_UNAVAILABLE, e.toString());
        }
        BillingResult setup = result;
        mainHandler.post(() -> listener.onBillingSetupFinished(setup));
    }

    public boolean isReady() {
        return ready;
    }

    public void querySkuDetailsAsync(SkuDetailsParams params, SkuDetailsResponseListener listener) {
        List<SkuDetails> found = new ArrayList<>();
        for (String sku : params.skus) {
            String[] entry = product(sku, params.type);
            if (entry != null) {
                found.add(new SkuDetails(entry));
            }
        }
        mainHandler.post(() -> listener.onSkuDetailsResponse(ok(), found));
    }

    public void queryProductDetailsAsync(QueryProductDetailsParams params, ProductDetailsResponseListener listener) {
        List<ProductDetails> found = new ArrayList<>();
        for (QueryProductDetailsParams.Product product : params.productList) {
            String[] entry = product(product.productId, product.productType);
            if (entry != null) {
                found.add(new ProductDetails(entry));
            }
        }
        mainHandler.post(() -> listener.onProductDetailsResponse(ok(), found));
    }

    public BillingResult launchBillingFlow(Activity activity, BillingFlowParams params) {
        boolean paid = payNextFlow;
        payNextFlow = false;
        mainHandler.post(() -> {
            if (!paid) {
                purchasesUpdatedListener.onPurchasesUpdated(
                        new BillingResult(BillingResponseCode.USER_CANCELED, "The user left the billing flow."), null);
                return;
            }
            String token = UUID.randomUUID().toString();
            // In this stub the purchase is built here instead of coming from the store. Each flow
            // gets a fresh random token, acknowledged is false, and autoRenewing is true only for
            // a subs entry.
            Map<String, Object> json = Map.of("orderId", "GPA." + token, "packageName", activity.getPackageName(),
                    "productId", params.entry[0], "purchaseTime", System.currentTimeMillis(),
                    "purchaseState", 0, "purchaseToken", token, "quantity", 1,
                    "autoRenewing", ProductType.SUBS.equals(params.entry[1]), "acknowledged", false);
            try {
                Purchase purchase = new Purchase(new JSONObject(json).toString(), "");
                owned.add(purchase);
                purchasesUpdatedListener.onPurchasesUpdated(ok(), List.of(purchase));
            } catch (JSONException e) {
                throw new IllegalStateException(e);
            }
        });
        return ok();
    }

    public void queryPurchasesAsync(QueryPurchasesParams params, PurchasesResponseListener listener) {
        queryPurchasesAsync(params.productType, listener);
    }

    public void queryPurchasesAsync(String productType, PurchasesResponseListener listener) {
        List<Purchase> found = new ArrayList<>();
        // In this stub, only purchases made through this client instance are found, and only while
        // the catalog lists their id with the requested type. The real store keeps purchases
        // across clients.
        for (Purchase purchase : owned) {
            if (product(purchase.getProductId(), productType) != null) {
                found.add(purchase);
            }
        }
        mainHandler.post(() -> listener.onQueryPurchasesResponse(ok(), found));
    }

    public void consumeAsync(ConsumeParams params, ConsumeResponseListener listener) {
        Purchase purchase = ownedPurchase(params.purchaseToken);
        owned.remove(purchase);
        mainHandler.post(() -> listener.onConsumeResponse(ownedResult(purchase), params.purchaseToken));
    }

    public void acknowledgePurchase(AcknowledgePurchaseParams params, AcknowledgePurchaseResponseListener listener) {
        Purchase purchase = ownedPurchase(params.purchaseToken);
        if (purchase != null) {
            purchase.acknowledged = true;
        }
        mainHandler.post(() -> listener.onAcknowledgePurchaseResponse(ownedResult(purchase)));
    }

    private String[] product(String productId, String productType) {
        String[] entry = catalog.get(productId);
        return entry != null && entry[1].equals(productType) ? entry : null;
    }

    private Purchase ownedPurchase(String purchaseToken) {
        for (Purchase purchase : owned) {
            if (purchase.getPurchaseToken().equals(purchaseToken)) {
                return purchase;
            }
        }
        return null;
    }

    private static BillingResult ownedResult(Purchase purchase) {
        return purchase != null ? ok() : new BillingResult(BillingResponseCode.ITEM_NOT_OWNED, "The purchase is not owned.");
    }

    private static BillingResult ok() {
        return new BillingResult(BillingResponseCode.OK, "");
    }
}
