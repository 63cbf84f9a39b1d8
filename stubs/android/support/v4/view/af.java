// Stand-in for the support library's PagerTitleStrip (obfuscated android.support.v4.view.af): a
// small working view, placed inside a ViewPager, whose children 0, 1 and 2 show the titles
// (adapter.b(int)) of the previous, current and next page. Ends get empty text.
package android.support.v4.view;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.support.v4.app.al;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.LinearLayout;
import android.widget.TextView;

public class af extends LinearLayout {

    private final TextView[] titles = new TextView[3];

    public af(Context context) {
        this(context, null);
    }

    public af(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        TypedArray values = context.obtainStyledAttributes(attrs, new int[] { android.R.attr.textColor });
        ColorStateList color = values.getColorStateList(0);
        values.recycle();
        int[] gravities = { Gravity.START, Gravity.CENTER_HORIZONTAL, Gravity.END };
        for (int k = 0; k < 3; k++) {
            TextView title = new TextView(context);
            title.setSingleLine();
            title.setEllipsize(TextUtils.TruncateAt.END);
            // All three titles keep full opacity here, while the library dims the side titles
            // (non-primary alpha, 0.6 by default).
            title.setGravity(gravities[k] | Gravity.CENTER_VERTICAL);
            if (color != null) {
                title.setTextColor(color);
            }
            titles[k] = title;
            addView(title, k == 1 ? new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT)
                    : new LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f));
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        ViewParent parent = getParent();
        // A parent that is not a ViewPager is skipped quietly in this stub, unlike the support
        // library's PagerTitleStrip, which throws IllegalStateException when attached outside a
        // ViewPager.
        if (parent instanceof ViewPager) {
            ((ViewPager) parent).setTitleStrip(this);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        ViewParent parent = getParent();
        if (parent instanceof ViewPager) {
            ((ViewPager) parent).setTitleStrip(null);
        }
        super.onDetachedFromWindow();
    }

    void update(al adapter, int current) {
        int count = adapter == null ? 0 : adapter.c();
        for (int k = 0; k < 3; k++) {
            int position = current - 1 + k;
            CharSequence text = position >= 0 && position < count ? adapter.b(position) : null;
            titles[k].setText(text == null ? "" : text);
        }
    }
}
