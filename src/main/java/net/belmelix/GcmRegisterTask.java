/*
 * Runs GCM registration on a background thread. The value returned for the sender id is stored as
 * owner.registrationId, passed to the callback when it is non-null, and saved through AuthPrefs.
 * The result is true only when owner.registrationId is non-null after the attempt.
 */
package net.belmelix;

import android.content.Context;
import android.os.AsyncTask;

import java.io.IOException;

final class GcmRegisterTask extends AsyncTask<Void, Void, Boolean>
{
  final Context context;
  final GcmRegistrar owner;
  final RegistrationCallback callback;

  GcmRegisterTask(GcmRegistrar owner, Context context, RegistrationCallback callback)
  {
    this.owner = owner;
    this.context = context;
    this.callback = callback;
  }

  private Boolean registerInBackground()
  {
    boolean registered = true;
    try
    {
      com.google.android.gms.d.a gcm = com.google.android.gms.d.a.a(this.context);
      // If no client is available the task returns false at once and leaves GcmRegistrar.instance
      // untouched.
      if (gcm == null)
        return Boolean.valueOf(false);
      this.owner.registrationId = gcm.a("YOUR_GCM_SENDER_ID");
      // The callback is skipped when the id is null or when no callback was given.
      if ((this.owner.registrationId != null) && (this.callback != null))
        this.callback.onRegistered(this.owner.registrationId);
      AuthPrefs.saveGcmRegId(this.owner.registrationId, this.context);
    }
    catch (IOException e)
    {
      new StringBuilder("GCM reg failed: ").append(e.getMessage());
    }
    // Clearing the static instance means the next GcmRegistrar.getInstance builds a new registrar
    // whose registerTask is null, so registration can run again.
    GcmRegistrar.instance = null;
    if (this.owner.registrationId == null)
      registered = false;
    return Boolean.valueOf(registered);
  }

  @Override
  protected final Boolean doInBackground(Void... params)
  {
    return registerInBackground();
  }
}
