/*
 * Holds the reservation answer read from JSON. The fields are private and have only getters, so
 * they are filled by reflective deserialization, and a field missing from the JSON keeps its
 * default value.
 */
package org.cocos2dx.lib.linecocos.billing.model;

/**
 * The billing server's answer to a charge reservation:
 * {"result":{"status":0,"orderId":"...","confirmAddr":"..."}}. Status 0 means reserved.
 */
public class BillingReserveResult {
    private ReserveResult result;

    public ReserveResult getResult() {
        return result;
    }

    public static class ReserveResult {
        private int status;
        private String orderId;
        private String confirmAddr;

        public int getStatus() {
            return status;
        }

        public String getOrderId() {
            return orderId;
        }

        public String getConfirmAddr() {
            return confirmAddr;
        }
    }
}
