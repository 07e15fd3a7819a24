/*
 * Receives the identity fields CgmParser.getDeviceInfo decodes from a device-info reply.
 */
package com.zenlator.blecomm.parser;

/**
 * Filled by CgmParser.getDeviceInfo.
 */
public interface CgmDeviceEntity {

    void _setSn(String sn);

    void _setEndian(int endian);

    void _setDeviceType(int deviceType);

    void _setModel(int model);

    void _setEdition(String edition);

    void _setCapacity(int capacity);

}
