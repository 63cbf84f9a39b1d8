/*
 * One form serves both sign-up and sign-in, switched by UserAuthActivity.isRegistering.
 * updateSignupMode shows the confirm field and sets the button and link texts, and the link asks
 * the activity to show the other mode. The button checks email, password and, when registering,
 * the confirmation, stopping at the first failure with one error dialog and focus on the field to
 * fix. A valid form goes back to UserAuthActivity as a RESULT_OK intent and the activity finishes;
 * k() clears the activity's authFragment.
 */
package net.belmelix;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Spannable;
import android.text.SpannableString;
import android.util.Patterns;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import net.belmelix.ui.CustomTypefaceSpan;
import net.belmelix.ui.FontRegistryHolder;

public final class SignupFragment extends Fragment implements View.OnClickListener {
    /**
     * These hold the last accepted values; they are filled field by field as each check passes and
     * read when the result intent is built.
     */
    private String email = null;
    private String password = null;

    private void showError(String msg) {
        // Not cancelable, so the dialog closes only through its Ok button.
        new AlertDialog.Builder(u)
                .setTitle("Invalid data")
                .setMessage(msg)
                .setIcon(android.R.drawable.ic_dialog_alert)
                .setNeutralButton("Ok", null)
                .setCancelable(false)
                .create()
                .show();
    }

    private void updateSignupMode(boolean signUp) {
        View view = J;
        ((EditText) view.findViewById(R.id.confirmPass)).setVisibility(signUp ? View.VISIBLE : View.GONE);
        ((TextView) view.findViewById(R.id.buttonSignup)).setText(signUp ? R.string.sign_up : R.string.sign_in);

        // The bold span covers only the "Sign in" or "Sign up" words, found by fixed offsets into
        // the literal strings below.
        CustomTypefaceSpan signUpSpan = new CustomTypefaceSpan(FontRegistryHolder.getRegistry().findTypeface("opensans-extrabold", Typeface.NORMAL));

        SpannableString accountStr;

        // "Already have an account? Sign in"
        if (signUp) {
            accountStr = new SpannableString("Already have an account? Sign in");
            // "Already have an account? " is 25 characters, so 25..32 covers "Sign in" up to the
            // end of the string; the other text gives 23..30 the same way. Both offsets must
            // change with the text.
            accountStr.setSpan(signUpSpan, 25, 32, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
        }
        // "Don't have an account? Sign up"
        else {
            accountStr = new SpannableString("Don't have an account? Sign up");
            accountStr.setSpan(signUpSpan, 23, 30, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
        }

        ((TextView) view.findViewById(R.id.txtViewSignIn)).setText(accountStr);
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.signup_fragment, container, false);
    }

    @Override
    public final void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        ((Button) view.findViewById(R.id.buttonSignup)).setOnClickListener(this);
        view.findViewById(R.id.txtViewSignIn).setOnClickListener(this);

        // The mode is taken from the activity each time the view is created.
        if (!((UserAuthActivity) u).isRegistering)
            updateSignupMode(false);
        else
            updateSignupMode(true);

    }

    @Override
    public final void g() {
        super.g();

        MainApp app = (MainApp) u.getApplication();
        com.google.android.gms.b.o tracker = app.getTracker();
        // The value paired with "&cd" follows the mode: "Signup" while registering, "Login"
        // otherwise.
        tracker.a("&cd", ((UserAuthActivity) u).isRegistering ? "Signup" : "Login");
        tracker.a(new com.google.android.gms.b.l().a());
    }

    @Override
    public final void k() {
        ((UserAuthActivity) u).authFragment = null;
        super.k();
    }

    @Override
    public final void onClick(View v) {
        switch (v.getId()) {
            case R.id.buttonSignup:
                View view = J;
                EditText email = (EditText) view.findViewById(R.id.enterEmail);
                CharSequence emailTxt = email.getText();
                boolean valid = false;

                if (emailTxt.length() < 6) showError("Email address too short!");
                else if (!Patterns.EMAIL_ADDRESS.matcher(emailTxt).matches()) showError("Invalid email");
                else valid = true;

                if (!valid) email.requestFocus();
                else this.email = emailTxt.toString();

                EditText password = (EditText) view.findViewById(R.id.enterPass);
                CharSequence passTxt = password.getText();
                if (valid) {
                    valid = false;
                    // Passwords of 6 characters or fewer are rejected.
                    if (passTxt.length() < 7) showError("Password must have at least 7 characters");
                    else valid = true;

                    if (!valid) password.requestFocus();
                    else this.password = passTxt.toString();
                }

                // During signup, the 2nd password must match.
                if (valid && ((UserAuthActivity) u).isRegistering) {
                    EditText confirmPassword = (EditText) view.findViewById(R.id.confirmPass);
                    CharSequence confirmPassTxt = confirmPassword.getText();
                    // The confirmation is compared as text with the password just accepted; on a
                    // mismatch both password fields are emptied and focus returns to the first
                    // one.
                    if (!confirmPassTxt.toString().equals(this.password)) {
                        showError("The passwords do not match");
                        confirmPassword.setText(null);
                        password.setText(null);
                        password.requestFocus();
                        valid = false;
                    }
                }

                // Success
                if (valid) {
                    UserAuthActivity auth = (UserAuthActivity) u;

                    // Result extras: "t" is always 1, "e" and "p" carry the accepted email and
                    // password, and only registration adds "s" as true and "g" as 0.
                    Intent intent = new Intent();
                    intent.putExtra("t", 1);
                    intent.putExtra("e", this.email);
                    intent.putExtra("p", this.password);
                    if (auth.isRegistering) {
                        intent.putExtra("s", true);
                        intent.putExtra("g", 0);
                    }
                    auth.setResult(Activity.RESULT_OK, intent);
                    auth.finish();
                }
                break;
            case R.id.txtViewSignIn:
                UserAuthActivity activity = (UserAuthActivity) u;
                // Switches to the other mode, passing false as the second argument.
                activity.showAuthFragment(!activity.isRegistering, false);
                break;
        }
    }
}
