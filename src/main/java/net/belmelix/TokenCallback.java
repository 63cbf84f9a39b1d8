/*
 * Implemented by WelcomeFragment's host activity, which receives the session token.
 */
package net.belmelix;

public interface TokenCallback
{
  void onTokenReceived(String accessToken);
}
