/*
 * Declares setters for the fields of one pump history record: event index, level, port, code, type
 * and value, bolus and basal amounts, remaining insulin and capacity, and a datetime string.
 */
package com.zenlator.blecomm.parser;

public interface PumpHistoryEntity {

    void _setEventIndex(int eventIndex);

    void _setEventLevel(int eventLevel);

    void _setEventPort(int eventPort);

    void _setEvent(int event);

    void _setEventType(int eventType);

    void _setEventValue(int eventValue);

    void _setBolus(int bolus);

    void _setBasal(int basal);

    void _setRemainingInsulin(int remainingInsulin);

    void _setRemainingCapacity(int remainingCapacity);

    void _setDatetime(String datetime);

}
