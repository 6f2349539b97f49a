/*
 * Inflates the agreement layout by resource name, finds both buttons, and wires each one to report
 * its choice to the callback and then dismiss. The buttons are looked up in onCreateView and used
 * in setUiBeforeShow, so the view must be created before that method runs, or the listeners are
 * set on null.
 */
package com.mitetra.sdk.core.own.account.login;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;

import com.mitetra.sdk.framework.common.ResUtil;
import com.mitetra.sdk.framework.view.dialog.BaseDialog;

/**
 * The user agreement with agree and decline buttons; either answer closes it.
 */
public class AgreementDialog extends BaseDialog<AgreementDialog> {

    public interface AgreementCallback {
        void onAgree();

        void onDecline();
    }

    private final AgreementCallback callback;
    private View agreeBtn, declineBtn;

    public AgreementDialog(Activity activity, AgreementCallback callback) {
        super(activity, false);
        this.callback = callback;
    }

    @Override
    public View onCreateView() {
        View view = LayoutInflater.from(mContext).inflate(ResUtil.getLayoutID("agreement_dialog", mContext), null);
        agreeBtn = view.findViewById(ResUtil.getID("agreement_agree_btn", mContext));
        declineBtn = view.findViewById(ResUtil.getID("agreement_decline_btn", mContext));
        return view;
    }

    @Override
    public void setUiBeforeShow() {
        agreeBtn.setOnClickListener(view -> {
            // The callback runs before dismiss, so the callback is called while the dialog is
            // still open.
            callback.onAgree();
            dismiss();
        });
        declineBtn.setOnClickListener(view -> {
            callback.onDecline();
            dismiss();
        });
    }
}
