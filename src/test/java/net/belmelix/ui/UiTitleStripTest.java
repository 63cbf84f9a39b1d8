/*
 * Robolectric test that attaches a CustomTitleStrip to a bare activity and treats its children 0,
 * 1 and 2 as the previous, current and next titles. It checks that the current title has the
 * registry's opensans typeface and that each outer title has its arrow only while it holds text.
 */
package net.belmelix.ui;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.widget.TextView;

import net.belmelix.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class UiTitleStripTest {

    /** Once attached, the neighbour titles show their arrow only while they have text. */
    @Test
    public void arrowsFollowTheNeighbourTitles() {
        Activity activity = Robolectric.setupActivity(Activity.class);
        CustomTitleStrip strip = new CustomTitleStrip(activity);
        activity.setContentView(strip);
        TextView previous = (TextView) strip.getChildAt(0);
        TextView current = (TextView) strip.getChildAt(1);
        TextView next = (TextView) strip.getChildAt(2);
        assertSame(FontRegistryHolder.getRegistry().findTypeface("opensans", 0), current.getTypeface());

        previous.setText("All offers");
        next.setText("Nearby");
        // getCompoundDrawables orders left, top, right, bottom, so index 0 is the previous title's
        // left arrow and index 2 is the next title's right arrow.
        Drawable[] left = previous.getCompoundDrawables();
        Drawable[] right = next.getCompoundDrawables();
        assertNotNull(left[0]);
        assertNull(left[2]);
        assertNull(right[0]);
        assertNotNull(right[2]);

        // An empty string and a null both count as no text here.
        previous.setText("");
        next.setText(null);
        assertNull(previous.getCompoundDrawables()[0]);
        assertNull(next.getCompoundDrawables()[2]);
    }
}
