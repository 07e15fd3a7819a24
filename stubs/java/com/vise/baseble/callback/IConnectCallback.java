// Stands in for ViseBle (com.vise.baseble), which no registry serves: the outcome of
// ViseBle.connect, called on the main thread.
package com.vise.baseble.callback;

import com.vise.baseble.core.DeviceMirror;
import com.vise.baseble.exception.BleException;

public interface IConnectCallback {

    /**
     * Connected and its services discovered.
     */
    void onConnectSuccess(DeviceMirror deviceMirror);

    /**
     * Not connected after every retry.
     */
    void onConnectFailure(BleException exception);

    /**
     * The link went down; isActive when it was asked for.
     */
    void onDisconnect(boolean isActive);

    /**
     * A connection attempt ended with GATT status 133 (before any retry).
     */
    void onConnectError();
}
