package com.zenlator.blecomm.parser;

/**
 * Filled by CgmParser.getBroadcast from an advertisement's broadcast payload.
 */
public interface CgmBroadcastEntity {

    /**
     * The transmitter's clock when it advertised, in epoch seconds.
     */
    void _setDatetime(long datetime);

    /**
     * The latest event, an instance of the history class.
     */
    void _setCgmHistory(CgmHistoryEntity cgmHistory);

    /**
     * 0 normal, 1 transmitter stabilising, 2 sensor error.
     */
    void _setState(int state);

    /**
     * The thresholds the transmitter holds, in mmol/L.
     */
    void _setHypo(float hypo);

    void _setHyper(float hyper);

}
