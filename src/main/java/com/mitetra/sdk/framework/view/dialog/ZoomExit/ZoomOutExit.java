/*
 * Exit animation that shrinks the view to 0.3 of its size by the midpoint and then to nothing,
 * while alpha reaches 0 at the midpoint and stays there.
 */
package com.mitetra.sdk.framework.view.dialog.ZoomExit;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.view.View;

import com.mitetra.sdk.framework.view.dialog.BaseAnimator;

/**
 * Shrinks and fades out.
 */
public class ZoomOutExit extends BaseAnimator {
    @Override
    protected AnimatorSet createAnimation(View view) {
        AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.playTogether(
                ObjectAnimator.ofFloat(view, "scaleX", 1, 0.3f, 0),
                ObjectAnimator.ofFloat(view, "scaleY", 1, 0.3f, 0),
                ObjectAnimator.ofFloat(view, "alpha", 1, 0, 0));
        return animatorSet;
    }
}
