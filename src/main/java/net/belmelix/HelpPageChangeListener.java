package net.belmelix;

final class HelpPageChangeListener
  implements android.support.v4.view.cg
{
  final HelpFragment helpFragment;

  HelpPageChangeListener(HelpFragment paramHelpFragment)
  {
    this.helpFragment = paramHelpFragment;
  }

  /**
   * Forwards the page index to trackPage, and the other two callbacks do nothing.
   */
  public final void a(int paramInt)
  {
    this.helpFragment.trackPage(paramInt);
  }

  public final void a(int paramInt1, float paramFloat)
  {
  }

  public final void b(int paramInt)
  {
  }
}
