// Stand-in for the Facebook SDK's Response (obfuscated com.facebook.cf): the answer to a request.
package com.facebook;

public class cf {

    cf() {
    }
}
