package com.zenlator.cgms.entity

import com.zenlator.blecomm.parser.CgmBroadcastEntity
import com.zenlator.cgms.entity.objectbox.event.CgmHistoryEntity

/**
 * A transmitter's advertisement, filled by CgmParser.getBroadcast: datetime in epoch seconds, the
 * latest event, the state (0 normal, 1 stabilising, 2 sensor error) and the thresholds (mmol/L)
 * the transmitter holds.
 */
class BroadcastEntity : CgmBroadcastEntity {
    var datetime: Long = 0
    var cgmHistory: CgmHistoryEntity? = null
    var state: Int = 0
    var hypo: Float = 0f
    var hyper: Float = 0f

    override fun _setDatetime(datetime: Long) {
        this.datetime = datetime
    }

    override fun _setCgmHistory(cgmHistory: com.zenlator.blecomm.parser.CgmHistoryEntity) {
        this.cgmHistory = cgmHistory as CgmHistoryEntity
    }

    override fun _setState(state: Int) {
        this.state = state
    }

    override fun _setHypo(hypo: Float) {
        this.hypo = hypo
    }

    override fun _setHyper(hyper: Float) {
        this.hyper = hyper
    }
}
