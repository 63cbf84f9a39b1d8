/*
 * Called from GcmRegisterTask's background thread with a non-null registration id.
 */
package net.belmelix;

public abstract interface RegistrationCallback
{
  public abstract void onRegistered(String registrationId);
}
