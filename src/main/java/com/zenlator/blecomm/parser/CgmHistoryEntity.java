package com.zenlator.blecomm.parser;

/**
 * Filled by CgmParser from a history record; the datetime is in epoch seconds.
 */
public interface CgmHistoryEntity {

    void _setDatetime(long datetime);

    void _setEventIndex(int eventIndex);

    void _setSensorIndex(int sensorIndex);

    void _setEventType(int eventType);

    void _setEventValue(float eventValue);

    /**
     * Only full records carry raw values: nine of them.
     */
    void _setRawValue(float[] rawValue);

}
