// Stand-in for the Millennial Media SDK, not its code: what a call that cannot be served throws.
package com.millennialmedia;

public class MMException extends Exception {
    public MMException(String message) {
        super(message);
    }
}
