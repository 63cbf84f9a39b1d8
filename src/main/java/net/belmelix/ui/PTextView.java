/*
 * Text view that applies the registry typeface named by its Fonts attributes. It also keeps touch
 * handling from failing when a touch asks the platform to start an activity that nothing can
 * handle.
 */
package net.belmelix.ui;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.TextView;

import net.belmelix.Styleables;

public class PTextView extends TextView {

    public PTextView(Context context) {
        super(context);
    }

    public PTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        applyFont(context, attrs);
    }

    public PTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        applyFont(context, attrs);
    }

    /**
     * Index 1 is the name and index 0 the style, which defaults to 0. A null typeface keeps the
     * current one.
     */
    private void applyFont(Context context, AttributeSet attrs) {
        TypedArray a = context.obtainStyledAttributes(attrs, Styleables.Fonts);
        String fontName = a.getString(1);
        int fontStyle = a.getInt(0, 0);
        a.recycle();
        Typeface typeface = FontRegistryHolder.getRegistry().findTypeface( fontName, fontStyle );
        if (null != typeface)
            setTypeface( typeface );
    }
    
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // After a swallowed exception the touch is reported as not handled.
        boolean result = false;
        // Ignore taps on links that no activity can open
        try {
            result = super.onTouchEvent(event);
        } catch (ActivityNotFoundException e) {}
        return result;
    }
}
