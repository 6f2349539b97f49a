/*
 * Frame for dialogs: a subclass builds its view in onCreateView, called once from onCreate, and
 * fills it in setUiBeforeShow, called from onStart on each show. The fluent setters return the
 * subclass type for chaining. dimEnabled is read only in onCreate, so it takes effect only if set
 * before the first show. show plays the enter animation after the window appears. dismiss plays
 * the exit animation and closes the window only when that animation ends.
 */
package com.mitetra.sdk.framework.view.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

/**
 * A dialog that builds its view in onCreateView, sets it up in setUiBeforeShow on each show, and
 * plays an enter and an exit animation.
 */
public abstract class BaseDialog<T extends BaseDialog<T>> extends Dialog {
    protected Context mContext;
    private View contentView;
    private BaseAnimator showAnim;
    private BaseAnimator dismissAnim;
    private boolean dimEnabled = true;
    /**
     * Set while an exit animation plays, so repeated dismiss calls don't restart it; show clears
     * it.
     */
    private boolean dismissing;

    public BaseDialog(Context context, boolean canceledOnTouchOutside) {
        super(context);
        mContext = context;
        setCanceledOnTouchOutside(canceledOnTouchOutside);
    }

    public abstract View onCreateView();

    public abstract void setUiBeforeShow();

    @SuppressWarnings("unchecked")
    public T showAnim(BaseAnimator showAnim) {
        this.showAnim = showAnim;
        return (T) this;
    }

    @SuppressWarnings("unchecked")
    public T dismissAnim(BaseAnimator dismissAnim) {
        this.dismissAnim = dismissAnim;
        return (T) this;
    }

    @SuppressWarnings("unchecked")
    public T dimEnabled(boolean dimEnabled) {
        this.dimEnabled = dimEnabled;
        return (T) this;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Must come before setContentView, which onCreate reaches through onCreateView below.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        contentView = onCreateView();
        setContentView(contentView);
        Window window = getWindow();
        // A transparent window background, so only the content view's own drawing is seen.
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        if (dimEnabled) {
            window.addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        } else {
            window.clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        setUiBeforeShow();
    }

    @Override
    public void show() {
        dismissing = false;
        super.show();
        // Played after super.show, because onCreate, and with it contentView, runs inside the
        // first show.
        if (showAnim != null) showAnim.playOn(contentView, null);
    }

    @Override
    public void dismiss() {
        if (dismissing) return;
        // With no exit animation, no view yet, or no window showing, the dialog closes at once.
        if (dismissAnim == null || contentView == null || !isShowing()) {
            super.dismiss();
            return;
        }
        dismissing = true;
        // super::dismiss binds to Dialog.dismiss, so the end action doesn't re-enter this
        // override.
        dismissAnim.playOn(contentView, super::dismiss);
    }
}
