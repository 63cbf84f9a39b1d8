// Stand-in for the support library's DrawerLayout (android.support.v4.widget.DrawerLayout): a small
// working view whose child with layout_gravity start/left (or end/right) is a drawer, off screen
// until opened; the other children are the content. A tap on the content closes an open drawer.
package android.support.v4.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import java.util.HashSet;
import java.util.Set;

public class DrawerLayout extends FrameLayout {

    public interface DrawerListener {
        void onDrawerSlide(View drawerView, float slideOffset);

        void onDrawerOpened(View drawerView);

        void onDrawerClosed(View drawerView);

        void onDrawerStateChanged(int newState);
    }

    private DrawerListener listener;
    private final Set<View> openDrawers = new HashSet<View>();

    public DrawerLayout(Context context) {
        this(context, null);
    }

    public DrawerLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setDrawerListener(DrawerListener drawerListener) {
        listener = drawerListener;
    }

    /** The drawer's edge, Gravity.LEFT or Gravity.RIGHT, or 0 for content. */
    private int edgeOf(View child) {
        int gravity = ((LayoutParams) child.getLayoutParams()).gravity;
        if (gravity == LayoutParams.UNSPECIFIED_GRAVITY) {
            return 0;
        }
        int edge = Gravity.getAbsoluteGravity(gravity, getLayoutDirection()) & Gravity.HORIZONTAL_GRAVITY_MASK;
        return edge == Gravity.LEFT || edge == Gravity.RIGHT ? edge : 0;
    }

    private View findDrawer(int gravity) {
        int edge = Gravity.getAbsoluteGravity(gravity, getLayoutDirection()) & Gravity.HORIZONTAL_GRAVITY_MASK;
        for (int k = 0; k < getChildCount(); k++) {
            View child = getChildAt(k);
            if (edgeOf(child) == edge) {
                return child;
            }
        }
        return null;
    }

    public void openDrawer(View drawerView) {
        if (openDrawers.add(drawerView)) {
            changed(drawerView, true);
        }
    }

    public void closeDrawer(View drawerView) {
        if (openDrawers.remove(drawerView)) {
            changed(drawerView, false);
        }
    }

    public boolean isDrawerOpen(View drawerView) {
        return openDrawers.contains(drawerView);
    }

    public void openDrawer(int gravity) {
        View drawer = findDrawer(gravity);
        // A gravity with no matching drawer is ignored here, while the support library's
        // openDrawer and closeDrawer throw IllegalArgumentException.
        if (drawer != null) {
            openDrawer(drawer);
        }
    }

    public void closeDrawer(int gravity) {
        View drawer = findDrawer(gravity);
        if (drawer != null) {
            closeDrawer(drawer);
        }
    }

    public boolean isDrawerOpen(int gravity) {
        View drawer = findDrawer(gravity);
        return drawer != null && isDrawerOpen(drawer);
    }

    /**
     * The listener gets the whole change at once in this stub: the slide offset jumps straight to
     * 1 or 0, opened or closed fires inside the open or close call, and only state 0 (idle) is
     * reported. The support library instead animates the drawer, reports slide offsets along the
     * way and dragging or settling states, and calls opened or closed only once it settles.
     */
    private void changed(View drawerView, boolean open) {
        requestLayout();
        invalidate();
        if (listener != null) {
            listener.onDrawerSlide(drawerView, open ? 1f : 0f);
            if (open) {
                listener.onDrawerOpened(drawerView);
            } else {
                listener.onDrawerClosed(drawerView);
            }
            listener.onDrawerStateChanged(0);
        }
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        for (int k = 0; k < getChildCount(); k++) {
            View child = getChildAt(k);
            int edge = edgeOf(child);
            if (edge != 0 && !openDrawers.contains(child)) {
                child.offsetLeftAndRight(edge == Gravity.LEFT ? -child.getRight() : right - left - child.getLeft());
            }
        }
    }

    @Override
    protected boolean drawChild(Canvas canvas, View child, long drawingTime) {
        if (openDrawers.contains(child)) {
            canvas.drawColor(0x99000000);
        }
        return super.drawChild(canvas, child, drawingTime);
    }

    private boolean onContent(MotionEvent ev) {
        for (View drawer : openDrawers) {
            if (ev.getX() >= drawer.getLeft() && ev.getX() < drawer.getRight()) {
                return false;
            }
        }
        return !openDrawers.isEmpty();
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        return ev.getActionMasked() == MotionEvent.ACTION_DOWN && onContent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (ev.getActionMasked() == MotionEvent.ACTION_UP) {
            for (View drawer : openDrawers.toArray(new View[0])) {
                closeDrawer(drawer);
            }
        }
        return !openDrawers.isEmpty() || ev.getActionMasked() == MotionEvent.ACTION_UP;
    }
}
