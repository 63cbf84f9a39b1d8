// Stand-in for the support library's ViewPager.PageTransformer (obfuscated
// android.support.v4.view.ch).
package android.support.v4.view;

import android.view.View;

public interface ch {

    /** transformPage: position 0 is the current page, -1 one page left, 1 one page right. */
    void a(View page, float position);
}
