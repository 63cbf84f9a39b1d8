package net.belmelix;

import android.app.AlertDialog;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Html;
import android.text.format.DateFormat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import java.util.Date;

import net.belmelix.ui.BelmelixURLImageView;

/**
 * Badge grid backed by AppState.badges. Tapping a badge opens a detail dialog, and tapping the
 * dialog's image closes it.
 */
public final class BadgesFragment extends Fragment
  implements View.OnClickListener, AdapterView.OnItemClickListener
{
  private AlertDialog dialog = null;
  private BadgeListAdapter adapter = null;

  public final View a(LayoutInflater paramLayoutInflater, ViewGroup paramViewGroup, Bundle paramBundle)
  {
    return paramLayoutInflater.inflate(R.layout.badges, paramViewGroup, false);
  }

  /**
   * Registers with MainActivity under slot 4. j() clears the same slot with null.
   */
  public final void a(View paramView, Bundle paramBundle)
  {
    super.a(paramView, paramBundle);
    ((MainActivity)this.u).setFragment(4, this);
    ((AdapterView)this.J.findViewById(R.id.gridBadges)).setOnItemClickListener(this);
    refreshBadges();
    // The badges come with the user's info; asked again here, as the account screen does.
    MainActivity localMainActivity = (MainActivity)this.u;
    if (localMainActivity.service != null)
      localMainActivity.service.scanner.enqueue(new EmptyRequest(localMainActivity.service.scanner), false);
  }

  public final void g()
  {
    super.g();
    MainApp application = (MainApp)this.u.getApplication();
    int trackerId = IdConstants.DEFAULT_ID;
    com.google.android.gms.b.o tracker = application.getTracker();
    tracker.a("&cd", "Badges");
    tracker.a(new com.google.android.gms.b.l().a());
  }

  public final void j()
  {
    this.adapter = null;
    ((MainActivity)this.u).setFragment(4, null);
    super.j();
  }

  public final void k()
  {
    if (this.dialog != null)
    {
      this.dialog.dismiss();
      this.dialog = null;
    }
    super.k();
  }

  public final void onClick(View paramView)
  {
    if (this.dialog != null)
    {
      this.dialog.dismiss();
      this.dialog = null;
    }
  }

  public final void onItemClick(AdapterView<?> paramAdapterView, View paramView, int paramInt, long paramLong)
  {
    // Assumes the grid position equals the index in AppState.badges.
    Reward localReward = (Reward)AppState.badges.valueAt(paramInt);
    View localView = LayoutInflater.from(paramView.getContext()).inflate(R.layout.badge_info, null);
    BelmelixURLImageView localBelmelixURLImageView = (BelmelixURLImageView)localView.findViewById(R.id.badgeImage);
    // A count of 0 means the badge is not owned, so image 0 is shown instead of the badge id.
    ImageLoader.showBadge(localBelmelixURLImageView, localReward.count == 0 ? 0 : localReward.id, (byte)2);
    localBelmelixURLImageView.setOnClickListener(this);
    ((TextView)localView.findViewById(R.id.txtDescription)).setText(Html.fromHtml(localReward.description));
    ((TextView)localView.findViewById(R.id.badgeName)).setText(localReward.name);
    TextView localTextView = (TextView)localView.findViewById(R.id.txtReceived);
    // A nonzero count is seconds since the epoch, and Date needs milliseconds. The 1000L keeps the
    // product in long: count 3,000,000 gives 3,000,000,000 ms, beyond int.
    if (localReward.count != 0)
      localTextView.setText(Html.fromHtml(String.format("Received on <b><font color=\"#008000\">%s</font></b>", new Object[] { DateFormat.getLongDateFormat(paramView.getContext()).format(new Date(1000L * localReward.count)) })));
    else
      localTextView.setText(Html.fromHtml("<font color=\"#ff0000\">You don't own this badge yet :(</font>"));
    // The dialog is kept so both onClick and k() can dismiss it.
    this.dialog = new AlertDialog.Builder(this.u).setView(localView).create();
    this.dialog.show();
  }

  public final void refreshBadges()
  {
    // Does nothing while J or AppState.badges is null. The adapter is created once and afterwards
    // only notified.
    if ((this.J != null) && (AppState.badges != null))
    {
      AdapterView localAdapterView = (AdapterView)this.J.findViewById(R.id.gridBadges);
      if (this.adapter == null)
      {
        this.adapter = new BadgeListAdapter(this.u);
        localAdapterView.setAdapter(this.adapter);
      }
      else
      {
        this.adapter.notifyDataSetChanged();
      }
    }
  }
}
