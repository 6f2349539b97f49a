/*
 * Has the subclass build an AnimatorSet for a view, gives it the shared duration (500 ms by
 * default) and starts it, running an optional action when it ends.
 */
package com.mitetra.sdk.framework.view.dialog;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.view.View;

/**
 * An enter or exit animation of a dialog's content view.
 */
public abstract class BaseAnimator {
    /**
     * Milliseconds; AnimatorSet.setDuration applies it to every child animator.
     */
    protected long duration = 500;

    protected abstract AnimatorSet createAnimation(View view);

    public void playOn(View view, final Runnable endAction) {
        AnimatorSet animatorSet = createAnimation(view);
        animatorSet.setDuration(duration);
        if (endAction != null) {
            animatorSet.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    endAction.run();
                }
            });
        }
        animatorSet.start();
    }
}
