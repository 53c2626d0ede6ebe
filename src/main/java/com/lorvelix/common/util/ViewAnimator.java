package com.lorvelix.common.util;

import android.view.View;

/**
 * Entry and exit animations of views; every call takes a duration and a start delay in ms.
 */
public class ViewAnimator {

    /** Slides the view up from below its place while it fades in. */
    public static void showAnimated(View view, long duration, long delay) {
        view.setVisibility(View.VISIBLE);
        view.setAlpha(0f);
        view.setTranslationY(view.getResources().getDisplayMetrics().heightPixels / 4f);
        view.animate().alpha(1f).translationY(0f).setDuration(duration).setStartDelay(delay).start();
    }

    /** Slides the view down out of sight while it fades out. */
    public static void hideAnimated(View view, long duration, long delay) {
        view.animate().alpha(0f).translationY(view.getResources().getDisplayMetrics().heightPixels / 4f)
                .setDuration(duration).setStartDelay(delay).start();
    }

    /** Grows the view from nothing to its size. */
    public static void popIn(View view, long duration, long delay) {
        view.setVisibility(View.VISIBLE);
        view.setScaleX(0f);
        view.setScaleY(0f);
        view.animate().scaleX(1f).scaleY(1f).setDuration(duration).setStartDelay(delay).start();
    }

    public static void popOut(View view, long duration, long delay) {
        view.animate().scaleX(0f).scaleY(0f).setDuration(duration).setStartDelay(delay).start();
    }

    public static void alphaFadeIn(View view, long duration, long delay) {
        view.setVisibility(View.VISIBLE);
        view.animate().alpha(1f).setDuration(duration).setStartDelay(delay).start();
    }

    public static void alphaFadeOut(View view, long duration, long delay) {
        view.animate().alpha(0f).setDuration(duration).setStartDelay(delay).start();
    }
}
