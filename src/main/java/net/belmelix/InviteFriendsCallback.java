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

	InviteFriendsCallback(MainActivity mainactivity) {
		activity = mainactivity;
	}

	@Override
	public final void a(Bundle bundle, com.facebook.at facebookexception) {
		if (facebookexception == null) {
			int i = 0;
			List<String> tags = new ArrayList<String>();
			// Recipients arrive as numbered extras to[0], to[1] and so on; reading stops at the
			// first missing index, so a gap hides later entries.
			do {
				String s = bundle.getString(String.format("to[%d]", new Object[] {
					Integer.valueOf(i)
				}));
				if (s == null) {
					break;
				}
				tags.add(s);
				i++;
			} while (true);
			// Tags are requested only when at least one recipient came back.
			if (tags.size() > 0) {
				activity.service.scanner.requestTags(tags);
				Toast.makeText(activity, String.format("%d friends invited", new Object[] {
					Integer.valueOf(tags.size())
				}), 1).show();
			}
			else {
				Toast.makeText(activity, String.format("No friends invited :(", new Object[] {
					Integer.valueOf(tags.size())
				}), 1).show();
			}
		}
		else {
			// Any non-null exception lands here; the bundle is not read.
			Toast.makeText(activity, (new StringBuilder()).append("Request failed or canceled - ").append(facebookexception.getMessage()).toString(), 1).show();
		}
	}
}
