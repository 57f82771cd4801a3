// Stand-in for Snap Login Kit's login failure.
package com.snap.loginkit.exceptions;

public class LoginException extends Exception {

    public LoginException(String message) {
        super(message);
    }
}
