package com.zenlator.cgms.util

import com.zenlator.cgms.entity.objectbox.event.MedicationEntity

/**
 * Stateless singleton returning a medication record's recordUuid, so one shared instance serves
 * all callers.
 */
object MedicationUuidValue : (MedicationEntity) -> String {

    override fun invoke(it: MedicationEntity): String {
        return it.recordUuid
    }
}
