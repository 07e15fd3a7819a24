package com.zenlator.cgms.util

import com.zenlator.cgms.entity.objectbox.event.DietEntity

/**
 * Returns the diet entity's recordUuid, as a function object usable wherever a key selector is
 * expected.
 */
internal object DietUploadUuidValue : (DietEntity) -> String {
    override fun invoke(it: DietEntity): String = it.recordUuid
}
