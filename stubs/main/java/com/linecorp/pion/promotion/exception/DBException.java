/*
 * Stand-in for the LINE promotion SDK's DBException.
 */
package com.linecorp.pion.promotion.exception;

public class DBException extends Exception {

    public DBException(String message) {
        super(message);
    }
}
