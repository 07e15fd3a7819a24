package com.zenlator.cgms.util

import com.zenlator.cgms.entity.objectbox.CalerateEntity

/**
 * Key function returning recordUuid; one singleton instance serves every caller.
 */
internal object CalerateUploadUuidValue : (CalerateEntity) -> String {
    override fun invoke(it: CalerateEntity): String {
        return it.recordUuid
    }
}
