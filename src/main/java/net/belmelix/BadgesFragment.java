/*
 * Shows the badge grid and, when a badge is tapped, a dialog with that badge's picture,
 * description and award date. Badge data is read from AppState.badges. refreshBadges attaches an
 * adapter on its first successful call and later only notifies it, so it can be called again
 * whenever the badge list changes. While its view exists the fragment registers itself with
 * MainActivity under 4, and j removes that registration. The open dialog is kept in a field so
 * that a tap on its image, or k, can dismiss it.
 */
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

public final class BadgesFragment extends Fragment
  implements View.OnClickListener, AdapterView.OnItemClickListener
{
  private AlertDialog dialog = null;
  private BadgeListAdapter adapter = null;

  public final View a(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
  {
    return inflater.inflate(R.layout.badges, container, false);
  }

  public final void a(View view, Bundle savedInstanceState)
  {
    super.a(view, savedInstanceState);
    ((MainActivity)this.u).setFragment(4, this);
    ((AdapterView)this.J.findViewById(R.id.gridBadges)).setOnItemClickListener(this);
    // Fills the grid at once if the badges are already loaded; otherwise the grid stays empty
    // until refreshBadges is called again.
    refreshBadges();
    // The badges come with the user's info; asked again here, as the account screen does.
    MainActivity mainActivity = (MainActivity)this.u;
    // When service is null no request is queued, and the grid shows only what AppState already
    // holds.
    if (mainActivity.service != null)
      mainActivity.service.client.enqueue(new EmptyRequest(mainActivity.service.client), false);
  }

  public final void g()
  {
    super.g();
    MainApp application = (MainApp)this.u.getApplication();
    com.google.android.gms.b.o tracker = application.getTracker();
    tracker.a("&cd", "Badges");
    tracker.a(new com.google.android.gms.b.l().a());
  }

  public final void j()
  {
    // Dropping the adapter makes a later refreshBadges create and attach a new one instead of only
    // notifying the old one.
    this.adapter = null;
    ((MainActivity)this.u).setFragment(4, null);
    super.j();
  }

  public final void k()
  {
    // Closes any open badge dialog before super.k runs.
    if (this.dialog != null)
    {
      this.dialog.dismiss();
      this.dialog = null;
    }
    super.k();
  }

  public final void onClick(View v)
  {
    // Only the badge image inside the dialog gets this listener, so tapping that image closes the
    // dialog.
    if (this.dialog != null)
    {
      this.dialog.dismiss();
      this.dialog = null;
    }
  }

  public final void onItemClick(AdapterView<?> parent, View view, int position, long id)
  {
    // The grid position is used directly as an index into AppState.badges, so the grid's order
    // must match that SparseArray's order.
    Reward badge = AppState.badges.valueAt(position);
    View dialogView = LayoutInflater.from(view.getContext()).inflate(R.layout.badge_info, null);
    BelmelixURLImageView image = (BelmelixURLImageView)dialogView.findViewById(R.id.badgeImage);
    // count doubles as the award time. Zero means the badge is not owned, and in that case image
    // id 0 is requested instead of the badge's own id.
    ImageLoader.showBadge(image, badge.count == 0 ? 0 : badge.id, (byte)2);
    image.setOnClickListener(this);
    ((TextView)dialogView.findViewById(R.id.txtDescription)).setText(Html.fromHtml(badge.description));
    ((TextView)dialogView.findViewById(R.id.badgeName)).setText(badge.name);
    TextView receivedText = (TextView)dialogView.findViewById(R.id.txtReceived);
    // count is read as seconds since the epoch. For example, 1000000000 becomes a Date of
    // 1000000000000 ms, which is then formatted with the device's long date format.
    if (badge.count != 0)
      receivedText.setText(Html.fromHtml(String.format("Received on <b><font color=\"#008000\">%s</font></b>", new Object[] { DateFormat.getLongDateFormat(view.getContext()).format(new Date(1000L * badge.count)) })));
    else
      receivedText.setText(Html.fromHtml("<font color=\"#ff0000\">You don't own this badge yet :(</font>"));
    // Stored so that onClick and k can close it.
    this.dialog = new AlertDialog.Builder(this.u).setView(dialogView).create();
    this.dialog.show();
  }

  public final void refreshBadges()
  {
    // Does nothing until both the view and the badge data exist, so whichever of the two arrives
    // later has to call this again.
    if ((this.J != null) && (AppState.badges != null))
    {
      AdapterView grid = (AdapterView)this.J.findViewById(R.id.gridBadges);
      // The first call attaches a new adapter; later calls only tell the existing adapter that its
      // data changed.
      if (this.adapter == null)
      {
        this.adapter = new BadgeListAdapter(this.u);
        grid.setAdapter(this.adapter);
      }
      else
      {
        this.adapter.notifyDataSetChanged();
      }
    }
  }
}
