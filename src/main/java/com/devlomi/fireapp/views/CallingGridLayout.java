package com.devlomi.fireapp.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The remote video tiles of a call, one per remote uid, in a grid that fills the view: one tile
 * takes it all, two share it in rows, more go into as many columns as the square root rounds up
 * to. Tiles keep the order in which they were added.
 */
public class CallingGridLayout extends ViewGroup {
    private final Map<Integer, SurfaceView> tiles = new LinkedHashMap<>();

    public CallingGridLayout(Context context) {
        super(context);
    }

    public CallingGridLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** Adds the uid's tile; a uid that has one already gets the new view in its place. */
    public void addGridView(int uid, SurfaceView view) {
        removeGridView(uid);
        if (view.getParent() instanceof ViewGroup) ((ViewGroup) view.getParent()).removeView(view);
        tiles.put(uid, view);
        addView(view);
    }

    public void removeGridView(int uid) {
        SurfaceView view = tiles.remove(uid);
        if (view != null) removeView(view);
    }

    private int columns() {
        int count = getChildCount();
        return count <= 2 ? 1 : (int) Math.ceil(Math.sqrt(count));
    }

    private int rows() {
        int count = getChildCount();
        return count == 0 ? 0 : (count + columns() - 1) / columns();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);
        setMeasuredDimension(width, height);
        int rows = rows();
        if (rows == 0) return;
        int tileWidth = width / columns();
        int tileHeight = height / rows;
        for (int i = 0; i < getChildCount(); i++) {
            getChildAt(i).measure(MeasureSpec.makeMeasureSpec(tileWidth, MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(tileHeight, MeasureSpec.EXACTLY));
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int columns = columns();
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            int left = (i % columns) * child.getMeasuredWidth();
            int top = (i / columns) * child.getMeasuredHeight();
            child.layout(left, top, left + child.getMeasuredWidth(), top + child.getMeasuredHeight());
        }
    }
}
