/*
 * Makes a view visible and plays the fade_in animation on it, loading the animation from the
 * Context on each call.
 */
package com.sytario.toolbox;

import android.content.Context;
import android.view.View;
import android.view.animation.AnimationUtils;

import com.sytario.R;

public class AnimatorFade {
    private final Context context;

    public AnimatorFade(Context context) {
        this.context = context;
    }

    public void showView(View view) {
        view.setVisibility(View.VISIBLE);
        view.startAnimation(AnimationUtils.loadAnimation(context, R.anim.fade_in));
    }
}
