/*
 * Shows two swipeable pages, all merchants and nearby merchants, built by HomePagerAdapter. It
 * records which page is visible on the application's tracker through HomePageChangeListener. While
 * its view exists the fragment is registered with MainActivity under 7, and j removes that
 * registration.
 */
package net.belmelix;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public final class HomeFragment extends Fragment
{
  ViewPager pager = null;

  /**
   * Only page 0 is named "Merchants home"; every other position is reported as "Nearest
   * merchants".
   */
  final void trackPage(int page)
  {
    MainApp application = (MainApp)this.u.getApplication();
    com.google.android.gms.b.o tracker = application.getTracker();
    tracker.a("&cd", page == 0 ? "Merchants home" : "Nearest merchants");
    tracker.a(new com.google.android.gms.b.l().a());
  }

  public final View a(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
  {
    return inflater.inflate(R.layout.frag_home, container, false);
  }

  public final void a(View view, Bundle savedInstanceState)
  {
    super.a(view, savedInstanceState);
    ((MainActivity)this.u).setFragment(7, this);
    HomePagerAdapter adapter = new HomePagerAdapter(a());
    this.pager = ((ViewPager)this.J.findViewById(R.id.pager));
    this.pager.setAdapter(adapter);
    this.pager.setOnPageChangeListener(new HomePageChangeListener(this));
    // Page 0 is reported here because setting the adapter does not pass through the change
    // listener.
    trackPage(0);
  }

  public final void j()
  {
    ((MainActivity)this.u).setFragment(7, null);
    super.j();
  }
}
