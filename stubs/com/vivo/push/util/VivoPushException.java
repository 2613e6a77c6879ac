/*
 * Stand-in for the vivo push SDK's VivoPushException, which can't be had here: initialising the
 * push client failed.
 */
package com.vivo.push.util;

public class VivoPushException extends Exception {

    public VivoPushException(String message) {
        super(message);
    }
}
