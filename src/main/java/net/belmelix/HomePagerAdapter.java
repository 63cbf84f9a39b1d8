package net.belmelix;

import android.support.v4.app.Fragment;

final class HomePagerAdapter extends android.support.v4.app.al
{
  public final int c()
  {
    // Two pages: merchants at 0, nearby merchants at 1.
    return 2;
  }

  public HomePagerAdapter(android.support.v4.app.ac paramFragmentManager)
  {
    super(paramFragmentManager);
  }

  public final Fragment a(int paramInt)
  {
    if (paramInt == 0)
      return new MerchantsFragment();
    return new NearMerchantsFragment();
  }

  /**
   * Page 0's title names the selected city when one is set, otherwise it reads "All offers".
   */
  public final CharSequence b(int paramInt)
  {
      String str;
      if (paramInt == 0)
      {
        String cityName = MerchantStore.getInstance().selectedCityName;
        str = cityName != null ? "All offers in " + cityName : "All offers";
      }
      else
        str = "Nearby";
      return str;
  }
}
