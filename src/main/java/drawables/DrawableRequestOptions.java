/*
 * Drawable request options whose transitions are built by CrossFadeFactory. Each with-method
 * returns the options object, and defaultOptions yields a fresh instance with a default
 * cross-fade.
 */
package drawables;

import android.graphics.drawable.Drawable;

import com.bumptech.glide.TransitionOptions;

import com.bumptech.glide.request.transition.DrawableCrossFadeFactory;

public final class DrawableRequestOptions extends TransitionOptions<DrawableRequestOptions, Drawable> {

    public DrawableRequestOptions withCrossFade() {
        // Uses a builder with its default settings.
        return withTransitionBuilder(new DrawableCrossFadeFactory.Builder());
    }

    public DrawableRequestOptions withTransitionBuilder(DrawableCrossFadeFactory.Builder builder) {
        return withTransition(builder.build());
    }

    public DrawableRequestOptions withTransition(DrawableCrossFadeFactory transition) {
        // Hands the built transition to the inherited d and returns whatever it returns.
        return transition(transition);
    }


    public static DrawableRequestOptions defaultOptions() {
        // Every call creates a new instance, so callers never share mutable options.
        return new DrawableRequestOptions().withCrossFade();
    }
}
