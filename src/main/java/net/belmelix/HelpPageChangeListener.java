/*
 * Passes each position given to a(int) on to HelpFragment.trackPage; the other two callbacks are
 * left empty.
 */
package net.belmelix;

final class HelpPageChangeListener
  implements android.support.v4.view.cg
{
  final HelpFragment helpFragment;

  HelpPageChangeListener(HelpFragment fragment)
  {
    this.helpFragment = fragment;
  }

  public final void a(int position)
  {
    this.helpFragment.trackPage(position);
  }

  public final void a(int position, float positionOffset)
  {
  }

  public final void b(int state)
  {
  }
}
