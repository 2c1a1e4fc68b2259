/*
 * Stand-in for the LINE promotion SDK's ConfigMsg: display settings from the inspect answer.
 */
package com.linecorp.pion.promotion.network.model;

public class ConfigMsg {

    private String orientation;

    public String getOrientation() {
        return orientation;
    }
}
