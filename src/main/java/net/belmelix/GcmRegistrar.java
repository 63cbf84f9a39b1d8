/*
 * Lazily created singleton that starts GcmRegisterTask. Both methods are synchronized, so two
 * concurrent register calls on one instance cannot both start a task.
 */
package net.belmelix;

import android.content.Context;
import android.os.AsyncTask;

public final class GcmRegistrar
{
  static GcmRegistrar instance = null;
  String registrationId = null;
  private AsyncTask<Void, Void, Boolean> registerTask = null;

  private GcmRegistrar()
  {
  }

  public static synchronized GcmRegistrar getInstance()
  {
    if (instance == null)
      instance = new GcmRegistrar();
    return instance;
  }

  public final synchronized void register(Context context, RegistrationCallback callback)
  {
    // Only the first call on an instance starts a task. Later calls are ignored, even when they
    // pass a different context or callback.
    if (this.registerTask == null)
      this.registerTask = new GcmRegisterTask(this, context, callback).execute(new Void[0]);
  }
}
