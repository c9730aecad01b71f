/*
 * Hides the target view when the animation it listens to ends; start and repeat events are
 * ignored.
 */
package com.obdera.frame.player.listener;

import android.view.View;
import android.view.animation.Animation;

public class HideAnimationListener implements Animation.AnimationListener {
    private View target;

    public HideAnimationListener(View target) {
        this.target = target;
    }

    @Override
    public void onAnimationStart(Animation animation) {

    }

    @Override
    public void onAnimationEnd(Animation animation) {
        target.clearAnimation();
        // INVISIBLE keeps the view's layout space, unlike GONE.
        target.setVisibility(View.INVISIBLE);
    }

    @Override
    public void onAnimationRepeat(Animation animation) {

    }
}
