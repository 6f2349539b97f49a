/*
 * Posts an order with payWay "google_wallet". On success it launches an external wallet app named
 * by the server, with request code 64001. The product id, SDK user id, ext value and PAY_PARAM go
 * to the app as intent extras. A missing or empty package id, a failed launch, a JSON error and a
 * request error each end in a PayMessage error event. The server's wallet download URL is stored
 * in SDKData before launch, so install prompts can open it.
 */
package com.mitetra.sdk.core.own.pay;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.mitetra.sdk.core.http.ApiErrors.ApiException;
import com.mitetra.sdk.core.http.MklResponse;
import com.mitetra.sdk.core.http.params.PayOrderParams;
import com.mitetra.sdk.core.main.DebugLogger;
import com.mitetra.sdk.core.main.SDKData;
import com.mitetra.sdk.framework.view.common.TipsDialog;
import com.mitetra.sdk.framework.view.common.ViewUtils;
import com.mitetra.sdk.framework.xbus.Bus;
import com.mitetra.sdk.framework.xutils.common.Callback;
import com.mitetra.sdk.framework.xutils.x;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class WalletPay {
    public static final String PAY_WAY_WALLET = "google_wallet";
    /**
     * Mutable and shared by all instances; its value at launch time is sent as the "payParam"
     * extra.
     */
    public static String PAY_PARAM = "";
    /**
     * @param activity  activity
     * @param payParams 支付参数
     */
    public void pay(@NonNull Activity activity, @NonNull final HashMap<String, String> payParams) {
        // Overwrites any payWay already in the caller's map before the map is sent.
        payParams.put("payWay", PAY_WAY_WALLET);

        final PayOrderParams params = new PayOrderParams(payParams);
        x.http().post(params, new Callback.CommonCallback<MklResponse>() {
            //成功
            @Override
            public void onSuccess(MklResponse mklResponse) {
                launchWallet(mklResponse);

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

    //启动SPay App支付
    private void launchWallet(MklResponse mklResponse) {
        try {
            JSONObject result = new JSONObject(mklResponse.data);
            // getString throws JSONException for any absent key read below, which ends in the
            // parser error event. The package id is checked first, so its absence gets the "not
            // found app" error instead.
            final String productId = result.getString("evlhwu"); //productId
            String ext = result.getString("cedanogyq");
            if (!result.has("pkgid")) {
                Bus.getDefault().post(PayMessage.error("not found app"));
                return;
            }

            if(TextUtils.isEmpty(result.getString("pkgid"))){
                Bus.getDefault().post(PayMessage.error("not found app"));
                return;
            }


            final String packageName=result.getString("pkgid");
            String wat_title=result.getString("wat_title");
            String wat_content=result.getString("wat_content");
            String wat_url=result.getString("wallet_uurl");
            // Stored before launching, so the install prompt here and the one in GooglePay.pay
            // open the URL from the latest order.
            SDKData.setWalletUrl(wat_url);

            String className=result.getString("className");
            try {
                Intent intent = new Intent();
                // Package and class both come from the server response.
                intent.setClassName(packageName,className);
                intent.setAction("android.intent.action.MAIN");
                intent.addCategory("android.intent.category.LAUNCHER");
                intent.putExtra("payParam", PAY_PARAM);
                intent.putExtra("product_id", productId);
                intent.putExtra("uid", SDKData.getSdkUser().getUid());
                intent.putExtra("ext", ext);
                DebugLogger.getCurrentActivity().startActivityForResult(intent, 64001);
            }catch (Exception e){
                //未安装应用
                ViewUtils.showTipsConfirm(DebugLogger.getCurrentActivity(),wat_title,wat_content, new TipsDialog.TipsConfirmCallback() {
                    @Override
                    public void onConfirm() {
                        // packageName was already checked to be non-empty, so confirming opens the
                        // stored wallet URL.
                        if(!packageName.isEmpty()){
                            DebugLogger.getCurrentActivity().startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(SDKData.getWalletUrl())));
                        }
                    }
                });
                // The error event is posted straight away, without waiting for the user to answer
                // the prompt.
                Bus.getDefault().post(PayMessage.error("not found app"));
                return;
            }

        } catch (JSONException e) {
            e.printStackTrace();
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
            // A server rejection passes its response body; other failures pass the exception
            // message.
            Bus.getDefault().post(PayMessage.error(ex.getResponseBody()));
        } else {
            Bus.getDefault().post(PayMessage.error(throwable.getMessage()));
        }
    }

}
