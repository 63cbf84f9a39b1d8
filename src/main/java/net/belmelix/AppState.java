/*
 * Holds static state shared across the app; reset replaces only userInfo, while badges and counter
 * keep their values.
 */
package net.belmelix;

import android.util.SparseArray;

public final class AppState
{
    public static UserInfo userInfo = new UserInfo();

    public static SparseArray<Reward> badges = null;
    public static int counter = 0;

    public static void reset()
    {
        userInfo = new UserInfo();
    }
}
