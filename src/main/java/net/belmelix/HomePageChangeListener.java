/*
 * Passes each position given to a(int) on to HomeFragment.trackPage; the other two callbacks are
 * left empty.
 */
package net.belmelix;

final class HomePageChangeListener
  implements android.support.v4.view.cg
{
  final HomeFragment homeFragment;

  HomePageChangeListener(HomeFragment fragment)
  {
    this.homeFragment = fragment;
  }

  public final void a(int position)
  {
    this.homeFragment.trackPage(position);
  }

  public final void a(int position, float positionOffset)
  {
  }

  public final void b(int state)
  {
  }
}
