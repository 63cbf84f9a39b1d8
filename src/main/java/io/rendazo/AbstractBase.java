/*
 * Declares an empty abstract class with no fields or methods.
 */
package io.rendazo;

public abstract class AbstractBase {}
