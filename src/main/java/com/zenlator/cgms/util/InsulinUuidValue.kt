package com.zenlator.cgms.util

import com.zenlator.cgms.entity.objectbox.event.InsulinEntity

/**
 * Stateless singleton returning an insulin record's recordUuid, so one shared instance serves all
 * callers.
 */
object InsulinUuidValue : (InsulinEntity)-> String {
    override fun invoke(it: InsulinEntity): String {
        return it.recordUuid
    }
}
