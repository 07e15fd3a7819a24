package com.zenlator.cgms.util

import com.zenlator.cgms.entity.objectbox.event.CgmHistoryEntity

/**
 * Returns the entity's recordUuid, as a function object usable wherever a key selector is
 * expected.
 */
internal object CgmHistoryUploadUuidValue : (CgmHistoryEntity) -> String {
    override fun invoke(it: CgmHistoryEntity): String = it.recordUuid
}
