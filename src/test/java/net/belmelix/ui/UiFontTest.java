/*
 * Checks the font registry and the custom views that read it. Faces are looked up by family name
 * and style. Inflated layouts and a span must end up with the very instances the registry returns,
 * and a lookup that finds nothing leaves a view with the default face a plain TextView has.
 */
package net.belmelix.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import android.app.Application;
import android.graphics.Typeface;
import android.text.TextPaint;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import net.belmelix.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class UiFontTest {

    /** The app loads the Open Sans copies at start; the layouts' custom views take them by name. */
    @Test
    public void customViewsTakeTheirFontsFromTheRegistry() {
        Application app = RuntimeEnvironment.getApplication();
        FontRegistry registry = FontRegistryHolder.getRegistry();
        Typeface regular = registry.findTypeface("opensans", 0);
        // Typeface.NORMAL is 0, so both lookups use the same style and differ only by family.
        Typeface extraBold = registry.findTypeface("opensans-extrabold", Typeface.NORMAL);
        assertNotNull(regular);
        assertNotNull(extraBold);
        // The two instances must differ, or the identity checks below could not tell the families
        // apart.
        assertNotSame(regular, extraBold);

        View form = LayoutInflater.from(app).inflate(R.layout.signup_fragment, null);
        // assertSame checks identity, so the views must hold the registry's own objects, not equal
        // copies.
        assertSame(regular, ((TextView) form.findViewById(R.id.enterEmail)).getTypeface());
        assertSame(regular, ((TextView) form.findViewById(R.id.buttonSignup)).getTypeface());
        assertSame(regular, ((TextView) form.findViewById(R.id.txtViewSignIn)).getTypeface());
        View header = LayoutInflater.from(app).inflate(R.layout.merchant_header, null);
        assertSame(extraBold, ((TextView) header.findViewById(R.id.txtNew)).getTypeface());

        TextPaint paint = new TextPaint();
        // updateMeasureState is the span's hook for text measurement, and it has to put the span's
        // face on the paint.
        new CustomTypefaceSpan(extraBold).updateMeasureState(paint);
        assertSame(extraBold, paint.getTypeface());
    }

    /** Style -1 means 0, a style no family has finds nothing, and the view then keeps its face. */
    @Test
    public void lookupsWithoutAMatchLeaveTheDefault() {
        Application app = RuntimeEnvironment.getApplication();
        FontRegistry registry = FontRegistryHolder.getRegistry();
        assertSame(registry.findTypeface("opensans", 0), registry.findTypeface("opensans", -1));
        assertNull(registry.findTypeface("opensans", Typeface.BOLD));
        assertNull(registry.findTypeface("serif", 0));

        // A TextView built with no attributes gives the default face to compare against.
        Typeface plain = new TextView(app).getTypeface();
        PTextView bold = new PTextView(app, Robolectric.buildAttributeSet()
                .addAttribute(R.attr.fontName, "opensans").addAttribute(R.attr.fontStyle, "bold").build());
        assertEquals(plain, bold.getTypeface());
        // The registry has no bold opensans, so the view must neither change its face nor fall
        // back to the regular one.
        assertNotEquals(registry.findTypeface("opensans", 0), bold.getTypeface());
    }
}
