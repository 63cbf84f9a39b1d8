/*
 * Button that, when inflated from XML, reads a font name and style from the Fonts attributes and
 * applies the matching typeface from the shared font registry. Built in code without attributes,
 * it keeps the platform font.
 */
package net.belmelix.ui;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.Button;

import net.belmelix.Styleables;

public class BelmelixButton extends Button {

    public BelmelixButton(Context context) {
        super(context);
    }

    public BelmelixButton(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        applyFont(context, attrs);
    }

    public BelmelixButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        applyFont(context, attrs);
    }

    /**
     * Index 1 holds the font name and index 0 the style, which defaults to 0. A null name makes
     * the registry use its first family, and a null result leaves the current typeface.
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
}
