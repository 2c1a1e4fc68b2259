/*
 * Stand-in for the LINE promotion SDK's ResourceNotFoundException.
 */
package com.linecorp.pion.promotion.exception;

public class ResourceNotFoundException extends Exception {

    public ResourceNotFoundException(String message) {
        super(message);
    }
}
