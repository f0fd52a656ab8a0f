/*
 * Wraps the Play Billing client in a process-wide singleton that sells one-time products and
 * subscriptions and reports every outcome to the game through AppActivity.setEventToCocos. initPay
 * must run first: it stores the Context and connects, and only a successful connection sets
 * bLinkGooglePlay and starts the queries for subscription state, subscription prices and product
 * prices. toGooglePay and paySubs launch purchase flows whose results all arrive in
 * purchasesUpdatedListener and pass through handlePurchase. handlePurchase acknowledges
 * subscriptions and consumes everything else before notifying the game and logging value events.
 * The last subscribed product ID and a token are kept in the MyData SharedPreferences file.
 */
package org.cocos2dx.javascript;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;
import android.widget.Toast;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.AcknowledgePurchaseResponseListener;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.ConsumeResponseListener;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.ProductDetailsResponseListener;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesResponseListener;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.QueryProductDetailsParams;
import com.android.billingclient.api.QueryPurchasesParams;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;
import com.cocos.game.AppActivity;
import com.google.firebase.crashlytics.buildtools.reloc.com.google.common.collect.ImmutableList;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Objects;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

public class PayManage {

    /**
     * Created on the first getInstance call and then shared for the life of the process.
     */
    private static PayManage mInstace=null;
    /**
     * Passed to saveToken whenever a new subscription purchase is handled.
     */
    private String strToken = null;

    private static final String PREF_FILE = "MyData";
    private static final String TOKEN = "TOKEN";
    /**
     * SharedPreferences key under which saveName stores the subscribed product ID.
     */
    private static final String KEY_NAME = "productId";
    private static final String TAG = "-----PayManage-----";
    /**
     * Set true only when billing setup returns OK; onBillingServiceDisconnected leaves it
     * unchanged. toGooglePay and getSubPrice stop early while it is false.
     */
    private boolean bLinkGooglePlay = false;
    public static PayManage getInstance(){
        if(mInstace==null){
           mInstace = new PayManage();
        }
        return mInstace;
    }

    private BillingClient billingClient;//支付连接对象
    /**
     * Cast to AppActivity for every game event and to Activity to launch billing flows, so initPay
     * must be given an AppActivity or those casts throw ClassCastException.
     */
    private static Context mainActive;
    /**
     * Written by toGooglePay and read by the consume callback to pick the value it reports, so the
     * reported value follows the most recent toGooglePay call.
     */
    private String strPayProduct ="";//当前需要购买的商品ID
    /**
     * Stores the Context before initgooglePlay runs, because building the client and every later
     * event use mainActive.
     */
    public void initPay(Context context){
        mainActive = context;
        initgooglePlay();
    }
    //订阅商品索引
    private int nSubscribeIndex = 0;
    /**
     * Receives the result of every billing flow launched by toGooglePay or paySubs. OK with a
     * non-null list sends each purchase to handlePurchase. A user cancel reports subscribe state
     * "0" to the game, even when the cancelled flow was for a one-time product. Other codes are
     * only logged.
     */
    private PurchasesUpdatedListener purchasesUpdatedListener = new PurchasesUpdatedListener() {
        @Override
        public void onPurchasesUpdated(BillingResult billingResult,  List<Purchase> list){
            if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK && list != null) {
                // 购买成功
                for (Purchase purchase : list) {
                    handlePurchase(purchase);

                }
            } else if(billingResult.getResponseCode() == BillingClient.BillingResponseCode.USER_CANCELED) {
                Log.d("Constents.LOG_TAG","订阅被取消了");
                ((AppActivity) mainActive).setEventToCocos("GET_SUBSCRIBE_STATE", "0");

            } else {
                // 处理购买失败
                Log.d("Constents.LOG_TAG","什么也没发生");
            }
        }
    };

    /**
     * Processes only purchases that are PURCHASED and not yet acknowledged; pending and already
     * acknowledged purchases pass through untouched.
     */
    private void handlePurchase(Purchase purchase) {
        if (purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {
            if (!purchase.isAcknowledged()) {
                String productInfo = purchase.getOriginalJson();
                // The product ID is read from the purchase's original JSON. If parsing fails it
                // stays "", which matches none of the subscription IDs, so the purchase is
                // consumed.
                String productId = "";
                try {
                    JSONObject jsnProduct = new JSONObject(productInfo);
                    productId = jsnProduct.getString("productId");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // These four IDs are subscriptions and are acknowledged rather than consumed; any
                // other ID goes to the consume branch below.
                if (Objects.equals(productId, "subscription1") ||Objects.equals(productId, "subscription2") ||Objects.equals(productId, "subscription3") ||Objects.equals(productId, "vip_1_month")) {
                    // 订阅商品：记录并确认购买
                    loadName();
                    saveToken(strToken);

                    // Each branch stores the same string it matched, so for the four subscription
                    // IDs the saved name always equals productId.
                    if(Objects.equals(productId, "subscription1")){
                        saveName("subscription1");
                    }else if(Objects.equals(productId, "subscription2")){
                        saveName("subscription2");
                    }else if(Objects.equals(productId, "subscription3")){
                        saveName("subscription3");
                    }else if(Objects.equals(productId, "vip_1_month")){
                        saveName("vip_1_month");
                    }
                    // Acknowledgement uses the purchase's token; Play refunds subscriptions that
                    // stay unacknowledged, so every new subscription has to reach this call.
                    AcknowledgePurchaseParams params = AcknowledgePurchaseParams
                            .newBuilder()
                            .setPurchaseToken(purchase.getPurchaseToken())
                            .build();
                    // On OK the game is told the subscription is active ("1") and ALL_VALUE and
                    // PURCHASE_VALUE events are logged. On failure only a log line is written, so
                    // the game receives no state update.
                    AcknowledgePurchaseResponseListener listener = billingResult -> {
                        Log.d("Constents.LOG_TAG","billingClient.acknowledgePurchase"+" code "+ billingResult.getResponseCode() + " "+ "msg "+billingResult.getDebugMessage());
                        if (billingResult.getResponseCode()== BillingClient.BillingResponseCode.OK) {
                            // 处理成功
                            Log.d("Constents.LOG_TAG","订阅已确认");
                            ((AppActivity) mainActive).setEventToCocos("GET_SUBSCRIBE_STATE", "1");


                            //订阅笔数上报
                            float price = 0.0f;
                            // nSubscribeIndex 1, 2 and 3 map to 2.99, 4.99 and 18.99. Any other
                            // value, including the initial 0, reports 0.0.
                            if(nSubscribeIndex==1){
                                price = 2.99f;
                            }else if(nSubscribeIndex==2){
                                price = 4.99f;
                            }else if(nSubscribeIndex==3){
                                price = 18.99f;
                            }
                            ((AppActivity)mainActive).setDefaultEvent("ALL_VALUE",price,"SUB","SUB");
                            ((AppActivity)mainActive).setDefaultEvent("PURCHASE_VALUE",price,"SUB","SUB");
                        } else {
                            // 处理失败
                            Log.d("Constents.LOG_TAG","订阅未确认");
                        }
                    };
                    // Runs asynchronously, so the game sees state "1" only after the listener
                    // above gets OK back.
                    billingClient.acknowledgePurchase(params, listener);
                }else{
                    // 消耗型商品：消耗后交付
                    final ConsumeParams consumeParams = ConsumeParams.newBuilder()
                            .setPurchaseToken(purchase.getPurchaseToken())
                            .build();

                    // The item is granted only after consumption succeeds: the game receives the
                    // purchase quantity as GET_PAY_PRODUCT. On failure it receives "null" and
                    // nothing is reported as value.
                    ConsumeResponseListener listener = new ConsumeResponseListener() {
                        @Override
                        public void onConsumeResponse(BillingResult billingResult, String outToken) {
                            if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                                // 处理消耗成功
                                //此商品已消耗，可以安全地将其提供给用户
                                Log.d(TAG, "ID: " + purchase.getOrderId());
                                Log.d(TAG, "COUNT: " + purchase.getQuantity());
                                //已消耗，安全进行后续交付操作
                                ((AppActivity) mainActive).setEventToCocos("GET_PAY_PRODUCT", "" + purchase.getQuantity());
                                // The value comes from strPayProduct, not from the purchase: coin1
                                // and diamond1 give 0.99, coin2 and diamond2 give 3.99, coin3 and
                                // diamond3 give 9.99, and any other string, including the initial
                                // "", gives 0.0.
                                float itemValue = 0.0f;
                                if(strPayProduct.equals("coin1")){
                                    itemValue = 0.99f;
                                }else if(strPayProduct.equals("coin2")){
                                    itemValue = 3.99f;
                                }else if(strPayProduct.equals("coin3")){
                                    itemValue = 9.99f;
                                }else if(strPayProduct.equals("diamond1")){
                                    itemValue = 0.99f;
                                }else if(strPayProduct.equals("diamond2")){
                                    itemValue = 3.99f;
                                }else if(strPayProduct.equals("diamond3")){
                                    itemValue = 9.99f;
                                }

                                //按价格上报
                                ((AppActivity)mainActive).setDefaultEvent("ALL_VALUE",itemValue,"PRODUCT","PRODUCT");
                                ((AppActivity)mainActive).setDefaultEvent("PURCHASE_VALUE",itemValue,"PRODUCT","PRODUCT");

                            } else {
                                // 处理消耗失败
                                ((AppActivity)mainActive).setEventToCocos("GET_PAY_PRODUCT", "null");

                            }
                        }
                    };
                    // With no client the purchase stays unconsumed and no event reaches the game.
                    if (billingClient != null) {
                        billingClient.consumeAsync(consumeParams, listener);
                    }
                }
            }
        }
    }

    /**
     * Builds the client with the shared purchase listener and pending-purchase support, then
     * connects. All startup queries run from the setup callback because billing calls need a ready
     * connection.
     */
    private void initgooglePlay(){
        Log.d(TAG,"initgooglePlay");
        billingClient = BillingClient.newBuilder(mainActive)
                .setListener(purchasesUpdatedListener)
                .enablePendingPurchases()
                .build();

        if(billingClient!=null){
            billingClient.startConnection(new BillingClientStateListener() {
                @Override
                public void onBillingSetupFinished(BillingResult billingResult) {
                    if (billingResult.getResponseCode() ==  BillingClient.BillingResponseCode.OK) {
                        Log.d(TAG,"连接到GooglePay成功");
                        bLinkGooglePlay = true;
                        // The flag is set before these calls because querySubscribeSku calls
                        // getSubPrice, which returns at once while bLinkGooglePlay is false.
                        querySubscribePurchase();
                        //查询订阅
                        querySubscribeSku();
                        //获取商品价格
                        getPrice();
                    }
                }
                @Override
                public void onBillingServiceDisconnected() {
                    // A disconnect is only logged: no reconnect is attempted and the game is not
                    // told.
                    Log.d(TAG,"连接到GooglePay失败，请重试");
                }
            });
        }else{
            Log.d(TAG,"billingClient==null");
        }
    }

    /**
     * Starts a subscription purchase through the SKU-based API. It queries details for this one ID
     * and, on OK with at least one result, launches the flow for the first entry. Any other
     * outcome returns without telling the game.
     */
    public void paySubs(String productId){
        // 订阅商品的商品ID，例如 "vip_1_month"
        List<String> skuList = Arrays.asList(productId);
        SkuDetailsParams skuDetailsParams = SkuDetailsParams.newBuilder()
                .setSkusList(skuList)
                .setType(BillingClient.SkuType.SUBS)
                .build();

        billingClient.querySkuDetailsAsync(skuDetailsParams,
                (billingResult, skuDetailsList) -> {
                    if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK &&
                            skuDetailsList != null && !skuDetailsList.isEmpty()) {
                        // 找到订阅商品信息，启动购买流程
                        SkuDetails skuDetails = skuDetailsList.get(0);
                        if(skuDetails==null) return ;

                        String sku = skuDetails.getSku();
                        String price = skuDetails.getPrice();
                        String trial = skuDetails.getFreeTrialPeriod();
                        Log.d("Constents.LOG_TAG","价格="+ price.toString());
                        Log.d("Constents.LOG_TAG","免费期="+ trial.toString());

                        BillingFlowParams billingFlowParams = BillingFlowParams.newBuilder()
                                .setSkuDetails(skuDetails)
                                .build();
                        // The purchase result is delivered to purchasesUpdatedListener, not to
                        // this callback.
                        billingClient.launchBillingFlow((Activity) mainActive, billingFlowParams);

                    }
                });
    }
    /**
     *
     * @param productId 购买的商品ID
     */
    public void toGooglePay(String productId) {
        // Before any connection succeeds the game is sent GET_GOOGLEPLAY_UNREADY and strPayProduct
        // keeps its previous value.
        if(bLinkGooglePlay==false){
            Log.d("Constents.LOG_TAG","GET_GOOGLEPLAY_UNREADY");
            ((AppActivity)mainActive).setEventToCocos("GET_GOOGLEPLAY_UNREADY", "GET_GOOGLEPLAY_UNREADY");
            return;
        }
        // Recorded before the query so that the consume callback can later choose the value to
        // report.
        strPayProduct = productId;
        Log.d("Constents.LOG_TAG","id="+productId);
        // Queries a single product of type INAPP through the ProductDetails API.
        List<QueryProductDetailsParams.Product> productList = new ArrayList<>();
        productList.add(QueryProductDetailsParams.Product.newBuilder()
                .setProductId(productId)
                .setProductType(BillingClient.ProductType.INAPP)
                .build());

        QueryProductDetailsParams queryProductDetailsParams =
                QueryProductDetailsParams.newBuilder()
                        .setProductList(productList)
                        .build();

        if(billingClient!=null){
            billingClient.queryProductDetailsAsync(queryProductDetailsParams,
                    new ProductDetailsResponseListener() {
                        @Override
                        public void onProductDetailsResponse(BillingResult result, List<ProductDetails> productDetailsList) {
                            // A non-OK response reaches the game as GET_GOOGLEPLAY_UNREADY, the
                            // same event used when no connection exists.
                            if(result.getResponseCode() != BillingClient.BillingResponseCode.OK){
                                Log.d("Constents.LOG_TAG","result="+result.getResponseCode());
                                ((AppActivity)mainActive).setEventToCocos("GET_GOOGLEPLAY_UNREADY", "GET_GOOGLEPLAY_UNREADY");
                                return;
                            }
                            // When no details come back the user sees a toast and the game
                            // receives no event.
                            if(productDetailsList!=null && productDetailsList.size() > 0){
                                //拿到商品
                                Log.d("Constents.LOG_TAG","size="+productDetailsList.size());
                                ProductDetails productDetailsEntity = productDetailsList.get(0);

                                List<BillingFlowParams.ProductDetailsParams> productDetailsParamsList = new ArrayList<>();
                                productDetailsParamsList.add(
                                        BillingFlowParams.ProductDetailsParams.newBuilder()
                                                .setProductDetails(productDetailsEntity)
                                                .build());
                                BillingFlowParams billingFlowParams = BillingFlowParams.newBuilder()
                                        .setProductDetailsParamsList(productDetailsParamsList)
                                        .build();
                                Log.d("Constents.LOG_TAG",productDetailsParamsList.toString());
                                // Only the first returned product is bought; the outcome arrives
                                // in purchasesUpdatedListener.
                                billingClient.launchBillingFlow((Activity) mainActive, billingFlowParams);
                            }else{
                                Toast.makeText(mainActive, "商品ID无效", Toast.LENGTH_SHORT).show();
                                Log.d("Constents.LOG_TAG","商品ID无效");
                            }
                        }
                    }
            );
        }else{
            Log.d("Constents.LOG_TAG","billingClient==null");

            Log.d("Constents.LOG_TAG","GET_GOOGLEPLAY_UNREADY");
            ((AppActivity)mainActive).setEventToCocos("GET_GOOGLEPLAY_UNREADY", "GET_GOOGLEPLAY_UNREADY");
        }
    }

    //可恢复未完成的交易
    private void queryPurchasesAsync() {

        // Restores unfinished one-time purchases by passing every owned INAPP purchase to
        // handlePurchase, which consumes and delivers any that are not yet acknowledged.
        if(billingClient!=null){
            // A client that is not ready only triggers a toast; the query is still issued.
            if(!billingClient.isReady()){
                Toast.makeText(mainActive, "BillingClient is not ready", Toast.LENGTH_SHORT).show();
            }
            billingClient.queryPurchasesAsync(
                    QueryPurchasesParams.newBuilder()
                            .setProductType(BillingClient.ProductType.INAPP)
                            .build(),

                    new PurchasesResponseListener() {
                        @Override
                        public void onQueryPurchasesResponse(BillingResult billingResult, List<Purchase> list) {
                            if (billingResult.getResponseCode()== BillingClient.BillingResponseCode.OK) {
                                if (list != null && list.size() > 0) {
                                    for (Purchase purchase : list) {
                                        handlePurchase(purchase);
                                    }
                                }
                            }
                        }
                    }
            );
        }

    }

      /**
       * Taken from the first product's currency code on the first successful getPrice result and
       * kept after that. The == "" test compares references, which matches while the field still
       * holds its initial literal.
       */
      private String currency = "";
      /**
       * Starts as the marker "prices"; after a successful query it holds the assembled callback
       * string.
       */
      private String prices="prices";

    /**
     * Queries the six one-time products through the SKU-based API. On OK it sends the game a
     * "#"-joined price string as GET_PRODUCT_DATA and the currency code as GET_CURRENCY.
     */
    public void getPrice(){
        List<String> skuList = new ArrayList<>();
        skuList.add("coin1");
        skuList.add("coin2");
        skuList.add("coin3");
        skuList.add("diamond1");
        skuList.add("diamond2");
        skuList.add("diamond3");


        SkuDetailsParams.Builder params = SkuDetailsParams.newBuilder();
        params.setSkusList(skuList).setType(BillingClient.SkuType.INAPP);

        // The buffer starts with a script-call prefix; each price is appended as "#price", and the
        // result is closed with "');". For example, results "$1" and "$2" give
        // PayMgr.queryProductsCallBack('price#$1#$2');, in the order Play returns them.
        StringBuffer buffer = new StringBuffer();
        buffer .append("PayMgr.queryProductsCallBack('price");

        billingClient.querySkuDetailsAsync(params.build(), (billingResult, skuDetailsList)->{

            if (skuDetailsList != null) {
                Log.d("Constents.LOG_TAG",""+skuDetailsList.size());

                // An OK response with zero entries sends nothing to the game.
                if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK && skuDetailsList.size() != 0) {
                    List<String> mList =new ArrayList<>();
                    String monney;
                    for (int i = 0; i < skuDetailsList.size(); i++) {
                        SkuDetails skuDetails =skuDetailsList.get(i);

                        mList.add(skuDetails.getPrice());
                        //单独处理货币单位
                        if(currency == ""){
                            // Only the first entry sets the code; the codes of later entries are
                            // ignored.
                            currency = skuDetails.getPriceCurrencyCode();
                            currency = currency.substring(0,currency.length());
                        }
                    }

                    monney = mList.get(0);
                    //截取货币单位 可能失败
                    monney.charAt(currency.length());
                    Log.d("Constents.LOG_TAG","currency="+currency);
                    for(int i=0;i<mList.size();i++){
                        buffer.append("#");
                        buffer.append(mList.get(i));
                    }
                    buffer.append("');");
                    // The whole buffered string replaces prices, so each successful call
                    // overwrites the previous result.
                    prices = buffer.toString();
                    Log.d("Constents.LOG_TAG","prices="+prices);
                    // prices is a freshly built string at this point, so only an unset currency
                    // suppresses the two events.
                    if(currency ==""||prices =="prices"){
                        return;
                    }
                    //监听价格数据返回
                    ((AppActivity)mainActive).setEventToCocos("GET_PRODUCT_DATA", ""+prices);
                    //获取币种数据
                    ((AppActivity)mainActive).setEventToCocos("GET_CURRENCY", ""+currency);
                }
            }else{
                Log.d("Constents.LOG_TAG","skuDetailsList==null");
                Log.d("Constents.LOG_TAG",prices);
            }
        });

    }

    private String subsribePrice = "null";
    private String currencySub = "";
    /**
     * Queries SKU details for the four subscription IDs only to learn their currency code, which
     * is sent as GET_CURRENCY_SUB. The prices come from getSubPrice.
     */
    public void querySubscribeSku(){
        Log.d("Constents.LOG_TAG","查询订阅");
        List<String> skuList = new ArrayList<>();
        skuList.add("subscription1");
        skuList.add("subscription2");
        skuList.add("subscription3");
        skuList.add("vip_1_month");

        SkuDetailsParams.Builder params = SkuDetailsParams.newBuilder();
        params.setSkusList(skuList).setType(BillingClient.SkuType.SUBS);

        // getSubPrice issues its own independent query, so the two callbacks arrive in whatever
        // order Play answers.
        getSubPrice();
        billingClient.querySkuDetailsAsync(params.build(), (billingResult, skuDetailsList)->{
            if(skuDetailsList==null) return;
            Log.d("Constents.LOG_TAG","可订阅商品size="+skuDetailsList.size());
            Log.d("Constents.LOG_TAG","CODE="+billingResult.getResponseCode());
            if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK && skuDetailsList.size() != 0) {
                Log.d("Constents.LOG_TAG","拿到数据了");
                for (int i = 0; i < skuDetailsList.size(); i++) {
                    Log.d("Constents.LOG_TAG","++++");
                    SkuDetails skuDetails =skuDetailsList.get(i);
                    skuDetails.getPrice();
                    // The first code seen is kept for the life of the instance, and later calls
                    // don't replace it.
                    if(currencySub == ""){
                        currencySub = skuDetails.getPriceCurrencyCode();
                    }

                    Log.d("Constents.LOG_TAG","-GET_SUBSCRIBE_DATA="+subsribePrice);
                }

                // Nothing is sent while no currency code has been found.
                if(currencySub ==""){
                    return;
                }
                ((AppActivity)mainActive).setEventToCocos("GET_CURRENCY_SUB", currencySub);
            }
        });
    }

    /**
     * Gets price figures for subscription1 by running the \d+\.\d+ pattern over the text of
     * ProductDetails.toString. It keeps the first three matches as a comma-terminated list, for
     * example "1.5,2.25,3.0,", and sends it as GET_SUBSCRIBE_DATA.
     */
    public void getSubPrice(){
        if(bLinkGooglePlay==false){
            return;
        }
        if(billingClient!=null){
            ImmutableList productList = ImmutableList.of(
                    QueryProductDetailsParams.Product.newBuilder()
                            .setProductId("subscription1")
                            .setProductType(BillingClient.ProductType.SUBS)
                            .build());

            QueryProductDetailsParams queryProductDetailsParams =
                    QueryProductDetailsParams.newBuilder()
                            .setProductList(productList)
                            .build();

            billingClient.queryProductDetailsAsync(
                    queryProductDetailsParams,
                    new ProductDetailsResponseListener() {
                        public void onProductDetailsResponse(BillingResult billingResult,
                                                             List<ProductDetails> productDetailsList) {
                            // Counts the matches appended during this call.
                            int i =0;
                            if(billingResult.getResponseCode() != BillingClient.BillingResponseCode.OK || productDetailsList == null || productDetailsList.isEmpty()){
                                return;
                            }
                            ProductDetails productDetails =productDetailsList.get(0);
                            // Which decimals appear, and in what order, depends entirely on the
                            // format of ProductDetails.toString.
                            String inputStr = String.valueOf(productDetails);
                            //利用正则表达式提取订阅价格
                            Pattern pattern = Pattern.compile("\\d+\\.\\d+");

                            Matcher matcher = pattern.matcher(inputStr);

                            while (matcher.find()) {

                                String result = matcher.group();
                                // subsribePrice is shared across calls. The first match ever
                                // replaces "null" with "", and later calls append to the existing
                                // text instead of replacing it.
                                if(subsribePrice=="null"){
                                    subsribePrice = "";
                                }
                                // At most three matches are appended per call; a fourth match ends
                                // the loop.
                                if(i<3){
                                    i++;
                                    subsribePrice=subsribePrice+result+",";

                                }else{
                                    break;
                                }
                            }
                            Log.d("Constents.LOG_TAG","-subsribePrice="+subsribePrice);

                            // Sends once any match has ever been found, because the field holds
                            // "null" only until then.
                            if (subsribePrice != "null"){
                                //监听价格数据返回
                                ((AppActivity)mainActive).setEventToCocos("GET_SUBSCRIBE_DATA", ""+subsribePrice);
                            }

                        }
                    }
            );
        }

    }

     /**
      * Reports subscription state from the first owned SUBS purchase: its purchase state code is
      * sent as GET_SUBSCRIBE_STATE, any further entries are ignored, and an empty list sends "0".
      */
     public void querySubscribePurchase(){
        Log.d("Constents.LOG_TAG","querySubscribePurchase-------start>");
         billingClient.queryPurchasesAsync(BillingClient.ProductType.SUBS,(billingResult, purchaseList) -> {

             // A null list or a non-OK code sends nothing, so the game keeps whatever state it
             // last received.
             if(purchaseList==null) return;
             Log.d("Constents.LOG_TAG","querySubscribePurchase getResponseCode "+billingResult.getResponseCode());
             Log.d("Constents.LOG_TAG","querySubscribePurchase size "+purchaseList.size());
             if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                 if (purchaseList.size() != 0) {
                     Purchase purchase= purchaseList.get(0);
                     Boolean isAutoRenewing = purchase.isAutoRenewing();
                     Boolean isAcknowledge= purchase.isAcknowledged();
                     int state = purchase.getPurchaseState();//订单状态 1-支付完成 2-支付待定
                     long purchaseTime = purchase.getPurchaseTime(); //订单时间戳
                     String packageName = purchase.getPackageName(); //应用包名
                     Log.d("Constents.LOG_TAG","purchase deltail = " +isAutoRenewing +" "+isAcknowledge+"state= "+state+" "+purchaseTime+" "+packageName );

                     ((AppActivity)mainActive).setEventToCocos("GET_SUBSCRIBE_STATE", ""+state);
                 } else {
                     Log.d("Constents.LOG_TAG"," querySubscribePurchase skuDetailsList.size = " + purchaseList.size());
                     ((AppActivity)mainActive).setEventToCocos("GET_SUBSCRIBE_STATE", "0");
                 }
             }
         });
     }

    /**
     * Overwrites the single productId entry in MyData. apply changes the in-memory value at once
     * and writes to disk in the background.
     */
    public void saveName(String name) {
        SharedPreferences prefs = mainActive.getSharedPreferences(PREF_FILE, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString(KEY_NAME, name);
        editor.apply();
    }


    /**
     * Returns null when no name has been saved yet.
     */
    public  String loadName() {
        SharedPreferences prefs = mainActive.getSharedPreferences(PREF_FILE, Context.MODE_PRIVATE);
        return prefs.getString(KEY_NAME, null);
    }

    /**
     * Stores the value under TOKEN. A null argument is treated by SharedPreferences as removing
     * the key.
     */
    public void saveToken(String _strToken)
    {
        SharedPreferences prefs = mainActive.getSharedPreferences(PREF_FILE, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString(TOKEN, _strToken);
        editor.apply();
    }


    /**
     * Returns null when no token is stored.
     */
    public  String loadToken() {
        SharedPreferences prefs = mainActive.getSharedPreferences(PREF_FILE, Context.MODE_PRIVATE);
        return prefs.getString(TOKEN, null);
    }



}
