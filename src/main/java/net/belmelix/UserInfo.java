/*
 * Mutable profile record held in AppState.userInfo. It defaults to gender 0, which is the "Not
 * set" spinner position, no dates, zero counts and empty badge and offer lists; AppState.reset
 * swaps in a fresh one.
 */
package net.belmelix;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public final class UserInfo
{
    public int gender = 0;
    public Date joinDate = null;
    public Date birthDate = null;

    public int loginCount = 0;
    public int visitCount = 0;
    public int offerCount = 0;
    public int badgeCount = 0;

    public String email;
    public String name;
    public String phone = null;

    public List<Integer> badgeIds = new ArrayList<Integer>();
    public List<Object> offers = new ArrayList<Object>();
}
