/*
 * Declares an empty class with no members or state.
 */
package com.zenlator.cgms.entity

class AlertEvent {
}
