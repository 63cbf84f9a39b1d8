package net.belmelix;

import android.os.Bundle;
import android.support.v4.app.Fragment;

final class HelpPagerAdapter extends android.support.v4.app.al
{
  public final int c()
  {
    // Seven pages, one for each entry in HelpItemFragment.imageResIds.
    return 7;
  }

  public HelpPagerAdapter(android.support.v4.app.ac paramFragmentManager)
  {
    super(paramFragmentManager);
  }

  public final Fragment a(int paramInt)
  {
    int i = paramInt;
    Fragment localFragment = new HelpItemFragment();
    Bundle localBundle = new Bundle();
    // The page index travels to the page as the "item" argument.
    localBundle.putInt("item", i);
    localFragment.a(localBundle);
    return localFragment;
  }
}
