/*
 * Supplies seven HelpItemFragment pages. Each page is created with its position stored as the
 * "item" argument, which picks that page's image.
 */
package net.belmelix;

import android.os.Bundle;
import android.support.v4.app.Fragment;

final class HelpPagerAdapter extends android.support.v4.app.al
{
  public final int c()
  {
    return 7;
  }

  public HelpPagerAdapter(android.support.v4.app.ac fragmentManager)
  {
    super(fragmentManager);
  }

  public final Fragment a(int position)
  {
    Fragment fragment = new HelpItemFragment();
    Bundle args = new Bundle();
    args.putInt("item", position);
    fragment.a(args);
    return fragment;
  }
}
