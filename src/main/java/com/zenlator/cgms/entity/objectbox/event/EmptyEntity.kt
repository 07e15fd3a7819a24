/*
 * Stands in the event list as a day header: getTime returns the date passed in, setTime replaces
 * it, and both descriptions are empty strings.
 */
package com.zenlator.cgms.entity.objectbox.event

import android.content.res.Resources
import java.util.Date

/**
 * The day header of the history list: only a date, never stored.
 */
class EmptyEntity(private var date: Date) : EventEntity {
    /**
     * Kept only to satisfy EventEntity; nothing here sets them, so they stay null until a caller
     * does.
     */
    private var idx: Long? = null
    private var recordIndex: Long? = null
    private var authorizationId: String? = null

    override fun getIdx(): Long? {
        return idx
    }

    override fun setIdx(idx: Long?) {
        this.idx = idx
    }

    override fun getRecordIndex(): Long? {
        return recordIndex
    }

    override fun setRecordIndex(recordIndex: Long?) {
        this.recordIndex = recordIndex
    }

    override fun getAuthorizationId(): String? {
        return authorizationId
    }

    override fun setAuthorizationId(authorizationId: String?) {
        this.authorizationId = authorizationId
    }

    override fun getTime(): Date {
        return date
    }

    override fun setTime(time: Date) {
        this.date = time
    }

    /**
     * Empty, so a header carries no title or value text.
     */
    override fun getEventDescription(res: Resources): String {
        return ""
    }

    override fun getValueDescription(res: Resources): String {
        return ""
    }
}
