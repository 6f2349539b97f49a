/*
 * A dialog with an optional title, its content and a confirm button, built on BaseDialog and not
 * cancelled by outside touches. onCreateView inflates the layout and finds the three views.
 * setUiBeforeShow runs on each start; it fills those views and wires the button to call the
 * optional callback and then dismiss.
 */
package com.mitetra.sdk.framework.view.common;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.mitetra.sdk.framework.common.ResUtil;
import com.mitetra.sdk.framework.view.dialog.BaseDialog;

/**
 * A tip with an optional title, its content and a confirm button.
 */
public class TipsDialog extends BaseDialog<TipsDialog> {

    public interface TipsConfirmCallback {
        void onConfirm();
    }

    private final String title;
    private final String content;
    private final TipsConfirmCallback callback;
    private TextView titleText, contentText;
    private Button confirmBtn;

    public TipsDialog(Context context, String title, String content, TipsConfirmCallback callback) {
        super(context, false);
        this.title = title;
        this.content = content;
        this.callback = callback;
    }

    @Override
    public View onCreateView() {
        View view = LayoutInflater.from(mContext).inflate(ResUtil.getLayoutID("tips_dialog", mContext), null);
        titleText = view.findViewById(ResUtil.getID("tips_title_tv", mContext));
        contentText = view.findViewById(ResUtil.getID("tips_content_tv", mContext));
        confirmBtn = view.findViewById(ResUtil.getID("tips_confirm_btn", mContext));
        return view;
    }

    @Override
    public void setUiBeforeShow() {
        // A null or empty title removes the title view from the layout rather than leaving a blank
        // line.
        titleText.setVisibility(TextUtils.isEmpty(title) ? View.GONE : View.VISIBLE);
        titleText.setText(title);
        contentText.setText(content);
        confirmBtn.setOnClickListener(view -> {
            // The callback runs before dismiss; a null callback only closes the dialog.
            if (callback != null) callback.onConfirm();
            dismiss();
        });
    }
}
