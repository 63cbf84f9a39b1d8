/*
 * Title strip that restyles its first three children each time it is attached to a window. They
 * get padding from a dimension resource, the registry's opensans typeface and a faint shadow, and
 * the middle child also gets a background. The first and third children, when they are text views,
 * get watchers that show a previous or next arrow only while they hold text. Each attach replaces
 * the old watchers, so every view holds one watcher.
 */
package net.belmelix.ui;

import android.content.Context;
import android.graphics.Typeface;
import android.support.v4.view.af;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import net.belmelix.R;

public class CustomTitleStrip extends af {

    /**
     * Kept so the next attach can remove this watcher before adding a new one.
     */
    private PreviousIconWatcher previousWatcher;
    private NextIconWatcher nextWatcher;

    public CustomTitleStrip(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CustomTitleStrip(Context context) {
        super(context);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();

        View previous = getChildAt(0);
        if (null != previous) {
            // For example, if the dimension is 4 px, the side views get 4 px on every side with 8
            // px before the icon, and the middle view gets 12 px left and right.
            int padding = getResources().getDimensionPixelSize( R.dimen.title_strip_text_padding );

            if (previous instanceof TextView) {
                TextView previousView = ((TextView)previous);
                previousView.setCompoundDrawablePadding(padding * 2);
                previousView.setTypeface(FontRegistryHolder.getRegistry().findTypeface("opensans", Typeface.NORMAL));

                // Radius 2, shifted 2 px down, in black with a low alpha.
                previousView.setShadowLayer( 2, 0f, 2f, 0x1f000000);

                // The watcher adds or removes the arrow icon as the title text changes. The one
                // added at an earlier attach is removed first.
                previousView.removeTextChangedListener(previousWatcher);
                // Reacts only to later text changes, not to the text present at attach.
                previousWatcher = new PreviousIconWatcher(this, previousView);
                previousView.addTextChangedListener(previousWatcher);
            }
            previous.setPadding(
                    padding,
                    padding,
                    padding,
                    padding
            );
            // This child must be a TextView, or the casts below throw.
            View currentView = getChildAt(1);
            if (null != currentView) {
                currentView.setBackground(getResources().getDrawable(R.drawable.title_back_current ));

                currentView.setPadding(
                        padding * 3,
                        padding,
                        padding * 3,
                        padding
                );
                ((TextView)currentView).setTypeface(FontRegistryHolder.getRegistry().findTypeface("opensans", Typeface.NORMAL));

                ((TextView)currentView).setShadowLayer( 2, 0f, 2f, 0x1f000000);
            }
            // Unlike the first child, this one gets its padding before the type check.
            View next = getChildAt(2);
            if (null != next) {
                next.setPadding(
                        padding,
                        padding,
                        padding,
                        padding
                );
                if (next instanceof TextView) {
                    TextView nextView = ((TextView)next);
                    nextView.setCompoundDrawablePadding(padding * 2);
                    nextView.setTypeface(FontRegistryHolder.getRegistry().findTypeface("opensans", Typeface.NORMAL));
                    nextView.setShadowLayer( 2, 0f, 2f, 0x1f000000);
                    nextView.removeTextChangedListener(nextWatcher);
                    nextWatcher = new NextIconWatcher(this, nextView);
                    nextView.addTextChangedListener(nextWatcher);
                }
            }
        }
        // Applied even when the strip has no children.
        setGravity( Gravity.CENTER_VERTICAL );
    }
}
