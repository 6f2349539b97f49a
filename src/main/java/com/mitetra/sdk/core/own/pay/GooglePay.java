/*
 * Starts a payment. If a wallet package id is configured, pay first tries to launch the wallet's
 * check activity. If the wallet is marked installed, the order goes to WalletPay. Otherwise an
 * order is posted with payWay "google", and the returned product id and ext feed
 * GoogleBillingManager.launchBillingFlow. payWithUrl instead shows a PayDialog whose callback can
 * re-enter pay or post a result event. Outcomes are PayMessage events on the default Bus.
 */
package com.mitetra.sdk.core.own.pay;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import androidx.annotation.NonNull;

import com.mitetra.sdk.core.http.ApiErrors.ApiException;
import com.mitetra.sdk.core.http.MklResponse;
import com.mitetra.sdk.core.http.params.PayOrderParams;
import com.mitetra.sdk.core.main.DebugLogger;
import com.mitetra.sdk.core.main.SDKApplication;
import com.mitetra.sdk.core.main.SDKData;
import com.mitetra.sdk.framework.utils.EmptyUtils;
import com.mitetra.sdk.framework.view.common.TipsDialog;
import com.mitetra.sdk.framework.view.common.ViewUtils;
import com.mitetra.sdk.framework.view.dialog.BounceEnter.BounceBottomEnter;
import com.mitetra.sdk.framework.view.dialog.ZoomExit.ZoomOutExit;
import com.mitetra.sdk.framework.xbus.Bus;
import com.mitetra.sdk.framework.xutils.common.Callback;
import com.mitetra.sdk.framework.xutils.x;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class GooglePay {
    private Activity activity;
    private PayDialog payDialog;
    private HashMap<String, String> payParams;
    /**
     * Static and replaced by each constructor call, so the static queryPurchases and every
     * instance's destroy act on the manager of the most recent instance.
     */
    private static GoogleBillingManager billingManager;


    public GooglePay(Activity activity) {
        this.activity = activity;
        billingManager = new GoogleBillingManager(activity);

    }

    /**
     * @param payUrl 支付URL
     * @param payMap 支付参数
     */
    private void showPayDialog(@NonNull String payUrl, HashMap<String, String> payMap) {
        // A dialog from this instance that is still on screen is dismissed before being replaced,
        // so this instance shows at most one pay dialog.
        if (payDialog != null && payDialog.isShowing()) {
            payDialog.dismiss();
        }
        payDialog = null;
        payDialog = new PayDialog(activity, payUrl, true, payMap, dialogCallback);
        payDialog.showAnim(new BounceBottomEnter()).dismissAnim(new ZoomOutExit()).dimEnabled(true).show();
    }

    /**
     * 回调对象
     */
    private PayDialog.PayDialogCallback dialogCallback = new PayDialog.PayDialogCallback() {
        // Pays on the activity DebugLogger reports as current, not the one this object holds.
        @Override
        public void onPay(HashMap<String, String> payParams) {
            //wallet
            pay(DebugLogger.getCurrentActivity(), payParams);
        }

        @Override
        public void onResult(boolean result) {
            // On the M platform only a success is posted; a false result posts nothing.
            if (SDKApplication.isMGPlatform()) { // M 平台不响应支付失败的事件
                if (result)
                    Bus.getDefault().post(PayMessage.success("pay success"));
            } else {
                if (result)
                    Bus.getDefault().post(PayMessage.success("pay success"));
                else
                    Bus.getDefault().post(PayMessage.error("pay failed"));
            }
        }
    };


    public void payWithUrl(@NonNull Activity activity, @NonNull final HashMap<String, String> payParams) {
        this.payParams = payParams;
        // The dialog URL comes from the "payMUrl" entry, and the whole map goes to the dialog.
        showPayDialog(payParams.get("payMUrl"), payParams);
    }


    /**
     * @param activity  activity
     * @param payParams 支付参数
     */
    public void pay(@NonNull Activity activity, HashMap<String, String> payParams) {
        this.activity = activity;
        this.payParams = payParams;


        //wallet
        if (!EmptyUtils.isEmpty(SDKData.getPkgid_wallet())) {
            // The check activity is started for result with request code 74001 and the wallet is
            // marked installed. If starting throws, the wallet is marked not installed.
            try {
                Intent intent = new Intent();
                intent.setClassName(SDKData.getPkgid_wallet(), "com.safepay.wallet.google.CheckActivity");
                DebugLogger.getCurrentActivity().startActivityForResult(intent, 74001);
                SDKData.setWalletInstall(true);
            } catch (Exception e) {
                SDKData.setWalletInstall(false);
                // When the wallet is mandatory, the user is offered the wallet download URL and an
                // error event ends the payment. Otherwise the Google path below continues.
                if (SDKData.isWalletMust()) {
                    ViewUtils.showTipsConfirm(DebugLogger.getCurrentActivity(), SDKData.getWat_title(), SDKData.getWat_content(), new TipsDialog.TipsConfirmCallback() {
                        @Override
                        public void onConfirm() {
                            DebugLogger.getCurrentActivity().startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(SDKData.getWalletUrl())));

                        }
                    });
                    Bus.getDefault().post(PayMessage.error("not found app"));
                    return;
                }
            }
        }
        //wallet

        if (SDKData.isWalletInstall()) {
            // Also reached right after a successful check-activity start, so the wallet order is
            // placed at once. The flag lives in SDKData, so a value from an earlier call applies
            // when no package id is configured.
            new WalletPay().pay(activity, payParams);
            return;
        }

        // Written into the caller's map, which PayOrderParams then carries to the backend.
        payParams.put("payWay", "google");

        final PayOrderParams params = new PayOrderParams(payParams);
        x.http().post(params, new Callback.CommonCallback<MklResponse>() {
            //成功
            @Override
            public void onSuccess(MklResponse mklResponse) {
                handleResponse(mklResponse);
            }


            @Override
            public void onError(Throwable throwable, boolean isOnCallback) {
                handleError(throwable);
            }

            @Override
            public void onCancelled(CancelledException e) {

            }

            @Override
            public void onFinished() {

            }

        });
    }

    /**
     * 处理后台Google下单-业务事件
     *
     * @param mklResponse MKL code
     */
    private void handleResponse(MklResponse mklResponse) {
        try {
            JSONObject result = new JSONObject(mklResponse.data);
            String productId = result.getString("evlhwu"); //productId
            String ext = result.getString("cedanogyq");
            // ext becomes the billing flow's profile id, which GoogleBillingManager needs later to
            // send the purchase for server verification.
            billingManager.launchBillingFlow(activity, productId, ext);
        } catch (JSONException e) {
            e.printStackTrace();
            // Any missing key posts this error, and no billing flow starts.
            Bus.getDefault().post(PayMessage.error("SPay parser data error."));
        }
    }

    /**
     * 处理网络请求失败的问题
     *
     * @param throwable 失败抛出的异常
     */
    private void handleError(Throwable throwable) {
        if (throwable instanceof ApiException) {
            ApiException ex = (ApiException) throwable;
            // A server rejection surfaces its raw response body as the error message.
            Bus.getDefault().post(PayMessage.error(ex.getResponseBody()));
        } else {
            Bus.getDefault().post(PayMessage.error(throwable.getMessage()));
        }
    }

    /**
     * 查询已购买未消耗的商品进行发货处理
     */
    public static void queryPurchases() {
        // Requires a GooglePay to have been constructed, so that billingManager is set.
        billingManager.queryInAppPurchases();
    }

    public void release() {

    }

    /**
     * 销毁掉Billing客户端
     */
    public void destroy() {
        if (billingManager != null) {
            // Because the field is static, this ends the connection of the manager shared by every
            // GooglePay instance.
            billingManager.destroy();
        }
    }
}
