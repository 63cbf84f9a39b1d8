/*
 * Holds two mutable strings; ApiListener.onLoginResult receives one as its login result.
 */
package net.belmelix;

final class StringPair {
	String first;
	String second;
	
	public StringPair(String first, String second) {
		this.first = first;
		this.second = second;
	}
}
