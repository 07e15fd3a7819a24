/*
 * Holds mutable content text alongside a fixed integer type.
 */
package com.zenlator.cgms.entity

data class Message(var content: String, val type: Int)
