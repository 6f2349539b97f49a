/*
 * Runs GooglePay and WalletPay against the in-process BackendServer and a billing client the tests
 * drive by hand. Every PayMessage posted on the Bus is collected as a "success …" or "error …"
 * string. A purchase goes from /pay/order, through the launched billing flow that
 * completeLastLaunchedFlow finishes, to /pay/verify and consumption. Tests cut off or replace the
 * server mid-flow to exercise held purchases and refused verifications. heldPurchases asks the
 * billing client what is still unconsumed, and orderExt reads the first order the backend
 * recorded.
 */
package com.mitetra.sdk.core.own.pay;

import static com.mitetra.sdk.TestSupport.settle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.webkit.WebView;
import android.widget.TextView;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.QueryPurchasesParams;
import com.mitetra.sdk.core.main.SDKData;
import com.mitetra.sdk.core.own.account.login.UserAccounts;
import com.mitetra.sdk.framework.common.ResUtil;
import com.mitetra.sdk.framework.xbus.Bus;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Method;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import backend.BackendServer;

@RunWith(RobolectricTestRunner.class)
public class PaymentTest {
    private BackendServer backend;
    private Activity activity;
    private final List<String> messages = new ArrayList<>();
    /**
     * Only PayMessage events are kept; any other Bus traffic is ignored.
     */
    private final Bus.Subscriber subscriber = event -> {
        if (event instanceof PayMessage) {
            PayMessage message = (PayMessage) event;
            messages.add((message.isSuccess() ? "success " : "error ") + message.getMessage());
        }
    };

    @Before
    public void setUp() {
        backend = BackendServer.start(0);
        SDKData.setServerUrl(backend.baseUrl());
        // Payments need a logged-in user. Its uid 10001 later shows up as the wallet intent's uid
        // extra.
        SDKData.setSdkUser(new UserAccounts.UserRecord("payer", "pw", "10001"));
        // No wallet package and no installed wallet, so GooglePay takes the billing path unless a
        // test sets a wallet.
        SDKData.setPkgid_wallet(null);
        SDKData.setWalletInstall(false);
        BillingClient.reset();
        // Registered before the activity exists and unregistered in tearDown, so messages from
        // other tests never land in this list.
        Bus.getDefault().register(subscriber);
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    @After
    public void tearDown() {
        Bus.getDefault().unregister(subscriber);
        backend.stop();
    }

    private static HashMap<String, String> payMap(String product) {
        HashMap<String, String> map = new HashMap<>();
        map.put("productId", product);
        map.put("money", "4.99");
        return map;
    }

    private List<Purchase> heldPurchases() {
        List<Purchase> held = new ArrayList<>();
        // A fresh client with a no-op listener queries in-app purchases. Its results are only in
        // the list after settle has run the callback.
        BillingClient.newBuilder(activity).setListener((result, purchases) -> { }).build()
                .queryPurchasesAsync(QueryPurchasesParams.newBuilder().setProductType(BillingClient.ProductType.INAPP)
                        .build(), (result, purchases) -> held.addAll(purchases));
        settle();
        return held;
    }

    private String orderExt() {
        // The backend keeps orders in insertion order, so this is the ext of the first order
        // placed; with no orders, next() throws NoSuchElementException.
        return backend.orders().keySet().iterator().next();
    }

    /** Pays, then the purchase completes while the server can't be reached: it stays in the store. */
    private void purchaseLeftUnverified(GooglePay pay) {
        pay.pay(activity, payMap("gems_100"));
        settle();
        // Starting a server and stopping it at once gives a local URL where nothing listens, so
        // /pay/verify cannot be reached when the flow completes.
        BackendServer down = BackendServer.start(0);
        down.stop();
        SDKData.setServerUrl(down.baseUrl());
        BillingClient.completeLastLaunchedFlow();
        settle();
        // Points the SDK back at the live server before checking that the purchase is still held,
        // unconsumed.
        SDKData.setServerUrl(backend.baseUrl());
        assertEquals(1, heldPurchases().size());
    }

    @Test
    public void heldPurchasesAreVerifiedAndConsumedAtStartAndOnQuery() {
        purchaseLeftUnverified(new GooglePay(activity));
        // Just constructing a new GooglePay and settling must verify and consume the held purchase
        // and mark its order delivered.
        new GooglePay(activity);
        settle();
        assertTrue(heldPurchases().isEmpty());
        assertEquals("true", backend.orders().get(orderExt()).get("delivered"));

        backend.orders().clear();
        purchaseLeftUnverified(new GooglePay(activity));
        // queryPurchases is the second route to the same recovery.
        GooglePay.queryPurchases();
        settle();
        assertTrue(heldPurchases().isEmpty());
    }

    @Test
    public void paymentOrdersLaunchesBillingAndSucceedsOnceThePurchaseCompletes() {
        GooglePay pay = new GooglePay(activity);
        settle();
        pay.pay(activity, payMap("gems_100"));
        settle();
        // payWay google marks a billing order, as opposed to google_wallet, and nothing is
        // reported until the flow completes.
        assertEquals("google", backend.orders().get(orderExt()).get("payWay"));
        assertTrue(messages.isEmpty());

        BillingClient.completeLastLaunchedFlow();
        settle();
        assertEquals(List.of("success pay success, enjoy the game!"), messages);
        assertEquals("true", backend.orders().get(orderExt()).get("delivered"));
        assertTrue(heldPurchases().isEmpty());
    }

    @Test
    public void refusedOrderRefusedVerifyAndCancelledFlowEndInErrors() {
        GooglePay pay = new GooglePay(activity);
        settle();
        // An empty product id makes /pay/order answer fail(7, "no product"). The error message
        // carries that raw JSON reply, which is why it starts with "error {".
        pay.pay(activity, payMap(""));
        settle();
        assertEquals(1, messages.size());
        assertTrue(messages.get(0).startsWith("error {") && messages.get(0).contains("no product"));

        messages.clear();
        pay.pay(activity, payMap("gems_100"));
        settle();
        // The replacement server has no orders, so the verify that follows gets refusal 8,
        // "unknown order". That refusal still includes verify, so the purchase ends up consumed
        // rather than held, and the user sees the delivery error.
        backend.stop();
        backend = BackendServer.start(0);
        SDKData.setServerUrl(backend.baseUrl());
        BillingClient.completeLastLaunchedFlow();
        settle();
        assertEquals(List.of("error Delivery failed, please log in again!"), messages);
        assertTrue(heldPurchases().isEmpty());

        messages.clear();
        pay.pay(activity, payMap("gems_100"));
        settle();
        // This time the flow is not completed. Letting its full time pass on the main looper must
        // end it as cancelled by the user.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(BillingClient.FLOW_MILLIS));
        assertEquals(List.of("error User canceled (stand-in store takes no payment)"), messages);
    }

    @Test
    public void walletIsLaunchedWhenInstalledOrTippedWhenRequired() {
        // A wallet package makes GooglePay order with payWay google_wallet. The backend then adds
        // the wallet's pkgid, className, wat_title, wat_content and wallet_uurl to its reply.
        SDKData.setPkgid_wallet("com.safepay.wallet");
        new GooglePay(activity).pay(activity, payMap("gems_100"));
        settle();
        ShadowActivity shadow = shadowOf(activity);
        // Two activities are started for result: first the wallet's PayActivity, read here, then a
        // CheckActivity, read on the next line.
        Intent wallet = shadow.getNextStartedActivityForResult().intent;
        assertEquals("com.safepay.wallet.google.CheckActivity",
                shadow.getNextStartedActivityForResult().intent.getComponent().getClassName());
        assertEquals("com.safepay.wallet.PayActivity", wallet.getComponent().getClassName());
        assertEquals("gems_100", wallet.getStringExtra("product_id"));
        assertEquals("10001", wallet.getStringExtra("uid"));
        // The wallet intent receives the product, the user's uid and the order ext the backend
        // issued.
        assertEquals(orderExt(), wallet.getStringExtra("ext"));
        assertEquals("google_wallet", backend.orders().get(orderExt()).get("payWay"));

        // From here on, starting an activity that no installed app resolves throws
        // ActivityNotFoundException, so the wallet counts as missing.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        SDKData.setWalletMust(true);
        SDKData.setWat_title("Wallet needed");
        SDKData.setWat_content("Install the wallet first.");
        // With the wallet required and missing, the tip dialog shows SDKData's wat_content at
        // once, without a settle, and the payment fails with "not found app".
        new GooglePay(activity).pay(activity, payMap("gems_100"));
        TextView content = ShadowDialog.getLatestDialog().findViewById(ResUtil.getID("tips_content_tv", activity));
        assertEquals("Install the wallet first.", content.getText().toString());
        assertEquals(List.of("error not found app"), messages);

        // WalletPay's tip shows the wat_content from the backend's order reply instead of
        // SDKData's, and it posts a second, identical error.
        new WalletPay().pay(activity, payMap("gems_200"));
        settle();
        content = ShadowDialog.getLatestDialog().findViewById(ResUtil.getID("tips_content_tv", activity));
        assertEquals("Install SafePay Wallet to pay.", content.getText().toString());
        assertEquals(List.of("error not found app", "error not found app"), messages);
    }

    /**
     * Acts as the pay page's script. It checks that the dialog's WebView loaded /pay/page, takes
     * the object registered under PayDialog.JS_INTERFACE and calls the named method on it by
     * reflection. Only two method shapes are handled, no arguments or one boolean, which match the
     * page's pay(), result(true) and result(false) buttons. After settle, the dialog must be
     * closed.
     */
    private void callPage(String method, Object... args) throws Exception {
        Dialog dialog = ShadowDialog.getLatestDialog();
        WebView page = dialog.findViewById(ResUtil.getID("pay_webview", activity));
        assertEquals(backend.baseUrl() + "/pay/page", shadowOf(page).getLastLoadedUrl());
        Object bridge = shadowOf(page).getJavascriptInterface(PayDialog.JS_INTERFACE);
        Method call = bridge.getClass().getMethod(method, args.length == 0 ? new Class<?>[0] : new Class<?>[]{boolean.class});
        call.setAccessible(true);
        call.invoke(bridge, args);
        settle();
        assertTrue(!dialog.isShowing());
    }

    @Test
    public void payPageReachesPaymentAndReportsItsResult() throws Exception {
        GooglePay pay = new GooglePay(activity);
        HashMap<String, String> map = payMap("gems_300");
        map.put("payMUrl", backend.baseUrl() + "/pay/page");
        pay.payWithUrl(activity, map);
        // The page's pay call must place an order with the map's product, gems_300, and launch
        // billing; completing that flow gives the usual success message.
        callPage("pay");
        assertEquals("gems_300", backend.orders().get(orderExt()).get("productId"));
        BillingClient.completeLastLaunchedFlow();
        settle();

        pay.payWithUrl(activity, map);
        callPage("result", true);
        pay.payWithUrl(activity, map);
        callPage("result", false);
        assertEquals(List.of("success pay success, enjoy the game!", "success pay success", "error pay failed"), messages);
    }
}
