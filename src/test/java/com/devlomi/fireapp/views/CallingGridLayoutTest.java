package com.devlomi.fireapp.views;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.view.SurfaceView;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Remote video tiles as the calling screen adds and removes them per remote uid. */
@RunWith(RobolectricTestRunner.class)
public class CallingGridLayoutTest {

    private static void layout(CallingGridLayout grid) {
        grid.measure(View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        grid.layout(0, 0, 400, 800);
    }

    @Test
    public void tilesShareTheGridAndLeaveItByUid() {
        Context context = RuntimeEnvironment.getApplication();
        CallingGridLayout grid = new CallingGridLayout(context);
        SurfaceView first = new SurfaceView(context);
        grid.addGridView(7, first);
        layout(grid);
        assertEquals(800, first.getHeight());

        SurfaceView second = new SurfaceView(context);
        SurfaceView third = new SurfaceView(context);
        grid.addGridView(9, second);
        grid.addGridView(12, third);
        layout(grid);
        assertEquals(200, first.getWidth());
        assertEquals(200, second.getLeft());
        assertEquals(400, third.getTop());

        grid.removeGridView(9);
        layout(grid);
        assertEquals(2, grid.getChildCount());
        assertEquals(400, third.getWidth());
        assertEquals(400, third.getTop());
    }
}
