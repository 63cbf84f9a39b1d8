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
   * Page 0 is reported as "Merchants home" and any other page as "Nearest merchants".
   */
  final void trackPage(int paramInt)
  {
    MainApp application = (MainApp)this.u.getApplication();
    int trackerId = IdConstants.DEFAULT_ID;
    com.google.android.gms.b.o tracker = application.getTracker();
    tracker.a("&cd", paramInt == 0 ? "Merchants home" : "Nearest merchants");
    tracker.a(new com.google.android.gms.b.l().a());
  }

  public final View a(LayoutInflater paramLayoutInflater, ViewGroup paramViewGroup, Bundle paramBundle)
  {
    return paramLayoutInflater.inflate(R.layout.frag_home, paramViewGroup, false);
  }

  /**
   * Registers with MainActivity under slot 7. j() clears the same slot with null.
   */
  public final void a(View paramView, Bundle paramBundle)
  {
    super.a(paramView, paramBundle);
    ((MainActivity)this.u).setFragment(7, this);
    HomePagerAdapter localHomePagerAdapter = new HomePagerAdapter(a());
    this.pager = ((ViewPager)this.J.findViewById(R.id.pager));
    this.pager.setAdapter(localHomePagerAdapter);
    this.pager.setOnPageChangeListener(new HomePageChangeListener(this));
    // Page 0 is reported here, when the pager is set up.
    trackPage(0);
  }

  public final void j()
  {
    ((MainActivity)this.u).setFragment(7, null);
    super.j();
  }
}
