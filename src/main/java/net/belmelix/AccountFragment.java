/*
 * Builds the account screen. onViewCreated wires the logout, share, invite and birthday buttons to
 * onClick and the gender spinner to GenderSelectListener, then requests the Facebook user through
 * UserInfoLoadCallback, which fills in the name and hands the picture to avatarCallback. It passes
 * itself with 3 to MainActivity.setFragment, and j() passes null with 3. Dialog listeners call
 * back into it: BirthdayPickListener stores the chosen date and then calls updateBirthdayLabel,
 * and LogoutClickListener calls MainActivity.logout. Profile values are read from and written to
 * the shared AppState.userInfo.
 */
package net.belmelix;

import android.app.AlertDialog;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.format.DateFormat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.DatePicker;
import android.widget.Spinner;

import java.util.Date;

public final class AccountFragment extends Fragment implements View.OnClickListener, CompoundButton.OnCheckedChangeListener
{
    /**
     * Shared with UserInfoLoadCallback, which passes it to the image load so the loaded avatar
     * reaches the ivUser image.
     */
    ImageLoadListener avatarCallback = new UserAvatarCallback(this);

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        return inflater.inflate(R.layout.user_info_fragment, container, false);
    }

    @Override
    public final void onViewCreated(View view, Bundle savedInstanceState)
    {
        super.onViewCreated(view, savedInstanceState);
        view.findViewById(R.id.btnLogout).setOnClickListener(this);

        view.findViewById(R.id.btnShare).setOnClickListener(this);
        view.findViewById(R.id.btnInvite).setOnClickListener(this);
        view.findViewById(R.id.btnSetBirthday).setOnClickListener(this);

        Spinner genderList = (Spinner) view.findViewById(R.id.spinnerGender);
        // Spinner positions 0, 1 and 2 are the gender values themselves, so
        // AppState.userInfo.gender must stay within 0..2 for the setSelection call below.
        genderList.setAdapter(new ArrayAdapter<String>(u, android.R.layout.simple_spinner_dropdown_item, new String[] { "Not set", "Male", "Female" }));
        genderList.setSelection(AppState.userInfo.gender);
        genderList.setOnItemSelectedListener(new GenderSelectListener(this));

        // Name and picture arrive later through UserInfoLoadCallback, which changes nothing when
        // the user is null or fragment.J is null.
        MainActivity.sendFacebookRequest(new UserInfoLoadCallback(this));
        ((MainActivity) u).setFragment(3, this);

        MainActivity mainActivity = (MainActivity) u;
        // The empty request is enqueued only when MainActivity has a service; otherwise this step
        // is skipped.
        if (mainActivity.service != null)
        {
            BelmelixClient client = mainActivity.service.client;
            client.enqueue(new EmptyRequest(client), false);
        }
    }

    @Override
    public final void g()
    {
        super.g();

        MainApp app = (MainApp) u.getApplication();
        com.google.android.gms.b.o tracker = app.getTracker();
        tracker.a("&cd", "Account");
        tracker.a(new com.google.android.gms.b.l().a());
    }

    /**
     * Undoes the setFragment(3, this) call made in onViewCreated before the superclass call runs.
     */
    @Override
    public final void j()
    {
        ((MainActivity) u).setFragment(3, null);
        super.j();
    }

    @Override
    public final void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
    {
    }

    @Override
    public final void onClick(View v)
    {
        switch (v.getId())
        {
            case R.id.btnSetBirthday:
                DatePicker picker = new DatePicker(u);
                picker.setCalendarViewShown(false);
                // 365 * 24 * 60 * 60 * 5 = 157,680,000 seconds, which fits in an int; multiplying
                // by 1000L gives 157,680,000,000 ms as a long, so the latest selectable date is
                // five 365-day years before now.
                picker.setMaxDate(new Date().getTime() - 365 * 24 * 60 * 60 * 5 * 1000L);
                // Date.getYear counts from 1900, and DatePicker months are zero-based like
                // Date.getMonth, so only the year is shifted. With no stored date the picker opens
                // on June 1, 1990 (month 5).
                if (AppState.userInfo.birthDate != null)
                    picker.updateDate(AppState.userInfo.birthDate.getYear() + 1900,
                        AppState.userInfo.birthDate.getMonth(), AppState.userInfo.birthDate.getDate());
                else picker.updateDate(1990, 5, 1);
                // Cancel has no listener; only Save reaches BirthdayPickListener, which reads the
                // picker passed here.
                new AlertDialog.Builder(u)
                    .setTitle("Change birth date")
                    .setIcon(android.R.drawable.ic_menu_day)
                    .setView(picker)
                    .setPositiveButton("Save", new BirthdayPickListener(this, picker))
                    .setNegativeButton("Cancel", null)
                    .show();
                break;
            case R.id.btnInvite:
                MainActivity mainActivity = (MainActivity) u;
                com.facebook.cg session = com.facebook.cg.g();
                // With a session for which a() holds, the invite dialog shows at once; otherwise
                // the static cg.a call is made with the activity and pendingInvite is set to true.
                if (session != null && session.a())
                    mainActivity.showInviteDialog();
                else
                {
                    com.facebook.cg.a(mainActivity, mainActivity);
                    mainActivity.pendingInvite = true;
                }
                break;
            case R.id.btnShare:
                ((MainActivity) u).inviteFriends();
                break;
            case R.id.btnLogout:
                // Logging out needs confirmation; only the positive button runs
                // LogoutClickListener.
                new AlertDialog.Builder(u)
                    .setTitle("Log out")
                    .setIcon(R.drawable.ic_exit)
                    .setMessage("Are you sure you want to sign out?")
                    .setPositiveButton("Log off", new LogoutClickListener(this))
                    .setNegativeButton("Cancel", null)
                    .show();
                break;
        }
    }

    final void updateBirthdayLabel()
    {
        // Leaves the button text unchanged when no birth date is known; otherwise it formats the
        // date in the long date format of the button's context.
        if (AppState.userInfo.birthDate != null)
        {
            Button birthdayBtn = (Button) J.findViewById(R.id.btnSetBirthday);
            birthdayBtn.setText(DateFormat.getLongDateFormat(birthdayBtn.getContext()).format(AppState.userInfo.birthDate));
        }
    }
}
