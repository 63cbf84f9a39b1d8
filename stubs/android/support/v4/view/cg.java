// Stand-in for the support library's ViewPager.OnPageChangeListener (obfuscated
// android.support.v4.view.cg), in the two-argument scroll form the app implements.
package android.support.v4.view;

public interface cg {

    /** onPageSelected */
    void a(int position);

    /** onPageScrolled: the page at the left edge and how far (0..1) the next one has come in. */
    void a(int position, float positionOffset);

    /** onPageScrollStateChanged: 0 idle, 1 dragging. */
    void b(int state);
}
