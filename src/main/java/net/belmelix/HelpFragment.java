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
   * Pages are reported 1-based: index 0 is sent as "Page 1".
   */
  final void trackPage(int paramInt)
  {
    MainApp application = (MainApp)this.u.getApplication();
    int trackerId = IdConstants.DEFAULT_ID;
    com.google.android.gms.b.o tracker = application.getTracker();
    tracker.a("&cd", "Help");
    tracker.a("&dp", "Page " + (paramInt + 1));
    tracker.a(new com.google.android.gms.b.l().a());
  }

  public final View a(LayoutInflater paramLayoutInflater, ViewGroup paramViewGroup, Bundle paramBundle)
  {
    return paramLayoutInflater.inflate(R.layout.frag_help, paramViewGroup, false);
  }

  public final void a(View paramView, Bundle paramBundle)
  {
    super.a(paramView, paramBundle);
    HelpPagerAdapter localHelpPagerAdapter = new HelpPagerAdapter(a());
    this.pager = ((ViewPager)this.J.findViewById(R.id.pager));
    this.pager.setAdapter(localHelpPagerAdapter);
    this.pager.setOnPageChangeListener(new HelpPageChangeListener(this));
    // Page 0 is reported here, when the pager is set up.
    trackPage(0);
  }
}
