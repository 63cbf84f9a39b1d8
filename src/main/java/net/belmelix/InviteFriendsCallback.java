/*
 * With no error, reads recipients from the result bundle keys to[0], to[1] and so on until one is
 * missing. It sends them through the service client and shows a toast with the count. On error it
 * shows the error message instead.
 */
package net.belmelix;

import android.os.Bundle;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.List;

/**
 * Handles the result of the Facebook friend invite dialog
 */
final class InviteFriendsCallback implements com.facebook.widget.af {
	final MainActivity activity;

	InviteFriendsCallback(MainActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void a(Bundle bundle, com.facebook.at error) {
		if (error == null) {
			int i = 0;
			List<String> recipients = new ArrayList<String>();
			// The first absent index ends the scan, so with to[0] and to[2] present only one
			// recipient is collected.
			do {
				String recipient = bundle.getString(String.format("to[%d]", new Object[] {
					Integer.valueOf(i)
				}));
				if (recipient == null) {
					break;
				}
				recipients.add(recipient);
				i++;
			} while (true);
			// Invites are sent only when at least one recipient came back.
			if (recipients.size() > 0) {
				activity.service.client.sendInvites(recipients);
				Toast.makeText(activity, String.format("%d friends invited", new Object[] {
					Integer.valueOf(recipients.size())
				}), Toast.LENGTH_LONG).show();
			}
			else {
				Toast.makeText(activity, String.format("No friends invited :(", new Object[] {
					Integer.valueOf(recipients.size())
				}), Toast.LENGTH_LONG).show();
			}
		}
		else {
			// Cancelling the dialog also arrives here as an error, so both cases share this
			// message.
			Toast.makeText(activity, (new StringBuilder()).append("Request failed or canceled - ").append(error.getMessage()).toString(), Toast.LENGTH_LONG).show();
		}
	}
}
