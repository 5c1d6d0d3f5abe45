// Stand-in for the Tappx SDK's request error (not in this build): an exception with a message.
package com.tappx.ads;

public class RequestError extends Exception {

    public RequestError(String message) {
        super(message);
    }
}
