// Stands in for ViseBle (com.vise.baseble), which no registry serves: what a GATT channel is bound
// for.
package com.vise.baseble.common;

public enum PropertyType {
    PROPERTY_READ,
    PROPERTY_WRITE,
    PROPERTY_NOTIFY,
    PROPERTY_INDICATE
}
