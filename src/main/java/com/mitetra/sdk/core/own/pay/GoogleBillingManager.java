/*
 * Wraps a Google Play BillingClient for one-time in-app products. The constructor connects, and
 * every successful setup or OK purchase update starts a query of owned in-app purchases. An owned
 * purchase that carries a profile id is posted to the backend for verification and delivery. When
 * the server's reply or error body holds a "verify" JSON string, a Purchase is rebuilt from it and
 * consumed; purchases without a profile id are consumed directly. Outcomes reach the rest of the
 * SDK as PayMessage events on the default Bus, and the isPaying flag decides whether delivery
 * results are posted or only logged.
 */
package com.mitetra.sdk.core.own.pay;

import android.app.Activity;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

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
import com.android.billingclient.api.SkuDetailsResponseListener;
import com.mitetra.sdk.core.http.ApiErrors.ApiException;
import com.mitetra.sdk.core.http.MklResponse;
import com.mitetra.sdk.core.http.params.PurchaseVerifyParams;
import com.mitetra.sdk.core.main.DebugLogger;
import com.mitetra.sdk.core.main.SDKData;
import com.mitetra.sdk.framework.xbus.Bus;
import com.mitetra.sdk.framework.xutils.common.Callback;
import com.mitetra.sdk.framework.xutils.x;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * Google Play Billing 管理对象
 */
public class GoogleBillingManager implements PurchasesUpdatedListener, BillingClientStateListener {
    private static final String LOG_TAG = "google billing : ";
    /**
     * True from the moment either launch method is called until notifySuccess or notifyFailure
     * clears it. Delivery handlers post events only while it is set, so purchases found by the
     * setup query when no flow is running are verified and consumed with log output only.
     */
    private boolean isPaying = false;
    private Activity activity;

    /**
     * startSetup runs here, so billingClient exists and a connection attempt is underway before
     * any public method can be called; the other methods read billingClient without a null check.
     */
    public GoogleBillingManager(Activity activity) {
        this.activity = activity;
        startSetup();
    }

    /**
     * Rebuilt by every startSetup call. This object is both its purchases listener and its
     * connection listener, so purchase results and reconnects both arrive in the callbacks below.
     */
    private BillingClient billingClient;

    /*****************************************
     * BillingClientStateListener 接口实现回调方法
     *****************************************/
    @Override
    public void onBillingServiceDisconnected() {
        log("onBillingServiceDisconnected");
        // Reconnects at once with this object as listener; a successful reconnect runs
        // onBillingSetupFinished again, which re-queries owned purchases.
        billingClient.startConnection(this);
    }

    @Override
    public void onBillingSetupFinished(@NonNull BillingResult billingResult) {
        int code = billingResult.getResponseCode();
        log("onBillingSetupFinished: " +code + " "  + billingResult.getDebugMessage()  );
        // Only an OK setup starts the scan for purchases still awaiting delivery; other setup
        // codes are only logged and no event is posted.
        if (code == BillingClient.BillingResponseCode.OK) {
            // 查询是否还有商品还没发货
            queryInAppPurchases();
        }
    }

    /*****************************************
     * PurchasesUpdatedListener 接口实现回调方法
     *****************************************/
    @Override
    public void onPurchasesUpdated(@NonNull BillingResult billingResult, @Nullable List<Purchase> purchases) {
        int responseCode = billingResult.getResponseCode();
        log("onPurchasesUpdated: \n" + "responseCode --> " + responseCode + "\ndebugMessage --> " + billingResult.getDebugMessage() );
        
        // The cancelled, already-owned and developer-error cases only log here; their error event
        // is posted by the check after the switch.
        switch (responseCode) {
            case BillingClient.BillingResponseCode.USER_CANCELED:
                log("onPurchasesUpdated: User canceled the purchase");
                break;
            case BillingClient.BillingResponseCode.ITEM_ALREADY_OWNED:
                log("onPurchasesUpdated: The user already owns this item");
                break;
            case BillingClient.BillingResponseCode.DEVELOPER_ERROR:
                log("onPurchasesUpdated: Developer error means that Google Play does not recognize the configuration. If you are just getting started, "
                        + "make sure you have configured the application correctly in the Google Play Console. The SKU product ID must match and "
                        + "the APK you are using must be signed with release keys.");
                break;
            case BillingClient.BillingResponseCode.OK:
                // On OK the passed list is not processed directly. A fresh query of all owned
                // in-app purchases runs instead, so new purchases go through the same
                // verify-and-consume path as those found at setup.
                if (purchases == null) {
                    log("onPurchasesUpdated: null purchase list");
                } else {
                    // 查询并处理购买信息
                    queryInAppPurchases();
                }
                break;
        }
        // Every non-OK code, including a user cancel, posts an error event with the debug message
        // and clears isPaying.
        if (responseCode != BillingClient.BillingResponseCode.OK) {
            notifyFailure(responseCode, billingResult.getDebugMessage());
        }
    }

    /*****************************************
     * 事件处理
     *****************************************/
    private void processPurchases(List<Purchase> purchases) {
        // A null list logs and returns; an empty list logs zero purchases and the loop does
        // nothing.
        if (purchases != null) {
            log("processPurchases: " + purchases.size() + " purchase(s)");
        } else {
            log("processPurchases: with no purchases");
            return;
        }
        for (Purchase purchase : purchases) {
            // The profile id is the ext value the launch methods passed into the billing flow, so
            // only purchases that carry it are sent to the server; the rest are consumed without
            // any server call.
            if (purchase.getAccountIdentifiers() != null
                    && !TextUtils.isEmpty(purchase.getAccountIdentifiers().getObfuscatedProfileId())) {
                PurchaseVerifyParams params = new PurchaseVerifyParams(purchase.getOriginalJson(),
                        purchase.getAccountIdentifiers().getObfuscatedProfileId(), purchase.getSignature());

                // One POST is sent per purchase and the callbacks run independently. With two
                // purchases while paying, the first callback to finish posts its event and clears
                // isPaying, so the second only consumes or logs.
                x.http().post(params, new Callback.CommonCallback<MklResponse>() {
                    @Override
                    public void onSuccess(MklResponse result) {
                        handleDeliverySuccess(result.data);
                    }

                    @Override
                    public void onError(Throwable ex, boolean isOnCallback) {
                        handleDeliveryFailure(ex);
                    }

                    @Override
                    public void onCancelled(CancelledException cex) {
                    }

                    @Override
                    public void onFinished() {
                    }
                });
            } else {
                // 如果存在未完成购买的，尝试进行消耗
                consumePurchase(purchase);
            }
        }
    }

    /**
     * 消耗未发货商品
     *
     * @param purchase 购买信息
     */
    private void consumePurchase(Purchase purchase) {
        // Only the purchase token is read, so a Purchase rebuilt from server JSON works here as
        // long as that JSON holds the token.
        ConsumeParams consumeParams = ConsumeParams
                .newBuilder()
                .setPurchaseToken(purchase.getPurchaseToken())
                .build();
        ConsumeResponseListener consumeResponseListener = new ConsumeResponseListener() {
            @Override
            public void onConsumeResponse(@NonNull BillingResult billingResult, @NonNull String purchaseToken) {
                int responseCode = billingResult.getResponseCode();
                // The result is only logged. A purchase that failed to consume stays owned and
                // comes back in the next queryInAppPurchases scan.
                if (responseCode == BillingClient.BillingResponseCode.OK) {
                    log("onConsumeResponse succ --> " + purchaseToken);
                } else {
                    log("onConsumeResponse: " + billingResult.getResponseCode() + " " + billingResult.getDebugMessage());
                }
            }
        };
        billingClient.consumeAsync(consumeParams, consumeResponseListener);
    }

    /**
     * 处理发货成功
     *
     * @param data 返回的数据
     */
    private void handleDeliverySuccess(String data) {
        // Expects the server data to be a JSON object whose "verify" string is purchase JSON. The
        // second Purchase argument fills the signature slot, which consumePurchase never reads.
        try {
            log("dealDeliverySucc: " + data);
            JSONObject jsonObject = new JSONObject(data);
            String verify = jsonObject.getString("verify");
            Purchase purchase = new Purchase(verify, "in-app-consume");
            // 如果返回成功，那么消耗商品
            consumePurchase(purchase);
            // Consumption is started before the success event, and the event is posted only when a
            // flow is in progress.
            if (isPaying)
                notifySuccess("pay success, enjoy the game!");
        } catch (Exception e) {
            // A null or non-JSON body or a missing "verify" key lands here: nothing is consumed,
            // no event is posted, and isPaying stays set.
            e.printStackTrace();
            log("dealDeliverySucc: exception --> " + e.toString());
        }
    }

    /**
     * 处理发货失败
     *
     * @param throwable 返回异常
     */
    private void handleDeliveryFailure(Throwable throwable) {
        // For a server-side rejection, the user is told to log in again (code 101) if a flow is in
        // progress. The purchase is still consumed when the error body carries "verify".
        if (throwable instanceof ApiException) {
            ApiException ex = (ApiException) throwable;
            log("dealDeliveryFail: MagoServerException --> " + ex.getResponseBody());
            if (isPaying) {
                DebugLogger.logger.print(ex.getMessage());
                notifyFailure(101, "Delivery failed, please log in again!");
            }
            try {
                // Runs whether or not a flow is in progress, so the error body alone decides
                // whether the purchase is consumed.
                JSONObject jsonObject = new JSONObject(ex.getResponseBody());
                String verify = jsonObject.getString("verify");
                Purchase purchase = new Purchase(verify, "in-app-consume");
                consumePurchase(purchase);
            } catch (Exception e) {
                e.printStackTrace();
                log("dealDeliveryFail: exception --> " + e.toString());
            }
        } else {
            // Network and other failures post code 105 with the exception message when paying. The
            // purchase is not consumed, so the next scan sends it again.
            log("dealDeliveryFail: Exception --> " + throwable.toString());
            if (isPaying)
                notifyFailure(105, throwable.getMessage());
        }
    }

    /*****************************************
     * 公共方法
     *****************************************/
    /**
     * 发起支付流程，首先查询商品信息
     *
     * @param sku 商品唯一识别ID
     */
    public void launchSkuFlow(String sku, String obfuscatedProfileId) {
        // SkuDetails-based flow, reached from launchBillingFlow when the feature check reports
        // FEATURE_NOT_SUPPORTED.
        log("launchBillingFlow: sku: " + sku);
        // Set before the ready check; on the not-ready path notifyFailure clears it again.
        isPaying = true;
        if (!billingClient.isReady()) {
            log("launchBillingFlow: BillingClient is not ready");
            notifyFailure(102, "BillingClient is not ready");
            return;
        }
        List<String> skuList = new ArrayList<>();
        skuList.add(sku);
        SkuDetailsParams skuDetailsParams = SkuDetailsParams.newBuilder().setSkusList(skuList).setType(BillingClient.SkuType.INAPP).build();
        SkuDetailsResponseListener skuDetailsResponseListener = new SkuDetailsResponseListener() {
            @Override
            public void onSkuDetailsResponse(@NonNull BillingResult billingResult, @Nullable List<SkuDetails> list) {
                log("launchBillingFlow: BillingResponse " + billingResult.getResponseCode() + " " + billingResult.getDebugMessage());
                // Needs an OK result with at least one entry; only the first is used, since one
                // SKU was requested. A null or empty list posts code 102.
                if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK && list != null && !list.isEmpty()) {
                    // The SDK user's uid and the caller's profile id travel with the purchase;
                    // processPurchases later needs that profile id to send the purchase for
                    // verification.
                    BillingFlowParams billingFlowParams = BillingFlowParams
                            .newBuilder()
                            .setSkuDetails(list.get(0))
                            .setObfuscatedAccountId(SDKData.getSdkUser().getUid())
                            .setObfuscatedProfileId(obfuscatedProfileId).build();
                    // The return value is not checked; the purchase outcome arrives later in
                    // onPurchasesUpdated.
                    billingClient.launchBillingFlow(activity, billingFlowParams);
                } else {
                    notifyFailure(102, "get sku detail fail.");
                }
            }
        };
        billingClient.querySkuDetailsAsync(skuDetailsParams, skuDetailsResponseListener);
    }

    /**
     * 初始化启动
     *
     */
    public void startSetup() {
        // Builds a new client on each call. enablePendingPurchases is required by this library
        // generation before build succeeds.
        log("startSetup");
        billingClient = BillingClient
                .newBuilder(activity.getApplicationContext())
                .setListener(this)
                .enablePendingPurchases()
                .build();
        // A freshly built client is not ready, so this starts a connection whose result arrives in
        // onBillingSetupFinished.
        if (!billingClient.isReady()) {
            log("BillingClient: Start connection...");
            billingClient.startConnection(this);
        }
    }

    /**
     * 查询购买的商品
     */
    void queryInAppPurchases() {
        // A client that is not ready is only logged here; the query still runs, and a non-OK
        // result is only logged in the listener. Also called from GooglePay.queryPurchases.
        if (!billingClient.isReady()) {
            log("queryPurchases: BillingClient is not ready");
        }
        log("queryInAppPurchases");
        QueryPurchasesParams queryPurchasesParams = QueryPurchasesParams
                .newBuilder()
                .setProductType(BillingClient.SkuType.INAPP)
                .build();
        PurchasesResponseListener purchasesResponseListener = new PurchasesResponseListener() {
            @Override
            public void onQueryPurchasesResponse(@NonNull BillingResult billingResult, @NonNull List<Purchase> list) {
                if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                    // Every owned in-app purchase is processed, including one whose earlier
                    // consume failed, so it is sent for verification again on each scan until
                    // consumption succeeds.
                    processPurchases(list);
                } else {
                    log("queryInAppPurchases fail.");
                }
            }
        };
        billingClient.queryPurchasesAsync(queryPurchasesParams, purchasesResponseListener);
    }


    /**
     * 发起支付流程，首先查询商品信息
     *
     * @param sku 商品唯一识别ID
     */

    public void launchBillingFlow(Activity activity, String sku, String obfuscatedProfileId) {
        log("launchBillingFlow: sku: " + sku);
        isPaying = true;
        if (!billingClient.isReady()) {
            log("launchBillingFlow: BillingClient is not ready");
            notifyFailure(102, "BillingClient is not ready");
            return;
        }
        // When the client reports FEATURE_NOT_SUPPORTED for this check, the SkuDetails path
        // handles the request and this method returns.
        BillingResult billingResult = billingClient.isFeatureSupported("fff");
        if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.FEATURE_NOT_SUPPORTED) {
            launchSkuFlow(sku, obfuscatedProfileId);
            return;
        }

        // The same single-product INAPP request as the SkuDetails path, built with the
        // ProductDetails API.
        List<QueryProductDetailsParams.Product> products = new ArrayList<>();
        products.add(QueryProductDetailsParams.Product.newBuilder().setProductId(sku).setProductType(BillingClient.ProductType.INAPP).build());

        QueryProductDetailsParams productDetailsParams = QueryProductDetailsParams.newBuilder().setProductList(products).build();

        ProductDetailsResponseListener productDetailsResponseListener = new ProductDetailsResponseListener() {
            @Override
            public void onProductDetailsResponse(@NonNull BillingResult billingResult, @NonNull List<ProductDetails> list) {
                log("launchBillingFlow: BillingResponse " + billingResult.getResponseCode() + " " + billingResult.getDebugMessage());
                // An OK result with no entries, or any other code, posts code 102. Otherwise the
                // first entry is used and the offer is marked personalized.
                if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK && !list.isEmpty()) {

                    ArrayList<BillingFlowParams.ProductDetailsParams> productDetailsParamsList = new ArrayList<>();
                    productDetailsParamsList.add(BillingFlowParams.ProductDetailsParams.newBuilder().setProductDetails(list.get(0)).build());
                    BillingFlowParams billingFlowParams = BillingFlowParams.newBuilder().setProductDetailsParamsList(productDetailsParamsList).setObfuscatedAccountId(SDKData.getSdkUser().getUid()).setObfuscatedProfileId(obfuscatedProfileId).setIsOfferPersonalized(true).build();
                    // Launched on the activity held since construction.
                    billingClient.launchBillingFlow(GoogleBillingManager.this.activity, billingFlowParams);
                } else {
                    notifyFailure(102, "get sku detail fail.");
                }
            }
        };
        billingClient.queryProductDetailsAsync(productDetailsParams, productDetailsResponseListener);
    }

    /**
     * 销毁整个对象
     */
    public void destroy() {
        log("destroy");
        // endConnection runs only on a ready client. No new client is built afterwards, so reusing
        // this manager needs a new startSetup call.
        if (billingClient.isReady()) {
            log("BillingClient can only be used once -- closing connection");
            billingClient.endConnection();
        }
    }

    /**
     * 支付成功
     *
     * @param message 支付成功消息
     */
    private void notifySuccess(String message) {
        // Posts before clearing isPaying; notifyFailure follows the same order.
        Bus.getDefault().post(PayMessage.success(message));
        isPaying = false;
    }

    /**
     * 支付失败
     *
     * @param responseCode 支付失败号码
     * @param debugMessage 调试信息
     */
    private void notifyFailure(int responseCode, String debugMessage) {
        Bus.getDefault().post(PayMessage.error(debugMessage));
        isPaying = false;
    }

    /**
     * Every message gets the fixed prefix and goes to the SDK debug logger.
     */
    private static void log(String message) {
        DebugLogger.logger.print(LOG_TAG + message);
    }
}
