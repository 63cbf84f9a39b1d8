package net.belmelix;

final class HomePageChangeListener
  implements android.support.v4.view.cg
{
  final HomeFragment homeFragment;

  HomePageChangeListener(HomeFragment paramHomeFragment)
  {
    this.homeFragment = paramHomeFragment;
  }

  /**
   * Forwards the page index to trackPage, and the other callbacks do nothing.
   */
  public final void a(int paramInt)
  {
    this.homeFragment.trackPage(paramInt);
  }

  public final void a(int paramInt1, float paramFloat)
  {
  }

  public final void b(int paramInt)
  {
  }
}
