package com.zenlator.cgms.util

import com.zenlator.cgms.entity.objectbox.event.ExerciseEntity

/**
 * Stateless singleton returning an exercise record's recordUuid, so one shared instance serves all
 * callers.
 */
object ExerciseUuidValue : (ExerciseEntity) -> String {

    override fun invoke(it: ExerciseEntity): String {
        return it.recordUuid
    }
}
