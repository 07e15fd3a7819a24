package com.zenlator.cgms.entity.objectbox.event

/**
 * An element of the history screen's sort list.
 */
class EventSort
