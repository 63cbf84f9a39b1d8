// Stand-in for the Facebook SDK's FacebookException (obfuscated com.facebook.at).
package com.facebook;

public class at extends RuntimeException {

    public at(String message) {
        super(message);
    }
}
