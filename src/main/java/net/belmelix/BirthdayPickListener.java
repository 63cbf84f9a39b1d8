/*
 * Handles Save in the birthday dialog: it sends the picked day, month and year through the service
 * client, stores the same date in AppState.userInfo and refreshes the fragment's label.
 */
package net.belmelix;

import android.content.DialogInterface;
import android.widget.DatePicker;

import java.util.Date;

final class BirthdayPickListener implements DialogInterface.OnClickListener {
    final AccountFragment fragment;
    final DatePicker picker;

    BirthdayPickListener(AccountFragment fragment, DatePicker picker) {
        this.fragment = fragment;
        this.picker = picker;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        MainActivity mainActivity = (MainActivity) fragment.u;

        int day = picker.getDayOfMonth();
        int month = picker.getMonth();
        int year = picker.getYear();

        mainActivity.service.client.sendBirthDate(day, month, year);
        // The Date constructor counts years from 1900 and months from 0, as DatePicker does;
        // updateBirthdayLabel reads this value, so it must be set first.
        AppState.userInfo.birthDate = new Date(picker.getYear() - 1900,
                picker.getMonth(), picker.getDayOfMonth(), 0, 0, 0);
        fragment.updateBirthdayLabel();
    }
}
