/*
 * Text watcher that shows the next-item icon at the right of a title text view while it holds
 * text, and drops it when the text becomes empty. It reacts only to text changes made after it is
 * registered.
 */
package net.belmelix.ui;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.TextView;

import net.belmelix.R;

final class NextIconWatcher implements TextWatcher {

    final CustomTitleStrip strip;
    final TextView textView;

    NextIconWatcher(CustomTitleStrip strip, TextView textView ) {
        super();
        this.strip = strip;
        this.textView = textView;
    }

    @Override
    public final void afterTextChanged(Editable s) {
        // Unused
    }

    @Override
    public final void beforeTextChanged(CharSequence s, int start, int count, int after) {
        // Unused
    }

    @Override
    public final void onTextChanged(CharSequence s, int start, int before, int count) {
        // A 0 resource clears a side, so empty text also removes any other compound drawable.
        if (null == s || 0 == s.length())
            textView.setCompoundDrawablesWithIntrinsicBounds( 0, 0, 0, 0 );
        else
            textView.setCompoundDrawablesWithIntrinsicBounds( 0, 0, R.drawable.ic_action_next_item, 0 );
    }
}
