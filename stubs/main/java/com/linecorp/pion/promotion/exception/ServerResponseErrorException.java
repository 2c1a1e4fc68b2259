/*
 * Stand-in for the LINE promotion SDK's ServerResponseErrorException.
 */
package com.linecorp.pion.promotion.exception;

public class ServerResponseErrorException extends Exception {

    public ServerResponseErrorException(String message) {
        super(message);
    }
}
