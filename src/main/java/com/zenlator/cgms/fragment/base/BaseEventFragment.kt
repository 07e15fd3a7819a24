/*
 * Base for event-entry fragments, holding an optional user-chosen event time.
 */
package com.zenlator.cgms.fragment.base

import androidx.fragment.app.Fragment

import java.util.Date

open  class BaseEventFragment : Fragment() {
    var curDate: Date? = null
}
