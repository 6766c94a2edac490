/*
 * Drawable request options whose transitions are built by CrossFadeFactory. Each with-method
 * returns the options object, and defaultOptions yields a fresh instance with a default
 * cross-fade.
 */
package drawables;

import android.graphics.drawable.Drawable;

import com.bumptech.glide.TransitionOptions;

import transitions.CrossFadeFactory;

public final class DrawableRequestOptions extends TransitionOptions<DrawableRequestOptions, Drawable> {

    public DrawableRequestOptions withCrossFade() {
        // Uses a builder with its default settings.
        return withTransitionBuilder(new CrossFadeFactory.CrossFadeFactoryBuilder());
    }

    public DrawableRequestOptions withTransitionBuilder(CrossFadeFactory.CrossFadeFactoryBuilder builder) {
        return withTransition(builder.build());
    }

    public DrawableRequestOptions withTransition(CrossFadeFactory transition) {
        // Hands the built transition to the inherited d and returns whatever it returns.
        return d(transition);
    }


    public static DrawableRequestOptions defaultOptions() {
        // Every call creates a new instance, so callers never share mutable options.
        return new DrawableRequestOptions().withCrossFade();
    }
}
