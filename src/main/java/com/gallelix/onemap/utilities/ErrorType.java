/*
 * Error kinds, each paired with a fixed label string returned by type().
 */
package com.gallelix.onemap.utilities;

public enum ErrorType {

    GATEWAY_TIMEOUT("Gateway Time-out");

    private final String type;

    ErrorType(String type) {
        this.type = type;
    }

    public String type() {
        return type;
    }

}
