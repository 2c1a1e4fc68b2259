/*
 * Stand-in for the LINE promotion SDK's ConfigurationException.
 */
package com.linecorp.pion.promotion.exception;

public class ConfigurationException extends Exception {

    public ConfigurationException(String message) {
        super(message);
    }
}
