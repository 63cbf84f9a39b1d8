/*
 * Lazily created, process-wide holder for the category array, which stays null until another class
 * assigns it.
 */
package net.belmelix;

public final class CategoryStore
{
  Category[] categories = null;
  private static CategoryStore instance = null;

  public static CategoryStore getInstance()
  {
    if (instance == null)
      instance = new CategoryStore();
    return instance;
  }
}
