// Stand-in for the support library's ViewPager (android.support.v4.view.ViewPager): a small working
// view that shows one page at a time from its adapter (al), keeps the pages next to the current one
// ready, changes page by a horizontal swipe or setCurrentItem, and reports selection and scrolling
// to its listener (cg). A title strip (af) child is laid out above (or, with bottom gravity, below)
// the pages. Field a is the page transformer (ch) and field b the drawing order (1 forward, 2 reverse).
// The current item is kept in the view's saved state, so a rebuilt view (a fragment's view back from
// the back stack) opens at the page it was left on, once it has its adapter.
package android.support.v4.view;

import android.content.Context;
import android.database.DataSetObserver;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.app.al;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class ViewPager extends FrameLayout {

    /** The page transformer. */
    public ch a;
    /** The drawing order of the pages: 1 forward, 2 reverse. */
    public int b;

    private al adapter;
    private cg listener;
    private af titleStrip;
    private int current;
    private int restoredItem = -1;
    private final SparseArray<Object> items = new SparseArray<Object>();
    private final DataSetObserver observer = new DataSetObserver() {
        @Override
        public void onChanged() {
            // Pages already made are kept by position, and only those now out of range are given
            // back; the support ViewPager asks the adapter's getItemPosition about each page to
            // decide which to rebuild.
            int count = adapter.c();
            if (current >= count) {
                current = Math.max(0, count - 1);
            }
            b();
            updateTitles();
        }
    };
    private final int touchSlop;
    private float downX;
    private float downY;
    private float lastX;
    private boolean dragging;
    private int[] drawingOrder;

    public ViewPager(Context context) {
        this(context, null);
    }

    public ViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void setAdapter(al newAdapter) {
        if (adapter != null) {
            adapter.a.unregisterObserver(observer);
            destroyItems();
        }
        adapter = newAdapter;
        current = 0;
        scrollTo(0, 0);
        if (adapter != null) {
            adapter.a.registerObserver(observer);
            b();
        }
        updateTitles();
        if (adapter != null && restoredItem >= 0) {
            setCurrentItem(restoredItem);
            restoredItem = -1;
        }
    }

    public al getAdapter() {
        return adapter;
    }

    public void setOnPageChangeListener(cg pageListener) {
        listener = pageListener;
    }

    public int getCurrentItem() {
        return current;
    }

    public void setCurrentItem(int item) {
        if (adapter == null || adapter.c() == 0) {
            return;
        }
        item = Math.max(0, Math.min(item, adapter.c() - 1));
        boolean selected = item != current;
        current = item;
        b();
        // The page changes in one jump, while the support ViewPager scrolls smoothly to it once it
        // has been laid out.
        scrollTo(current * pageWidth(), 0);
        if (selected && listener != null) {
            listener.a(item);
        }
        updateTitles();
    }

    /** populate: keeps the current page and its neighbours, gives the others back. */
    public void b() {
        if (adapter == null) {
            return;
        }
        int count = adapter.c();
        int first = Math.max(0, current - 1);
        int last = Math.min(count - 1, current + 1);
        for (int k = items.size() - 1; k >= 0; k--) {
            int position = items.keyAt(k);
            if (position < first || position > last) {
                adapter.a(this, position, items.valueAt(k));
                items.removeAt(k);
            }
        }
        for (int position = first; position <= last; position++) {
            if (items.indexOfKey(position) < 0) {
                items.put(position, adapter.instantiateItem(this, position));
            }
        }
        adapter.finishUpdate(this);
        requestLayout();
    }

    public void setChildrenDrawingOrderEnabledCompat(boolean enable) {
        setChildrenDrawingOrderEnabled(enable);
    }

    void setTitleStrip(af strip) {
        titleStrip = strip;
        updateTitles();
    }

    private void updateTitles() {
        if (titleStrip != null) {
            titleStrip.update(adapter, current);
        }
    }

    private void destroyItems() {
        for (int k = 0; k < items.size(); k++) {
            adapter.a(this, items.keyAt(k), items.valueAt(k));
        }
        items.clear();
        adapter.finishUpdate(this);
    }

    private int positionOf(View child) {
        if (adapter != null) {
            for (int k = 0; k < items.size(); k++) {
                if (adapter.isViewFromObject(child, items.valueAt(k))) {
                    return items.keyAt(k);
                }
            }
        }
        return -1;
    }

    private int pageWidth() {
        return getWidth() - getPaddingLeft() - getPaddingRight();
    }

    @Override
    protected Parcelable onSaveInstanceState() {
        // Only the page index is saved; the support ViewPager also saves the adapter's own state
        // and hands it back on restore.
        Bundle state = new Bundle();
        state.putParcelable("super", super.onSaveInstanceState());
        state.putInt("position", current);
        return state;
    }

    @Override
    protected void onRestoreInstanceState(Parcelable state) {
        Bundle saved = (Bundle) state;
        super.onRestoreInstanceState(saved.getParcelable("super"));
        if (adapter != null) {
            setCurrentItem(saved.getInt("position"));
        } else {
            restoredItem = saved.getInt("position");
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (adapter != null && items.size() == 0) {
            b();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        // The pages' fragments leave with the pager, so a rebuilt pager starts from new ones.
        if (adapter != null) {
            // The support ViewPager keeps its pages across a detach.
            destroyItems();
        }
        super.onDetachedFromWindow();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        setMeasuredDimension(getDefaultSize(0, widthMeasureSpec), getDefaultSize(0, heightMeasureSpec));
        int width = getMeasuredWidth() - getPaddingLeft() - getPaddingRight();
        int height = getMeasuredHeight() - getPaddingTop() - getPaddingBottom();
        int widthSpec = MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY);
        for (int k = 0; k < getChildCount(); k++) {
            View child = getChildAt(k);
            if (child instanceof af && child.getVisibility() != GONE) {
                child.measure(widthSpec, MeasureSpec.makeMeasureSpec(height, MeasureSpec.AT_MOST));
                height -= child.getMeasuredHeight();
            }
        }
        int heightSpec = MeasureSpec.makeMeasureSpec(Math.max(0, height), MeasureSpec.EXACTLY);
        for (int k = 0; k < getChildCount(); k++) {
            View child = getChildAt(k);
            if (!(child instanceof af)) {
                child.measure(widthSpec, heightSpec);
            }
        }
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        int width = right - left - getPaddingLeft() - getPaddingRight();
        if (!dragging) {
            scrollTo(current * width, 0);
        }
        int pagesTop = getPaddingTop();
        int pagesBottom = bottom - top - getPaddingBottom();
        for (int k = 0; k < getChildCount(); k++) {
            View child = getChildAt(k);
            if (child instanceof af && child.getVisibility() != GONE) {
                int height = child.getMeasuredHeight();
                int x = getScrollX() + getPaddingLeft();
                int gravity = ((LayoutParams) child.getLayoutParams()).gravity & Gravity.VERTICAL_GRAVITY_MASK;
                if (gravity == Gravity.BOTTOM) {
                    child.layout(x, pagesBottom - height, x + width, pagesBottom);
                    pagesBottom -= height;
                } else {
                    child.layout(x, pagesTop, x + width, pagesTop + height);
                    pagesTop += height;
                }
            }
        }
        for (int k = 0; k < getChildCount(); k++) {
            View child = getChildAt(k);
            if (!(child instanceof af)) {
                int position = positionOf(child);
                if (position >= 0) {
                    int x = getPaddingLeft() + position * width;
                    child.layout(x, pagesTop, x + width, pagesBottom);
                } else {
                    child.layout(0, 0, 0, 0);
                }
            }
        }
        transformPages();
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        for (int k = 0; k < getChildCount(); k++) {
            View child = getChildAt(k);
            if (child instanceof af) {
                child.offsetLeftAndRight(l - oldl);
            }
        }
        int width = pageWidth();
        if (width > 0 && listener != null) {
            listener.a(l / width, (l % width) / (float) width);
        }
        transformPages();
    }

    private void transformPages() {
        int width = pageWidth();
        if (a == null || width <= 0) {
            return;
        }
        for (int k = 0; k < getChildCount(); k++) {
            View child = getChildAt(k);
            if (!(child instanceof af) && positionOf(child) >= 0) {
                a.a(child, (child.getLeft() - getPaddingLeft() - getScrollX()) / (float) width);
            }
        }
    }

    @Override
    protected int getChildDrawingOrder(int childCount, int i) {
        if (i == 0 || drawingOrder == null || drawingOrder.length != childCount) {
            List<long[]> order = new ArrayList<long[]>();
            for (int k = 0; k < childCount; k++) {
                View child = getChildAt(k);
                long position = child instanceof af ? Integer.MAX_VALUE : positionOf(child);
                order.add(new long[] { b == 2 && !(child instanceof af) ? -position : position, k });
            }
            Collections.sort(order, (x, y) -> Long.compare(x[0], y[0]));
            drawingOrder = new int[childCount];
            for (int k = 0; k < childCount; k++) {
                drawingOrder[k] = (int) order.get(k)[1];
            }
        }
        return drawingOrder[i];
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = lastX = ev.getX();
                downY = ev.getY();
                dragging = false;
                break;
            case MotionEvent.ACTION_MOVE:
                startDragIfMoved(ev);
                break;
            default:
                break;
        }
        return dragging;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (adapter == null || adapter.c() == 0) {
            return false;
        }
        int width = pageWidth();
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = lastX = ev.getX();
                downY = ev.getY();
                return true;
            case MotionEvent.ACTION_MOVE:
                startDragIfMoved(ev);
                if (dragging) {
                    int x = getScrollX() + (int) (lastX - ev.getX());
                    // The scroll stops at the first and last page without the edge glow that the
                    // support ViewPager draws there.
                    scrollTo(Math.max(0, Math.min(x, (adapter.c() - 1) * width)), 0);
                    lastX = ev.getX();
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (dragging) {
                    dragging = false;
                    float moved = ev.getX() - downX;
                    int target = current;
                    // Only the finger's travel picks the page: at 400 px wide, a 100 px move to
                    // the left goes to the next page and a 99 px move stays. The support ViewPager
                    // also weighs fling velocity.
                    if (moved <= -width / 4f) {
                        target++;
                    } else if (moved >= width / 4f) {
                        target--;
                    }
                    setCurrentItem(target);
                    // The view lands on the page at once, with none of the animated settle that
                    // the support ViewPager runs after a release.
                    scrollTo(current * width, 0);
                    if (listener != null) {
                        listener.b(0);
                    }
                }
                return true;
            default:
                return true;
        }
    }

    private void startDragIfMoved(MotionEvent ev) {
        float dx = ev.getX() - downX;
        // A drag starts even over a child that could scroll sideways itself; the support ViewPager
        // leaves such a move to that child.
        if (!dragging && Math.abs(dx) > touchSlop && Math.abs(dx) > Math.abs(ev.getY() - downY)) {
            dragging = true;
            lastX = ev.getX();
            if (getParent() != null) {
                getParent().requestDisallowInterceptTouchEvent(true);
            }
            if (listener != null) {
                listener.b(1);
            }
        }
    }
}
