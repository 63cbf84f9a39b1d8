// Stand-in for the Facebook SDK's WebDialog.OnCompleteListener (obfuscated com.facebook.widget.af).
package com.facebook.widget;

import android.os.Bundle;

import com.facebook.at;

public interface af {

    /** onComplete: the dialog's values, or the error (then values are null). */
    void a(Bundle values, at error);
}
