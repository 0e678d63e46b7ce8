package com.talrarel.coloringforadults.android.utils;

import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.TranslateAnimation;

/**
 * Show and hide animations of the new-posts badge.
 */
public abstract class CounterAnimator {

    private static final long DURATION = 300;

    /** Makes the badge visible, fading and sliding it in when it was hidden. */
    public static void show(View view) {
        // An already visible badge is left alone, so repeated calls do not restart the slide.
        if (view.getVisibility() == View.VISIBLE)
            return;
        view.setVisibility(View.VISIBLE);
        // True: the fade and the slide share one interpolator and stay in step.
        AnimationSet set = new AnimationSet(true);
        set.addAnimation(new AlphaAnimation(0f, 1f));
        // Starts one own height above its place and slides down into it, fading in over 300 ms.
        set.addAnimation(new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, 0f,
                Animation.RELATIVE_TO_SELF, -1f, Animation.RELATIVE_TO_SELF, 0f));
        set.setDuration(DURATION);
        view.startAnimation(set);
    }

    /**
     * Builds the fade-and-slide-out animation, already attached to the view, so that start() runs
     * it on that view. The caller hides the view when it ends.
     */
    public static Animation createHideAnimation(View view) {
        AnimationSet set = new AnimationSet(true);
        set.addAnimation(new AlphaAnimation(1f, 0f));
        set.addAnimation(new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, 0f,
                Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, -1f));
        set.setDuration(DURATION);
        // Keeps the badge faded and moved up after the end; without it, the badge would jump back
        // until the caller hides it.
        set.setFillAfter(true);
        // Attaches without starting; the caller runs it with start().
        view.setAnimation(set);
        view.invalidate();
        return set;
    }
}
