/*
 * Supplies one reusable 200 ms half-turn rotation about the view's centre and, when it ends,
 * reports the position that was passed when it was last requested.
 */
package app.util;

import android.view.animation.Animation;
import android.view.animation.RotateAnimation;

public class ArrowRotator {

    private RotateAnimation rotateAnimation = new RotateAnimation(0, 180, Animation.RELATIVE_TO_SELF, .5f, Animation.RELATIVE_TO_SELF, .5f);
    /**
     * Set by getRotationAnimation and read when the animation ends, so requesting the animation
     * again before it finishes makes the listener report the newer position.
     */
    private int position;
    private Animation.AnimationListener animationListener;


    public ArrowRotator(PositionListener listener) {
        rotateAnimation.setDuration(200);
        rotateAnimation.setInterpolator(new androidx.interpolator.view.animation.FastOutSlowInInterpolator());

        animationListener = new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {

                // The listener given to the constructor may be null.
                if (listener != null)
                    listener.onRotationEnd(position);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        };
    }

    public RotateAnimation getRotationAnimation(int position) {
        this.position = position;
        rotateAnimation.setAnimationListener(animationListener);
        return rotateAnimation;
    }

    public interface PositionListener {
        void onRotationEnd(int position);
    }
}
