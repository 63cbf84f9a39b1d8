/*
 * Shows the help screens in a ViewPager fed by HelpPagerAdapter and reports each viewed page to
 * the application's tracker. HelpPageChangeListener calls trackPage with each position it
 * receives. The first page is reported directly once setup finishes.
 */
package net.belmelix;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public final class HelpFragment extends Fragment
{
  private ViewPager pager = null;

  /**
   * Pages are reported one-based, so position 0 is sent as "Page 1" under "&dp", along with the
   * screen name "Help" under "&cd".
   */
  final void trackPage(int page)
  {
    MainApp application = (MainApp)this.u.getApplication();
    com.google.android.gms.b.o tracker = application.getTracker();
    tracker.a("&cd", "Help");
    tracker.a("&dp", "Page " + (page + 1));
    tracker.a(new com.google.android.gms.b.l().a());
  }

  public final View a(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
  {
    return inflater.inflate(R.layout.frag_help, container, false);
  }

  public final void a(View view, Bundle savedInstanceState)
  {
    super.a(view, savedInstanceState);
    HelpPagerAdapter adapter = new HelpPagerAdapter(a());
    this.pager = ((ViewPager)this.J.findViewById(R.id.pager));
    this.pager.setAdapter(adapter);
    this.pager.setOnPageChangeListener(new HelpPageChangeListener(this));
    // Page 0 is reported here because setting the adapter does not pass through the change
    // listener.
    trackPage(0);
  }
}
