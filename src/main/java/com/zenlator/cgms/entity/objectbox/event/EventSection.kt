package com.zenlator.cgms.entity.objectbox.event

import com.chad.library.adapter.base.entity.SectionEntity

/**
 * A row of the history list: a day header (an EmptyEntity) or an event.
 */
class EventSection(override val isHeader: Boolean, val entity: EventEntity) : SectionEntity
