/*
 * Single-method interface that receives a result as an untyped Object.
 */
package net.belmelix;

public interface Callback {
	void onResult(Object result);
}
