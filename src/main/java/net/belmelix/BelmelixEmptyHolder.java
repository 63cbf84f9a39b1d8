/*
 * Declares a public final class with no members at all.
 */
package net.belmelix;

public final class BelmelixEmptyHolder { }
