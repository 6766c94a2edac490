package drawables;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.Drawable;

import com.town.chat.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class DrawableLoadingTest {

    @Test
    public void drawablesLoadByIdWithOrWithoutTheme() {
        Context context = RuntimeEnvironment.getApplication();
        context.setTheme(R.style.AppTheme);
        assertNotNull(VectorDrawableLoader.load(context, R.drawable.app_icon, null));
        assertNotNull(VectorDrawableLoader.load(context, R.drawable.app_icon, context.getTheme()));
        assertNotNull(VectorDrawableLoader.loadWithContext(context, context, R.drawable.arrow_back));
        try {
            VectorDrawableLoader.load(context, 0x7f7f0000, null);
            fail("an unknown id gave a drawable");
        } catch (Resources.NotFoundException expected) {
        }
    }

    @Test
    public void wrappedDrawablesReportTheirCacheSize() {
        Drawable bitmap = new BitmapDrawable(RuntimeEnvironment.getApplication().getResources(),
                Bitmap.createBitmap(10, 20, Bitmap.Config.ARGB_8888));
        assertEquals(10 * 20 * 4, DrawableResource.wrap(bitmap).getSize());
        assertEquals(BitmapDrawable.class, DrawableResource.wrap(bitmap).getResourceClass());
        GradientDrawable unsized = new GradientDrawable();
        unsized.setSize(20, -1);
        assertEquals(1, DrawableResource.wrap(unsized).getSize());
        assertNull(DrawableResource.wrap(null));
    }
}
