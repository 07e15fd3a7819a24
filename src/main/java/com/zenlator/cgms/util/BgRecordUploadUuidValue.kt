package com.zenlator.cgms.util

import com.zenlator.cgms.entity.objectbox.event.BloodGlucoseEntity

/**
 * Key function returning recordUuid; one singleton instance serves every caller.
 */
internal object BgRecordUploadUuidValue: (BloodGlucoseEntity) -> String {
    override fun invoke(it: BloodGlucoseEntity): String {
        return it.recordUuid
    }
}
