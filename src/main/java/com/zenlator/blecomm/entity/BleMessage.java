package com.zenlator.blecomm.entity;

import java.io.Serializable;

/**
 * One message of a BleController: its operation (CgmProtocol), whether it succeeded, and its
 * payload (empty when it has none).
 */
public class BleMessage implements Serializable {

    private final int operation;
    private final boolean success;
    private final byte[] data;

    public BleMessage(int operation, boolean success, byte[] data) {
        this.operation = operation;
        this.success = success;
        this.data = data;
    }

    /**
     * A successful message with no payload.
     */
    public BleMessage(int operation) {
        this(operation, true, new byte[0]);
    }

    public int getOperation() {
        return operation;
    }

    public boolean isSuccess() {
        return success;
    }

    public byte[] getData() {
        return data;
    }
}
