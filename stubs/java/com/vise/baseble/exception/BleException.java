// Stands in for ViseBle (com.vise.baseble), which no registry serves: why a connection or a GATT
// operation failed.
package com.vise.baseble.exception;

public class BleException extends Exception {

    private final String description;

    public BleException(String description) {
        super(description);
        this.description = description;
    }

    public String getDescription() {
        return description;
    }
}
