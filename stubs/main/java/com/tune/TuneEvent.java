/*
 * Stand-in for the Tune SDK's TuneEvent: an event name with optional currency and revenue.
 */
package com.tune;

/**
 * Keeps only a name, currency and revenue; Tune's TuneEvent carries many more attributes.
 */
public class TuneEvent {

    private final String name;
    private String currencyCode;
    private double revenue;

    public TuneEvent(String name) {
        this.name = name;
    }

    public TuneEvent withCurrencyCode(String currencyCode) {
        this.currencyCode = currencyCode;
        return this;
    }

    public TuneEvent withRevenue(double revenue) {
        this.revenue = revenue;
        return this;
    }

    public String getEventName() {
        return name;
    }

    public String getCurrencyCode() {
        return currencyCode;
    }

    public double getRevenue() {
        return revenue;
    }

    @Override
    public String toString() {
        return currencyCode == null ? name : name + " " + revenue + " " + currencyCode;
    }
}
