/*
 * Enter animation that moves the view up from one screen height below its place, overshoots 30 px
 * above it, settles back through 10 px below, and fades in over the first third of the run.
 */
package com.mitetra.sdk.framework.view.dialog.BounceEnter;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.view.View;

import com.mitetra.sdk.framework.view.dialog.BaseAnimator;

/**
 * Rises from below the screen and bounces into place.
 */
public class BounceBottomEnter extends BaseAnimator {
    @Override
    protected AnimatorSet createAnimation(View view) {
        float height = view.getResources().getDisplayMetrics().heightPixels;
        AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.playTogether(
                ObjectAnimator.ofFloat(view, "alpha", 0, 1, 1, 1),
                ObjectAnimator.ofFloat(view, "translationY", height, -30, 10, 0));
        return animatorSet;
    }
}
