/*
 * Wraps a Drawable as an engine Resource. It reports an approximate byte size and does nothing
 * when recycled.
 */
package drawables;

import android.graphics.drawable.Drawable;

import com.bumptech.glide.load.engine.Resource;

final class DrawableResource extends com.bumptech.glide.load.resource.drawable.DrawableResource<Drawable> {

    private DrawableResource(final Drawable drawable) {
        super(drawable);
    }

    static Resource<Drawable> wrap(Drawable drawable) {
        // A null drawable yields null rather than an empty wrapper.
        return drawable != null ? new DrawableResource(drawable) : null;
    }

    @Override
    public int getSize() {
        // Estimates four bytes per pixel of the intrinsic size: 10×20 gives 800. Drawables without
        // an intrinsic size report -1, so for example -1×20×4 = -80 is raised to the minimum of 1.
        return Math.max(1, drawable.getIntrinsicWidth() * drawable.getIntrinsicHeight() * 4);
    }

    @Override
    public void recycle() {
        // no op
    }

    @SuppressWarnings("unchecked")
    @Override
    public Class<Drawable> getResourceClass() {
        // Returns the runtime subclass of the wrapped drawable, not Drawable.class.
        return (Class<Drawable>) this.drawable.getClass();
    }
}
